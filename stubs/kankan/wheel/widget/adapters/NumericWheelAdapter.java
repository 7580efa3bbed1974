/*
 * Stand-in for the kankan wheel library's numeric adapter: the items min..max, shown through a
 * format such as "%02d", placed in the wheel by textGravity.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;

public class NumericWheelAdapter {

	/**
	 * Where WheelView draws the item text inside its bounds, a combination of Gravity values.
	 */
	public int textGravity = Gravity.CENTER;

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * A null format shows the plain number.
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * The text of item index, which stands for the value minValue + index.
	 */
	public String getItemText(int index) {
		// Any index gives a text here, while kankan's adapter gives null for an index outside 0 to
		// count-1.
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
