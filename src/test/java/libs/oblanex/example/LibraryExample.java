/*
 * Launches the example on toc.xml, gives the first tab three seconds to load and saves a
 * screenshot of the window's decor view. The screen size is fixed at 360 × 640 dp at xhdpi, 720 ×
 * 1280 px, and native graphics mode makes the picture show real pixels.
 */
package libs.oblanex.example;

import com.lanlevio.de.LaunchApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the library's example caller (LibraryExampleActivity) against the station stand-in; prints
 * what the screen shows and writes target/screenshots/library.png.
 * Run with: mvn -B -ntp test -Dtest=LibraryExample (plain "mvn test" skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LibraryExample {

	@Test
	public void launch() throws Exception {
		// Returns once the tab bar is built, after at most 10 s.
		LibraryExampleActivity activity = TestLibrary.launch("toc.xml");
		// the first tab's document and the tab icons
		com.lanlevio.de.TestApp.idle(3000);
		System.out.println("Started " + LibraryExampleActivity.class.getName() + " on " + LibraryExampleActivity.Toc);
		// LaunchApp.show draws the whole decor view, status and title areas included, into the
		// named file.
		LaunchApp.show(activity.getWindow().getDecorView(), "library.png");
	}
}
