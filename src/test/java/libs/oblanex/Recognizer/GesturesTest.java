/*
 * Drives both recognizers with synthetic input and records what each reports into one list, so the
 * final assertion checks both kind and order. A DoubleTapRecognizer set as the click listener must
 * turn three clicks into a single "double". SimpleGestureFilter must report a 300→50 px fling as a
 * left swipe and a 50→300 px fling as a right swipe.
 */
package libs.oblanex.Recognizer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GesturesTest {

	private final List<String> seen = new ArrayList<String>();

	@Test
	public void twoQuickClicksAreADoubleTapAndAFastDragIsASwipeItsWay() {
		Context app = RuntimeEnvironment.getApplication();
		View view = new View(app);
		DoubleTapRecognizer.DoubleTapRecognizerListener listener = (v, recognizer) -> seen.add("double");
		view.setOnClickListener(new DoubleTapRecognizer(listener));
		// Three clicks must give exactly one "double": the third must not pair with the second
		// into another double tap.
		view.performClick();
		view.performClick();
		view.performClick();

		SimpleGestureFilter filter = new SimpleGestureFilter(app, new HorizontalSwipeGestureRecognizer() {
			public void onLeftSwipe() { seen.add("left"); }
			public void onRightSwipe() { seen.add("right"); }
		});
		fling(filter, 300, 50);
		fling(filter, 50, 300);
		assertEquals(List.of("double", "left", "right"), seen);
	}

	/**
	 * Sends DOWN, MOVE and UP at y = 100 within 40 ms; 250 px in 40 ms must count as a swipe.
	 */
	private static void fling(SimpleGestureFilter filter, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		filter.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Midpoint of the fling, e.g. (300 + 50) / 2 = 175 for the left swipe.
		filter.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		filter.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
