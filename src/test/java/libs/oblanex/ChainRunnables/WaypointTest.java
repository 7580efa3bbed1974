/*
 * Finds text between marker strings in two ways: CRWaypointTextParser returns the first span after
 * its chain of markers, and WaypointByteArrayParser searches bytes from searchStartOffset and can
 * be moved on to walk every match. Each marker is sought after the end of the one before it, and
 * the last marker closes the span.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Parsers.WaypointByteArrayParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Text between markers: CRWaypointTextParser and WaypointByteArrayParser. */
@RunWith(RobolectricTestRunner.class)
public class WaypointTest {

	/**
	 * The page holds two bold spans, so a search can find either the first or the second one.
	 */
	private static final String PAGE = "<p><b>eins</b> und <b>zwei</b></p>";

	@Test
	public void theParserTakesTheFirstSpanAndTheByteSearchWalksThemAll() {
		CRWaypointTextParser parser = new CRWaypointTextParser(new String[] { "<b>", "</b>" }, PAGE);
		parser.run();
		assertEquals("eins", parser.Result);
		// End is where the closing marker begins: after "<p>" (3 chars) and "<b>" (3 chars),
		// "eins" spans indices 6 to 9 and "</b>" starts at 10.
		assertEquals(PAGE.indexOf("</b>"), parser.End);

		WaypointByteArrayParser search = new WaypointByteArrayParser();
		search.setDataToParse(PAGE.getBytes());
		search.waypoints = new byte[][] { "<b>".getBytes(), "</b>".getBytes() };
		List<String> spans = new ArrayList<String>();
		while (search.search()) {
			spans.add(new String(PAGE.getBytes(), search.foundOffsetStart, search.foundLength));
			// Restarting one past foundOffsetEnd moves the next search beyond the span just found,
			// so the loop stops once search() returns false after "zwei".
			search.searchStartOffset = search.foundOffsetEnd + 1;
		}
		assertEquals(List.of("eins", "zwei"), spans);
	}

	@Test
	public void aRepeatedMarkerReachesTheNextSpanAndACutEndMarkerIsNoMatch() {
		// The second "<b>" is sought after the first, which skips the first bold span and lands on
		// "zwei".
		CRWaypointTextParser second = new CRWaypointTextParser(new String[] { "<b>", "<b>", "</b>" }, PAGE);
		second.run();
		assertEquals("zwei", second.Result);

		WaypointByteArrayParser cut = new WaypointByteArrayParser();
		cut.setDataToParse("<b>eins</".getBytes());
		cut.waypoints = new byte[][] { "<b>".getBytes(), "</b>".getBytes() };
		// The closing marker is cut to "</", so it never matches and there is no span.
		assertFalse(cut.search());

		WaypointByteArrayParser search = new WaypointByteArrayParser();
		search.setDataToParse(PAGE.getBytes());
		search.waypoints = new byte[][] { "<b>".getBytes(), "<b>".getBytes(), "</b>".getBytes() };
		assertTrue(search.search());
		// With markers repeated, the byte search lands on the same second span that the text
		// parser found.
		assertEquals(PAGE.indexOf("zwei"), search.foundOffsetStart);
	}
}
