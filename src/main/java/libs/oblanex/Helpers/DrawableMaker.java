/*
 * Builds GradientDrawables in code instead of XML shapes. Each call returns a new drawable, so a
 * caller can change one without touching another.
 */
package libs.oblanex.Helpers;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

// builds simple shape drawables in code
public class DrawableMaker {

	// a gradient from topColor at the top to bottomColor at the bottom
	public static GradientDrawable MakeVerticalGradient(int topColor, int bottomColor) {
		// The colours are used in array order along TOP_BOTTOM.
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { topColor, bottomColor });
	}

	// a rectangle filled with color
	public static GradientDrawable MakeAreaDrawable(int color) {
		GradientDrawable dr = new GradientDrawable();
		dr.setColor(color);
		return dr;
	}

	// a transparent rectangle with a border of color, strokePx wide
	public static GradientDrawable MakeBorderDrawable(int color, int strokePx) {
		GradientDrawable dr = new GradientDrawable();
		// The fill is set to transparent explicitly, so only the stroke shows.
		dr.setColor(Color.TRANSPARENT);
		dr.setStroke(strokePx, color);
		return dr;
	}
}
