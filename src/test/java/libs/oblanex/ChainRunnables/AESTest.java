/*
 * Chains CRAESEncode into CRAESDecode under one password. A single run() of the encoder runs both,
 * and the test checks that the encoded bytes differ from the plain text while the decoded bytes
 * equal it.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESTest {

	@Test
	public void encodedTextDecodesBackWithThePassword() {
		CRAESEncode encode = new CRAESEncode("geheim");
		encode.Result = "Hallo Beispielfunk";
		CRAESDecode decode = new CRAESDecode("geheim");
		encode.addNextRunnable(decode);
		encode.run();
		assertNotEquals("Hallo Beispielfunk", new String((byte[]) encode.Result));
		assertEquals("Hallo Beispielfunk", new String((byte[]) decode.Result));
	}
}
