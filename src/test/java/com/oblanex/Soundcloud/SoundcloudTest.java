/*
 * Reads a user document and a playlists document from the addresses SoundcloudSettings builds from
 * the client id, with the station server started first, and checks the fields SoundcloudUser and
 * SoundcloudPlaylist take from them. fetch chains an HTTP GET to an XML parser and runs the chain
 * on the calling thread, so the parsed root is ready when run returns. The playlist's second track
 * also shows that its stream address becomes playable only once clientIdString is appended.
 */
package com.oblanex.Soundcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import libs.oblanex.ChainRunnables.CRHttpGet;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.Parsers.ParserElement;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import station.StationServer;

/** A caller reads a Soundcloud user and its playlists from the addresses SoundcloudSettings builds. */
@RunWith(RobolectricTestRunner.class)
public class SoundcloudTest {

	@Test
	public void theUserAndItsPlaylistWithTracksFillFromTheDocumentsAtTheSettingsAddresses() {
		StationServer.start(80, "stubs/station/www");
		SoundcloudSettings settings = new SoundcloudSettings();
		settings.ClientId = "beispiel";
		assertEquals("http://api.soundcloud.com/users/beispielfunk?client_id=beispiel", settings.UserUrl("beispielfunk"));
		SoundcloudUser user = new SoundcloudUser();
		user.ReadFromUserRootElement(fetch(settings.UserUrl("beispielfunk")));
		assertEquals("4711", user.Id);
		assertEquals("Beispielfunk", user.Username);
		assertTrue(user.Online);
		assertEquals(120, user.FollowersCount);

		assertEquals("http://api.soundcloud.com/users/4711/playlists?client_id=beispiel", settings.PlaylistsUrl(user.Id));
		SoundcloudPlaylist playlist = new SoundcloudPlaylist();
		// The playlists document holds the playlist as a child named playlist, so that child, not
		// the root, is handed to ReadFromUserRootElement.
		playlist.ReadFromUserRootElement(fetch(settings.PlaylistsUrl(user.Id)).childNamed("playlist"));
		assertEquals("Derby-Spezial", playlist.Title);
		assertEquals(4000, playlist.Duration);
		assertEquals("Beispielfunk", playlist.User.Username);
		assertEquals(2, playlist.Tracks.size());
		assertEquals("Die Stimmen zum Spiel", playlist.Tracks.get(1).Title);
		// getTimeInMillis divided by 1000 compares whole seconds.
		assertEquals(1734202800L, playlist.Tracks.get(1).CreatedAt().getTimeInMillis() / 1000); // 2024-12-14T19:00:00Z
		// StreamUrl carries no client id; appending clientIdString gives the full stream address.
		assertEquals("http://api.soundcloud.com/tracks/1002/stream?client_id=beispiel", playlist.Tracks.get(1).StreamUrl + settings.clientIdString());
	}

	private static ParserElement fetch(String url) {
		CRHttpGet get = new CRHttpGet(url);
		CRXmlParser parser = new CRXmlParser();
		get.addNextRunnable(parser);
		// The result is read right after run, so the GET and the chained parser must finish on
		// this thread before it returns.
		get.run();
		return (ParserElement) parser.Result;
	}
}
