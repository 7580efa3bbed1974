/*
 * Extends ScrollView with a switch that blocks user scrolling and a listener called on scroll
 * steps larger than 10 px, keeping the last positions in public fields.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.Date;

public class OblanexScrollView extends ScrollView {

	private long lastScrollChange = 0;
	private boolean mScrollable = true;
	public int yScrollPosition = 0;
	public int xScrollPosition = 0;
	public Listener listener = null;

	public static interface Listener {
		public void scrollViewScrolled(OblanexScrollView scrollView);
	}

	public OblanexScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OblanexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OblanexScrollView(Context context) {
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public boolean isScrollable() {
		return mScrollable;
	}

	public boolean isScrolling() {
		long now = new Date().getTime();
		// True within 75 ms of the last step over 10 px; Date().getTime() gives the same epoch
		// milliseconds as System.currentTimeMillis.
		return lastScrollChange + 75 >= now;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean result = false;

		// While disabled, touches are consumed without reaching ScrollView, so the content stays
		// put.
		if (mScrollable)
			result = super.onTouchEvent(ev);
		else if (!mScrollable)
			result = true;

		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		int deltaL = l - oldl;
		int deltaT = t - oldt;

		yScrollPosition = t;
		xScrollPosition = l;

		// A step of 8 px updates the positions only; one of 12 px also notifies and stamps the
		// time.
		if ((deltaL < -10 || deltaL > 10) || (deltaT < -10 || deltaT > 10)) {
			if (listener != null)
				listener.scrollViewScrolled(this);

			lastScrollChange = new Date().getTime();
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean result = false;

		// Not intercepting while disabled lets children handle the touches.
		if (!mScrollable)
			return false;

		result = super.onInterceptTouchEvent(ev);

		return result;
	}

}
