/*
 * Covers how a ChainRunnable chain moves on: success goes to the next runnable, failure goes to
 * the fail runnable only, and the static md5 helper returns a lowercase hex digest.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Parsers.ParserElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChainRunnableTest {

	private final List<ChainRunnable> finished = new ArrayList<ChainRunnable>();
	/**
	 * One list collects every runnable reported to the receiver across the test's steps.
	 */
	private final CRPostFinish.FinishReceiver receiver = finished::add;

	/** Joined as VCRssFeed does: read → parser → finish, the parser's failure also to finish. */
	@Test
	public void aReadFileGoesThroughTheParserToTheReceiver() {
		CRReadFile read = new CRReadFile("stubs/station/www/share/station.xml");
		CRXmlParser parser = new CRXmlParser();
		CRPostFinish succ = new CRPostFinish(receiver);
		read.addNextRunnable(parser);
		parser.addNextRunnable(succ);
		// The same CRPostFinish serves as both next and fail runnable, so the receiver is reached
		// whichever way the parser ends.
		parser.setFailRunnable(succ);

		read.run();
		// A single entry shows the receiver ran once, and the runnable it was handed is read, the
		// chain's start.
		assertEquals(List.of(read), finished);
		// The parser's result is the document's root element.
		assertEquals("rss", ((ParserElement) parser.Result).name());
	}

	@Test
	public void aMissingFileReachesTheFailRunnableOnly() {
		CRReadFile read = new CRReadFile("stubs/station/www/no-such-file.xml");
		CRXmlParser parser = new CRXmlParser();
		read.addNextRunnable(parser);
		// The failure is reported through the fail runnable, again with read as the runnable
		// handed to the receiver.
		read.setFailRunnable(new CRPostFinish(receiver));

		read.run();
		assertEquals(List.of(read), finished);
		assertNull(read.Result);
		// The parser never ran, so its Success flag was never set.
		assertFalse(parser.Success);
	}

	@Test
	public void md5IsTheLowercaseHexDigest() {
		// Even empty input yields a full 32-character lowercase hex digest.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", ChainRunnable.md5(""));
	}
}
