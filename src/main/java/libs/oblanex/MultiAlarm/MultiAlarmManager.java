package libs.oblanex.MultiAlarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import libs.oblanex.Interop.AlarmReceiverAbstract;

/**
 * The MultiAlarmManager class handles storing, persisting, loading and scheduling
 * of alarm events for the user interface classes to interact with.
 * 
 * Additionally, it has some convenience methods for a simple timer and for a
 * global alarm sound setting.
 * 
 * The MultiAlarmLoadAction is run synchronously when the shared instance is
 * created; the MultiAlarmSaveAction is posted delayed to the handler.
 */
public class MultiAlarmManager {
	//the file name to use when persisting data to the disk
	protected final static String kFileName = "MultiAlarm";
	//the separator used when persisting
	protected final static String kEntitySeparator = " --";
	//the currently scheduled timer callback
	protected static Runnable timerElapsedRunnable = null;
	//the timestamp of when the timer will fire
	protected static long timerFireTime = 0;
	//can be set to disable the keyguard when the alarm event is invoked
	public static boolean disableKeyguard = true;
	//if set to true, some log events are printed that trace and debug the current
	//state.
	public static boolean DEBUG = false;
	//the scheduler used for disposing delayed actions and timer events
	protected static Handler handler = new Handler();
	//the shared instance held as a weak reference so the garbage collector can
	//destroy it if there are no other references held to this instance.
	private static WeakReference<MultiAlarmManager> __sharedInstance = null;

	/**
	 * This method returns the shared instance of the MultiAlarmManager.
	 * 
	 * @param c
	 *        the Android Context used to persist and load data from disk. It's
	 *        advised to keep a strong reference to the returned instance,
	 *        because the garbage collector might destroy the instance if it's
	 *        only held as a weak reference.
	 * 
	 * @return returns an instance to the sharedInstance of the manager, or null
	 *         if it could not be retrieved.
	 */
	public static synchronized MultiAlarmManager sharedInstance(Context c) {
		//load shared instance reference if not loaded yet
		if (__sharedInstance == null || __sharedInstance.get() == null) {
			// Runs only when there is no instance yet or the previous one was collected. The state
			// is then reloaded from the file.
			Log("Creating shared instance");
			MultiAlarmManager mam = new MultiAlarmManager();

			mam.ctx = c;
			mam.alarms = new ArrayList<>();

			//load initial data
			MultiAlarmLoadAction loader = new MultiAlarmLoadAction(mam, c
				.getApplicationContext());

			// The load runs synchronously on the calling thread before the instance is published,
			// so the returned manager already holds the saved alarms.
			loader.run();

			__sharedInstance = new WeakReference<>(mam);
		}

		MultiAlarmManager manager = null;

		try {
			Log("Returning shared instance");
			manager = __sharedInstance.get();
		} catch (Exception exc) {}

		return manager;
	}

	//the pending save action to execute
	protected MultiAlarmSaveAction pendingSaveAction = null;
	//the Android Context to use primarily for saving or loading actions
	protected Context ctx = null;

	//the list of alarms the current instance manages
	protected ArrayList<MultiAlarm> alarms = null;

	/**
	 * This instance method schedules a save action of the alarms. All
	 * changes to the instance run through this method.
	 * 
	 * If many consecutive setting changes are made, only the state after a
	 * two second pause is persisted.
	 */
	protected void save() {
		// Debounce: a pending save is cancelled and the same runnable is posted again, so a burst
		// of changes produces a single write. Example: three setter calls 500 ms apart produce one
		// write 2000 ms after the last call.
		if (pendingSaveAction != null)
			handler.removeCallbacks(pendingSaveAction);

		if (pendingSaveAction == null)
			pendingSaveAction = new MultiAlarmSaveAction(this, ctx
				.getApplicationContext());

		// The save action reads alarms when it runs, so it writes the state at that moment, not
		// the state at this call. It runs on the thread of handler's Looper.
		handler.postDelayed(pendingSaveAction, 2000);
	}

	/**
	 * This instance method retrieves a copy of all alarm settings in the
	 * sequential order that they have when persisting.
	 * 
	 * Returned as a new ArrayList<MultiAlarm> instance so you can't accidentally
	 * remove a single alarm from the internal storage.
	 * 
	 * @return returns an ArrayList<MultiAlarm> instance with containing all
	 *         MultiAlarm instances stored internally in the alarms list.
	 */
	public ArrayList<MultiAlarm> getAlarms() {
		// This is a shallow copy. The alarm objects are shared, so changing one through its
		// setters still triggers a save.
		ArrayList<MultiAlarm> ret = new ArrayList<>();
		ret.addAll(alarms);
		return ret;
	}

	/**
	 * This instance method sets the internal storage to the passed configuration
	 * of MultiAlarm alarm settings.
	 * 
	 * @param alarr
	 *        an array of MultiAlarm instances representing all alarms in sequence
	 *        that should be stored in the internal alarm configurations storage.
	 */
	public void setAlarms(MultiAlarm[] alarr) {
		//first erase all old alarms
		alarms.removeAll(alarms);

		//second add the new alarms
		for (MultiAlarm ma : alarr)
			alarms.add(ma);

		//finally save the new settings
		save();
	}

	/**
	 * This instance method sets the internal storage to the passed configuration
	 * of MultiAlarm alarm settings.
	 * 
	 * @param alarr
	 *        a list of MultiAlarm instances representing all alarms in sequence
	 *        that should be stored in the internal alarm configurations storage.
	 */
	public void setAlarms(List<MultiAlarm> alarr) {
		//first erase all old alarms
		alarms.removeAll(alarms);

		//second add the new alarms
		alarms.addAll(alarr);

		//finally save the new settings
		save();
	}

	/**
	 * Convenience method to add a single alarm to the internal alarms list. It
	 * triggers a save operation.
	 * 
	 * @param ma
	 *        the MultiAlarm instance to store in the internal alarms list.
	 */
	public void addAlarm(MultiAlarm ma) {
		// There is no duplicate check. The same instance added twice is serialized twice.
		alarms.add(ma);

		save();
	}

	/**
	 * Convenience method to create a new MultiAlarm instance that is automatically
	 * linked to the current parent, because internal alarms need to communicate
	 * back to this instance to save their data set.
	 * 
	 * @return returns a new MultiAlarm instance preconfigured for the parent
	 *         MultiAlarmManager.
	 */
	public MultiAlarm createAlarm() {
		// The new alarm is not added to the list. It is persisted and scheduled only after
		// addAlarm or setAlarms.
		return new MultiAlarm(this);
	}

	/**
	 * This instance method determines the next scheduled alarm event from all
	 * internally managed alarms and hands it to the AlarmReceiverAbstract.
	 * It basically loops over all alarms and determines which one fires next.
	 * 
	 * @param alarmReceiverClass
	 *        the AlarmReceiverAbstract extending class that should be
	 *        instantiated when the alarm fires.
	 */
	public void scheduleNextAlarm(Class alarmReceiverClass) {
		String msg = MultiAlarm.stdMessage;
		long al = 0;
		MultiAlarm scheduling = null;

		for (MultiAlarm ma : alarms) {
			if (DEBUG)
				Log.e("MultiAlarmManager", "found alarm");

			long test = ma.nextAlarm();

			// Keeps the earliest positive time. On a tie the earlier alarm in the list wins,
			// because the comparison is strict. A value of 0 means disabled or no active day.
			if (test > 0 && (al == 0 || al > test)) {
				al = test;
				msg = ma.getMessage();
				scheduling = ma;
			}
		}

		// scheduling is always non-null when al is above 0. When no alarm has an upcoming time,
		// nothing is handed on.
		if (al > 0) {
			if (DEBUG)
				Log.e("MultiAlarmManager", "scheduling alarm");

			//notify only if there is a valid alarm
			AlarmReceiverAbstract.NotifyAlarmManager(al, ctx.getApplicationContext(),
				msg, alarmReceiverClass, scheduling.serialize());
		}
	}

	/**
	 * This convenience method logs the message in <message> to the Android Log.e
	 * method only if debugging is enabled.
	 * 
	 * @param message
	 *        a String with the message to print to the error console.
	 */
	public static void Log(String message) {
		if (DEBUG)
			Log.e("MultiAlarmManager", "" + message);
	}

	/**
	 * You can schedule a callback event to be called after milliseconds elapsed
	 * to invoke a call to rn.run();.
	 * 
	 * @param rn
	 *        the runnable to call after elapseInMillis has elapsed.
	 * @param elapseInMillis
	 *        the number of milliseconds until rn.run should be called.
	 */
	public static void scheduleTimerWithCallback(Runnable rn, long elapseInMillis) {
		// Only one timer is ever pending; a new one replaces the old one.
		stopTimer();

		timerFireTime = System.currentTimeMillis() + elapseInMillis;
		timerElapsedRunnable = rn;

		if (timerElapsedRunnable != null) {
			handler.postDelayed(timerElapsedRunnable, elapseInMillis);
		}
	}

	/**
	 * Convenience method to stop the timer and unset all flags and invalidate
	 * timer settings if there is a timer running.
	 * 
	 * @return returns true if a callback was canceled.
	 */
	public static boolean stopTimer() {
		boolean rVal = false;

		if (timerElapsedRunnable != null) {
			handler.removeCallbacks(timerElapsedRunnable);

			rVal = true;
		}

		timerElapsedRunnable = null;
		timerFireTime = 0;

		return rVal;
	}

	/**
	 * Convenience method to determine whether a timer has been set and scheduled.
	 * 
	 * @return returns true if there is currently a timer set for the internal
	 *         handler.
	 */
	public static boolean isTimerRunning() {
		// Nothing here clears timerElapsedRunnable when the callback runs. This stays true after
		// firing until stopTimer is called or a new timer is set.
		return timerElapsedRunnable != null;
	}

	/**
	 * If there is a timer running, this method tells for how long the timer
	 * should still run.
	 * 
	 * @return returns the number of milliseconds that are currently left. Can be
	 *         a negative value for timers that have already elapsed.
	 */
	public static long timerRemainingMillis() {
		// Example: a 60000 ms timer started 15 s ago leaves 45000. With no timer set,
		// timerFireTime is 0 and this returns the negated current time.
		return timerFireTime - System.currentTimeMillis();
	}

	/**
	 * Retrieves the content of the timerFireTime variable.
	 * 
	 * @return returns the raw time stamp of the current timerFireTime. If there
	 *         is no timer running, it's 0 (zero).
	 */
	public static long timerFireTime() {
		return timerFireTime;
	}

	/**
	 * This utility method returns the default Handler for internal timer
	 * scheduling purposes so you can use it for any event scheduling or
	 * runnable execution.
	 * 
	 * @return returns the global handler to use.
	 */
	public static Handler Handler() {
		if (handler == null)
			handler = new Handler();

		return handler;
	}

	/**
	 * Use this method to store (and persist) the global default alarm sound
	 * filename.
	 * 
	 * @param c
	 *        the current android context of your application. Nothing is stored
	 *        if it is null.
	 * @param filename
	 *        the filename of the alarm sound. Nothing is stored if it is null or
	 *        empty.
	 */
	public static void setGlobalAlarmSoundName(Context c, String filename) {
		if (c == null || filename == null || filename.length() <= 0)
			return;

		try {
			// The preference file and the key use the same name.
			SharedPreferences p = c.getApplicationContext().getSharedPreferences(
				"MultiAlarmSoundName", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = p.edit();
			e.putString("MultiAlarmSoundName", filename);
			// commit writes synchronously before returning.
			e.commit();
		} catch (Exception exc) {
			//errors are ignored
		}
	}

	/**
	 * This method retrieves the last call to setGlobalAlarmSoundName, if any.
	 * 
	 * @param c
	 *        the current android context of your application.
	 * @param fallback
	 *        a placeholder value when there isn't any default alarm file name
	 *        set.
	 * @return returns the name of the global alarm sound filename, or the
	 *         fallback.
	 */
	public static String getGlobalAlarmSoundName(Context c, String fallback) {
		if (c != null) {
			try {
				final SharedPreferences p = c.getApplicationContext()
					.getSharedPreferences("MultiAlarmSoundName", Context.MODE_PRIVATE);

				// fallback is returned unchanged when the key is absent.
				fallback = p.getString("MultiAlarmSoundName", fallback);
			} catch (Exception exc) {
				//errors are ignored, the fallback is returned
			}
		}

		return fallback;
	}
}
