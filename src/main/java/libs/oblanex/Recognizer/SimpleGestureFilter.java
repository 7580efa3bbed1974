/*
 * Wraps a GestureDetector, so a view can forward its MotionEvents and have the listener's
 * callbacks called. The detector is built once, with the given context and listener.
 */
package libs.oblanex.Recognizer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands a view's touch events to a GestureDetector, for example with a
 * HorizontalSwipeGestureRecognizer as the listener. ViewControllerView uses it as its filter.
 */
public class SimpleGestureFilter {

  private GestureDetector _detector;

  public SimpleGestureFilter(Context context, GestureDetector.OnGestureListener listener) {
    _detector = new GestureDetector(context, listener);
  }

  public boolean onTouchEvent(MotionEvent me) {
    // Returns whether the detector used the event, which the view can give back as its own
    // onTouchEvent result.
    return _detector.onTouchEvent(me);
  }
}
