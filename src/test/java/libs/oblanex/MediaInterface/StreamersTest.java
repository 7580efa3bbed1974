/*
 * Plays the server's live stream through each Streamer, through WXmlRadioChannelItem's channel
 * playback and through StreamerHandler. It collects statuses and titles from listener callbacks
 * and notifications and checks them against the lines of titles.txt. Callbacks arrive from
 * streamer threads, so results go into copy-on-write lists and every check polls with until.
 * liveRequests counts how often the server was asked for the live path, which shows whether a
 * start opens exactly one connection.
 */
package libs.oblanex.MediaInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import com.lanlevio.de.TestApp;
import interfaces.oblanex.Media.MetadataChanged;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Interop.Reflection;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Media.MP3Streamer;
import libs.oblanex.Media.RadioTunes_Streamer;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Media.Streamer.StreamerStatus;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.RadioCaller;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The streamers, the channel playback and StreamerHandler against the station stand-in's stream. */
@RunWith(RobolectricTestRunner.class)
public class StreamersTest {

	/**
	 * These lists are copy-on-write because streamer threads append to them while the test thread
	 * reads and clears them.
	 */
	private final List<StreamerStatus> statuses = new CopyOnWriteArrayList<StreamerStatus>();
	private final List<String> titles = new CopyOnWriteArrayList<String>();
	private final Streamer.StreamStatusListener statusListener = (streamer, status) -> statuses.add(status);
	private final MetadataChanged metadataListener = titles::add;
	/**
	 * Takes the title from the notification's UserInfo.
	 */
	private final WNotificationCenter.WNotificationReceiver receiver = n -> titles.add((String) n.UserInfo);
	private List<String> stationTitles;
	private Activity activity;

	@Before
	public void start() throws Exception {
		activity = RadioCaller.start();
		stationTitles = Files.readAllLines(Paths.get("stubs/station/www/streams/titles.txt"));
	}

	/** Each streamer plays the live stream with its titles, stops, and plays again; one connection a start. */
	@Test
	public void eachStreamerPlaysStopsAndPlaysAgain() throws Exception {
		// Robolectric's MediaPlayer (MP3Streamer) plays what it is told of; it reads no titles
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RadioCaller.LIVE), new ShadowMediaPlayer.MediaInfo(-1, 0));
		// RadioTunes_Streamer reports titles through its own listener; SetMetadataChangedListener
		// returns the streamer, so the call fits inside the array.
		Streamer[] streamers = {new AACStreamer(activity), new MP3Streamer2(activity),
				new RadioTunes_Streamer(activity).SetMetadataChangedListener((s, title) -> titles.add(title)),
				new MP3Streamer(activity)};
		for (Streamer streamer : streamers) {
			streamer.SetStreamStatusListener(statusListener);
			// The metadata listener is attached by method name through Reflection rather than
			// through the Streamer type.
			Reflection.PerformMethodWithInterface(streamer, "setMetadataListener", metadataListener, "interfaces.oblanex.Media.MetadataChanged");
			// This is the baseline for the connection count, because the server keeps the requests
			// of earlier streamers.
			int opened = liveRequests();
			for (int round = 0; round < 2; ++round) {
				// Cleared each round, so the second start must produce its own Playing, title and
				// Stopped.
				statuses.clear();
				titles.clear();
				streamer.Start(RadioCaller.LIVE);
				until("Playing", () -> statuses.contains(StreamerStatus.Playing));
				if (!(streamer instanceof MP3Streamer))
					until("a title", () -> titles.stream().anyMatch(stationTitles::contains));
				// Lets the stream run briefly before it is stopped.
				TestApp.idle(200);
				streamer.Stop();
				until("Stopped", () -> statuses.contains(StreamerStatus.Stopped));
			}
			// Two rounds must cost exactly two live requests: one connection per start and no
			// reconnects. MP3Streamer is skipped because the shadow player fetches nothing.
			if (!(streamer instanceof MP3Streamer))
				assertEquals(streamer.getClass().getSimpleName(), 2, liveRequests() - opened);
		}
	}

	/** A paused channel resumes with its titles still reaching the pages (StreamResume). */
	@Test
	public void aPausedChannelResumesWithItsTitles() throws Exception {
		WXmlRadioChannelItem live = RadioCaller.channels().get(0);
		WNotificationCenter.AddObserver(receiver, WXmlRadioChannelItem.kNotificationNameMetadataChanged);
		try {
			WXmlRadioChannelItem.PlayStream(live, activity);
			until("a title", () -> titles.stream().anyMatch(stationTitles::contains));
			// PauseStream must report success and leave nothing playing.
			assertTrue(WXmlRadioChannelItem.PauseStream());
			assertFalse(WXmlRadioChannelItem.IsPlaying());
			TestApp.idle(300);
			// Titles from before the pause are dropped, so only one that arrives after
			// ResumeStream counts.
			titles.clear();
			WXmlRadioChannelItem.ResumeStream();
			until("a title after the resume", () -> titles.stream().anyMatch(stationTitles::contains));
			assertEquals(live, WXmlRadioChannelItem.PlayingChannel());
		} finally {
			// Stopping and unregistering run even on failure; after StopStream, no channel is
			// playing.
			WXmlRadioChannelItem.StopStream();
			WNotificationCenter.RemoveObserver(receiver, null);
		}
		assertNull(WXmlRadioChannelItem.PlayingChannel());
	}

	/** StreamerHandler on WiFi: start, switch to another stream, stop the new one; on LTE it starts too. */
	@Test
	public void streamerHandlerSwitchesAndStops() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The first stream is a playlist URL on WiFi; its title appears in
		// StreamerHandler.streamMetadata.
		StreamerHandler.startStream(activity, "http://media-host.example/streams/station.pls", StreamerHandler.StreamEncodingType.AAC, StreamerHandler.StreamEncodingType.MP3);
		Streamer first = StreamerHandler.currentStreamer;
		until("the first stream's title", () -> stationTitles.contains(StreamerHandler.streamMetadata));

		// Starting again while a stream runs is expected to stop the first streamer and play the
		// second with MP3Streamer2.
		StreamerHandler.startStream(activity, RadioCaller.LIVE, StreamerHandler.StreamEncodingType.MP3, StreamerHandler.StreamEncodingType.MP3);
		Streamer second = StreamerHandler.currentStreamer;
		assertTrue(second instanceof MP3Streamer2);
		until("the switch", () -> first.StreamerStatus() == StreamerStatus.Stopped && second.StreamerStatus() == StreamerStatus.Playing);
		assertTrue(StreamerHandler.isStreaming());

		StreamerHandler.stopStream();
		until("the second stopped", () -> second.StreamerStatus() == StreamerStatus.Stopped);
		assertFalse(StreamerHandler.isStreaming());

		// On LTE, a mobile subtype newer than the listed ones, the stream starts too.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		StreamerHandler.startStream(activity, RadioCaller.LIVE, StreamerHandler.StreamEncodingType.MP3, StreamerHandler.StreamEncodingType.MP3);
		assertTrue(StreamerHandler.isStreaming());
		StreamerHandler.stopStream();
	}

	private static int liveRequests() {
		// Locks the shared list because the server thread appends to it while this method counts.
		synchronized (station.StationServer.Received) {
			return (int) station.StationServer.Received.stream().filter(r -> r.Path.equals("/streams/live")).count();
		}
	}

	/**
	 * Every poll in this class allows 10 s.
	 */
	private static void until(String what, java.util.function.BooleanSupplier c) throws Exception {
		TestApp.until(what, c, 10000);
	}
}
