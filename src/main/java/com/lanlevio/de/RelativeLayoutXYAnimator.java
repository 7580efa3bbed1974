/*
 * Slides a child view in from, or out toward, one edge of a RelativeLayout with a
 * TranslateAnimation. All work starts in the constructor: it stores the arguments, adds the child
 * to the parent and posts the appear or disappear runnable 1 ms later on its handler. That
 * runnable derives the offset from the child's measured size, starts the animation and registers
 * this object as the listener. onAnimationEnd then hides and removes the child for a disappear and
 * finally runs the optional completion runnable.
 */
package com.lanlevio.de;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class RelativeLayoutXYAnimator implements Animation.AnimationListener {
	
	public static final int kViewAnimationTypeAppear =0;
	public static final int kViewAnimationTypeDisappear =1;
	
	public static final int kScreenBorderLeft =0;
	public static final int kScreenBorderRight =1;
	public static final int kScreenBorderTop =2;
	public static final int kScreenBorderBottom =3;
	
	private RelativeLayout masterView = null;
	private View childView = null;
	private int Type = -1;
	private int Direction = -1;
	
	/**
	 * The value is read when the posted runnable runs, so a change made right after construction
	 * still applies.
	 */
	public int animationDuration = 300; 
	
	/**
	 * Only removal can be switched off by callers. The add in setupStuff always sees true, because
	 * field initializers run before the constructor body.
	 */
	public boolean addOrRemoveAsSubview = true;
	
	public Runnable AnimationFinishRunnable = null;

	
	
	public RelativeLayoutXYAnimator(RelativeLayout MasterView, View AnimateView, int ViewAnimationType,int ScreenBorder){
		setupStuff(MasterView,AnimateView,ViewAnimationType,ScreenBorder,null);
	}
	
	public RelativeLayoutXYAnimator(RelativeLayout MasterView, View AnimateView, int ViewAnimationType,int ScreenBorder,Runnable ExecuteWhenDone){
		setupStuff(MasterView,AnimateView,ViewAnimationType,ScreenBorder,ExecuteWhenDone);
	}

	
	@Override
	public void onAnimationEnd(Animation arg0) {
		// A TranslateAnimation without fillAfter lets the view snap back to its layout position,
		// so a disappearing child is hidden here before any removal.
		if(this.Type==RelativeLayoutXYAnimator.kViewAnimationTypeDisappear){
			this.childView.setVisibility(View.INVISIBLE);
			if(this.addOrRemoveAsSubview){masterView.removeView(childView);}
		}
		// Runs after the hide and removal, so the completion code sees the child already gone.
		if(this.AnimationFinishRunnable!=null){
			this.AnimationFinishRunnable.run();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		
	}
	
	private void setupStuff(RelativeLayout MasterView, View AnimateView, int ViewAnimationType,int ScreenBorder,Runnable ExecuteWhenDone){
		this.masterView = MasterView;
		this.childView = AnimateView;
		this.Type=ViewAnimationType;
		this.Direction=ScreenBorder;
		this.AnimationFinishRunnable=ExecuteWhenDone;
		
		// Adding a view that already has a parent throws, and the catch ignores it. For example, a
		// disappear on a view that is already shown proceeds without being re-added.
		try{if(this.addOrRemoveAsSubview){masterView.addView(childView);}}catch(Throwable t){}
		
		if(ViewAnimationType==RelativeLayoutXYAnimator.kViewAnimationTypeAppear){
			// Kept invisible until the slide starts, so the child never flashes at its final
			// position first.
			try{childView.setVisibility(View.INVISIBLE);}catch(Throwable t){}
			// The start is posted instead of run inline. A measured size of 0 at start time would
			// give a zero-length slide.
			startAnimationHandler.postDelayed(appearRunnable, 1);
		}else{
			startAnimationHandler.postDelayed(disappearRunnable,1);
		}
	}
	
	
	
	public Runnable appearRunnable = new Runnable(){
		@Override
		public void run() {
			int Xstart =0, Xend =0, Ystart =0, Yend =0;
			try{
				// The offset is one full measured size. For example, a 200 px tall child entering
				// from the bottom moves from Y=+200 to 0. An unknown border leaves every offset at
				// 0, and the listener still fires.
				if(Direction==RelativeLayoutXYAnimator.kScreenBorderBottom){
					Ystart = (childView.getMeasuredHeight());
									
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderTop){
					Ystart = -(childView.getMeasuredHeight());
														
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderLeft){
					Xstart = -(childView.getMeasuredWidth());
														
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderRight){
					Xstart = (childView.getMeasuredWidth());
														
				}			
				childView.setVisibility(View.VISIBLE);
				Animation anim = new TranslateAnimation(Xstart,Xend,Ystart,Yend);
				anim.setDuration(animationDuration);
				anim.setAnimationListener(RelativeLayoutXYAnimator.this);
				childView.startAnimation(anim);
			}catch(Throwable t){}
		}
	};
		
	public Runnable disappearRunnable = new Runnable(){
		@Override
		public void run() {
			int Xstart =0, Xend =0, Ystart =0, Yend =0;
			try{						
				if(Direction==RelativeLayoutXYAnimator.kScreenBorderBottom){
					// Mirror of appear: the child moves from its place to one full size past the
					// border, e.g. to Y=+200 for a 200 px child leaving at the bottom.
					Yend = (childView.getMeasuredHeight());
									
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderTop){
					Yend = -(childView.getMeasuredHeight());
														
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderLeft){
					Xend = -(childView.getMeasuredWidth());
														
				}else if(Direction==RelativeLayoutXYAnimator.kScreenBorderRight){
					Xend = (childView.getMeasuredWidth());
														
				}							
				Animation anim = new TranslateAnimation(Xstart,Xend,Ystart,Yend);
				anim.setDuration(animationDuration);
				anim.setAnimationListener(RelativeLayoutXYAnimator.this);
				childView.startAnimation(anim);
			}catch(Throwable t){}
		}
	};
		
	/**
	 * Initialized before the constructor body despite its position, because all field initializers
	 * run before it.
	 */
	private Handler startAnimationHandler = new Handler();

}
