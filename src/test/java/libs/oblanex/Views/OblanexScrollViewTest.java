/*
 * Puts a 2000 px tall view in a 300 px OblanexScrollView and drags upwards with dispatched touch
 * events. The view must scroll, and its listener's last report of yScrollPosition must equal
 * getScrollY. After setScrollingEnabled(false), the same drag must leave the position unchanged.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OblanexScrollViewTest {

	@Test
	public void aDragScrollsAndIsReportedUnlessScrollingIsSwitchedOff() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		OblanexScrollView scroll = new OblanexScrollView(a);
		View content = new View(a);
		// 2000 px of content in a 300 px view leaves up to 1700 px to scroll.
		content.setMinimumHeight(2000);
		scroll.addView(content);
		a.setContentView(scroll, new ViewGroup.LayoutParams(300, 300));
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> reported = new ArrayList<Integer>();
		scroll.listener = sv -> reported.add(sv.yScrollPosition);

		drag(scroll);
		// Requires more than 10 px rather than the full drag distance, leaving room for touch
		// slop.
		assertTrue(scroll.getScrollY() > 10);
		assertEquals(scroll.getScrollY(), (int) reported.get(reported.size() - 1));

		scroll.setScrollingEnabled(false);
		int y = scroll.getScrollY();
		drag(scroll);
		assertEquals(y, scroll.getScrollY());
	}

	/**
	 * DOWN at y = 250, then ten MOVEs from 230 up to 50 every 20 ms (t + 250 − y gives t + 20 … t
	 * + 200), then UP at t + 250; the finger travels 200 px up.
	 */
	private static void drag(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
		for (int y = 230; y >= 50; y -= 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 - y, MotionEvent.ACTION_MOVE, 150, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 150, 50, 0));
	}
}
