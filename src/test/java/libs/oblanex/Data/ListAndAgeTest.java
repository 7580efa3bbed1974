/*
 * Checks the keyed linked list WListElement, which is built, reordered and copied, and
 * AgeFormatter, which turns an elapsed time in milliseconds into whole units or, past a week, into
 * the date of the given calendar.
 */
package libs.oblanex.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.oblanex.Formatters.AgeFormatter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The linked list WListElement and the age text of AgeFormatter. */
@RunWith(RobolectricTestRunner.class)
public class ListAndAgeTest {

	/**
	 * Sets Key, the value that ObjectForKey searches by.
	 */
	private static WListElement<String> element(String key, String object) {
		WListElement<String> e = new WListElement<String>(object);
		e.Key = key;
		return e;
	}

	@Test
	public void aMovedChainCopiesWithItsKeys() {
		WListElement<String> head = element("a", "eins");
		head.AddElement(element("b", "zwei"));
		head.AddElement(element("c", "drei"));
		// Moving c up turns a, b, c into a, c, b, so a two-element copy holds c but not b.
		head.ObjectForKey("c").MoveUp();

		WListElement<String> copy = head.Copy(true);
		assertEquals(3, copy.Count());
		assertEquals("drei", copy.NextElement.Object);
		assertEquals("zwei", copy.ObjectForKey("b").Object);
		assertEquals("drei", head.Copy(2).ObjectForKey("c").Object);
		assertNull(head.Copy(2).ObjectForKey("b"));
	}

	@Test
	public void theAgeReadsInItsUnitAndOlderThanAWeekAsTheDate() {
		AgeFormatter age = new AgeFormatter(AgeFormatter.Months(), AgeFormatter.TimeUnits(), false);
		Calendar date = new GregorianCalendar(2024, Calendar.MARCH, 5);
		// Units are whole: 90 s reads as one minute, and 50 hours (about 2.08 days) reads as two
		// days.
		assertEquals("1 minute ago", age.RelativeAge(90 * 1000L, date));
		assertEquals("3 hours ago", age.RelativeAge(3 * 3600 * 1000L + 5000, date));
		assertEquals("2 days ago", age.RelativeAge(50 * 3600 * 1000L, date));
		assertEquals("2024, March 5", age.RelativeAge(8 * 86400 * 1000L, date));
	}
}
