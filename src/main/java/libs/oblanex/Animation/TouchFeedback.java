/*
 * Briefly highlights a view after a touch: each constructor sets the "on" background at once and
 * posts a reset on the view 250 ms later. With two colors or two drawables the reset is this
 * object's run, which applies the "off" value according to the mode. With a Runnable, the caller's
 * runnable is posted instead.
 */
package libs.oblanex.Animation;

import android.graphics.drawable.Drawable;
import android.view.View;

public class TouchFeedback implements Runnable
{
	public enum Mode
	{ IntColor,  Drawable };
	protected View _view;
	protected int _onColor, _offColor;
	protected Drawable _onDrawable, _offDrawable;
	protected Mode _mode;
	protected Runnable _onRunnable = null; 
	protected Runnable _offRunnable = null;
	public TouchFeedback(View view, int onColor, int offColor)
	{
		_mode = Mode.IntColor;
		_onColor = onColor;
		_offColor = offColor;
		_view = view;
		_view.setBackgroundColor(onColor);
		_view.postDelayed(this, 250);
	}
	public TouchFeedback(View view, int onColor, Runnable offRunnable)
	{
		_mode = Mode.IntColor;
		_offRunnable = offRunnable;
		_view = view;
		_view.setBackgroundColor(onColor);
		_view.postDelayed(offRunnable, 250);
	}
	
	public TouchFeedback(View view, Drawable onDrawable, Drawable offDrawable)
	{
		_mode = Mode.Drawable;
		_onDrawable = onDrawable;
		_offDrawable = offDrawable;
		_view = view;
		_view.setBackgroundDrawable(onDrawable);
		_view.postDelayed(this, 250);
	}
	public TouchFeedback(View view, Drawable onDrawable, Runnable offRunnable)
	{
		_mode = Mode.Drawable;
		_offRunnable = offRunnable;
		_view = view;
		_view.setBackgroundDrawable(onDrawable);;
		_view.postDelayed(offRunnable, 250);
	}
	/**
	 * Only the two-value constructors post this method; the mode chooses between color and
	 * drawable.
	 */
	public void run()
	{
		switch(_mode)
		{
		case IntColor:
			_view.setBackgroundColor(_offColor);
			break;
		case Drawable:
			_view.setBackgroundDrawable(_offDrawable);
			break;
		}
	}

}
