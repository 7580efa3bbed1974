/*
 * Keeps the most recently built instance in a static field; the context is not stored.
 */
package libs.oblanex.Interop;

import android.content.Context;

/**
 * Shared power wrapper, built at start beside WAudioManager. Nothing reads more than the shared
 * instance yet.
 */
public class WPowerManager {
	public static WPowerManager shared = null;

	public WPowerManager(Context c) {
		shared = this;
	}
}
