/*
 * Builds each wrapper from the activity; WAudioManager and WDisplayMetrics store themselves in
 * their static shared field.
 */
package libs.oblanex.Interop;

import android.app.Activity;

public class PkgInit {

	// creates the shared wrapper instances
	public static void Start(Activity act){
		new WAudioManager(act);
		new WTelephonyManager(act);
		new WDisplayMetrics(act);
		new WPowerManager(act);
		new WReachability(act);
	}
}
