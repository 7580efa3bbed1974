/*
 * Extends HorizontalScrollView with scroll tracking, a switch that blocks user scrolling, and
 * optional swipe paging. onScrollChanged records positions and, for steps over 10 px, notifies the
 * listener and reschedules a finished-scrolling callback 150 ms later. When a pagingListener is
 * set, onTouchEvent measures finger travel within one gesture. Once that passes PagingThreshold it
 * fires one paging event and locks scrolling until shortly after the finger lifts.
 * EasyOblanexHorizontalScrollViewListener fills both listener slots and turns these events into
 * page indices.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import libs.oblanex.Interop.WDisplayMetrics;

public class OblanexHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Shared by all instances and bound to the Looper of the thread that loads the class; each
	 * instance posts its own ReportScrollEnded, so removing one leaves the others alone.
	 */
	private static Handler handler = new Handler();
	private final Runnable ReportScrollEnded = new Runnable()
	{
		@Override
		public void run() {
			try {
				handler.removeCallbacks(this);
			} catch (Exception e) {
			}
			try {
				if ((System.currentTimeMillis() + 75) > lastScrollChange)
					try {
						// A null listener throws here and the exception is swallowed.
						listener.scrollViewFinishedScrolling(OblanexHorizontalScrollView.this);
					} catch (Exception e) {
					}
			} catch (Exception e) {
			}
		}
	};
	
	private class ResetScrollEnabled implements Runnable {
		private final boolean ScrollEnabled;
		public ResetScrollEnabled() {
			// Captures scrollability at creation; onTouchEvent creates it just before locking, so
			// run restores the earlier value.
			ScrollEnabled = mScrollable;
		}
		@Override
		public void run() {
			OblanexHorizontalScrollView.this.removeCallbacks(this);
			OblanexHorizontalScrollView.this.mScrollable = ScrollEnabled;
			OblanexHorizontalScrollView.this.scrollStateResetter =null;
		};		
	}
	
	private ResetScrollEnabled scrollStateResetter = null;
	
	private long lastScrollChange = 0;
	private boolean mScrollable = true;
	public int yScrollPosition = 0;
	public int xScrollPosition = 0;
	public Listener listener = null;
	
	public static enum PagingDirection { Left,Right };
	public interface Listener
	{
		public void scrollViewScrolled(OblanexHorizontalScrollView scrollView);
		public void scrollViewFinishedScrolling(OblanexHorizontalScrollView scrollView);
	}
	
	public interface PagingListener
	{
		public void pagingEventOccoured(OblanexHorizontalScrollView scrollView,PagingDirection direction);		
	}
	public PagingListener pagingListener = null;
	
	/**
	 * -1001 means no paging gesture is being tracked; -1002 means this gesture already fired its
	 * paging event.
	 */
	protected int PagingStartX = -1001;
	protected int ScrollXBeforePagingStarted = 0;
	public int PagingThreshold = 20;
	
	public static abstract class EasyOblanexHorizontalScrollViewListener implements Listener,PagingListener
	{

		private int currentPageIndex = 0;
		public EasyOblanexHorizontalScrollViewListener(OblanexHorizontalScrollView hsv) {
			hsv.listener = this;
			hsv.pagingListener = this;
			hsv.PagingThreshold = 40;
		}
	
		@Override
		public void scrollViewScrolled(OblanexHorizontalScrollView scrollView) {			
		}
	
		protected abstract void DoYourStuffIfIndexChanged(int newIndex);
		
		@Override
		public void scrollViewFinishedScrolling(OblanexHorizontalScrollView scrollView) {
			this.currentPageIndex = scrollView.currentIndex();
			this.DoYourStuffIfIndexChanged(currentPageIndex);
			// Snaps to the nearest page's left edge after scrolling settles.
			scrollView.smoothScrollTo(this.currentPageIndex * WDisplayMetrics.ScreenWidth, 0);
		}
	
		protected abstract int MaxIndex();
		
		@Override
		public void pagingEventOccoured(OblanexHorizontalScrollView scrollView, PagingDirection direction) {
			switch (direction) {
			case Left:
				if (currentPageIndex > 0)
					scrollView.smoothScrollTo(--currentPageIndex * WDisplayMetrics.ScreenWidth , 0);
				break;

			case Right:
				if (currentPageIndex < this.MaxIndex())
					scrollView.smoothScrollTo(++currentPageIndex * WDisplayMetrics.ScreenWidth , 0);
				break;
			}
			
			// Called even when the index stayed at a bound.
			this.DoYourStuffIfIndexChanged(currentPageIndex);
		}
		
	}
	
	public OblanexHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public OblanexHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OblanexHorizontalScrollView(Context context) {
		super(context);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}
	
	public boolean isScrollable() {
		return mScrollable;
	}
	

	public boolean isScrolling() {
		long now = System.currentTimeMillis();
		return lastScrollChange + 75 >= now;
	}

	
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pagingListener!=null)
		{
		
		final int Action = ev.getAction();
		switch (Action)
		{
		case MotionEvent.ACTION_MOVE:
			// First move of a gesture records where the finger and the content started.
			if (this.PagingStartX == -1001)
			{
				this.ScrollXBeforePagingStarted = this.getScrollX();
				this.PagingStartX = (int)ev.getX();
			}
			break;
		}
		
		if ((PagingStartX!=-1001 && PagingStartX!=-1002) && (Action == MotionEvent.ACTION_MOVE))
		{
			// Start minus current X: a finger moving from 300 to 270 gives 30, which meets a
			// threshold of 20 and pages Right.
			int PagingEndX = PagingStartX - (int)ev.getX();;
			if (Math.abs(PagingEndX) >= this.PagingThreshold)
			{
				PagingDirection direction = PagingDirection.Left;
				
				if (PagingEndX > 0)
				{
					direction = PagingDirection.Right;
				}
				else
					direction = PagingDirection.Left;
				
				this.pagingListener.pagingEventOccoured(this, direction);
				
				this.PagingStartX = -1002;
				this.scrollStateResetter = new ResetScrollEnabled();
				// Locks scrolling so the drag does not move content while the page change runs.
				this.mScrollable = false;
			}
		}
		else if (Action == MotionEvent.ACTION_UP)
		{
			// Gesture ended under the threshold: scrolling is re-enabled and content jumps back to
			// its start.
			if (PagingStartX!=-1001 && PagingStartX!=-1002)
			{
				this.mScrollable=true;
				this.scrollTo(this.ScrollXBeforePagingStarted, 0);
			}
			PagingStartX = -1001;
			
			// Restores the saved scrollability 100 ms after the gesture ends.
			if (this.scrollStateResetter!=null)
				this.postDelayed(this.scrollStateResetter, 100);
		}
		else if (Action == MotionEvent.ACTION_CANCEL)
		{
			if (PagingStartX!=-1001)
				this.smoothScrollTo(this.ScrollXBeforePagingStarted, 0);
			PagingStartX = -1001;
			
			if (this.scrollStateResetter!=null)
				this.postDelayed(this.scrollStateResetter, 100);
		}
		}
		
		boolean result = false;
		
		// While locked, touches are consumed without reaching HorizontalScrollView.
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

		// Steps of 10 px or less on both axes update positions but neither notify nor count as
		// scrolling.
		if ((deltaL < -10 || deltaL > 10) || (deltaT < -10 || deltaT > 10)) {
			if (listener != null)
				listener.scrollViewScrolled(this);

			lastScrollChange = System.currentTimeMillis();

			try {
				handler.removeCallbacks(ReportScrollEnded);
				// Each step cancels and reposts the end report, so it runs once, 150 ms after the
				// last step.
				handler.postDelayed(ReportScrollEnded, 150);
			} catch (Exception e) {
			}
		}

	}
	
	
	public int currentIndex() {
		
		int result = 0;
		
		try {
			int scrollViewWidth = this.getWidth();
			// Rounds to the nearest page: width 1080 and x 1700 give index 1, halfway mark 1620,
			// and 1700 >= 1620 yields 2. A zero width throws and 0 is returned.
			int index = xScrollPosition / scrollViewWidth;
			        
			int nextIndexPos = ((index * scrollViewWidth)+ (scrollViewWidth /2));        
			result = (xScrollPosition >= nextIndexPos ? index + 1 :index);		
		} catch (Throwable e) {
		}
        
        return result;
    }
    
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean result = false;

		// Not intercepting while locked lets children receive the touches.
		if (!mScrollable)
			return false;

		result = super.onInterceptTouchEvent(ev);

		return result;
	}

}
