/*
 * Drives the example caller the way a user would. start serves stubs/station/www, resets WXmlToc's
 * statics and builds the activity on the chosen TOC, and launch also waits for the tab bar.
 * openTab taps the tab button or, for items without one, builds the item's controller directly.
 * follow then turns the intent that was started into a running activity. find and tap search views
 * by their exact text, while layout and controller reach into the screen that was opened.
 */
package libs.oblanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanlevio.de.TestApp;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;
import libs.oblanex.Views.XmlLayout;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test support for the library: starts the station stand-in and the example caller, and opens a
 * tab's screen as a tap on its button does.
 */
public final class TestLibrary {

	/**
	 * Base address of the TOC files, to which launch and start append the TOC's file name.
	 */
	public static final String LIB = "http://www.station.example/lib/";

	/** Starts the example on the TOC lib/&lt;toc&gt; and waits for its tab bar. */
	public static LibraryExampleActivity launch(String toc) throws Exception {
		LibraryExampleActivity activity = start(toc);
		TestApp.until("the tab bar", () -> activity.TabBar != null, 10000);
		return activity;
	}

	/** Starts the example on the TOC lib/&lt;toc&gt;; the TOC's statics of earlier tests are reset first. */
	public static LibraryExampleActivity start(String toc) throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		// Reports external storage as mounted to the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WXmlToc.reset();
		LibraryExampleActivity.Toc = LIB + toc;
		return Robolectric.buildActivity(LibraryExampleActivity.class).setup().visible().get();
	}

	/**
	 * Taps the tab button with that title and starts the screen it opens (an
	 * XmlInitViewController_Activity); a TOC item with no button on the bar (behind "Mehr") is built
	 * as its button would build it.
	 */
	public static <T extends Activity> T openTab(LibraryExampleActivity example, String title) throws Exception {
		// With no button of that title on the bar, it falls back to the TOC item of that title; if
		// no item matches either, nothing is started and follow throws a NullPointerException.
		if (find(example.TabBar._TabBar, title) != null)
			tap(example.TabBar._TabBar, title);
		else
			for (WXmlAppInitInfo item : WXmlToc.TabBarItems)
				if (title.equals(item._strTitle))
					example.startActivity(item.MakeViewController(example).IntentForPresentingControllerWithActivity());
		return follow(example);
	}

	/** Starts the activity that activity started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Activity activity) throws Exception {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started
		// activity is followed only once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The unchecked cast means a caller asking for the wrong T fails with ClassCastException
		// at its own use of the result.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next).setup().visible().get();
		// Gives the new screen 300 ms to load and lay out.
		TestApp.idle(300);
		return screen;
	}

	/** Clicks the view under root that shows that text, or the parent that takes its clicks (a tab's label). */
	public static void tap(ViewGroup root, String text) {
		View v = find(root, text);
		// Climbs to the nearest ancestor with a click listener, e.g. from a tab's label to its
		// button; a text that isn't found gives a NullPointerException.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The TextView under root that shows that text, or null. */
	public static TextView find(ViewGroup root, String text) {
		// Depth-first, in child order: the first exact whole-text match wins, and nested groups
		// are searched before later siblings.
		for (int i = 0; i < root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return (TextView) v;
			TextView found = v instanceof ViewGroup ? find((ViewGroup) v, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** The XmlLayout of the XmlInitViewController the activity shows. */
	public static XmlLayout layout(Activity activity) {
		return activity.findViewById(R.id.XmlInitViewController_XmlLayout);
	}

	/** The controller whose view the activity shows. */
	public static ViewController controller(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of the content frame must be a ViewControllerView, or the cast throws.
		return ((ViewControllerView) content.getChildAt(0)).ViewController();
	}
}
