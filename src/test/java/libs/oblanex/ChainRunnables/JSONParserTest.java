/*
 * Covers three inputs to CRJSONParser: text given to the constructor, bytes taken from the
 * previous runnable in a chain, and text that is not JSON.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void anObjectParsesFromTextAnArrayFromThePreviousBytesAndTextFails() throws Exception {
		// A JSON object comes back as a JSONObject; element 1 of the titles array is its second
		// entry.
		CRJSONParser object = new CRJSONParser("{\"name\":\"Beispielfunk\",\"titles\":[\"eins\",\"zwei\"]}");
		object.run();
		assertEquals("zwei", ((JSONObject) object.Result).getJSONArray("titles").getString(1));

		ChainRunnable reader = new ChainRunnable();
		reader.Result = "[1,2,3]".getBytes();
		reader.Success = true;
		// Built without text, the parser reads the previous runnable's byte result, here a JSON
		// array.
		CRJSONParser array = new CRJSONParser();
		reader.addNextRunnable(array);
		reader.run();
		assertEquals(3, ((JSONArray) array.Result).length());

		CRJSONParser text = new CRJSONParser("kein JSON");
		text.run();
		// Unparseable text clears Success instead of throwing out of run().
		assertFalse(text.Success);
	}
}
