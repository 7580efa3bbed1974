/*
 * Starts PrecacheService with a callback that queues one CRPrecacheFiles job per image once the
 * service reports that it has started. Robolectric doesn't run started services on its own. So the
 * test takes the intent the activity sent, builds the service from it, and runs create and
 * startCommand by hand. It then polls until the service stops itself and expects each image in the
 * cache directory under its md5 name.
 */
package libs.oblanex.Services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.lanlevio.de.TestApp;
import java.io.File;
import libs.oblanex.ChainRunnables.CRPrecacheFiles;
import libs.oblanex.ChainRunnables.ChainRunnable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The precache queue: two jobs handed to the service run one after the other. */
@RunWith(RobolectricTestRunner.class)
public class PrecacheServiceTest {

	private static final String[] IMAGES = { "http://www.station.example/share/img/news2.png", "http://www.station.example/share/img/news3.png" };

	@Test
	public void twoQueuedJobsBothRunAndTheServiceStops() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		// left by earlier tests in this JVM
		PrecacheService._shared = null;
		// _NotificationManager is static as well, so it is cleared too.
		PrecacheService._NotificationManager = null;
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PrecacheService.startServiceWithCallback(a, new PrecacheService.PrecacheServiceStartedListener() {
			@Override
			public void PrecacheServiceFinishedStarting(PrecacheService service) {
				for (String image : IMAGES) {
					CRPrecacheFiles job = new CRPrecacheFiles(a);
					job.AddUrl(image);
					service.StartPrecacher(job, a, null);
				}
			}
		});
		// startCommand(0, 1) passes flags 0 and start id 1; this is what makes the service run and
		// call the listener above.
		ServiceController<PrecacheService> service = Robolectric.buildService(PrecacheService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		// Stopping by itself marks the end of the queue; the poll gives up after 10 s.
		TestApp.until("the queue's end", () -> shadowOf(service.get()).isStoppedBySelf(), 10000);
		for (String image : IMAGES)
			assertTrue(image, new File(a.getCacheDir(), ChainRunnable.md5(image)).exists());
	}
}
