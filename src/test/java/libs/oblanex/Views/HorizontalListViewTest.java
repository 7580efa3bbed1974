/*
 * Gives a HorizontalListView a data source of ten SimpleDisplayController cells, each tagged with
 * its index. It then checks which cells are attached as children of the row's content view. At 300
 * px wide with 100 px cells, scroll 0 shows cells 0–2, and the expected set also holds 3, one
 * beyond the right edge. Scrolling to x = 450 shows 450–750 px, which is cells 4 (400–500) through
 * 7 (700–800). A click inside an attached cell must reach the delegate set with setDelegate.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import libs.oblanex.Controllers.SimpleDisplayController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The horizontal cell row: ten cells of 100 px in a row 300 px wide. */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	@Test
	public void theCellsInSightAreAttachedAsItScrollsAndATapReachesTheDelegate() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView row = new HorizontalListView(a);
		row.setViewsWidth(100);
		row.setDataSource(new HorizontalListView.HorizontalListViewDataSource() {
			public int countOfCells(HorizontalListView hlv) { return 10; }
			public ViewController cellForIndex(HorizontalListView hlv, int index) {
				SimpleDisplayController cell = new SimpleDisplayController(a);
				cell.Item().Tag = index;
				return cell;
			}
			public boolean horizontalListViewShouldHandleTapsOnCell(HorizontalListView hlv, int index) { return true; }
		});
		List<Object> tapped = new ArrayList<Object>();
		row.setDelegate(vc -> tapped.add(vc.Item().Tag));
		a.setContentView(row, new ViewGroup.LayoutParams(300, 100));
		// Runs main-looper work due within 50 ms so the first cells are in place before counting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals("[0, 1, 2, 3]", cells(row).toString());

		row.scrollTo(450, 0);
		assertEquals("[4, 5, 6, 7]", cells(row).toString());
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(1, tapped.size());
	}

	/**
	 * Collects the tags in a TreeSet, so child order and duplicates don't matter; Integer tags
	 * sort numerically, giving "[0, 1, 2, 3]".
	 */
	private static TreeSet<Object> cells(HorizontalListView row) {
		ViewGroup content = (ViewGroup) row.getChildAt(0);
		TreeSet<Object> tags = new TreeSet<Object>();
		for (int i = 0; i < content.getChildCount(); i++)
			tags.add(((ViewControllerView) content.getChildAt(i)).ViewController().Item().Tag);
		return tags;
	}
}
