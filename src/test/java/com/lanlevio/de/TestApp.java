/*
 * Gives the tests one way to start RadioPlayerActivity and to wait on it. launch starts the
 * station server, stops any stream a previous test left, clears the static receiver map, audio
 * focus listeners and notification manager through reflection, forces VCPlayer's autostart on,
 * then creates, resumes and shows the activity. idle and until step the main looper in 20 ms
 * slices while sleeping for real, so the stream's own threads make progress and what they post to
 * the main thread gets run.
 */
package com.lanlevio.de;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Interop.WNotificationCenter;
import org.robolectric.Robolectric;

/**
 * Test support: starts the station stand-in and the app as its launcher does, and lets the main
 * looper run while the stream's threads work in real time.
 */
public final class TestApp {

	/** Starts RadioPlayerActivity afresh; the app's statics from an earlier test are reset first. */
	public static RadioPlayerActivity launch() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		// The streamer is static, so a stream from an earlier test would keep playing and satisfy
		// this test's waits; it is stopped and dropped first.
		if (RadioPlayerActivity.streamer != null)
			RadioPlayerActivity.streamer.Stop();
		RadioPlayerActivity.streamer = null;
		// players, streamers and the notification manager of earlier tests in this JVM
		Field receivers = WNotificationCenter.class.getDeclaredField("receivers");
		receivers.setAccessible(true);
		((java.util.Map<?, ?>) receivers.get(null)).clear();
		if (WAudioManager.shared != null)
			WAudioManager.shared.RemoveAllFocusListeners();
		Field notificationManager = NotificationPoster.class.getDeclaredField("notificationManager");
		notificationManager.setAccessible(true);
		// Set to null so NotificationPoster holds no manager left from an earlier test's context.
		notificationManager.set(null, null);
		Field autostart = VCPlayer.class.getDeclaredField("autostart");
		autostart.setAccessible(true);
		// Forced to true so every launch starts playing, whatever an earlier test left in this
		// static.
		autostart.setBoolean(null, true);
		RadioPlayerActivity activity = Robolectric.buildActivity(RadioPlayerActivity.class).setup().visible().get();
		// A short idle lets the first main-thread posts after start-up run before the test looks.
		idle(100);
		return activity;
	}

	/** Runs the main looper for about ms milliseconds of real time. */
	public static void idle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The do-while runs at least one step, even for ms of 0.
		do {
			// The main looper runs queued work only when idled; 20 ms of looper time plus 20 ms of
			// sleep per step keep its clock close to real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void until(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			// The condition is checked before the deadline, so one that already holds returns
			// without idling, and a timeout names the given description.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			idle(20);
		}
	}
}
