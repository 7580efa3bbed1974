/*
 * Checks GenericListAdapter inside a ListView laid out in a Robolectric activity. Each map added
 * to the adapter's list data becomes one child cell whose controller holds that same map. A row
 * tagged with custom view type id 7 reports adapter view type 1.
 */
package libs.oblanex.Cells;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericListAdapterTest {

	@Test
	public void aListShowsTheRowsACallerAddsOneCellEach() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		GenericListAdapter adapter = new GenericListAdapter();
		HashMap<String, Object> typed = new HashMap<String, Object>();
		GenericListAdapter.DataIdentifiers.setCustomViewTypeId(typed, 7);
		adapter.getListData().add(new HashMap<String, Object>());
		adapter.getListData().add(typed);
		ListView list = new ListView(a);
		list.setAdapter(adapter);
		a.setContentView(list);
		// The ListView creates its children only in a layout pass, which runs when the main looper
		// idles.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, list.getChildCount());
		assertEquals(typed, ((ListViewCellController.ContentView) list.getChildAt(1)).getCellController().getCellData());
		// The tagged row's type id 7 surfaces as view type 1, not as the raw id.
		assertEquals(1, adapter.getItemViewType(1));
	}
}
