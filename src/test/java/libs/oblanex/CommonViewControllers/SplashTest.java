/*
 * Presents a VCSplash through ViewControllerActivity, checks that its view is the activity's
 * content and shows the given drawable, and checks that EndSplashScreenAfterDelay finishes the
 * activity only once the delay has passed on the main looper's clock.
 */
package libs.oblanex.CommonViewControllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.time.Duration;
import libs.oblanex.Activities.ViewControllerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void theSplashShowsItsImageUntilItEndsAfterTheDelay() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Drawable image = new ColorDrawable(Color.BLUE);
		VCSplash splash = new VCSplash(a, image);
		a.startActivity(splash.IntentForPresentingControllerWithActivity());
		// Robolectric only records started intents, so the test builds the activity from the next
		// recorded intent itself.
		ViewControllerActivity shown = Robolectric.buildActivity(ViewControllerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ViewGroup content = shown.findViewById(android.R.id.content);
		assertSame(splash.View(), content.getChildAt(0));
		// The image sits in the first child of the splash view, and it is the same Drawable object
		// that was passed in.
		assertSame(image, ((ImageView) splash.View().getChildAt(0)).getDrawable());

		splash.EndSplashScreenAfterDelay(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		// 400 ms is short of the 500 ms delay, so the activity must not be finishing yet.
		assertFalse(shown.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Another 200 ms brings the clock to 600 ms, past the delay, so the activity is now
		// finishing.
		assertTrue(shown.isFinishing());
	}
}
