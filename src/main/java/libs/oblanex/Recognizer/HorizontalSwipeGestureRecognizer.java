/*
 * Turns flings into left or right swipe callbacks when the gesture moves far and fast enough
 * horizontally while staying close to its starting height.
 */
package libs.oblanex.Recognizer;

import android.view.GestureDetector;
import android.view.MotionEvent;

public abstract class HorizontalSwipeGestureRecognizer extends GestureDetector.SimpleOnGestureListener {
  
  public abstract void onLeftSwipe();

  public abstract void onRightSwipe();
  
  public int SwipeMinDistance = 120;
  public float SwipeThresholdVelocity = 200;

  private int SwipeMaxOffPath() {
    return (SwipeMinDistance / 2);
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    try {
      // With the default distance of 120, a vertical drift of more than 60 pixels rejects the
      // fling outright.
      if (Math.abs(e1.getY() - e2.getY()) > SwipeMaxOffPath()) {
        return false;
      }

      if (e1.getX() - e2.getX() > SwipeMinDistance && Math.abs(velocityX) > SwipeThresholdVelocity) {
        onLeftSwipe();
      } else if (e2.getX() - e1.getX() > SwipeMinDistance && Math.abs(velocityX) > SwipeThresholdVelocity) {
        onRightSwipe();
      }

    } catch (Exception e) {

    }
    // Returning false leaves the fling unconsumed even when a swipe callback ran.
    return false;
  }
}
