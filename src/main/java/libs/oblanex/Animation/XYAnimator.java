/*
 * Slides a child view of a RelativeLayout in from, or out to, one screen border with a
 * TranslateAnimation. run optionally adds the child to the parent, hides it for an appear, and
 * posts the appear or disappear runnable 1 ms later on a Handler of the constructing thread. After
 * a disappear, onAnimationEnd hides the child and optionally removes it, then runs
 * AnimationFinishRunnable.
 */
package libs.oblanex.Animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class XYAnimator implements Animation.AnimationListener, Runnable
{
	public final static int kViewAnimationTypeAppear = 0;
	public final static int kViewAnimationTypeDisappear = 1;
	public final static int kScreenBorderLeft = 0;
	public final static int kScreenBorderRight = 1;
	public final static int kScreenBorderTop = 2;
	public final static int kScreenBorderBottom = 3;
	private int _AnimationType = -1;
	private RelativeLayout masterView = null;
	private View childView = null;
	private int Type = -1;
	private int Direction = -1;
	public int animationDuration = 300;
	/**
	 * When false, the caller manages whether the child belongs to masterView; this class then only
	 * handles visibility and the animation.
	 */
	public boolean addOrRemoveAsSubview = true;
	public XYAnimator(RelativeLayout MasterView, View AnimateView, int ViewAnimationType, int ScreenBorder)
	{
		setupStuff(MasterView, AnimateView, ViewAnimationType, ScreenBorder, null);
	}
	public XYAnimator(RelativeLayout MasterView, View AnimateView, int ViewAnimationType, int ScreenBorder, Runnable ExecuteWhenDone)
	{
		setupStuff(MasterView, AnimateView, ViewAnimationType, ScreenBorder, ExecuteWhenDone);
	}
	public Runnable AnimationFinishRunnable = null;
	public void onAnimationEnd(Animation arg0)
	{
		if (Type==kViewAnimationTypeDisappear)
		{
			childView.setVisibility(View.INVISIBLE);
			if (addOrRemoveAsSubview)
				masterView.removeView(childView);
		}
		try {AnimationFinishRunnable.run();} catch (Throwable t) {}
	}
	public void onAnimationRepeat(Animation arg0) {}
	public void onAnimationStart(Animation arg0) {}
	private void setupStuff(RelativeLayout MasterView, View AnimateView, int ViewAnimationType, int ScreenBorder, Runnable ExecuteWhenDone)
	{
		this.masterView = MasterView;
		this.childView = AnimateView;
		this.Type = ViewAnimationType;
		this.Direction = ScreenBorder;
		this.AnimationFinishRunnable = ExecuteWhenDone;
		this._AnimationType = ViewAnimationType;
	}
	private final Handler startAnimationHandler = new Handler();
	public void run()
	{
		try
		{
			// addView throws if the child already has a parent; the exception is swallowed, so the
			// animation still goes ahead.
			if (addOrRemoveAsSubview)
				masterView.addView(childView);
		}catch(Throwable t){}
		if (_AnimationType==kViewAnimationTypeAppear)
		{
			try
			{
				childView.setVisibility(View.INVISIBLE);
			}catch(Throwable t){}
			// The offsets come from getMeasuredWidth and getMeasuredHeight when the posted
			// runnable runs, not at this point.
			startAnimationHandler.postDelayed(appearRunnable, 1);
		}
		else
		{
			startAnimationHandler.postDelayed(disappearRunnable, 1);
		}
	}
	public Runnable appearRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				int Xstart = 0, Ystart = 0;
				// The start offset is one measured size beyond the border. For example, a 200 px
				// tall child entering from the bottom starts at Y 200 and slides to 0. An unknown
				// Direction gives 0,0, so the child does not move.
				if (Direction==kScreenBorderBottom)
					Ystart = childView.getMeasuredHeight();
				else if (Direction==kScreenBorderTop)
					Ystart = -childView.getMeasuredHeight();
				else if (Direction==kScreenBorderLeft)
					Xstart = -childView.getMeasuredWidth();
				else if (Direction==kScreenBorderRight)
					Xstart = childView.getMeasuredWidth();
				
				childView.setVisibility(View.VISIBLE);
				// The deltas are in pixels relative to the view's laid-out position.
				Animation anim = new TranslateAnimation(Xstart, 0, Ystart, 0);
				anim.setDuration(animationDuration);
				anim.setAnimationListener(XYAnimator.this);
				childView.startAnimation(anim);
			}catch(Throwable t){}
		}
	};
	public Runnable disappearRunnable = new Runnable()
	{
		public void run()
		{
			try
			{
				int Xend = 0, Yend = 0;
				// Mirror of the appear offsets: the child ends one measured size past the chosen
				// border. For example, a 300 px wide child leaving to the left ends at X -300.
				if (Direction==kScreenBorderBottom)
					Yend = childView.getMeasuredHeight();
				else if (Direction==kScreenBorderTop)
					Yend = -childView.getMeasuredHeight();
				else if (Direction==kScreenBorderLeft)
					Xend = -childView.getMeasuredWidth();
				else if (Direction==kScreenBorderRight)
					Xend = childView.getMeasuredWidth();
				Animation anim = new TranslateAnimation(0, Xend, 0, Yend);
				anim.setDuration(animationDuration);
				anim.setAnimationListener(XYAnimator.this);
				childView.startAnimation(anim);
			}catch(Throwable t){}
		}
	};
}
