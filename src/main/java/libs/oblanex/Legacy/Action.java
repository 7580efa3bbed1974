package libs.oblanex.Legacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;

/**
 * Klönt sich ab und zu die Intents 
 *
 */
public class Action
{
     /**
      * Keeps isOnline in step with connectivity broadcasts. It only receives them after
      * registerForNetworkChanges has run.
      */
     public static BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean noConnectivity =
                        intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                // A broadcast without EXTRA_NO_CONNECTIVITY counts as online, because the extra
                // defaults to false.
                if (noConnectivity) {
                    isOnline = false;
                } else {
                	isOnline = true;
                }
            } 
        };

	/**
	 * Starts as true, so it reports online until the first broadcast arrives.
	 */
	public static boolean isOnline = true;
	
	public static void registerForNetworkChanges(Context context) 
	{ 
        context.registerReceiver(networkStateReceiver, 
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)); 
    } 

	/**
	 * Setzt den Anruf nach Bestätigung fort.
	 *
	 */
	private static class ContinuePhoneCall implements DialogInterface.OnClickListener
	{
		String Num;
		Activity act;

		public ContinuePhoneCall(String Number,Activity activity) { act = activity; Num = Number; }

		public void onClick(DialogInterface dialog, int id)
		{ callPhone( Num,act ); dialog.cancel(); }
	};


	/**
	 * Ruft ein Telefon nur an, wenn bestätigt wird.
	 *
	 * @param Number - Normale Telefonnummer, unbereinigt ( mit /, - und wasweisich mehr )
	 * @param Question - Warnnachricht für den User
	 * @param activity - Die Activity die den Anruf startet
	 */
	public static void callPhoneWithConfirmation(String Number,String Question,Activity activity)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Cancelable, so back or an outside tap closes the dialog without calling. Only OK places
		// the call.
		builder.setMessage(Question)
		.setCancelable(true)
		.setPositiveButton("OK",new ContinuePhoneCall(Number,activity))
		.setNegativeButton("Abbruch",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }});

		final AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Ruft ein Telefon an.
	 *
	 * @param Number - "Normale" unbereinigte Telefonnummer
	 * @param StartFromActivity - Die Aktivity die den Call stattfinden lässt.
	 */
	public static void callPhone(String Number,Activity StartFromActivity)
	{
		// ACTION_CALL dials directly. Any failure, such as a missing call permission or no
		// handler, is swallowed and nothing happens.
		try
		{
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:"+Number));
			StartFromActivity.startActivity(callIntent);
		}
		catch (Throwable e) { }
	}

	/**
	 * Öffnet einen Link im System Browser.
	 *
	 * @param activity - Die Activity, die den Link-Intent startet
	 * @param Url - Die Url aufm Web
	 */
	public static void openUrlInSystemBrowser(Activity activity,String Url)
	{
		// Not wrapped in try, unlike the other helpers, so a missing handler throws to the caller.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
		activity.startActivity(intent);
	}

	public static void sendMail(String EmailAddress,Activity StartFromActivity)
	{
		try
		{
			// A null address is replaced with an empty string before the mailto URI is built.
			if( EmailAddress == null )
				EmailAddress = "";

			final Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto",EmailAddress, null));
			StartFromActivity.startActivity(myIntent);
		}
		catch (Throwable e) { }
	}

	public static void sendMail(String EmailAddress,String Subject,String Body,Activity StartFromActivity)
	{
		try
		{
			if( EmailAddress == null )
				EmailAddress = "";

			final Intent myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto",EmailAddress, null));
			if( Subject != null ) myIntent.putExtra( Intent.EXTRA_SUBJECT, Subject );
			if( Body != null ) myIntent.putExtra( Intent.EXTRA_TEXT, Body );
			StartFromActivity.startActivity(myIntent);
		}
		catch (Throwable e) { }
	}

	/**
	 * Schickt einen Email, mit Attachement, bei dem das Subject und der Text direkt schon ausgefüllt ist.
	 *
	 *
	 * @param EmailAddress - Die email addresse, die den Empfänger angibt, oder null
	 * @param Subject - Subject
	 * @param Body - Der text für den Body, oder null
	 * @param filePath - Pfad des Attachements für die Mail, oder null
	 * @param mimeType - Der MimeType, oder null
	 * @param StartFromActivity - Die Activity, die dies startet
	 */
	public static void sendMailWithAttachment(String EmailAddress,String Subject,String Body, String filePath, String mimeType, Activity StartFromActivity)
	{
		// Stays null only if the constructor throws. In that case no mail is sent and no error is
		// reported.
		Intent emailIntent = null;

		try
		{
			emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		} catch (Throwable e) {	}


		if( emailIntent != null )
		{
			if( mimeType != null )
				emailIntent.setType( mimeType );

			if( EmailAddress != null )
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{EmailAddress});

			if( Subject != null )
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);

			if( Body != null )
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Body);

			if( filePath != null )
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));

			// The chooser is titled "Email:". startActivity is not guarded, so errors reach the
			// caller.
			StartFromActivity.startActivity(Intent.createChooser(emailIntent, "Email:"));
		}
	}

}
