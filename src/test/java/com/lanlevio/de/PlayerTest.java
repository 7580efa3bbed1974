/*
 * Robolectric tests of the player page, page 2 after launch. They cover the autostarted stream
 * reaching Playing with a StreamTitle and an ongoing notification, stopping and starting through
 * the button, notification-center messages and audio-focus loss, the error shown when the stream's
 * server goes away during a start, and the volume slider tied to STREAM_MUSIC and saved in
 * preferences. The static RadioPlayerActivity.streamer is null whenever the stream is stopped, and
 * the helpers artist() and button() read the cached page view.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Media.Streamer.StreamerStatus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player page: the live stream, what is playing, the volume. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private RadioPlayerActivity activity;
	private View page;

	@Before
	public void start() throws Exception {
		activity = TestApp.launch();
		page = activity._pageController.ViewControllers().get(2).View();
	}

	@Test
	public void theStreamPlaysShowsItsTitleAndTheButtonStopsIt() throws Exception {
		untilPlaying();
		// The shown title must be one of the lines the station serves from this file.
		List<String> titles = Files.readAllLines(Paths.get("stubs/station/www/streams/titles.txt"));
		until("a StreamTitle on the player", () -> titles.contains(artist()));

		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the id it is posted with, and it must be the only
		// one showing.
		Notification n = shadowOf(nm).getNotification(R.drawable.ic_launcher);
		assertEquals(1, shadowOf(nm).size());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(artist(), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("stream-station.example", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Sending the content intent opens RadioPlayerActivity.
		n.contentIntent.send();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RadioPlayerActivity.class.getName(), opened.getComponent().getClassName());

		// Over the menu (Mitmachen, then Live-Stream) the new player page shows the next titles.
		menuItem(R.id.VCMenu_TakePart);
		until("the reporter page", () -> activity._pageController.ViewControllers().get(2) instanceof VCReporter);
		menuItem(R.id.VCMenu_Stream);
		until("the new player page", () -> activity._pageController.ViewControllers().get(2) instanceof VCPlayer);
		page = activity._pageController.ViewControllers().get(2).View();
		// A new player page shows the stream's name until the next StreamTitle arrives.
		assertEquals("stream-station.example", artist());
		until("the next StreamTitle on the new page", () -> titles.contains(artist()));

		page.findViewById(R.id.VCPlayer_PlayStop).performClick();
		// Stopping updates the text, the play icon and the progress view at once, without waiting
		// for the Streamer.
		assertEquals("Stream gestoppt", artist());
		assertEquals(R.drawable.b_play, button());
		assertEquals(View.GONE, page.findViewById(R.id.VCPlayer_Activity).getVisibility());
	}

	@Test
	public void theStartAndStopNotificationsToggleTheStream() throws Exception {
		untilPlaying();
		Streamer playing = RadioPlayerActivity.streamer;
		// A start message while already playing keeps the same Streamer instead of building a new
		// one.
		post(VCPlayer.kNotificationStartStreamer);
		assertSame(playing, RadioPlayerActivity.streamer);
		assertEquals(StreamerStatus.Playing, playing.StreamerStatus());

		post(VCPlayer.kNotificationStopStreamer);
		assertEquals("Stream gestoppt", artist());
		assertEquals(R.drawable.b_play, button());
		until("the stream stopped", () -> playing.StreamerStatus() == StreamerStatus.Stopped);
		// A second stop message while stopped leaves the streamer null.
		post(VCPlayer.kNotificationStopStreamer);
		assertNull(RadioPlayerActivity.streamer);

		post(VCPlayer.kNotificationStartStreamer);
		untilPlaying();
	}

	@Test
	public void anotherAppTakingTheAudioFocusStopsTheStream() throws Exception {
		untilPlaying();
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The focus listener the app registered with its last request is called directly with a
		// permanent loss.
		shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		until("Stream gestoppt", () -> "Stream gestoppt".equals(artist()));
		assertEquals(R.drawable.b_play, button());
		assertNull(RadioPlayerActivity.streamer);
	}

	@Test
	public void anUnreachableStreamShowsTheErrorAndTheNextTapStartsAgain() throws Exception {
		untilPlaying();
		Streamer first = RadioPlayerActivity.streamer;
		View playStop = page.findViewById(R.id.VCPlayer_PlayStop);
		playStop.performClick();
		until("the stream stopped", () -> first.StreamerStatus() == StreamerStatus.Stopped);
		playStop.performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.VCPlayer_Activity).getVisibility());
		assertEquals(R.drawable.b_stop, button());
		// The playlist is read (the looper stays still, so the granted audio focus is not yet
		// delivered and nothing plays), then the stream's server goes away.
		Field url = Streamer.class.getDeclaredField("_url");
		url.setAccessible(true);
		long end = System.currentTimeMillis() + 10000;
		while (url.get(RadioPlayerActivity.streamer) == null && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertNotNull(url.get(RadioPlayerActivity.streamer));
		// The server goes down at this point; the finally block starts it again so later tests
		// find it even if an assertion fails.
		station.StationServer.start(80, "stubs/station/www").stop();
		try {
			until("the error", () -> "Fehler beim Starten des Streams".equals(artist()));
			assertEquals(R.drawable.b_play, button());
			assertEquals(View.GONE, page.findViewById(R.id.VCPlayer_Activity).getVisibility());
		} finally {
			station.StationServer.start(80, "stubs/station/www");
		}
		playStop.performClick();
		untilPlaying();
	}

	@Test
	public void theSliderSetsTheMusicVolumeWhichIsKeptAndTheKeysResyncIt() throws Exception {
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar slider = (SeekBar) page.findViewById(R.id.VCPlayer_Volume);
		// The slider's range is the music stream's range, and it starts at level 6.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
		assertEquals(6, slider.getProgress());
		// A tap at three quarters of the width sets a level above 6; with a maximum of 15, for
		// example, that is about 11.
		tap(slider, slider.getWidth() * 3 / 4);
		int level = slider.getProgress();
		assertTrue(level > 6);
		assertEquals(level, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		until("the level saved", () -> activity.getSharedPreferences("AM", Context.MODE_PRIVATE).getInt("amvol", -1) == level);

		// The volume keys: the system changes the volume between the key's down and up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		// The test changes the volume between the key's down and up events, as the system would,
		// and the slider must follow on the up event.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(2, slider.getProgress());

		// The next start restores the level the user set.
		activity = TestApp.launch();
		assertEquals(level, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	/**
	 * A down event and an up event 50 ms apart at the same x, halfway down the view.
	 */
	private void tap(View v, int x) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2, 0));
	}

	private void menuItem(int id) {
		activity._pageController.ViewControllers().get(1).View().findViewById(id).performClick();
	}

	/**
	 * Posts the named message with null arguments, then idles 100 ms so the handlers on the main
	 * thread run.
	 */
	private static void post(String name) throws Exception {
		WNotificationCenter.PostNotification(name, null, null);
		TestApp.idle(100);
	}

	private String artist() {
		return ((TextView) page.findViewById(R.id.VCPlayer_Artist)).getText().toString();
	}

	private int button() {
		return shadowOf(((ImageView) page.findViewById(R.id.VCPlayer_PlayStop)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Playing also means the stop icon is shown and the progress view is gone.
	 */
	private void untilPlaying() throws Exception {
		until("the stream playing", () -> RadioPlayerActivity.streamer != null
				&& RadioPlayerActivity.streamer.StreamerStatus() == StreamerStatus.Playing);
		assertEquals(R.drawable.b_stop, button());
		assertEquals(View.GONE, page.findViewById(R.id.VCPlayer_Activity).getVisibility());
	}

	/**
	 * Every wait in this class uses the same 10000 ms limit.
	 */
	private static void until(String what, java.util.function.BooleanSupplier c) throws Exception {
		TestApp.until(what, c, 10000);
	}
}
