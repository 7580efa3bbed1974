/*
 * Builds an ActionBar inside a RelativeLayout and checks its layout after a layout pass: full
 * parent width, height from the ActionBar_Height dimension, and a title right of the icon. It also
 * checks that the dark back hint drawable is used and that tapping the bar calls the close
 * listener with the bar.
 */
package libs.oblanex.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Interop.PkgInit;
import libs.oblanex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	@Test
	public void theBarSpansItsParentWithTheTitleRightOfTheIconAndATapReachesItsListener() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PkgInit.Start(a);
		ActionBar bar = new ActionBar(a);
		bar.Item().Title = "Nachrichten";
		List<ActionBar> closed = new ArrayList<ActionBar>();
		// The close listener receives the bar itself; the list records each call.
		bar.SetCloseListener(closed::add);
		RelativeLayout root = new RelativeLayout(a);
		root.addView(bar.View());
		a.setContentView(root);
		bar.SetBackNavigationDarkColor(true);
		// Draining the main looper lets the layout pass run, so widths, heights and positions read
		// below are final.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(root.getWidth(), bar.View().getWidth());
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.ActionBar_Height), bar.View().getHeight());
		TextView title = bar.View().findViewById(R.id.ActionBar_Text);
		assertEquals("Nachrichten", title.getText().toString());
		// The title may start at the icon's right edge but never before it.
		assertTrue(title.getLeft() >= bar.Icon().getRight());
		ImageView back = bar.View().findViewById(R.id.ActionBar_BackNavigationHint);
		// SetBackNavigationDarkColor(true) selects the dark back drawable, checked by the resource
		// it was created from.
		assertEquals(R.drawable.action_back_dark, shadowOf(back.getDrawable()).getCreatedFromResId());
		// Tapping the bar's root view is enough to reach the close listener.
		bar.View().performClick();
		assertEquals(List.of(bar), closed);
	}
}
