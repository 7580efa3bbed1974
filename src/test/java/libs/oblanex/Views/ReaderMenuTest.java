/*
 * Adds two icons by URL to a ReaderMenu whose performLayout override counts layouts and stops
 * calling super after 49. It polls until both buttons show bitmaps, then checks the bitmap height
 * against the button, the side-by-side placement and the thumbnail cached on disk. After a 200 ms
 * idle fewer than 20 layouts must have happened, so a grid that keeps relaying itself out fails
 * rather than hangs. A tap must report its identifier, and an icon added later must load too.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import com.lanlevio.de.TestApp;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.ChainRunnables.ChainRunnable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The icon grid: icons from URLs, cached on disk, laid out in rows. */
@RunWith(RobolectricTestRunner.class)
public class ReaderMenuTest {

	private static final String ICON = "http://www.station.example/share/img/news1.png";
	/**
	 * Counts performLayout calls over the whole test, including the ones cut off.
	 */
	private int layouts = 0;

	@Test
	public void theIconsLoadAndAreCachedTheGridSettlesAndATapReportsTheIcon() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ReaderMenu menu = new ReaderMenu(a) {
			/** Counts the layouts; a grid that never settles is cut off here. */
			@Override
			public void performLayout() {
				// super runs for calls 1 to 49 only, which ends a layout loop; the later assertion
				// of fewer than 20 still fails for it.
				if (++layouts < 50)
					super.performLayout();
			}
		};
		menu.setActivity(a);
		// The cached thumbnails go to this directory, which is where the check below looks.
		menu.setFilesDirectory(a.getFilesDir().getPath());
		List<Object> tapped = new ArrayList<Object>();
		ReaderMenuActionButton.Callback callback = (sender, identifier) -> tapped.add(identifier);
		menu.addIcon(ICON, "Sport", callback, "sport");
		menu.addIcon("http://www.station.example/share/img/news2.png", "Wetter", callback, "wetter");
		a.setContentView(menu);

		ReaderMenuActionButton[] buttons = menu.getButtons();
		TestApp.until("the icons", () -> buttons[0]._iconView.getDrawable() instanceof BitmapDrawable
				&& buttons[1]._iconView.getDrawable() instanceof BitmapDrawable, 10000);
		// The loaded bitmap must already be scaled to the button's height.
		assertEquals(buttons[0].getHeight(), ((BitmapDrawable) buttons[0]._iconView.getDrawable()).getBitmap().getHeight());
		// The second button must start at or to the right of the first one's right edge.
		assertTrue(buttons[1].getLeft() >= buttons[0].getRight());
		// The cached file is named md5 of the URL plus ".thumb74".
		TestApp.until("the cached icon", () -> new File(a.getFilesDir(), ChainRunnable.md5(ICON) + ".thumb74").exists(), 5000);
		// Lets any further layouts happen before they are counted.
		TestApp.idle(200);
		assertTrue("laid out " + layouts + " times", layouts < 20);

		buttons[1].performClick();
		assertEquals(List.of("wetter"), tapped);

		// an icon added once the first ones have loaded loads too
		ReaderMenuActionButton late = menu.addIcon("http://www.station.example/share/img/news3.png", "Verkehr", callback, "verkehr");
		TestApp.until("the late icon", () -> late._iconView.getDrawable() instanceof BitmapDrawable, 10000);
	}
}
