/*
 * Exercises VCAlertAndSleep, the wake alarm and sleep timer screen, inside ViewControllerActivity.
 * show builds a new controller for a caller and gives it a delegate: its stream stopper increments
 * stops and its strings are the texts the assertions compare. show then presents the controller
 * and drains the main looper. The tests set times on the wheel views, fire the alarm through the
 * shadow AlarmManager and advance the paused main looper's clock to see when a stopper runs.
 */
package libs.oblanex.Controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import kankan.wheel.widget.WheelView;
import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VCAlertAndSleepTest {

	/**
	 * JUnit creates a new test instance for each test, so this count of stopper runs starts at 0
	 * in each one.
	 */
	private int stops = 0;

	@Test
	public void theWakeTimeStartsTheNamedActivityAndTheSleepStopOutlivesReopeningTheScreen() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// Set through the class, so it is static; the alarm is expected to start this class, which
		// is checked against the started component below.
		VCAlertAndSleep.startActivityClass = caller.getClass();
		ViewControllerActivity screen = show(caller);
		assertEquals("Kein Wecker", text(screen, R.id.VCAlertAndSleep_StartText));

		screen.findViewById(R.id.VCAlertAndSleep_Start).performClick();
		((WheelView) screen.findViewById(R.id.hours)).setCurrentItem(7);
		((WheelView) screen.findViewById(R.id.minutes)).setCurrentItem(15);
		screen.findViewById(R.id.VCAlertAndSleep_ApplyTime).performClick();
		assertEquals("Wecker 07:15", text(screen, R.id.VCAlertAndSleep_StartText));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) caller.getSystemService(Context.ALARM_SERVICE));
		// Only the hour and minute of the trigger time are compared, since its date depends on
		// when the test runs.
		assertEquals("07:15", new SimpleDateFormat("HH:mm", Locale.US).format(alarms.peekNextScheduledAlarm().triggerAtTime));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Runs what the fired alarm posted to the main looper, such as the toast and the activity
		// start, before they are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aufwachen!", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.class.getName(), shadowOf(caller.getApplication()).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(R.id.VCAlertAndSleep_Stop).performClick();
		screen.findViewById(R.id.VCAlertAndSleep_ApplyTime).performClick();
		// Applying without moving the wheels sets the sleep timer; its text comes from the
		// delegate's StringForDisplayingSleepInterval.
		assertEquals("Sleep in 20 min", text(screen, R.id.VCAlertAndSleep_StopText));
		screen.finish();
		// A second screen for the same caller replaces the finished one; the stopper still runs
		// exactly once between 19 and 21 minutes, so the timer outlives the screen it was set on.
		show(caller);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(19));
		assertEquals(0, stops);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(1, stops);
	}

	@Test
	public void aStopperRegisteredWithAnIntervalWaitsForItWhenTheScreenOpens() {
		// Registered through the class before any screen exists; stops stays 0 when the screen
		// opens and reaches exactly 1 within two minutes.
		VCAlertAndSleep.registerStreamStopperWithInterval(new VCAlertAndSleep.VCAlertAndSleepStreamStopper() {
			public void run() { stops++; }
		}, 60000);
		show(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(0, stops);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(1, stops);
	}

	/**
	 * Builds, wires and presents one controller for the caller; every call gets a new controller
	 * and a new activity.
	 */
	private ViewControllerActivity show(Activity caller) {
		VCAlertAndSleep vc = new VCAlertAndSleep(caller);
		vc.setDelegate(new VCAlertAndSleep.VCAlertAndSleepDelegate() {
			public void cancelAppQuitInterval() {}
			public void scheduleAppQuitAfterInterval(long interval) {}
			public void notifyNewInstance(VCAlertAndSleep newAlertAndSleepViewController) {}
			public VCAlertAndSleep.VCAlertAndSleepStreamStopper RunnableForStoppingStream() {
				return new VCAlertAndSleep.VCAlertAndSleepStreamStopper() {
					public void run() { stops++; }
				};
			}
			public String StringForDisplayingNoSleep() { return "Kein Sleep-Timer"; }
			public String StringForDisplayingNoAlert() { return "Kein Wecker"; }
			// Returning null here means no message is shown after an alarm is set, as far as this
			// delegate is concerned.
			public String StringForDisplayingMessageAfterAlertWasSet() { return null; }
			public String StringForAlertMessageToTheUser() { return "Aufwachen!"; }
			// Rounds up to whole minutes: 1,140,001 ms gives 1,200,000 / 60000 = 20, and so does
			// 1,200,000 ms (1,259,999 / 60000 = 20 in integer division).
			public String StringForDisplayingSleepInterval(long interval) { return "Sleep in " + (interval + 59999) / 60000 + " min"; }
			// The quoted 'Wecker' is literal text in the pattern; Locale.US keeps the digits in
			// plain form.
			public String StringForDisplayingAlertCalendar(Calendar cal) { return new SimpleDateFormat("'Wecker' HH:mm", Locale.US).format(cal.getTime()); }
		});
		ViewControllerActivity screen = Robolectric.buildActivity(ViewControllerActivity.class, vc.IntentForPresentingControllerWithActivity()).setup().visible().get();
		// Drains the main looper so that work posted during setup has run before the caller reads
		// the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
