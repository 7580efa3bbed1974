/*
 * Exercises the chain runnables. The first test links encode, decode, scale, drawable creation and
 * set-drawable through addNextRunnable, runs only the head, and reads the bitmap that ends up on
 * an ImageView. The second test uses the local station server: a thumbnail request without a data
 * bundle loads an image onto a view. For a URL that returns an error page, neither loading the
 * cached image nor reading the cache succeeds.
 */
package libs.oblanex.ChainRunnables;

import static com.lanlevio.de.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import libs.oblanex.Interop.WReachability;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class BitmapChainTest {

	@Test
	public void aBitmapGoesThroughBytesAndScalingOntoAnImageView() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(a);
		a.setContentView(view);
		// A 40x20 source scaled to width 80 doubles both sides to 80x40, so the height follows the
		// 2:1 aspect ratio.
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);

		CREncodeBitmap encode = new CREncodeBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
		CRDecodeBitmap decode = new CRDecodeBitmap();
		CRScaleBitmap scale = new CRScaleBitmap();
		scale.setWidth(80);
		CRCreateDrawableFromBitmap drawable = new CRCreateDrawableFromBitmap(null);
		encode.addNextRunnable(decode);
		decode.addNextRunnable(scale);
		scale.addNextRunnable(drawable);
		drawable.addNextRunnable(new CRSetDrawable(view, null, true));
		// Only the head is run; each later step starts through the link set by addNextRunnable.
		encode.run();
		// Idling the main looper lets any step posted to the UI thread finish before the view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();

		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Comparing one "WxH" string shows both dimensions if the assertion fails.
		assertEquals("80x40", shown.getWidth() + "x" + shown.getHeight());
	}

	/** Images from the station: a quick check without a data bundle loads from the network, and an error page is not cached. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)  // decodes as a device does: an error page gives no bitmap
	public void aQuickCheckWithoutABundleLoadsTheImageAndAnErrorPageIsNotCached() throws Exception {
		StationServer.start(80, "stubs/station/www");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		new WReachability(a);
		ImageView view = new ImageView(a);
		CRDataBundleThumbnailImageRequest request = new CRDataBundleThumbnailImageRequest("http://www.station.example/share/img/news1.png", null, false);
		request.AddImageView(view, true);
		request.QuickCheckWithThreadControllerforNetworkAccess(null);
		// The condition is polled with a 10000 ms limit, since the image arrives over the network
		// off the test thread.
		until("the image", () -> view.getDrawable() instanceof BitmapDrawable, 10000);

		String missing = "http://www.station.example/share/img/none.png";
		CRLoadCachedImage load = new CRLoadCachedImage(a, missing);
		load.run();
		// An error page decodes to no bitmap under native graphics, so the cached load reports
		// failure.
		assertFalse(load.Success);
		CRReadCache cached = new CRReadCache(a, missing);
		cached.run();
		// Reading the cache also fails, showing that the failed load left nothing cached under
		// this URL.
		assertFalse(cached.Success);
	}
}
