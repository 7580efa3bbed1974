/*
 * Parses the station RSS file with each CRXmlParser mode, chosen by the static useAndroidParser
 * flag, and checks that both give the same channel title, item titles and enclosure URLs. The
 * second test puts XML special characters into a text and an attribute. It writes the tree out
 * with encodeXML, parses that output in the same mode and compares the two trees recursively, so
 * escaping and unescaping must agree. The flag is static, so resetParser sets it back to true
 * after each test for whichever test runs next.
 */
package libs.oblanex.Parsers;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.ChainRunnables.CRXmlParser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The station's RSS feed through CRXmlParser with each of its parsers (Parser_Old/SAX and Parser). */
@RunWith(RobolectricTestRunner.class)
public class RssParseTest {

	/**
	 * true selects the mode reported as Parser_Old and false the one reported as Parser; the order
	 * only decides which failure shows first.
	 */
	private static final boolean[] PARSERS = { true, false };

	@After
	public void resetParser() {
		CRXmlParser.useAndroidParser = true;
	}

	private static ParserElement parse(boolean androidParser, byte[] xml) {
		CRXmlParser.useAndroidParser = androidParser;
		CRXmlParser parser = new CRXmlParser(xml);
		parser.run();
		// The cast relies on run() having finished synchronously and left the root element in
		// Result.
		return (ParserElement) parser.Result;
	}

	@Test
	public void theFeedReadsBackThroughEitherParser() throws Exception {
		byte[] xml = Files.readAllBytes(Paths.get("stubs/station/www/share/station.xml"));
		for (boolean androidParser : PARSERS) {
			ParserElement channel = parse(androidParser, xml).childNamed("channel");
			assertEquals("Beispielfunk Sport", channel.childNamed("title").text());
			List<String> titles = new ArrayList<String>(), images = new ArrayList<String>();
			// siblingNamed moves forward to the next element named item and returns null after the
			// last one, which ends the loop.
			for (ParserElement item = channel.childNamed("item"); item != null; item = item.siblingNamed("item")) {
				titles.add(item.childNamed("title").text());
				images.add(item.childNamed("enclosure").valueForAttribute("url"));
			}
			String parserName = androidParser ? "Parser_Old" : "Parser";
			// The mode's name is the assertion message, so a failure tells which parser broke.
			assertEquals(parserName, List.of("Heimsieg im Derby", "Handball: Pokal-Aus in der Verlängerung", "Stadtlauf mit Teilnehmerrekord"), titles);
			assertEquals(parserName, List.of("http://www.station.example/share/img/news1.png", "http://www.station.example/share/img/news2.png",
					"http://www.station.example/share/img/news3.png"), images);
		}
	}

	@Test
	public void anEncodedTreeParsesBackTheSame() throws Exception {
		byte[] xml = Files.readAllBytes(Paths.get("stubs/station/www/share/station.xml"));
		for (boolean androidParser : PARSERS) {
			ParserElement tree = parse(androidParser, xml);
			ParserElement channel = tree.childNamed("channel");
			// Ampersand, quotes and angle brackets must survive encoding in element text; the next
			// line puts an ampersand and apostrophes into an attribute.
			channel.childNamed("title").setText("Sport & \"Spiel\" <live>");
			channel.childNamed("item").childNamed("enclosure").setValueForAttribute("http://www.station.example/img?a=1&b='2'", "url");
			// getBytes() encodes with the platform default charset before the second parse.
			ParserElement again = parse(androidParser, tree.encodeXML("", 0).getBytes());
			assertSameTree(tree, again);
		}
	}

	/**
	 * Compares name, text, _attributes and _values with equals, then the children pairwise in
	 * order; every message names the element where the trees part.
	 */
	private static void assertSameTree(ParserElement a, ParserElement b) {
		assertEquals(a.name(), b.name());
		assertEquals(a.name(), a.text(), b.text());
		assertEquals(a.name(), a._attributes, b._attributes);
		assertEquals(a.name(), a._values, b._values);
		List<ParserElement> ac = a.children(), bc = b.children();
		assertEquals(a.name(), ac.size(), bc.size());
		for (int i = 0; i < ac.size(); i++)
			assertSameTree(ac.get(i), bc.get(i));
	}
}
