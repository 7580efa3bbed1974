/*
 * Stand-in for the kankan wheel library's change listener: told by WheelView.setCurrentItem
 * whenever the wheel's item index changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
