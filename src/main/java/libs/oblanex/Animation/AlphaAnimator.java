/*
 * Fades a view in or out using a Handler bound to the constructing thread's looper. run schedules
 * the fade after AnimationDelay, the listener callbacks set visibility, and
 * AnimationFinishRunnable runs at the end. A timeout posted 100 ms after each start calls the
 * start and end callbacks directly if the animation has not reported starting by then. This way
 * the visibility change and the finish callback still happen when the view is not animated.
 */
package libs.oblanex.Animation;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AlphaAnimator implements Animation.AnimationListener, Runnable
{
	private static final String ALPHA_ANIMATION = "AlphaAnimation";
	public final static int kViewAnimationTypeAppear = 0;
	public final static int kViewAnimationTypeDisappear = 1;
	public Runnable AnimationFinishRunnable = null;
	public final static boolean Verbose = false;
	private View alphaView = null;
	private int Type = -1;
	public AlphaAnimator(View view, int ViewAnimationType)
	{
		this.alphaView = view;
		this.Type = ViewAnimationType;
		// Switching a GONE view to INVISIBLE gives it layout space while it stays hidden until
		// onAnimationStart makes it VISIBLE.
		if (ViewAnimationType==kViewAnimationTypeAppear && alphaView.getVisibility()==View.GONE)
			alphaView.setVisibility(View.INVISIBLE);		
	}
	private final Handler startAnimationHandler = new Handler();
	public int AnimationDuration = 300;
	public int AnimationDelay = 0;
	/**
	 * onAnimationStart clears this flag; while it is still true, TimeoutRunnable invokes the
	 * callbacks itself.
	 */
	private boolean Timeout = true;
	private final Runnable TimeoutRunnable = new Runnable()
	{
		public void run()
		{
			if (Timeout)
			{
				onAnimationStart(null);
				onAnimationEnd(null);
			}
		}
	};
	private final Runnable appearAnimation = new Runnable()
	{
		public void run()
		{
			// AnimationDuration is read only when the delayed runnable fires, so changing it after
			// run but before then still takes effect.
			AlphaAnimation aa = new AlphaAnimation(0,1);
			aa.setAnimationListener(AlphaAnimator.this);
			aa.setDuration(AnimationDuration);
			alphaView.startAnimation(aa);
			if (Verbose) Log.e(ALPHA_ANIMATION, STARTING);
			startAnimationHandler.postDelayed(TimeoutRunnable, 100);
		}
	};
	private static final String INIT = "init";
	public void run()
	{
		if (Verbose) Log.e(ALPHA_ANIMATION, INIT);
		if (Type==kViewAnimationTypeAppear)
			startAnimationHandler.postDelayed(appearAnimation, AnimationDelay);
		else
			startAnimationHandler.postDelayed(disappearAnimation, AnimationDelay);
	}
	private static final String STARTING = "starting";
	public void onAnimationStart(Animation animation)
	{
		Timeout = false;
		if (Verbose) Log.e(ALPHA_ANIMATION, STARTING);
		if (Type==kViewAnimationTypeAppear)
			alphaView.setVisibility(View.VISIBLE);
	}
	private static final String FINISHED = "finished";
	public void onAnimationEnd(Animation animation)
	{
		if (Verbose) Log.e(ALPHA_ANIMATION, FINISHED);
		if(Type==kViewAnimationTypeDisappear)
			alphaView.setVisibility(View.INVISIBLE);
		// A null AnimationFinishRunnable throws inside the try, and the exception is ignored.
		try{AnimationFinishRunnable.run();}catch(Throwable t){}
	}
	public void onAnimationRepeat(Animation animation) {}
	private final Runnable disappearAnimation = new Runnable()
	{
		public void run()
		{
			AlphaAnimation aa = new AlphaAnimation(1,0);
			aa.setAnimationListener(AlphaAnimator.this);
			aa.setDuration(AnimationDuration);
			alphaView.startAnimation(aa);
			if (Verbose) Log.e(ALPHA_ANIMATION, STARTING);
			startAnimationHandler.postDelayed(TimeoutRunnable, 100);
		}
	};
}
