/*
 * Checks that one back press on the launched player only shows the double-tap toast and keeps the
 * now-playing notification, while a second press cancels the notifications and calls
 * System.exit(0). A SecurityManager whose checkExit throws ExitCaught lets the test observe that
 * exit: the throw unwinds out of dispatchKeyEvent into the test's catch. The earlier manager is
 * put back in a finally, so later tests run under it again.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Quitting the app by pressing back twice. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("removal")
public class QuitTest {

	/** Turns System.exit into an exception carrying the status, so the test JVM lives on. */
	private static class ExitCaught extends SecurityException {
		/**
		 * The status handed to System.exit, read back by the test to assert an exit with 0.
		 */
		final int status;

		ExitCaught(int status) {
			this.status = status;
		}
	}

	/**
	 * Allows every permission check, so installing it changes nothing but exits; checkExit turns
	 * each System.exit into ExitCaught before the JVM halts.
	 */
	private static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			throw new ExitCaught(status);
		}
	}

	/**
	 * Sends only the ACTION_DOWN half of a back key through the activity's normal key dispatch;
	 * the result tells whether the activity consumed it.
	 */
	private static boolean pressBack(RadioPlayerActivity activity) {
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aSecondBackWithinThreeSecondsClearsTheNotificationsAndExits() throws Exception {
		RadioPlayerActivity activity = TestApp.launch();
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waiting for the notification first makes the later size checks of 1 and then 0 show that
		// the second press removed it, not that it was never posted.
		TestApp.until("the now-playing notification", () -> shadowOf(notifications).size() > 0, 10000);

		SecurityManager previous = System.getSecurityManager();
		// Installed only around the two presses, so launch and the waits above run under the usual
		// manager.
		System.setSecurityManager(new NoExit());
		ExitCaught exit = null;
		try {
			assertTrue(pressBack(activity));
			assertEquals("Doppel-Tap zum Beenden...", ShadowToast.getTextOfLatestToast());
			assertEquals(1, shadowOf(notifications).size());
			try {
				// An ExitCaught from the first press would escape uncaught and fail the test, so
				// one caught here can only come from this second press.
				pressBack(activity);
			} catch (ExitCaught e) {
				exit = e;
			}
		} finally {
			System.setSecurityManager(previous);
		}
		assertNotNull("the second back press exits", exit);
		assertEquals(0, exit.status);
		assertEquals(0, shadowOf(notifications).size());
	}
}
