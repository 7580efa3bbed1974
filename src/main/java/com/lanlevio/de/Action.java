/*
 * Static helpers that hand work to other apps through intents: dialing a number directly or after
 * a confirmation dialog, composing mail with or without an attachment, and opening a URL in the
 * browser. It also keeps a process-wide online flag that networkStateReceiver updates from
 * connectivity broadcasts once registerForNetworkChanges has been called. Several helpers swallow
 * every Throwable, so a missing handler app or a failed start gives the user no feedback.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

public class Action 
{
	/**
	 * Starts true and changes only after the receiver is registered and a connectivity broadcast
	 * arrives, so readers see the last broadcast value rather than a live query.
	 */
	public static boolean isOnline = true;
	
	/**
	 * The dialog only asks; the call itself is started by ContinuePhoneCall when OK is tapped,
	 * while the cancel button just dismisses the dialog.
	 */
	public static void callPhoneWithConfirmation(String Number, String Question, Activity A)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(A);
    	builder.setMessage(Question)
    	       .setCancelable(true)
    	       .setPositiveButton("OK", new ContinuePhoneCall(Number, A))
    	       .setNegativeButton("Abbruch", new DialogInterface.OnClickListener() { 
    	           public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
    	  	   });
    	builder.show();
	}
	
	public static void registerForNetworkChanges(Context c)
	{
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		c.registerReceiver(networkStateReceiver, intentFilter);
	}
	
	public static BroadcastReceiver networkStateReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // EXTRA_NO_CONNECTIVITY defaults to false when the extra is absent, so such a
	        // broadcast marks the device as online.
	        boolean offline = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,Boolean.FALSE);
	        isOnline = !offline;
	    }
	};
	
	public static void sendMail(String EmailAddress, Activity StartFromActivity)
	{
		try
		{
			// A null address becomes an empty mailto part, so the compose screen opens without a
			// recipient.
			if (EmailAddress==null) EmailAddress = "";
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EmailAddress, null));
			StartFromActivity.startActivity(myIntent);
		} catch (Throwable e) {}
	}
	
	public static void sendMail(String EmailAddress, final String Subject, final String Body, Activity StartFromActivity)
	{
		try
		{
			if (EmailAddress==null) EmailAddress = "";
			Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", EmailAddress, null));
			if (Subject!=null) myIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
			if (Body!=null) myIntent.putExtra(Intent.EXTRA_TEXT, Body);
			StartFromActivity.startActivity(myIntent);
		} catch (Throwable e) {}
	}
	
	public static void sendMailWithAttachment(String EmailAddress, String Subject, String Body, String filePath, String mimeType, Activity StartFromActivity)
	{
		Intent emailIntent = null;
		try {emailIntent = new Intent(android.content.Intent.ACTION_SEND); } catch (Throwable e) {}
		if (emailIntent != null)
		{
			if (mimeType!=null) emailIntent.setType(mimeType);

			if (EmailAddress!=null)
			{
				// EXTRA_EMAIL expects a String array, so the single address is wrapped in a
				// one-element array.
				String[] recipients =  { EmailAddress };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
			}
			if (Subject!=null) emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
			if (Body!=null) emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);
			if (filePath!=null)
			{
				Uri attachment = Uri.parse("file://" + filePath);
				emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
			}

			// The chooser titled "Email:" lets the user pick the sending app instead of a default
			// handler.
			StartFromActivity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
	}
	
	public static void callPhone(String PhoneNumber, Activity StartFromActivity)
	{
		try
		{
			// ACTION_CALL dials at once without the dialer's own confirmation and needs the call
			// permission; a SecurityException from a missing permission is swallowed by the catch.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+PhoneNumber));
			StartFromActivity.startActivity(callIntent);
		} catch (Throwable e) {}
	}
	
	public static void openUrlInSystemBrowser(Activity A, String Url)
	{
		// Unlike the other helpers nothing is caught here, so a URL no app can handle throws
		// ActivityNotFoundException to the caller.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		A.startActivity(i);
	}

	/**
	 * Keeps the number and activity captured when the dialog was built, so the OK click can dial;
	 * the dialog is cancelled after the call intent has been sent.
	 */
	private static class ContinuePhoneCall implements DialogInterface.OnClickListener 
	{
		Activity act = null;
		String Num = null;
		
		public ContinuePhoneCall(String Number, Activity A)
		{
			act = A;
			Num = Number;
		}
		
		public void onClick(DialogInterface dialog, int id) 
        {
			callPhone(Num, act);
			dialog.cancel();
        }
	}
}
