/*
 * Checks four small helpers inside one activity: replacing a child view by id,
 * Strings.removeHtmlEncodedEntities, gating WLog output behind its ENABLE flag, and picking the
 * first installed package from a list.
 */
package libs.oblanex.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.FrameLayout;
import java.util.List;
import java.util.stream.Collectors;
import libs.oblanex.Interop.SystemInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** PrivateSubviewsHelper, Strings, WLog and SystemInfo. */
@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

	@Test
	public void theSmallHelpersDoTheirOneThing() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout parent = new FrameLayout(a);
		View first = new View(a), second = new View(a);
		PrivateSubviewsHelper.AddViewForId(parent, first, 7);
		// A second view under the same id replaces the first instead of joining it.
		PrivateSubviewsHelper.AddViewForId(parent, second, 7);
		assertEquals(1, parent.getChildCount());
		assertSame(second, parent.findViewById(7));

		// The entity inside the word is dropped, while the trailing one is kept as it is.
		assertEquals("Bens Radio &#39;", Strings.removeHtmlEncodedEntities("Ben&#8217;s Radio &#39;"));

		// This is logged while ENABLE is off, so only the second message reaches the log; the flag
		// is reset afterwards because it is static.
		WLog.e("SmallHelpersTest", "aus");
		WLog.ENABLE = true;
		WLog.e("SmallHelpersTest", "an");
		WLog.ENABLE = false;
		assertEquals(List.of("an"), ShadowLog.getLogsForTag("SmallHelpersTest").stream().map(l -> l.msg).collect(Collectors.toList()));

		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), mail);
		// Only the mail package answers a text/plain intent, so the chat entry is passed over.
		assertEquals("com.example.mail", SystemInfo.FindFirstInstalledPackageName(a, new String[] { "com.example.chat", "com.example.mail" }, null));
	}
}
