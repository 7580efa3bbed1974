/*
 * Fetches a served PNG and compares its bytes with the file on disk, then fetches a path the
 * server lacks and checks that the failure goes to the fail runnable.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpGetTest {

	@Test
	public void anImageComesAsItsBytesAndAMissingOneFails() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		CRHttpGet get = new CRHttpGet("http://www.station.example/share/img/news1.png");
		get.run();
		// The result is the raw response body, byte for byte the same as the served file.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/share/img/news1.png")), (byte[]) get.Result);

		CRHttpGet missing = new CRHttpGet("http://www.station.example/share/img/none.png");
		ChainRunnable fail = new ChainRunnable();
		missing.setFailRunnable(fail);
		missing.run();
		// The fail runnable's PreviousRunnable is the failing get itself, so it can see which step
		// failed.
		assertSame(missing, fail.PreviousRunnable);
		// A failed get leaves no result behind.
		assertNull(missing.Result);
	}
}
