/*
 * Prepares what the library's radio code reads before a test. It starts StationServer on port 80
 * over stubs/station/www, builds a visible activity and runs PkgInit. It then installs a shared
 * DataBundle and UserDefaults and hands streamer instances to both WXmlRadioChannelItem and
 * OblanexStreamerManager. channels() parses channels.xml straight from disk with Parser rather
 * than over the server. Tests call start() before channels() or any playback, because everything
 * it sets is static.
 */
package libs.oblanex;

import android.app.Activity;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Interop.PkgInit;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.MediaInterface.AACStreamer;
import libs.oblanex.MediaInterface.MP3Streamer2;
import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import org.robolectric.Robolectric;

/**
 * Test support: the start-up a caller of the library's radio part does on its activity
 * (PkgInit, a shared DataBundle, UserDefaults, the streamer instancers), against the station
 * stand-in, and the stand-in's channel list as the caller parses it.
 */
public final class RadioCaller {

	/**
	 * The live stream address that stream button tests hand to OblanexStreamButton.
	 */
	public static final String LIVE = "http://media-host.example/streams/live";

	public static Activity start() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		PkgInit.Start(activity);
		// WAudioManager.shared is static and outlives a test, so focus listeners added in earlier
		// tests in this JVM are dropped here.
		WAudioManager.shared.RemoveAllFocusListeners();
		DataBundle.SetSharedDataBundle(new DataBundle("radio"));
		UserDefaults.sharedUserDefaults(activity);
		WXmlRadioChannelItem.aacStreamerInstancer = new AACStreamer(activity);
		WXmlRadioChannelItem.mp3StreamerInstancer = new MP3Streamer2(activity);
		OblanexStreamerManager.context = activity;
		OblanexStreamerManager.aacStreamerInstancer = new AACStreamer(activity);
		return activity;
	}

	public static ArrayList<WXmlRadioChannelItem> channels() throws Exception {
		Parser p = new Parser();
		// Decodes as UTF-8 explicitly, so the result doesn't depend on the platform charset.
		p.setInputString(new String(Files.readAllBytes(Paths.get("stubs/station/www/lib/radio/channels.xml")), "UTF-8"));
		return WXmlRadioChannelItem.ListFromChannelsElement(p.rootParserElement);
	}
}
