/*
 * Checks BitmapOption's scalers on a 640x480 and a 480x640 bitmap: each keeps the aspect ratio
 * while bringing the chosen side to the given size.
 */
package libs.oblanex.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapOptionTest {

	private static Bitmap bitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	private static void assertSize(int w, int h, Bitmap bm) {
		assertEquals(w + "x" + h, bm.getWidth() + "x" + bm.getHeight());
	}

	@Test
	public void theScalersKeepTheAspectAndTheirBound() {
		Bitmap landscape = bitmap(640, 480), portrait = bitmap(480, 640);

		assertSize(320, 240, BitmapOption.ScaleWidthOfBitmapToSize(landscape, 320));
		assertSize(960, 1280, BitmapOption.ScaleWidthOfBitmapToSize(portrait, 960));

		assertSize(240, 320, BitmapOption.ScaleLongerBoundOfBitmapToSize(portrait, 320));
		// The bitmap is already within the bound (640 is below 2048), so the same bitmap is
		// returned, not upscaled.
		assertSame(landscape, BitmapOption.ScaleLongerBoundOfBitmapToSize(landscape, 2048));

		// The shorter side of 480 goes to 48, a factor of 0.1, so 640 becomes 64; the portrait
		// case scales up by 2.
		assertSize(64, 48, BitmapOption.ScaleShorterBoundOfBitmapToSize(landscape, 48));
		assertSize(960, 1280, BitmapOption.ScaleShorterBoundOfBitmapToSize(portrait, 960));
	}
}
