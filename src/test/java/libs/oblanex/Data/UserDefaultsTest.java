/*
 * Writes a string with markup characters and an int under an int key to UserDefaults and
 * synchronizes. It then reads both back through a second instance, which sees only what reached
 * storage.
 */
package libs.oblanex.Data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.lanlevio.de.TestApp;
import libs.oblanex.Controllers.ThreadController;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDefaultsTest {

	@Test
	public void aValueWithMarkupAndTheKeysAfterItReadBack() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		UserDefaults defaults = new UserDefaults(app);
		// the first save, queued by the constructor, has landed
		TestApp.until("the first save", () -> !ThreadController.SharedThreadController().IsRunning(), 5000);
		// Quotes, the ampersand and angle brackets must survive the store's round trip unchanged.
		defaults.SetValueForKey("Rock & <Pop> \"live\"", "genre");
		// The value comes first and the key second: 5 is stored under key 7.
		defaults.SetValueForKey(5, 7);
		defaults.Synchronize();

		UserDefaults again = new UserDefaults(app);
		assertEquals("Rock & <Pop> \"live\"", again.StringValueForKey("genre"));
		assertEquals(5, again.IntValueForKey(7));
	}
}
