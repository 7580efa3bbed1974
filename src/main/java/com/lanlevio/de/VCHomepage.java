package com.lanlevio.de;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

/**
 * Shows a web page in a WebView.
 */
public class VCHomepage
	extends ViewController
{
	
	protected WebView _web = null;
	
	public VCHomepage(Activity _activity)
	{
		super(_activity);

		InitWithXmlId(R.layout.vc_homepage);	

	}
	
	@Override
	public void LoadView(ViewControllerView _contentView)
	{
	}

	/**
	 * <pre>
	 * Wird aufgerufen, sobald die View-Struktur geladen ist.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidLoad()
	{
		 (_view.findViewById(R.id.Nav_MenuButton)).setOnClickListener(RadioPlayerActivity.shared._menuHelper);
		// The WebView is looked up under the id VCPlaylist_Web from vc_homepage.
		_web = (WebView)_view.findViewById(R.id.VCPlaylist_Web);
		_web.loadUrl("http://www.beispielfunk.example");   
		// JavaScript is enabled only after loadUrl has been called.
		_web.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * <pre>
	 * Wird aufgerufen, wenn die View nicht mehr sichtbar ist.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidDisappear()
	{
	}

	/**
	 * <pre>
	 * Wird aufgerufen, wenn die View wieder sichtbar wird
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidAppear()
	{
		// The title is set each time the view appears. If the title view is missing or not a
		// TextView, the exception is ignored.
		try
		{
			((TextView)(_view.findViewById(R.id.Nav_Title))).setText("HOMEPAGE");
		}
		catch (Throwable _t)
		{
		}
	}
	
	/**
	 * <pre>
	 * Gibt an, ob die Ansicht entladen werden darf.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   boolean
	 * </pre>
	 */	
	@Override
	public boolean ViewWillUnload()
	{
		// Returning false reports that this view must not be unloaded.
		return (false);
	}
	

}
