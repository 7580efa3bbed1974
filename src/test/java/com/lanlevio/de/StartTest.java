/*
 * Starts the app the way the launcher would and checks its first screen, then checks that a start
 * without an active network shows the notice that the app will end. The first test resolves the
 * MAIN/LAUNCHER intent to RadioPlayerActivity and then finds three pages, with VCPlayer last and
 * scrolled to. The second removes the active network before TestApp.launch, so the start-up
 * already sees none.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.TextView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void theLauncherStartsThePlayerPage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		// Only the first match is checked, so a further launcher activity listed after it would
		// not fail this.
		assertEquals(RadioPlayerActivity.class.getName(), launchers.get(0).activityInfo.name);

		RadioPlayerActivity activity = TestApp.launch();
		// Pages 0 and 1 come before the player, which sits at index 2 and is the page shown.
		assertEquals(3, activity._pageController.ViewControllers().size());
		assertTrue(activity._pageController.ViewControllers().get(2) instanceof VCPlayer);
		assertEquals(2, activity._pageController.IndexOfLastScrolledToViewController());
		TextView title = (TextView) activity._pageController.ViewControllers().get(2).View().findViewById(R.id.Nav_Title);
		assertEquals("stream-station.example", title.getText().toString());
		// Only the ending of the latest toast is compared, so the test holds whatever text
		// precedes it.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("verfügbar"));
	}

	@Test
	public void withoutANetworkTheStartSaysTheAppWillEnd() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here on Robolectric reports no active network to any caller of this manager.
		shadowOf(cm).setActiveNetworkInfo(null);

		TestApp.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hinweis", shadowOf(dialog).getTitle().toString());
		assertEquals("Internet-Verbindung nicht verfügbar, App wird beendet!", shadowOf(dialog).getMessage().toString());
	}
}
