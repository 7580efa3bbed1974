/*
 * Follows one alarm through its whole life across simulated process restarts. newProcess clears
 * the static singletons of MultiAlarmManager and UserDefaults, so the next sharedInstance call has
 * to rebuild them from what was stored. A Saturday 07:30 alarm is created, enabled and read back
 * after a restart. It is then scheduled through ExampleAlarmReceiver and fired after another
 * restart, which must show its greeting toast, and finally cancelled. Stored state must be flushed
 * (idleFor, Synchronize) before each newProcess, or the reload finds nothing.
 */
package libs.oblanex.MultiAlarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.example.ExampleAlarmReceiver;
import libs.oblanex.Interop.AlarmReceiverAbstract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiAlarmTest {

	@Test
	public void anAlarmIsStoredScheduledGreetsInAFreshProcessAndIsCancelled() {
		Context app = RuntimeEnvironment.getApplication();
		newProcess();
		MultiAlarmManager mam = MultiAlarmManager.sharedInstance(app);
		MultiAlarm alarm = mam.createAlarm();
		mam.addAlarm(alarm);
		alarm.setHour(7);
		alarm.setMinute(30);
		alarm.setSaturday(true);
		alarm.setMessage("Aufstehen - es ist Samstag");
		alarm.setEnabled(true);
		// Runs any main-looper work due within three seconds before the in-memory state is
		// dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		newProcess();
		mam = MultiAlarmManager.sharedInstance(app);
		assertEquals(1, mam.getAlarms().size());
		alarm = mam.getAlarms().get(0);
		// The hyphen in the message is stored as " [MINUS] " here, yet the toast below shows it as
		// a plain hyphen.
		assertEquals("7-30-0-0-0-0-0-1-0-5-0--Aufstehen [MINUS] es ist Samstag-1", alarm.serialize());
		mam.scheduleNextAlarm(ExampleAlarmReceiver.class);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long at = alarms.peekNextScheduledAlarm().triggerAtTime;
		// Locale.US fixes the day abbreviation, so "Sat" matches whatever the JVM's default locale
		// is.
		assertEquals("Sat 07:30", new SimpleDateFormat("EEE HH:mm", Locale.US).format(at));
		// The trigger must be the coming Saturday: later than now and less than seven days (7 ×
		// 86,400,000 ms) ahead.
		assertTrue(at > System.currentTimeMillis() && at < System.currentTimeMillis() + 7 * 86400000L);

		// Flushes the user defaults before newProcess drops them, so the receiver run by fireAlarm
		// starts from stored data only.
		UserDefaults.sharedUserDefaults().Synchronize();
		newProcess();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Aufstehen - es ist Samstag", ShadowToast.getTextOfLatestToast());

		// Reschedules through the instance loaded after the first restart, so CancelAlarm has an
		// alarm to remove and the empty list shows it removed it.
		mam.scheduleNextAlarm(ExampleAlarmReceiver.class);
		AlarmReceiverAbstract.CancelAlarm(app);
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	/** What a process started anew holds: no alarm manager and no user defaults yet. */
	static void newProcess() {
		// The statics are named by string, so renaming them makes this throw at run time instead
		// of failing to compile.
		ReflectionHelpers.setStaticField(MultiAlarmManager.class, "__sharedInstance", null);
		ReflectionHelpers.setStaticField(UserDefaults.class, "__shared", null);
	}
}
