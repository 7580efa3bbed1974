/*
 * Drives the library's alarm, sleep-timer and video screens through LibraryExampleActivity
 * launched with toc.xml. Each test opens a tab by its title and waits for asynchronously loaded
 * content before clicking. The alarm test resets the MultiAlarmManager singleton, sets Saturday
 * 07:30, then checks, cancels, re-enables and fires the scheduled alarm. The sleep test starts a
 * stream and advances the looper past a one-minute timer, first cancelled and then running. The
 * video test expands a playlist and follows a video into the rotating player activity.
 */
package libs.oblanex.Controllers;

import static com.lanlevio.de.TestApp.until;
import static libs.oblanex.example.TestLibrary.LIB;
import static libs.oblanex.example.TestLibrary.follow;
import static libs.oblanex.example.TestLibrary.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import kankan.wheel.widget.WheelView;
import libs.oblanex.Activities.ViewControllerRotatingActivity;
import libs.oblanex.MultiAlarm.MultiAlarmManager;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;
import libs.oblanex.example.LibraryExampleActivity;
import libs.oblanex.example.TestLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The library's alarm, sleep timer and video list through its example caller's tabs. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSleepVideoScreensTest {

	@Test
	public void theAlarmTabSetsAnAlarmThatGreetsAndCancelsIt() throws Exception {
		// Clearing the static singleton keeps alarms from an earlier test out, so sharedInstance
		// starts fresh.
		ReflectionHelpers.setStaticField(MultiAlarmManager.class, "__sharedInstance", null);
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		Activity screen = openTab(example, "Wecker");
		TextView start = screen.findViewById(R.id.VCAlert_Start);
		// The button text comes from a document loaded in the background, so clicks wait for it.
		until("the alert document", () -> "Wecker stellen".equals(start.getText().toString()), 10000);
		until("the schedule image", () -> start.getBackground() instanceof BitmapDrawable, 10000);
		start.performClick();  // no weekday yet: the alarm stays off
		// The first alarm entry is the one this screen edits; without a weekday it stays disabled.
		assertFalse(MultiAlarmManager.sharedInstance(example).getAlarms().get(0).getEnabled());
		screen.findViewById(R.id.VCAlert_Saturday).performClick();
		((WheelView) screen.findViewById(R.id.hours)).setCurrentItem(7);
		((WheelView) screen.findViewById(R.id.minutes)).setCurrentItem(30);
		start.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.VCAlert_EnabledInterface).getVisibility());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) example.getSystemService(Context.ALARM_SERVICE));
		// Locale.US fixes the weekday abbreviation, so the expected "Sat 07:30" does not depend on
		// the device locale.
		assertEquals("Sat 07:30", new SimpleDateFormat("EEE HH:mm", Locale.US).format(alarms.peekNextScheduledAlarm().triggerAtTime));

		screen.findViewById(R.id.VCAlert_Cancel).performClick();
		// Cancelling removes every scheduled alarm, and the start button comes back.
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(View.VISIBLE, start.getVisibility());
		// Starting again schedules a fresh alarm, so there is one to fire.
		start.performClick();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling lets the fired alarm's handling run and show its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Guten Morgen vom Beispielfunk!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSleepTimerTabStopsTheLibraryStreamWhenItRunsOut() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		WXmlRadioChannelItem channel = new WXmlRadioChannelItem();
		channel._StreamUrl = "http://media-host.example/streams/live";
		WXmlRadioChannelItem.complainMissingInstancers = false;
		WXmlRadioChannelItem.PlayStream(channel, example);
		until("the library stream", WXmlRadioChannelItem::IsPlaying, 10000);
		Activity screen = openTab(example, "Sleep-Timer");
		TextView select = screen.findViewById(R.id.VCSleep_SelectSleep);
		until("the sleep document", () -> "Sleep-Timer starten".equals(select.getText().toString()), 10000);
		select.performClick();  // the wheels untouched: 20 minutes
		// The pattern accepts 20:00 or 19:59 because a second may tick between the click and the
		// read.
		assertTrue(((TextView) screen.findViewById(R.id.VCSleep_StreamSleepTime)).getText().toString().matches("0:(20:00|19:59)"));
		((WheelView) screen.findViewById(R.id.hours)).setCurrentItem(0);
		((WheelView) screen.findViewById(R.id.minutes)).setCurrentItem(1);
		select.performClick();
		// With the wheels at 0 hours 1 minute, the timer restarts at one minute, again allowing
		// one second of drift.
		assertTrue(((TextView) screen.findViewById(R.id.VCSleep_StreamSleepTime)).getText().toString().matches("0:0(1:00|0:59)"));
		screen.findViewById(R.id.VCSleep_CancelSleep).performClick();
		// Sixty-one seconds passes the one-minute mark, yet the stream still plays because the
		// timer was cancelled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(WXmlRadioChannelItem.IsPlaying());
		select.performClick();
		// The timer restarted with the wheels still at 0:01 now runs out and stops the stream.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(WXmlRadioChannelItem.IsPlaying());
	}

	@Test
	public void theVideoTabListsVideosAndPlaylistsAPlaylistExpandsAVideoPlays() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		Activity screen = openTab(example, "Mediathek");
		ListView list = screen.findViewById(R.id.XmlInitViewController_ListView);
		// Two rows at first: the Morgenshow playlist and a separate video.
		assertEquals(2, list.getChildCount());
		assertEquals("Morgenshow", ((TextView) list.getChildAt(0).findViewById(R.id.CellVCVideo_Title)).getText().toString());
		assertEquals("MP4, 2 min", ((TextView) list.getChildAt(1).findViewById(R.id.CellVCVideo_Techinfo)).getText().toString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// getCount counts adapter rows, which grows from 2 to 4 once the playlist expands.
		assertEquals(4, list.getCount());
		assertEquals("Freitag", ((TextView) list.getChildAt(2).findViewById(R.id.CellVCVideo_Title)).getText().toString());
		list.performItemClick(list.getChildAt(2), 2, 0);
		Activity player = follow(screen);
		assertEquals(ViewControllerRotatingActivity.class, player.getClass());
		ViewGroup view = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The VideoView sits two levels below the player's content root.
		VideoView video = (VideoView) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
		// The played URI is the library base LIB joined with the video's relative path.
		assertEquals(LIB + "video/freitag.mp4", shadowOf(video).getVideoURIString());
	}
}
