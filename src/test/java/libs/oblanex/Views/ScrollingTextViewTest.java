/*
 * Puts a 30 px wide single-line ScrollingTextView with a long text next to an EditText. It moves
 * the focus to the EditText and takes away the window focus. The view's marquee must still be
 * running afterwards. It reads the framework's private mMarquee field and its isRunning method by
 * reflection, so those member names must exist on the SDK the test runs on.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScrollingTextViewTest {

	@Test
	public void aLongSingleLineKeepsScrollingAfterLosingTheFocus() {
		// Only create() runs here, so the content is in place before start, resume and visible.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		Activity a = controller.get();
		LinearLayout layout = new LinearLayout(a);
		ScrollingTextView text = new ScrollingTextView(a);
		text.setSingleLine(true);
		text.setText("Jetzt läuft: ein sehr langer Titel, der nicht in die Zeile passt");
		EditText other = new EditText(a);
		layout.addView(text, new LinearLayout.LayoutParams(30, 40));
		layout.addView(other);
		a.setContentView(layout);
		controller.start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		// on a device the window tells its views they are visible; Robolectric's window doesn't
		text.onVisibilityAggregated(true);
		// Gives the window focus and then, after the focus has moved to the EditText, takes it
		// away, covering both focus losses.
		controller.windowFocusChanged(true);
		other.requestFocus();
		controller.windowFocusChanged(false);
		shadowOf(Looper.getMainLooper()).idle();

		Object marquee = ReflectionHelpers.getField(text, "mMarquee");
		// A null mMarquee means no marquee was ever started.
		assertTrue(marquee != null && (Boolean) ReflectionHelpers.callInstanceMethod(marquee, "isRunning"));
	}
}
