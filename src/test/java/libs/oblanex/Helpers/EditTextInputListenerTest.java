/*
 * Checks that EditTextInputListener, installed as an InputFilter, waits for a 250 ms pause in
 * typing and then calls back once, passing itself.
 */
package libs.oblanex.Helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputFilter;
import android.widget.EditText;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextInputListenerTest {

	@Test
	public void quickEditsReachTheCallbackOnceAfterThePause() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		List<EditTextInputListener> calls = new ArrayList<EditTextInputListener>();
		edit.setFilters(new InputFilter[] { new EditTextInputListener(calls::add, 250) });
		for (String typed : new String[] { "R", "o", "ck" }) {
			edit.append(typed);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Edits land at 0, 100 and 200 ms. At 400 ms only 200 ms have passed since the last one,
		// so there is no call yet; at 500 ms the pause exceeds 250 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(0, calls.size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, calls.size());
	}
}
