/*
 * Checks that OblanexPublicVariableStore keeps the value last set under a name. Each SetVariable
 * call posts a notification named after the variable to the observers registered with
 * WNotificationCenter, carrying the third argument as UserInfo.
 */
package libs.oblanex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Interop.WNotificationCenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App-wide variables: OblanexPublicVariableStore with WNotificationCenter's observers. */
@RunWith(RobolectricTestRunner.class)
public class PublicVariableStoreTest {

	@Test
	public void aVariableIsKeptAndEachChangeReachesItsObservers() {
		List<WNotification> seen = new ArrayList<WNotification>();
		WNotificationCenter.WNotificationReceiver observer = seen::add;
		WNotificationCenter.AddObserver(observer, "audiourl");
		OblanexPublicVariableStore.SetVariable("audiourl", "http://media-host.example/streams/live", "neu");
		assertEquals("http://media-host.example/streams/live", OblanexPublicVariableStore.VariableValue("audiourl"));
		// Setting null clears the value and still counts as a change that notifies.
		OblanexPublicVariableStore.SetVariable("audiourl", null, (Object) null);
		assertNull(OblanexPublicVariableStore.VariableValue("audiourl"));

		// Both notifications are counted only after the main looper has run its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, seen.size());
		assertEquals("audiourl", seen.get(0).Name);
		assertEquals("neu", seen.get(0).UserInfo);
		// Registration is static, so the observer is removed to keep later tests from feeding it.
		WNotificationCenter.RemoveObserver(observer, null);
	}
}
