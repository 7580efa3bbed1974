/*
 * RelativeLayout that serves as a ViewController's root view and forwards its lifecycle to it.
 * ViewDidLoad fires when inflation finishes if a controller is already attached, or later when
 * setViewController attaches one to a finished view. Window attach and detach set the controller's
 * visibility flag, call ViewDidAppear or ViewDidDisappear, and detach can also unload the
 * controller's view.
 */
package libs.oblanex.Controllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import libs.oblanex.Recognizer.SimpleGestureFilter;

public class ViewControllerView extends RelativeLayout {

    /**
     * When true, detaching from the window calls the controller's UnloadView, which drops this
     * view if ViewWillUnload returns true.
     */
    public boolean UnloadOnDisappear = false;

    private libs.oblanex.Controllers.ViewController _ViewController = null;
    /**
     * Set only by onFinishInflate, so setViewController never fires ViewDidLoad for views built in
     * code.
     */
    private boolean _loaded = false;
    private SimpleGestureFilter _gestureDetector = null;
	
    public ViewControllerView(Context context) {
        super(context);
    }

    public ViewControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ViewControllerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        /** call View did Load*/
        _loaded = true;
        if (_ViewController != null)
		{
            _ViewController.ViewDidLoad();
		}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (_ViewController != null) {
            _ViewController.ViewDidDisappear();
			_ViewController._isVisible = false;
            if (UnloadOnDisappear)
                 _ViewController.UnloadView();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
		
        if (_ViewController != null) {
			_ViewController._isVisible = true;
            _ViewController.ViewDidAppear();
		}

    }

    protected  void setViewController(ViewController C)
    {
        _ViewController = C;

        if (_loaded && _ViewController != null)
            _ViewController.ViewDidLoad();
    }

    public libs.oblanex.Controllers.ViewController ViewController()
    {
        return _ViewController;
    }
	
	@Override 
	public boolean onTouchEvent(MotionEvent me) {
		// A set filter takes over fully: its return value replaces RelativeLayout's touch
		// handling.
		if (_gestureDetector != null)
				return _gestureDetector.onTouchEvent(me);

		return super.onTouchEvent(me);

	}
	
	public void SetGestureFilter(SimpleGestureFilter sgf)
	{
		this._gestureDetector = sgf;
	}

    public SimpleGestureFilter GestureFilter()
    {
        return _gestureDetector;
    }
}
