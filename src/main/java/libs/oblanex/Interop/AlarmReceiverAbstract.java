/*
 * Base broadcast receiver for alarms whose subclass decides what to do when one fires.
 * NotifyAlarmManager stores the greeting and the receiver class name in UserDefaults and schedules
 * a broadcast straight to that class, optionally carrying an "additionalData" extra. When
 * MultiAlarmManager.disableKeyguard is set, it also turns the keyguard off. On delivery onReceive
 * toasts the greeting, copies the extra into additionalData and then calls receivedAlarm.
 * CancelAlarm rebuilds the intent from the stored class name, cancels it and clears the greeting.
 */
package libs.oblanex.Interop;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import libs.oblanex.Data.UserDefaults;
import libs.oblanex.MultiAlarm.MultiAlarmManager;
import libs.oblanex.R;

public abstract class AlarmReceiverAbstract
	extends BroadcastReceiver
{
	/**
	 * Set in onReceive before receivedAlarm runs, so subclasses can read it there.
	 */
	protected String additionalData = null;
	
	/**
	 * Called last in onReceive, after the toast and after additionalData has been read.
	 */
	public abstract void receivedAlarm(Context context, Intent intent);
	
	@Override	
	public void onReceive(Context context, Intent intent) 
	{
		
		try { 
			// A failing toast is only logged, so receivedAlarm still runs.
			Toast.makeText( context, UserDefaults.sharedUserDefaults(context.getApplicationContext()).StringValueForKey(kAlertGreetString), Toast.LENGTH_LONG).show(); 
		} catch (Exception exc) { 
			Log.e("EXC in AlarmReceiverAbstract.java.onReceive", "See stack trace on next line.");
			exc.printStackTrace(); 
		}
		
		try {
			// getExtras returns null when the intent has no extras; the resulting exception is
			// swallowed and additionalData keeps its current value.
			Bundle b = intent.getExtras();
			additionalData = b.getString("additionalData");
		} catch (Exception exc) {}
		
		receivedAlarm(context, intent);
	}

	private static final String kAlertGreetString = "alertgreet";
	/**
	 * Lets CancelAlarm rebuild the scheduled intent without being given the receiver class.
	 */
	private static final String kAlertReceiverClass = "alertreceiver";
	private static KeyguardLock sKeyguardLock = null;
	
	
	public static void CancelAlarm(Context context)
	{
        // Uses the class name stored by NotifyAlarmManager and the same request code, so the
        // PendingIntent matches the scheduled one.
        Intent i = new Intent().setClassName(context, UserDefaults.sharedUserDefaults(context.getApplicationContext()).StringValueForKey(kAlertReceiverClass));
        PendingIntent pi = PendingIntent.getBroadcast(context , R.color.libs_Selection, i, Intent.FLAG_ACTIVITY_NEW_TASK);

		// The keyguard is touched only under the same flag that NotifyAlarmManager checks before
		// disabling it.
		if (MultiAlarmManager.disableKeyguard)
		{
	        try 
	        {
	        	KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	        	KeyguardLock keyguardLock = sKeyguardLock != null ? sKeyguardLock : km.newKeyguardLock("keyguard");
	        	keyguardLock.reenableKeyguard();
	        } 
	        catch (Throwable e) 
	        {
	        	Log.e("AlarmReceiver", "EXC");
	        	e.printStackTrace();
	        }
		}
        
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE); 
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
        
        // Cancelling removes any alarm registered with an equal PendingIntent, the earlier
        // scheduled one included.
        am.cancel(pi);
        
        UserDefaults ud = UserDefaults.sharedUserDefaults(context.getApplicationContext());
        // Only the greeting is cleared; the stored receiver class name stays in place.
        ud.SetValueForKey("", kAlertGreetString);
	}
	
	/**
	 * Schedules a broadcast to ReceiverClass at StartTimeStamp, optionally carrying additionalData.
	 */
	public static void NotifyAlarmManager(long StartTimeStamp, Context context, String greetString, Class<?> ReceiverClass, String additionalData)
	{
        // Non-positive timestamps schedule and store nothing.
        if (StartTimeStamp > 0) 
        {
        	String s = greetString;
        	if (s == null)
        	{
        		s = "Guten Morgen!";
        	}
        	
        	UserDefaults ud = UserDefaults.sharedUserDefaults(context.getApplicationContext());
            ud.SetValueForKey(s, kAlertGreetString);
            // getName already gives the plain form "a.b.Receiver", which setClassName in
            // CancelAlarm expects.
            ud.SetValueForKey(ReceiverClass.getName(), kAlertReceiverClass);
            
        	Intent i = new Intent(context, ReceiverClass);
        	if (additionalData != null)
        	{
        		i.putExtra("additionalData", additionalData);
        	}
        	PendingIntent pi = PendingIntent.getBroadcast(context, R.color.libs_Selection, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        	AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE); 
        	am.set(AlarmManager.RTC_WAKEUP,  StartTimeStamp, pi);
    		
        	if (MultiAlarmManager.disableKeyguard)
        	{
	        	try 
	        	{
	            	KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	            	KeyguardLock keyguardLock = sKeyguardLock != null ? sKeyguardLock : km.newKeyguardLock("keyguard");
	            	// Stored so that later calls and CancelAlarm reuse this lock instead of
	            	// creating a new one.
	            	sKeyguardLock = keyguardLock;
	            	// disables the lock screen; CancelAlarm re-enables it
	            	keyguardLock.disableKeyguard();
	            } 
	            catch (Throwable e) 
	            {
	            	Log.e("AlarmReceiver", "EXC");
	            	e.printStackTrace();
	            }
        	}
        }
	}
}
