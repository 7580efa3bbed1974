/*
 * Lays out a GlossyBackgroundView at 100 × 200 px and inspects the LayerDrawable it builds as its
 * background: layer 0 is the gloss gradient, layer 1 the body gradient. A bottom inset of 110
 * leaves the gloss the top 90 px (200 − 110). A top inset of 90 starts the body there, so the two
 * layers meet at y = 90. The body must start at the set colour and darken downwards, and the gloss
 * must be lighter.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlossyBackgroundViewTest {

	@Test
	public void aLighterGlossCoversTheTopAndTheColourDarkensBelow() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GlossyBackgroundView view = new GlossyBackgroundView(a);
		view.setBackgroundColor(0xFF336699);
		a.setContentView(view, new ViewGroup.LayoutParams(100, 200));
		// The expected insets depend on the 200 px height, so layout has to run before the
		// background is read.
		shadowOf(Looper.getMainLooper()).idle();

		LayerDrawable background = (LayerDrawable) view.getBackground();
		assertEquals(110, background.getLayerInsetBottom(0));
		assertEquals(90, background.getLayerInsetTop(1));
		int[] gloss = ((GradientDrawable) background.getDrawable(0)).getColors();
		int[] body = ((GradientDrawable) background.getDrawable(1)).getColors();
		assertEquals(0xFF336699, body[0]);
		// Only the blue channel is compared, for both "lighter gloss" and "darker bottom".
		assertTrue(Color.blue(gloss[0]) > Color.blue(body[0]) && Color.blue(body[1]) < Color.blue(body[0]));
	}
}
