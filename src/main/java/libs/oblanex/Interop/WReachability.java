/*
 * Reports the current connection as Offline, WIFI or Other. Each call asks the ConnectivityManager
 * for the active network, so the answer is never cached. Every constructor call replaces the
 * static shared instance, and SharedWReachability builds one only when none exists yet.
 */
package libs.oblanex.Interop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells how the device is connected right now. RadioPlayerActivity builds it at start; screens
 * that may start without it get it through SharedWReachability.
 */
public class WReachability {
	public static WReachability shared = null;

	/**
	 * Offline has the lowest value, so "ModeValue() > Offline.ModeValue()" means online.
	 */
	public static enum ReachabilityMode {
		Offline(0),
		// connected through anything but Wi-Fi, for example mobile data or Ethernet
		Other(1),
		WIFI(2);

		private int value;
		ReachabilityMode(int value) {
			this.value = value;
		}
		public int ModeValue() {
			return value;
		}
	}

	private ConnectivityManager _connectivityManager = null;

	public WReachability(Context c) {
		// The application context is used, so the shared instance does not keep an activity alive.
		_connectivityManager = (ConnectivityManager)c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		shared = this;
	}

	// returns the shared instance and builds it when there is none yet
	public static WReachability SharedWReachability(Context c) {
		if (shared == null) {
			new WReachability(c);
		}
		return shared;
	}

	public ReachabilityMode ConnectionType() {
		NetworkInfo info = _connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as offline.
		if (info == null || !info.isConnected()) {
			return ReachabilityMode.Offline;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return ReachabilityMode.WIFI;
		}
		return ReachabilityMode.Other;
	}
}
