package libs.oblanex.Legacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Create an animation of a UIView. A temporary view is created in the
 * the animation is made on this.
 * If viewDisappearMode is set in the AnimationParameter class, that means
 * the view will be disappeared at the end.
 */
public class PositionAnimator implements Animation.AnimationListener {

	//The view to be animated
	private View view = null;
	//The image view representing the view (for animation) 
	private ImageView imageView = null;
	//The view of the temporary pack
	private RelativeLayout TemporaryPackView = null;
	//The parentView of the view.
	private RelativeLayout ParentView = null;
	//The current ApplicationContext
	private Context context = null;
	
	//------ Animation Parameter Delegate ------//
	private PositionAnimatorDelegate Delegate = null; //POSITION-ANIMATOR-DELEGATE
	/**
	 * Called once, from the posted runnable, before the screenshot. The delegate fills in the
	 * shared parameter object, and whatever it sets is what the animation uses.
	 */
	public interface PositionAnimatorDelegate {  //POSITION-ANIMATOR-DELEGATE
		public void positionAnimator_configureAnimationParameter(PositionAnimator animator, View view, AnimationParameter parameter);  //POSITION-ANIMATOR-DELEGATE
	}  //POSITION-ANIMATOR-DELEGATE
	
	//------ Animation Parameter ------//
    public static class AnimationParameter{  //ANIMATION-PARAMETER
        //The start position. Should be set to the translated/moved view's center position
        public int startX = 0;
        public int startY = 0;
        //The end position. Should the the translated/moved view's center position
        public int endX = 0;
        public int endY = 0;
        //The Interpolator (animation effect). Default is accelerateDecelerate-Interpolator.
        public Interpolator interpolator = new AccelerateDecelerateInterpolator();
        //The animation duration in msec. Defailt is 300ms
        public long duration = 300;
        //KeepContentAfterAnimation
        public boolean fillAfter = false;
        //Prevents from flicker when duration isn't 0
        public boolean fillBefore = false;
        //Indicates that the view will be disappeared after animation
        public boolean viewDisappearMode = false;
    }  //ANIMATION-PARAMETER
	
	/**
	 * Start animation
	 * @param context The current ApplicationContext
	 * @param viewToAnimate The view to be animated
	 * @param parentView The parentView of viewToAnimate
	 * @param temporaryPackView The view of the temporary pack
	 * @param delegate The delegate
	 * @param keepContentOnStart If you only translate your view, set this to false
	 */
	public PositionAnimator(Context context, View viewToAnimate,
			RelativeLayout parentView, RelativeLayout temporaryPackView,
			PositionAnimatorDelegate delegate, boolean keepContentOnStart) {
		//-- Init
		view = viewToAnimate;
		ParentView = parentView;
		TemporaryPackView = temporaryPackView;
		Delegate = delegate;
		this.context = context; 

		//Hide view if supposed to use 'keep content then animate'
		if (keepContentOnStart) {
			//- Hide the view (so it will stay at the right position after animation)
			try  {
				// Parking the view in the temporary container keeps its content in place until the
				// animation ends. If adding fails, disappear mode is forced so the end handler
				// will not try to re-add the view.
				TemporaryPackView.addView(view);
			} catch (java.lang.Throwable ex) {
				//Don't handle (set viewDisappearMode)
				parameter.viewDisappearMode = true;
			}
		}
		
		//If not setting animation in handler, layout won't be right in
		//some case (like when using GridView)
		final Handler handler = new Handler();
		// The 1 ms post runs the rest after the constructor returns and after the pending layout
		// pass, so the delegate and the screenshot see final positions.
		handler.postDelayed(new Runnable() {
			public void run() {takeScreenshotAndAnimate();}
		}, 1);
	}

	/**
	 * Prepare the animation image view (take screenshot, set position, add to parentView
	 * and start animation.
	 */
	private void takeScreenshotAndAnimate() {
		//- Get animation parameter from the delegate ----//
		Delegate.positionAnimator_configureAnimationParameter(this, view, parameter);  //POSITION-ANIMATOR-DELEGATE
		//- Make surce that the view positin is right (need to have superview)
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
    	
    	//- Take a picture and create the image view -//
		imageView = new ImageView(context);
		//Screenshot
		view.setDrawingCacheEnabled(true);
		// The bitmap is built from the drawing cache, so it must be made before the cache is
		// disabled on the next line.
		imageView.setImageBitmap(Bitmap.createBitmap(view.getDrawingCache()));
		view.setDrawingCacheEnabled(false);
		//Set position
		imageView.setLayoutParams(lp);

		//- Animation -//
        Animation anim = new TranslateAnimation(parameter.startX, parameter.endX, parameter.startY, parameter.endY);
        // Fill flags are touched only if one is requested; otherwise the TranslateAnimation keeps
        // its default fill behaviour.
        if(parameter.fillAfter||parameter.fillBefore){
        	anim.setFillEnabled(true);
        	anim.setFillAfter(parameter.fillAfter);
        	anim.setFillBefore(parameter.fillBefore);
        }
        anim.setDuration(parameter.duration);
        // This listener is what removes the image and restores the real view in onAnimationEnd.
        anim.setAnimationListener(this);
        anim.setInterpolator(parameter.interpolator);

        //- Show
        ParentView.addView(imageView);

        //- Hide the right view
        try  {
			// The view is taken out of both containers so it is hidden wherever it currently sits;
			// the image view stands in for it.
			TemporaryPackView.removeView(view);
		} catch (java.lang.Throwable ex) {
		}
		try  {
			ParentView.removeView(view);
		} catch (java.lang.Throwable ex) {
		}
        
        //- Animate -//
        imageView.startAnimation(anim);
	}

	/**
	 * Field initializers run before the constructor body, so the constructor's catch can already
	 * set viewDisappearMode here even though the field is declared below it.
	 */
	private AnimationParameter parameter = new AnimationParameter(); //ANIMATION-PARAMETER

	//---- AnimationListener methods (animation ended) ----//
	public void onAnimationEnd(Animation anim) {
		//- Remove animation view -//
        try {ParentView.removeView(imageView);} catch (Throwable ex) {}
        // The view was removed from ParentView before animating. It is re-added here, as the last
        // child, with the layout params it already carries, unless it is meant to disappear.
        if (!parameter.viewDisappearMode) {
            //- Replace old view (temporary container)  -//
            try {TemporaryPackView.removeView(view);} catch (java.lang.Throwable ex) {}
            //- Replace old view (parent container)  -//
            try {ParentView.addView(view);} catch (java.lang.Throwable ex) {}
        }
	}
	public void onAnimationRepeat(Animation animation) {
	}
	public void onAnimationStart(Animation animation) {
	}
}
