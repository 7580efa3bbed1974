/*
 * Works out once, when the class loads, which density bucket the screen falls into. It reads the
 * system resources, so no Activity or Context is needed.
 */
package libs.oblanex.Interop;

import android.content.res.Resources;
import android.util.DisplayMetrics;

// screen facts that need no Activity
public class WScreen {
	/**
	 * The density bucket name of the screen ("mdpi", "hdpi", "xhdpi", ...). WXmlAppInitInfo puts it
	 * into image addresses, so images come in the size for this screen.
	 */
	public static String ResolutionDependentUrlFragment;

	static {
		int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
		// Each bucket takes the densities up to its limit, so a density between two buckets goes
		// to the larger one; for example 200 dpi is above 160 and at most 240, so it gets "hdpi".
		if (dpi <= DisplayMetrics.DENSITY_LOW) ResolutionDependentUrlFragment = "ldpi";
		else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) ResolutionDependentUrlFragment = "mdpi";
		else if (dpi <= DisplayMetrics.DENSITY_HIGH) ResolutionDependentUrlFragment = "hdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XHIGH) ResolutionDependentUrlFragment = "xhdpi";
		else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) ResolutionDependentUrlFragment = "xxhdpi";
		else ResolutionDependentUrlFragment = "xxxhdpi";
	}
}
