/*
 * Detects a double tap from click events by timing each click against the previous one. A second
 * click within the maximum delay notifies a weakly held listener and resets the timer.
 */
package libs.oblanex.Recognizer;

import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

public class DoubleTapRecognizer implements View.OnClickListener {

  public static boolean Debug = false;
  
  public DoubleTapRecognizer() {

  }

  public DoubleTapRecognizer(DoubleTapRecognizerListener Listener) {
    _listener = new WeakReference<DoubleTapRecognizerListener>(Listener);
  }

  public interface DoubleTapRecognizerListener {
    void RecognizedDoubleTap(View v, DoubleTapRecognizer recognizer);
  }

  private WeakReference<DoubleTapRecognizerListener> _listener = null;

  public DoubleTapRecognizerListener Listener() {
    return _listener.get();
  }
  
  public long MaximumDelay() {
    return _maximumDelay;
  }

  public void SetListener(DoubleTapRecognizerListener newlistener) {
    _listener = new WeakReference<DoubleTapRecognizerListener>(newlistener);
  }

  public void SetMaximumDelay(long newmaximumDelay) {
    _maximumDelay = newmaximumDelay;
  }

  private long _maximumDelay = 200;

  private long lastTap = 0;

  @Override
  public void onClick(View v) {
    long now = System.currentTimeMillis();
    // With the default 200 ms, a first click at t=1000 stores lastTap. A click at t=1150 passes
    // 1000+200>1150 and counts as a double tap, while one at t=1250 becomes the new first tap.
    if (lastTap + _maximumDelay > now) {
      
      // Resetting to zero makes a third quick click start a new pair instead of firing again.
      lastTap = 0;
      
      if (Debug)
        Log.e("DoubleTapRecognizer", "Double Tap");
      
      try {
        // Exceptions thrown here are swallowed, including the one raised when the weak reference
        // has been cleared.
        _listener.get().RecognizedDoubleTap(v, this);
      } catch (Exception e) {

      }
      
    } else
      lastTap = now;
  }
}
