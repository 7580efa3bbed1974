/*
 * Screen controller for the imprint page. Its constructor inflates the vc_imprint layout, and
 * ViewDidLoad wires the navigation menu button to the shared menu helper and the privacy button to
 * this controller. ViewDidAppear sets the title text, and a privacy tap hands the activity to
 * TOS_TIR_Activity.optIn.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import libs.oblanex.Apptimizr.Apptimizr;
import libs.oblanex.Apptimizr.TOS_TIR_Activity;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

public class VCImprint extends ViewController implements View.OnClickListener
{

	public VCImprint(Activity parent) {
		super(parent);
		InitWithXmlId(R.layout.vc_imprint);
	}

	@Override
	public void LoadView(ViewControllerView _contentView) { }

	@Override
	public void ViewDidLoad() {
		
		// Menu taps go to the helper held on RadioPlayerActivity.shared, so opening and closing
		// the menu is decided there.
		View menuButton = _view.findViewById(R.id.Nav_MenuButton);
		menuButton.setOnClickListener(RadioPlayerActivity.shared._menuHelper);
		
		_view.findViewById(R.id.Nav_PrivacyButton).setOnClickListener(this);
	}

	@Override
	public void ViewDidDisappear() { 
		
	}

	@Override
	public void ViewDidAppear() { 
		
		// Any failure while finding or updating views is swallowed, so showing this page does not
		// throw.
		try
		{
			final TextView title = (TextView)_view.findViewById(R.id.Nav_Title);
			title.setText("Impressum");
			
			final TextView tpadr = (TextView)_view.findViewById(R.id.TVImprint);
			if(Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2."))
			{
			}
			else if(Build.VERSION.RELEASE.startsWith("3."))
			{
			}
		}
		catch(Throwable e)
		{
		}
	}
	
	
	@Override
	public boolean ViewWillUnload() {
		return false;
	}

	@Override
	public void onClick(View v) {
		
		// Each privacy tap builds a fresh Apptimizr from the application context and passes it,
		// with the activity, to optIn.
		TOS_TIR_Activity.optIn(_activity, new Apptimizr(_activity.getApplicationContext()));
	}
}
