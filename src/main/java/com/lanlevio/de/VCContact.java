package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

/**
 * Service screen with buttons to email and to phone the studio.
 */
public class VCContact
	extends ViewController
	implements android.view.View.OnClickListener
{

	
	/**
	 * <pre>
	 * Konstruktor
	 * 
	 * Parameter:
	 *   _activity (Activity)
	 *     Die Activity, worin die Ansicht angezeigt werden soll
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	public VCContact(Activity _activity)
	{
		super(_activity);

		InitWithXmlId(R.layout.vc_contact);	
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
		_view.findViewById(R.id.VCContact_CallStudio).setOnClickListener(this);	
		_view.findViewById(R.id.VCContact_Email).setOnClickListener(this);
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
		try
		{
			((TextView)(_view.findViewById(R.id.Nav_Title))).setText("Service");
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

	
	@Override
	public void onClick(View view)
	{
		// The ids differ, so at most one of the two actions runs per click.
		if (view.getId() == R.id.VCContact_Email)
			this.sendMail();
		
		if (view.getId() == R.id.VCContact_CallStudio)
			this.startCall();
	}

	public void sendMail()
	{
		String to = "info@beispielfunk.example";
		String subject = "BEISPIELFUNK - Email vom Androiden";
		String message = "Bitte geben Sie hier Ihre Nachricht ein!";

		Intent email = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL expects a String array, even for one recipient.
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{ to });
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, message);

		// The message/rfc822 type narrows the choice to apps that handle mail, and createChooser
		// always shows the picker.
		email.setType("message/rfc822");

		_activity.startActivity(Intent.createChooser(email, "Bitte Email-Client auswählen:"));
	}
	
	public void startCall()
	{
	    // ACTION_DIAL only opens the dialer with the number filled in. No call is placed and no
	    // call permission is needed.
	    Intent intent = new Intent(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse("tel:+49300000000"));
	    
	    _activity.startActivity(intent);
	}
	
}
