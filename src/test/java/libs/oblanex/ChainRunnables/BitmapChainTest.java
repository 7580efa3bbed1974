/*
 * Runs a five-step chain from a bitmap to an ImageView: PNG encode, decode, scale to a width, wrap
 * as a drawable and set it on the view. Only the first runnable's run() is called and each step
 * hands its result to the next; the test drains the main looper before reading the view back, so
 * work posted there has run.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapChainTest {

	@Test
	public void aBitmapGoesThroughBytesAndScalingOntoAnImageView() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(a);
		a.setContentView(view);
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

		CREncodeBitmap encode = new CREncodeBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
		CRDecodeBitmap decode = new CRDecodeBitmap();
		CRScaleBitmap scale = new CRScaleBitmap();
		// Only the width is given; the height follows from the aspect ratio.
		scale.setWidth(80);
		CRCreateDrawableFromBitmap drawable = new CRCreateDrawableFromBitmap(null);
		encode.addNextRunnable(decode);
		decode.addNextRunnable(scale);
		scale.addNextRunnable(drawable);
		drawable.addNextRunnable(new CRSetDrawable(view, null, true));
		encode.run();
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// 40x20 scaled to width 80 doubles both sides, giving 80x40.
		assertEquals("80x40", shown.getWidth() + "x" + shown.getHeight());
	}
}
