package libs.oblanex.MediaInterface;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.lanlevio.de.TestApp;
import interfaces.oblanex.Media.MetadataChanged;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Media.Streamer.StreamerStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AACStreamerTest {

	private final List<StreamerStatus> statuses = new CopyOnWriteArrayList<StreamerStatus>();
	private final List<String> titles = new CopyOnWriteArrayList<String>();
	private final Streamer.StreamStatusListener statusListener = (streamer, status) -> statuses.add(status);
	private final MetadataChanged metadataListener = titles::add;

	/** Started as VCPlayer.StreamStartStop does, against the station stand-in's playlist. */
	@Test
	public void theStationStreamPlaysWithItsTitlesAndStops() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		Context app = RuntimeEnvironment.getApplication();
		new WAudioManager(app).RemoveAllFocusListeners();
		List<String> stationTitles = Files.readAllLines(Paths.get("stubs/station/www/streams/titles.txt"));

		AACStreamer streamer = new AACStreamer(app);
		streamer.SetStreamStatusListener(statusListener);
		streamer.Start("http://media-host.example/streams/station.pls");
		streamer.setMetadataListener(metadataListener);
		TestApp.until("Playing", () -> statuses.contains(StreamerStatus.Playing), 10000);
		TestApp.until("a title", () -> titles.stream().anyMatch(stationTitles::contains), 10000);

		streamer.Stop();
		TestApp.until("Stopped", () -> statuses.contains(StreamerStatus.Stopped), 10000);
		assertTrue(statuses.indexOf(StreamerStatus.Playing) < statuses.indexOf(StreamerStatus.Stopped));
	}
}
