package libs.oblanex.Interop;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import libs.oblanex.Data.UserDefaults;
import libs.oblanex.R;

public class AlarmReceiver 
	extends BroadcastReceiver
{
	public static boolean DEBUG = false;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (DEBUG)
    		try { Log.e("AlarmReceiver", "trying to deliver start intent"); } catch (Exception e) {}
		
		// Writing "0" makes ScheduledAlertTime report no pending alarm once this one has fired.
		UserDefaults.sharedUserDefaults(context.getApplicationContext()).SetValueForKey("0", kAlertScheduled);
		AlertTime = 0;

		// Raised here for other code to read; nothing in this class clears it.
		AlarmReceiver.TodoResumePlayback = true;
		
		Toast.makeText( context, UserDefaults.sharedUserDefaults().StringValueForKey(kAlertGreetString), Toast.LENGTH_LONG).show();
		Intent I = null;
		try { 
			{
				try { 
					if (DEBUG)
						try { Log.e("AlarmReceiver", "getting class for <" + intent.getStringExtra("activity") + ">"); } catch (Exception e) {}
				} catch (Exception e) {}
			}
			// A missing "activity" extra passes null to Class.forName, which also throws, so the
			// catch below skips the launch.
			I = new Intent( context, Class.forName(intent.getStringExtra("activity")) ); // this throws if the activity doesn't exist
			I.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // allows starting an activity that is not in a task stack
			context.startActivity(I);
		} catch (Exception exc) {
			exc.printStackTrace();
		} 
	}

	private static final String kAlertGreetString = "alertgreet";
	private static final String kAlertScheduled = "alerttime";
	
	public static boolean TodoResumePlayback = false;
	public static long AlertTime = 0;
	/**
	 * Kept so that disabling and re-enabling act on the same lock object; it stays null until
	 * NotifyAlarmManager disables the keyguard.
	 */
	private static KeyguardLock sKeyguardLock = null;
	
	public static void CancelAlarm(Context context)
	{
        Intent i = new Intent(context, AlarmReceiver.class);
        // The target class and request code match NotifyAlarmManager's, so this PendingIntent
        // matches the scheduled one; extras such as "activity" are not compared.
        PendingIntent pi = PendingIntent.getBroadcast(context , R.color.libs_Selection, i, Intent.FLAG_ACTIVITY_NEW_TASK);

		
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
        
        AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE); 
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pi);
        
        // Cancelling removes every alarm registered with an equal PendingIntent, including one
        // scheduled by NotifyAlarmManager.
        am.cancel(pi);
        
        UserDefaults ud = UserDefaults.sharedUserDefaults(context.getApplicationContext());
        
        ud.SetValueForKey("", kAlertGreetString);
        ud.SetValueForKey("0", kAlertScheduled);
	}

	public static void NotifyAlarmManager(long StartTimeStamp, Context context, String greetString, Class<?> StartActivityClass)
	{
        // A timestamp of zero or less does nothing: nothing is stored, scheduled or unlocked.
        if (StartTimeStamp > 0) 
        {
        	AlertTime = StartTimeStamp;
        	String s = greetString;
        	if (s == null)
        	{
        		s = "Guten Morgen!";
        	}
        	
        	UserDefaults ud = UserDefaults.sharedUserDefaults(context.getApplicationContext());
            ud.SetValueForKey(s, kAlertGreetString);
            // Stored as text, so 1700000000000 becomes "1700000000000" and ScheduledAlertTime
            // parses it back.
            ud.SetValueForKey(""+AlertTime, kAlertScheduled);
        	
        	// For a class, toString gives "class a.b.Main"; stripping the prefix leaves
        	// "a.b.Main", the form Class.forName needs in onReceive.
        	String classString = StartActivityClass.toString();
        	classString = classString.replace("class ", "");
        	Intent i = new Intent(context, AlarmReceiver.class);
        	try { 
				if (DEBUG)
					try { Log.e("AlarmReceiver", "Scheduling alarm for activity <" + classString + ">"); } catch (Exception e) {}
			} catch (Exception e) {}
        	i.putExtra("activity", classString + "");
        	PendingIntent pi = PendingIntent.getBroadcast(context, R.color.libs_Selection, i, Intent.FLAG_ACTIVITY_NEW_TASK);
        	AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE); 
        	// RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the time is
        	// reached.
        	am.set(AlarmManager.RTC_WAKEUP,  StartTimeStamp, pi);
    		
        	try 
        	{
            	KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            	KeyguardLock keyguardLock = sKeyguardLock != null ? sKeyguardLock : km.newKeyguardLock("keyguard");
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
	
	public static long ScheduledAlertTime(Context context)
	{
		// A non-zero cached value is returned without reading UserDefaults.
		if (AlertTime > 0)
		{
			return AlertTime;
		}
		
		// more a convenience thing, just makes sure your static variable gets initalized from userdefaults
		String s = UserDefaults.sharedUserDefaults(context.getApplicationContext()).StringValueForKey(kAlertScheduled);
		// A null or non-numeric stored value makes parseLong throw; the catch leaves AlertTime at
		// 0.
		try { AlertTime = Long.parseLong(s); } catch (Throwable e) {}
		return AlertTime;
	}
}
