/*
 * Lets the user pick a start time of day (alert) and a stop delay (sleep) on two wheels, then
 * schedules both through AlarmReceiver, the delegate and the controller's Handler(). Tapping a row
 * builds a WheelInputRouting that seeds the wheels. Its apply click writes startStreamTime or
 * stopStreamTime and runs SetAlarm or SetSleep. The three timestamps and the stream stopper are
 * static, so they are shared by every instance. saveTimes stores the timestamps in the private
 * file "alertandsleep", and ViewDidAppear reloads them through loadTimes. RequestUpdate refreshes
 * both labels every 15 s until ViewDidDisappear removes it.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import libs.oblanex.Animation.AlphaAnimator;
import libs.oblanex.Interop.AlarmReceiver;
import libs.oblanex.R;

// Controller für zwei Features: Alert für Startzeit, Sleep für Stoppzeit
public class VCAlertAndSleep extends ViewController implements View.OnClickListener {

	// Bitte komplett implementieren!
	public interface VCAlertAndSleepDelegate {
		public void cancelAppQuitInterval();
		/**
		 * Receives milliseconds until quitAppTime, from SetAlarm and ViewDidAppear; in SetAlarm
		 * this is at least about 20 s, because the start time lies at least 30 s ahead and the
		 * quit time is 10 s before it.
		 */
		public void scheduleAppQuitAfterInterval(long interval);
		/**
		 * Called at once by setDelegate with the controller that now owns this delegate.
		 */
		public void notifyNewInstance(VCAlertAndSleep newAlertAndSleepViewController);
		/**
		 * SetSleep asks for a new stopper each time a sleep is applied and fills in its fireTime
		 * itself.
		 */
		VCAlertAndSleepStreamStopper RunnableForStoppingStream();
		/**
		 * RequestUpdate skips setting the label when this or the other display strings return
		 * null; SetAlarm shows its confirmation dialog only for a non-null message.
		 */
		String StringForDisplayingNoSleep();
		String StringForDisplayingNoAlert();
		String StringForDisplayingMessageAfterAlertWasSet();
		String StringForAlertMessageToTheUser();
		String StringForDisplayingSleepInterval(long Interval);
		String StringForDisplayingAlertCalendar(Calendar cal);
	}
	/**
	 * fireTime is the absolute time in ms at which run is due; the constructor and ViewDidAppear
	 * use it to drop an overdue stopper or to re-post it with the remaining delay.
	 */
	public static abstract class VCAlertAndSleepStreamStopper implements Runnable {
		/**
		 * Stays 0 until SetSleep or registerStreamStopperWithInterval sets it.
		 */
		protected long fireTime = 0;
		@Override
		public abstract void run();
	}
	
	// Diese Klasse muss in einem fertigen Projekt gesetzt werden!
	public static Class<?> startActivityClass = null;
	
	// Timestamps in ms(UTC)
	private static long startStreamTime = 0;
	/**
	 * A value of 0 means nothing is scheduled; the constructor, RequestUpdate and loadTimes reset
	 * past values to 0.
	 */
	private static long stopStreamTime = 0;
	/**
	 * Set by SetAlarm to 10 s before the start time and persisted, so a reopened view can hand the
	 * delegate the remaining time again.
	 */
	private static long quitAppTime = 0;

	// Schieberad Container
	public static final int kViewId_MyViewController_WheelContainer = R.id.VCAlertAndSleep_Wheels;
	/**
	 * Layout ids looked up in _view by the getters below.
	 */
	public static final int kViewId_MyViewController_HoursWheel = R.id.hours;
	public static final int kViewId_MyViewController_MinutesWheel = R.id.minutes;
	public static final int kViewId_MyViewController_ButtonStartIcon = R.id.VCAlertAndSleep_StartIcon;
	public static final int kViewId_MyViewController_ButtonStartText = R.id.VCAlertAndSleep_StartText;
	public static final int kViewId_MyViewController_ButtonStopIcon = R.id.VCAlertAndSleep_StopIcon;
	public static final int kViewId_MyViewController_ButtonStopText = R.id.VCAlertAndSleep_StopText;
	public static final int kViewId_MyViewController_ButtonCancelIcon = R.id.VCAlertAndSleep_CancelIcon;
	public static final int kViewId_MyViewController_ButtonCancelText = R.id.VCAlertAndSleep_CancelText;
	public static final int kViewId_MyViewController_ButtonApplyTime = R.id.VCAlertAndSleep_ApplyTime;
	public static final int kViewId_MyViewController_Start = R.id.VCAlertAndSleep_Start;
	public static final int kViewId_MyViewController_Stop = R.id.VCAlertAndSleep_Stop;
	public static final int kViewId_MyViewController_Cancel = R.id.VCAlertAndSleep_Cancel;

	/**
	 * Display and scheduling steps call the delegate without a null check, so it needs to be set
	 * before the view appears or a row is tapped.
	 */
	private VCAlertAndSleepDelegate delegate = null;

	/**
	 * At most one stopper is pending; each replacement first removes the old one from the Handler.
	 */
	private static VCAlertAndSleepStreamStopper streamStopper = null;

	/**
	 * Clock edits a time of day for the start; Timer edits an hours/minutes duration for the stop.
	 */
	private enum Mode {
		Clock,
		Timer
	}

	/**
	 * One editing session: the constructor shows and seeds the wheels, the apply click commits the
	 * value, and cancel hides the wheels again.
	 */
	private class WheelInputRouting implements View.OnClickListener {
		private WheelView hoursWheel;
		private WheelView minutesWheel;
		private Mode wheelMode;
		private Calendar nowCal;
		/**
		 * setMinute and setHour follow the wheel positions through the change listeners and are
		 * read on apply.
		 */
		long setMinute;
		long setHour;
		/**
		 * An absolute timestamp in Clock mode, and the remaining milliseconds after the Timer
		 * branch subtracts now.
		 */
		private long currentInterval;
		
		public WheelInputRouting(long startInterval, Mode mode) {
			currentInterval = startInterval;
			wheelMode = mode;
			currentRouting = this;
	
			// Fades the wheels in only when they are hidden, so switching from one row to the
			// other does not replay the animation.
			if(getWheelContainer().getVisibility() != View.VISIBLE) {
				AlphaAnimator aa = new AlphaAnimator(getWheelContainer(), AlphaAnimator.kViewAnimationTypeAppear);
				aa.run();
			}
			long now = System.currentTimeMillis();
			if (wheelMode == Mode.Clock) {
				nowCal = Calendar.getInstance();
				boolean make6hours = false;
				// With no start time, or one in the past, the wheels start at 06:00 on the next
				// day; for example, at 22:15 they show 6 and 00.
				if (currentInterval == 0 || currentInterval < now) {
					currentInterval = now + (24 * 60 * 60 * 1000);
					make6hours = true;
				}
				nowCal.setTimeInMillis(currentInterval);
				if (make6hours) {
					nowCal.set(Calendar.HOUR_OF_DAY, 6);
					nowCal.set(Calendar.MINUTE, 0);
				}
				setMinute = nowCal.get(Calendar.MINUTE);
				setHour = nowCal.get(Calendar.HOUR_OF_DAY);
			} else {
				// GMT, damit das Intervall direkt als Stunden und Minuten gelesen werden kann
				nowCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				// With stopStreamTime 0 this gives minus now, so the 20-minute default is used.
				// The GMT calendar then turns the remaining ms straight into hours and minutes;
				// for example, 5,400,000 ms gives 1 and 30, and durations of 24 h or more wrap
				// around.
				currentInterval -= now;
				if (currentInterval < 0) {
					currentInterval = 20 * 60 * 1000; // 20 minutes
				}
				nowCal.setTimeInMillis(currentInterval);
				setMinute = nowCal.get(Calendar.MINUTE);
				setHour = nowCal.get(Calendar.HOUR_OF_DAY);
			}

			hoursWheel = getHoursWheel();
			minutesWheel = getMinutesWheel();
			// Hours run 0–23 and minutes 0–59, shown with two digits; both wheels wrap around.
			hoursWheel.setViewAdapter(new NumericWheelAdapter(_activity, 0, 23));
	        hoursWheel.setCyclic(true);
	        minutesWheel.setViewAdapter(new NumericWheelAdapter(_activity, 0, 59, "%02d"));
	        minutesWheel.setCyclic(true);
	        hoursWheel.setCurrentItem((int) setHour);
	        minutesWheel.setCurrentItem((int) setMinute);

	        addChangingListener(minutesWheel);
	        addChangingListener(hoursWheel);
	        // Takes over the apply button's click listener, so the newest session handles apply.
	        getButtonApplyTime().setOnClickListener(this);
		}
		
		private void addChangingListener(WheelView wheel) {
			wheel.addChangingListener(new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// The listener's wheel parameter shadows the field, and the identity
					// comparison routes the new value to the right field.
					if (wheel == minutesWheel) {
						setMinute = newValue;
					} else if (wheel == hoursWheel) {
						setHour = newValue;
					}
				}
			});
		}
		
		@Override
		public void onClick(View view) {
			View applyTimeButton = getButtonApplyTime();
			if (view == applyTimeButton) {
				if (wheelMode != Mode.Timer) { // Clock!
						// Starts from today and sets only the hour and minute, so the seconds and
						// milliseconds of the current moment carry over into the start time.
						nowCal.setTimeInMillis(System.currentTimeMillis());
						nowCal.set(Calendar.MINUTE, (int)setMinute);
						nowCal.set(Calendar.HOUR_OF_DAY, (int)setHour);

						long Now = System.currentTimeMillis();
						// For example, at 14:00:10 choosing 14:00 gives 14:00:10, which is not 30
						// s ahead, so it moves to 14:00:10 the next day; choosing 14:01 gives
						// 14:01:10 and is kept.
						long StartTS = nowCal.getTimeInMillis();
						// Zeiten, die nicht mindestens 30 s in der Zukunft liegen, auf den nächsten Tag verschieben
						while (Now+(1000*30) >= StartTS)
							StartTS += 24*60*60*1000;
						nowCal.setTimeInMillis(StartTS);
						
						// The shared field is written before startIntervalChanged, because
						// SetAlarm reads it.
						startStreamTime = StartTS;
						startIntervalChanged();
				} else { //Mode.Timer
					// 1 h 30 min gives 5,400,000 ms. Choosing 0:00 sets stopStreamTime to now, so
					// SetSleep sees no positive delay and shows the no-sleep text.
					long stopInMillis = setMinute * 60000;
					stopInMillis += setHour * 60000 * 60;
					stopStreamTime = System.currentTimeMillis() + stopInMillis;
					stopIntervalChanged();
				}
				// Runs in both modes, hiding the wheels and ending the session after every apply.
				cancel();
			}
		}
		
		public void cancel() {
			AlphaAnimator aa = new AlphaAnimator(getWheelContainer(), AlphaAnimator.kViewAnimationTypeDisappear);
			aa.run();
			currentRouting = null;
		}		
	}

	/**
	 * Overridable hook; by default it schedules the sleep from stopStreamTime.
	 */
	protected void stopIntervalChanged() {
		SetSleep();
	}
	/**
	 * Overridable hook; by default it schedules the alarm from startStreamTime.
	 */
	protected void startIntervalChanged() {
		SetAlarm();
	}

	/**
	 * The open editing session, or null; onClick uses it to avoid rebuilding a session for the
	 * mode already shown.
	 */
	private WheelInputRouting currentRouting = null;

	// Aktualisiert nur die Anzeige der kommenden EInträge bei Start und Stop
	public void updateDisplay() {
		// Runs the refresh at once; the runnable then reschedules itself.
		RequestUpdate.run();
	}
	private final Runnable RequestUpdate = new Runnable() {
		public void run() {
			// Removing any pending copy first keeps a single 15-second chain even when
			// updateDisplay and ViewDidAppear both start it.
			Handler().removeCallbacks(this);

			Calendar c = Calendar.getInstance();
			String s;
			// An expired start time is reset to 0 here as a side effect, besides showing the
			// no-alert text.
			if (startStreamTime > System.currentTimeMillis()) {
				c.setTimeInMillis(startStreamTime);
				s = delegate.StringForDisplayingAlertCalendar(c);
			} else {
				startStreamTime = 0;
				s = delegate.StringForDisplayingNoAlert();
			}
			if (s != null) {
				getButtonStartText().setText(s);
			}

			// Remaining ms until the stop; only this difference, not the calendar, is passed to
			// the delegate.
			long diff = stopStreamTime-System.currentTimeMillis();
			if (diff > 0) {
				c.setTimeInMillis(diff);
				s = delegate.StringForDisplayingSleepInterval(diff);
			} else {
				stopStreamTime = 0;
				s = delegate.StringForDisplayingNoSleep();
			}
			if (s != null) {
				getButtonStopText().setText(s);
			}
			// Keeps running every 15 s until ViewDidDisappear removes it.
			Handler().postDelayed(this, 15000);
		}
	};
	
	private boolean isStartScheduled = false;
	
	public VCAlertAndSleepDelegate getDelegate() {
		return delegate;
	}
	public void setDelegate(VCAlertAndSleepDelegate newDelegate) {
		delegate = newDelegate;
		// Passing null throws a NullPointerException here, because the new delegate is notified at
		// once.
		delegate.notifyNewInstance(this);
	}
	// Prüft bei Konstruktion, ob ein Stream-Stopper oder die gespeicherten Zeiten überfällig sind.
	public VCAlertAndSleep(Activity activity)
	{
		// The static state outlives instances, so a new controller discards an overdue stopper and
		// clears start and stop times already in the past.
		super(activity);

		long now = System.currentTimeMillis();
		if (streamStopper != null) {
			if (streamStopper.fireTime < now) {
				Handler().removeCallbacks(streamStopper);
				streamStopper = null;
			}
		}
		if (startStreamTime != 0)
			if (startStreamTime < now)
				startStreamTime = 0;
		if (stopStreamTime != 0)
			if (stopStreamTime < now)
				stopStreamTime = 0;
	}

	/**
	 * Like every view getter below, any exception from the lookup or the cast yields null;
	 * ViewDidLoad and onClick use the results without null checks.
	 */
	public RelativeLayout getStartRow() {
		RelativeLayout layout = null;
		try {
			layout = (RelativeLayout) _view.findViewById(kViewId_MyViewController_Start);
		} catch (Throwable exc) {
		}
		return layout;
	}

	public RelativeLayout getStopRow() {
		RelativeLayout layout = null;
		try {
			layout = (RelativeLayout) _view.findViewById(kViewId_MyViewController_Stop);
		} catch (Throwable exc) {
		}
		return layout;
	}

	public RelativeLayout getCancelRow() {
		RelativeLayout layout = null;
		try {
			layout = (RelativeLayout) _view.findViewById(kViewId_MyViewController_Cancel);
		} catch (Throwable exc) {
		}
		return layout;
	}

	public RelativeLayout getWheelContainer() {
		RelativeLayout layout = null;
		try {
			layout = (RelativeLayout) _view.findViewById(kViewId_MyViewController_WheelContainer);
		} catch (Throwable exc) {
		}
		return layout;
	}

	public WheelView getHoursWheel() {
		WheelView slider = null;
		try {
			slider = (WheelView) _view.findViewById(kViewId_MyViewController_HoursWheel);
		} catch (Throwable exc) {
		}
		return slider;
	}
	public WheelView getMinutesWheel() {
		WheelView slider = null;
		try {
			slider = (WheelView) _view.findViewById(kViewId_MyViewController_MinutesWheel);
		} catch (Throwable exc) {
		}
		return slider;
	}

	public View getButtonStartIcon() {
		View slider = null;
		try {
			slider = _view.findViewById(kViewId_MyViewController_ButtonStartIcon);
		} catch (Throwable exc) {
		}
		return slider;
	}
	public TextView getButtonStartText() {
		TextView slider = null;
		try {
			slider = (TextView) _view.findViewById(kViewId_MyViewController_ButtonStartText);
		} catch (Throwable exc) {
		}
		return slider;
	}

	public View getButtonStopIcon() {
		View slider = null;
		try {
			slider = _view.findViewById(kViewId_MyViewController_ButtonStopIcon);
		} catch (Throwable exc) {
		}
		return slider;
	}
	public TextView getButtonStopText() {
		TextView slider = null;
		try {
			slider = (TextView) _view.findViewById(kViewId_MyViewController_ButtonStopText);
		} catch (Throwable exc) {
		}
		return slider;
	}

	public View getButtonCancelIcon() {
		View slider = null;
		try {
			slider = _view.findViewById(kViewId_MyViewController_ButtonCancelIcon);
		} catch (Throwable exc) {
		}
		return slider;
	}
	public View getButtonApplyTime() {
		View slider = null;
		try {
			slider = _view.findViewById(kViewId_MyViewController_ButtonApplyTime);
		} catch (Throwable exc) {
		}
		return slider;
	}

	/**
	 * A missing startActivityClass is only logged, and the alarm is still handed to AlarmReceiver.
	 */
	private void SetAlarm() {

		if (startActivityClass == null) {
			Log.e("ERROR", "Fix this: Before scheduling an alarm, the VCAlert class needs to get assigned an Activity class"
					+" that should be lauched on start.");
		}

		AlarmReceiver.NotifyAlarmManager(startStreamTime, _activity, delegate.StringForAlertMessageToTheUser(), startActivityClass);

		String s = delegate.StringForDisplayingMessageAfterAlertWasSet();
		if (s != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage(s).setCancelable(true).setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		}

		// For example, a start at 06:00:00 gives a quit time of 05:59:50, and the delegate
		// receives the ms from now until then.
		quitAppTime = startStreamTime-10000;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startStreamTime);
		s = delegate.StringForDisplayingAlertCalendar(c);
		getButtonStartText().setText(s);
		delegate.scheduleAppQuitAfterInterval(quitAppTime-System.currentTimeMillis());
		
		// Persists the new schedule so that loadTimes in ViewDidAppear restores it.
		saveTimes(_activity);
	}

	private void SetSleep() {
		// Drops the previous stopper first, so applying a new sleep replaces the old one and does
		// not add a second.
		if (streamStopper != null) { 
			Handler().removeCallbacks(streamStopper);
			streamStopper = null;
		}
		long delay = stopStreamTime - System.currentTimeMillis();
		if (delay > 0)
		{
			String s = delegate.StringForDisplayingSleepInterval(delay);
			getButtonStopText().setText(s);
			
			streamStopper = delegate.RunnableForStoppingStream();
			// Stores the absolute due time so that the constructor and ViewDidAppear can discard
			// the stopper or re-post it.
			streamStopper.fireTime = stopStreamTime;
			Handler().postDelayed(streamStopper, delay);
		}
		else
		{
			String s = delegate.StringForDisplayingNoSleep();
			getButtonStopText().setText(s);
		}
		
		//Save schedule
		saveTimes(_activity);
	}
	/**
	 * Clears the alarm, the stopper, both labels, all three timestamps and the delegate's quit
	 * schedule, then saves the zeros.
	 */
	private void Cancel() {
		AlarmReceiver.CancelAlarm(_activity);
		if (streamStopper != null) {
			Handler().removeCallbacks(streamStopper);
			streamStopper = null;
		}

		getButtonStartText().setText(delegate.StringForDisplayingNoAlert());
		getButtonStopText().setText(delegate.StringForDisplayingNoSleep());

		startStreamTime = 0;
		stopStreamTime = 0;
		quitAppTime = 0;
	
		delegate.cancelAppQuitInterval();
		
		// Save schedule
		saveTimes(_activity);
	}

	public Class<?> getStartActivityClass() {
		return startActivityClass;
	}

	public void setStartActivityClass(Class<?> newStartActivityClass) {
		startActivityClass = newStartActivityClass;
	}

	public ViewControllerView View()
	{
		// Falls back to the library layout when no layout id has been assigned.
		if(_xmlId == 0)
			_xmlId = R.layout.libs_vc_alert_and_sleep;
		return super.View();
	}

	public void LoadView(ViewControllerView _contentView)
	{
	}

	public void ViewDidLoad()
	{
		// Starts hidden, so the first WheelInputRouting fades the wheels in.
		getWheelContainer().setVisibility(View.INVISIBLE);
		getCancelRow().setOnClickListener(this);
		getStartRow().setOnClickListener(this);
		getStopRow().setOnClickListener(this);
	}

	public void ViewDidDisappear()
	{
		Handler().removeCallbacks(RequestUpdate); // Stops the periodic display updates.
		// Saves the schedule whenever the view leaves the screen.
		saveTimes(_activity);
	}

	public void ViewDidAppear()
	{
		// Overwrites the shared timestamps with the saved ones; loadTimes resets past values to 0.
		loadTimes(_activity);
		if(quitAppTime > 0)
			delegate.scheduleAppQuitAfterInterval(quitAppTime-System.currentTimeMillis());
		
		// A stopper still due is removed and posted again with the remaining delay, so only one
		// copy stays pending.
		if(streamStopper != null && streamStopper.fireTime > System.currentTimeMillis())
		{
			// Clear existing stopper if any:
			try {
				Handler().removeCallbacks(streamStopper);
			}
			catch(Throwable exc) {
				Log.e("EXC in VCAlertAndSleep.java.ViewDidAppear", "See stack trace on next line.");
				exc.printStackTrace();
			}
			Handler().postDelayed(streamStopper, streamStopper.fireTime-System.currentTimeMillis());
		}
		
		// Starts the 15-second label refresh.
		Handler().post(RequestUpdate);
		
		if (startActivityClass == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
			builder.setMessage("Warnung! StartActivityClass fehlt!").setCancelable(true)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	/**
	 * Always allows unloading.
	 */
	public boolean ViewWillUnload() {
		return true;
	} 

	@Override
	public void onClick(View view) {
		// The start row opens a Clock session and the stop row opens a Timer session, unless that
		// mode is already open; the cancel row hides the wheels and clears the whole schedule.
		if (view == getStartRow()) {
			if (currentRouting == null || currentRouting.wheelMode != Mode.Clock) {
				currentRouting = new WheelInputRouting(startStreamTime, Mode.Clock);			
			}
		} else if (view == getStopRow()) {
			if (currentRouting == null || currentRouting.wheelMode != Mode.Timer) {
				currentRouting = new WheelInputRouting(stopStreamTime, Mode.Timer);			
			}
		} else if (view == getCancelRow()) {
			if (currentRouting != null) {
				currentRouting.cancel();
			}
			Cancel();
		}
	}

	/**
	 * The file holds the three ms values, each followed by a colon; after Cancel it reads
	 * "0:0:0:".
	 */
	private static void saveTimes(Context ctx) {
		String saveString = startStreamTime + ":" + stopStreamTime + ":" + quitAppTime + ":";
		try {
			FileOutputStream fos = ctx.getApplicationContext().openFileOutput("alertandsleep", Context.MODE_PRIVATE);
			fos.write(saveString.getBytes());
			fos.close();
		} catch (Throwable exc) {
			Log.e("EXC in VCAlertAndSleep.java.saveTimes", "See stack trace on next line.");
			exc.printStackTrace();
		}
	}

	/**
	 * Reads at most 1024 bytes in one call and splits the text on colons. Each field is parsed on
	 * its own, so a field that fails to parse keeps its previous value. A missing file is logged
	 * and leaves all values unchanged.
	 */
	public static void loadTimes(Context ctx) {
		try {
			byte[] buffer = new byte[1024];
			FileInputStream fis = ctx.getApplicationContext().openFileInput("alertandsleep");
			int readBytes = fis.read(buffer, 0, buffer.length);
			fis.close();
			if(readBytes > -1)
			{
				// The buffer's unused zero bytes end up after the last colon, in an element that
				// is never read.
				String[] s = new String(buffer).split(":");
				
				try
				{
					startStreamTime = Long.parseLong(s[0]);
				}
				catch(Throwable exc)
				{
					Log.e("EXC in VCAlertAndSleep.java.loadTimes", "See stack trace on next line.");
					exc.printStackTrace();
				}
				
				try
				{
					stopStreamTime = Long.parseLong(s[1]);
				}
				catch(Throwable exc)
				{
					Log.e("EXC in VCAlertAndSleep.java.loadTimes", "See stack trace on next line.");
					exc.printStackTrace();
				}
				
				try
				{
					quitAppTime = Long.parseLong(s[2]);
				}
				catch(Throwable exc)
				{
					Log.e("EXC in VCAlertAndSleep.java.loadTimes", "See stack trace on next line.");
					exc.printStackTrace();
				}
				
				// Past values become 0; a stored 0 is also below now, so it stays 0.
				long now = System.currentTimeMillis();
				if(startStreamTime < now)
					startStreamTime = 0;
				if(stopStreamTime < now)
					stopStreamTime = 0;
				if(quitAppTime < now)
					quitAppTime = 0;
				
			}
		} catch (Throwable exc) {
			Log.e("EXC in VCAlertAndSleep.java.saveTimes", "See stack trace on next line.");
			exc.printStackTrace();
		}
	}
	
	// If there is any stop/quit scheduled, this method can show how long they are to go. 0 if not.
	// In this way, you can react like: If (interval > 0) {ListenToAlertOrSleepCancel; fire(until interval)}
	public static long getIntervalForAppQuit() {
		long intervl = quitAppTime-System.currentTimeMillis();
		return (intervl>0) ? intervl : 0;
	}

	/**
	 * Remaining ms until the sleep stop, clamped to 0 when none is pending.
	 */
	public static long getIntervalForStreamStop() {
		long intervl = stopStreamTime-System.currentTimeMillis();
		return (intervl>0) ? intervl : 0;
	}
	
	/**
	 * Lets other code install a stopper directly; it replaces any pending one but leaves
	 * stopStreamTime and the stop label unchanged.
	 */
	public static void registerStreamStopperWithInterval(VCAlertAndSleepStreamStopper stopper, long interval) {
		if(streamStopper != null)
			Handler().removeCallbacks(streamStopper);
		
		streamStopper = stopper;
		
		try
		{
			stopper.fireTime = System.currentTimeMillis()+interval;
			Handler().postDelayed(streamStopper, interval);
		}
		catch(Throwable exc)
		{
			Log.e("EXC in VCAlertAndSleep.java.registerStreamStopperWithInterval", "See stack trace on next line.");
			exc.printStackTrace();
		}
	}
}
