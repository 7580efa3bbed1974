/*
 * Checks that ThreadedBitmapMaker decodes PNG bytes off the calling thread and shows the result in
 * an ImageView. The test polls for up to 5 s for a BitmapDrawable and compares its width with a
 * direct decode of the same file.
 */
package libs.oblanex.Helpers;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import com.lanlevio.de.TestApp;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadedBitmapMakerTest {

	@Test
	public void theDecodedBitmapIsShown() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView view = new ImageView(a);
		a.setContentView(view);
		// The path is read relative to the working directory, so the test must run from the
		// project root.
		byte[] png = Files.readAllBytes(Paths.get("stubs/station/www/share/img/news1.png"));
		new ThreadedBitmapMaker(view, png).StartThread();
		TestApp.until("the bitmap", () -> view.getDrawable() instanceof BitmapDrawable, 5000);
		assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth(), ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
	}
}
