/*
 * Keeps the most recently built instance in a static field; the context passed in is neither
 * stored nor used.
 */
package libs.oblanex.Interop;

import android.content.Context;

/**
 * Shared telephony wrapper, built at start beside WAudioManager. Nothing reads more than the
 * shared instance yet; call interruptions are handled by OblanexStreamerManager.
 */
public class WTelephonyManager {
	public static WTelephonyManager shared = null;

	public WTelephonyManager(Context c) {
		shared = this;
	}
}
