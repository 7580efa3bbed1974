/*
 * Drives VCRssDirectory as a caller would: it adds feed addresses first and then presents the
 * controller in a ViewControllerActivity. The reload button in the header opens the side drawer,
 * and the drawer's edit and switch items change the mode and the list that is shown. The directory
 * keeps its lists through UserDefaults, so the test clears that store's shared instance by
 * reflection first. rows reads the text of each attached row so that whole lists can be compared.
 */
package libs.oblanex.Controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.lanlevio.de.TestApp;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feed directory as a caller builds it: its listener, shown in ViewControllerActivity. */
@RunWith(RobolectricTestRunner.class)
public class VCRssDirectoryTest {

	/**
	 * Four distinct feed addresses; A is added twice to show that a duplicate is dropped.
	 */
	static final String A = "http://www.station.example/lib/a.xml", B = "http://www.station.example/lib/b.xml",
			C = "http://www.station.example/lib/c.xml", D = "http://www.station.example/lib/d.xml";

	@Test
	public void theDirectoryAddsEditsDeletesSwitchesListsAndHandsATappedUrlToItsListener() throws Exception {
		// the store of earlier tests in this JVM holds their lists
		Field shared = UserDefaults.class.getDeclaredField("__shared");
		shared.setAccessible(true);
		// The field is static, so null is passed as the object whose field is set.
		shared.set(null, null);
		List<String> selected = new ArrayList<String>();
		VCRssDirectory dir = new VCRssDirectory(Robolectric.setupActivity(Activity.class));
		dir.SetListener(new VCRssDirectory.Listener() {
			public void VCRssDirectorySelectedUrl(String url) { selected.add(url); }
			public void VCRssDirectoryShouldClose() {}
		});
		dir.AddFeedUrl(A);
		dir.AddFeedUrl(B);
		dir.AddFeedUrl(A);
		ViewControllerActivity act = Robolectric.buildActivity(ViewControllerActivity.class,
				dir.IntentForPresentingControllerWithActivity()).setup().get();
		ListView list = act.findViewById(R.id.VCRssDirectory_ListView);
		// Only one A is listed, and the rows keep the order in which the addresses were added.
		assertEquals(List.of(A, B), rows(list));

		act.findViewById(R.id.VCRssDirectory_Head_Reload).performClick();
		DrawerLayout drawer = act.findViewById(R.id.drawer_layout);
		View screen = act.getWindow().getDecorView();
		// the drawer slides while it is drawn
		TestApp.until("the open drawer", () -> {
			// Each poll draws the decor view into a throwaway bitmap the size of the screen, then
			// asks whether the right-hand drawer counts as open, for up to 5000 ms.
			screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
			return drawer.isDrawerOpen(Gravity.RIGHT);
		}, 5000);
		// In edit mode the address field becomes visible, and Add appends the typed address after
		// A and B.
		act.findViewById(R.id.VCRssDirectory_Menu_ItemEdit).performClick();
		EditText url = act.findViewById(R.id.VCRssDirectory_Url);
		assertEquals(View.VISIBLE, url.getVisibility());
		url.setText(C);
		act.findViewById(R.id.VCRssDirectory_Add).performClick();
		TestApp.idle(100);
		assertEquals(List.of(A, B, C), rows(list));
		// In edit mode a row tap deletes that row, here A, and does not reach the listener:
		// selected only ever holds C.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestApp.idle(100);
		assertEquals(List.of(B, C), rows(list));
		// A second tap on edit leaves edit mode and hides the address field again.
		act.findViewById(R.id.VCRssDirectory_Menu_ItemEdit).performClick();
		assertEquals(View.GONE, url.getVisibility());

		// Switch shows the second list, so D, added while it is shown, goes only there; switching
		// back shows B and C again, which keeps the two lists apart.
		act.findViewById(R.id.VCRssDirectory_Menu_ItemSwitch).performClick();
		dir.AddFeedUrl(D);
		TestApp.idle(100);
		assertEquals(List.of(D), rows(list));
		act.findViewById(R.id.VCRssDirectory_Menu_ItemSwitch).performClick();
		TestApp.idle(100);
		assertEquals(List.of(B, C), rows(list));
		// Outside edit mode a row tap hands the row's address to the listener; row 1 is C.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(List.of(C), selected);
	}

	/**
	 * Reads only the attached children and expects every row to be a TextView.
	 */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			texts.add(((TextView) list.getChildAt(i)).getText().toString());
		return texts;
	}
}
