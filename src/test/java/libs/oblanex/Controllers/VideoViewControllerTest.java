/*
 * Presents a VideoViewController for one address in a ViewControllerRotatingActivity. It checks
 * that playback starts once the video is prepared, that the controls hide after a while and come
 * back when shown again, and that a change to landscape keeps the same activity and the same
 * VideoView. find searches the decor view depth-first for a view of a type, and idle advances the
 * paused main looper's clock.
 */
package libs.oblanex.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;
import java.time.Duration;
import libs.oblanex.Activities.ViewControllerRotatingActivity;
import libs.oblanex.Interop.PkgInit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VideoViewControllerTest {

	@Test
	public void theVideoPlaysItsControlsHideAndShowAndItSurvivesARotation() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		PkgInit.Start(caller);
		String url = "http://www.station.example/lib/video.mp4";
		VideoViewController vc = new VideoViewController(caller, url);
		ActivityController<ViewControllerRotatingActivity> screen = Robolectric
				.buildActivity(ViewControllerRotatingActivity.class, vc.IntentForPresentingControllerWithActivity()).setup().visible();
		VideoView video = find(screen.get().getWindow().getDecorView(), VideoView.class);
		ShadowVideoView player = shadowOf(video);
		assertEquals(url, player.getVideoURIString());
		// The shadow never prepares media on its own, so the test calls the prepared listener
		// directly without a MediaPlayer; the state then reads START, so the controller starts
		// playback once prepared.
		player.getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		View controls = find(screen.get().getWindow().getDecorView(), VideoViewController.VideoControllerView.class);
		// The VideoView's private mMediaController field is read by reflection so the test can
		// show the controls the way a tap would.
		MediaController tap = ReflectionHelpers.getField(video, "mMediaController");
		tap.show();
		// After one show and six idle seconds the controls view is detached; a second show brings
		// it back within one second.
		idle(6);
		assertNull(controls.getParent());
		tap.show();
		idle(1);
		assertNotNull(controls.getParent());

		Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Activity before = screen.get();
		// The assertSame checks on the activity and on the VideoView show that the change
		// recreated neither.
		screen.configurationChange(landscape);
		assertSame(before, screen.get());
		assertSame(video, find(screen.get().getWindow().getDecorView(), VideoView.class));
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Returns v itself when it has the type, otherwise the first match among its children,
	 * depth-first; a view that is not a ViewGroup has no children to search, and null means
	 * nothing matched.
	 */
	private static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
