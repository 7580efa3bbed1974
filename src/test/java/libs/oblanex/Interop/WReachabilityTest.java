/*
 * Checks that WReachability.ConnectionType reads the active network on each call, so one instance
 * follows every change made through the ConnectivityManager shadow. No network or a disconnected
 * one is Offline, connected WiFi is WIFI, and connected mobile is some mode ranked above Offline.
 */
package libs.oblanex.Interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import libs.oblanex.Interop.WReachability.ReachabilityMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WReachabilityTest {

	@Test
	public void theConnectionTypeFollowsTheActiveNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		WReachability reach = new WReachability(app);

		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(ReachabilityMode.Offline, reach.ConnectionType());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
		assertEquals(ReachabilityMode.Offline, reach.ConnectionType());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		assertEquals(ReachabilityMode.WIFI, reach.ConnectionType());
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
		// For mobile, only the ranking is checked, not which mobile mode is returned.
		assertTrue(reach.ConnectionType().ModeValue() > ReachabilityMode.Offline.ModeValue());
	}

	/**
	 * Builds network info whose detailed and coarse states agree. Subtype 0 is TelephonyManager's
	 * unknown network type, and the network is always marked available.
	 */
	private static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}
}
