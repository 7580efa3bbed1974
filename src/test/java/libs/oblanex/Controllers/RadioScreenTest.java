/*
 * Drives the example's radio tab end to end against StationServer. Each test launches the example,
 * resets the static channel and page lists and the playing stream, then opens the tab and polls
 * with until until the pages exist and a channel plays. The first test checks page content,
 * playlist and programme rows, a once-only vote POST and switching to the second channel's page.
 * The others reopen the tab after finishing it, rebuild the screen from the kept channel list, and
 * check which channel a tap plays after another was left playing. The helpers read play state from
 * WXmlRadioChannelItem's static streamer and votes from the server's request log.
 */
package libs.oblanex.Controllers;

import static com.lanlevio.de.TestApp.until;
import static libs.oblanex.example.TestLibrary.find;
import static libs.oblanex.example.TestLibrary.follow;
import static libs.oblanex.example.TestLibrary.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Activities.XmlInitViewController_Activity;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Media.Streamer.StreamerStatus;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;
import libs.oblanex.Views.OblanexHorizontalScrollView;
import libs.oblanex.Views.PageIndicatorView;
import libs.oblanex.example.LibraryExampleActivity;
import libs.oblanex.example.TestLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import station.StationServer;

/** The example's radio tab (VCMultipageRadio): a page per channel of lib/radio/channels.xml. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreenTest {

	/**
	 * Reassigned before every test, so each test drives its own example activity.
	 */
	private LibraryExampleActivity example;

	@Before
	public void start() throws Exception {
		// toc.xml decides the example's tabs, among them the "Radio" tab opened below.
		example = TestLibrary.launch("toc.xml");
		// a fresh process: no channels or pages yet, nothing playing, the first channel last played
		WXmlRadioChannelItem.StopStream();
		VCMultipageRadio.channels = new ArrayList<WXmlRadioChannelItem>();
		WXmlRadioChannelItem.Channels = null;
		VCMultipageRadio.pages = new ArrayList<VCMultipageRadioPage>();
		// The key "stream" holds 1, the id that playing(1) checks for below.
		UserDefaults.sharedUserDefaults().SetValueForKey(1, "stream");
	}

	@Test
	public void theRadioShowsItsChannelPagesPlaysAndVotesOnce() throws Exception {
		XmlInitViewController_Activity screen = openTab(example, "Radio");
		ViewGroup container = screen.findViewById(R.id.VCMultipageRadio_PageContainer);
		// Nothing is tapped: the tab starts channel 1 by itself, and the test waits for both pages
		// and for the streamer to report Playing.
		until("two pages, the live one playing", () -> container.getChildCount() == 2 && playing(1), 10000);
		ViewGroup live = (ViewGroup) container.getChildAt(0);
		assertEquals("Beispielfunk Live", text(live, R.id.VCMultipageRadioPage_Name));
		// "S" is the button's label while a stream plays; ">" is its label when stopped, as the
		// later waits show.
		assertEquals("S", text(screen, R.id.VCMultipageRadio_PlayStop));
		AudioManager am = (AudioManager) screen.getSystemService(Activity.AUDIO_SERVICE);
		// The volume slider's range is the system's music stream volume range.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), ((SeekBar) screen.findViewById(R.id.VCMultipageRadio_Volume)).getMax());
		// three playlist rows, a separator each between, then two programme rows
		ViewGroup rows = live.findViewById(R.id.VCMultipageRadioPage_Content);
		until("the playlist and the programme", () -> rows.getChildCount() == 9, 10000);
		assertEquals("Lena & die Wellen", text(rows.getChildAt(0), R.id.Cell_VCMultipageRadioPage_PlaylistItem_Interpret));
		assertEquals("14:07", text(rows.getChildAt(0), R.id.Cell_VCMultipageRadioPage_PlaylistItem_Stand));
		assertEquals("Der Nachmittag", text(rows.getChildAt(6), R.id.Cell_VCMultipageRadioPage_PlaylistItem_Titel));
		// find looks the programme entry up by its text instead of by a fixed row index.
		assertNotNull(find(rows, "Deichfunk am Abend"));

		// like: one POST in UTF-8 with the song on top of the playlist, then the toasts
		View like = live.findViewById(R.id.VCMultipageRadioPage_Like);
		// The like button shows only once its data has loaded, so the test waits for it to be
		// visible.
		until("the like button", () -> like.getVisibility() == View.VISIBLE, 10000);
		like.performClick();
		// The thank-you toast shows at once, before the POST reaches the server.
		assertEquals("Danke, Ihre Stimme ist gezählt!", ShadowToast.getTextOfLatestToast());
		// The vote is sent in the background, so the test polls the server log until it arrives.
		until("the vote", () -> votes().size() == 1, 10000);
		String vote = votes().get(0);
		// The body must name the action and carry the top playlist song, with the same artist and
		// time as row 0, joined by "/-/".
		assertTrue(vote, vote.contains("like") && vote.contains("Rückenwind/-/Lena & die Wellen/-/bundle:img/photo.png/-/14:07"));
		like.performClick();
		// A second tap only shows the once-only toast.
		assertEquals(screen.getString(R.string.voting_is_allowed_only_once), ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		// After a 300 ms wait the log still holds one vote POST, so the second tap sent nothing.
		assertEquals(1, votes().size());

		// stop; the next page plays the second channel, its stream title on the page
		screen.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		until("stopped", () -> ">".equals(text(screen, R.id.VCMultipageRadio_PlayStop)), 10000);
		VCMultipageRadio radio = (VCMultipageRadio) TestLibrary.controller(screen);
		// Paging is triggered by calling the controller's handler directly instead of swiping the
		// scroll view.
		radio.pagingEventOccoured(screen.findViewById(R.id.VCMultipageRadio_HorizontalScrollview), OblanexHorizontalScrollView.PagingDirection.Right);
		screen.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		List<String> titles = Files.readAllLines(Paths.get("stubs/station/www/streams/titles.txt"));
		// Any line of the served titles file counts, so the check does not depend on which title
		// is current when the page updates.
		until("the second channel's title", () -> playing(2) && titles.contains(text(container.getChildAt(1), R.id.VCMultipageRadioPage_CurrentStreamTitle)), 10000);
		assertEquals("S", text(screen, R.id.VCMultipageRadio_PlayStop));
		WXmlRadioChannelItem.StopStream();
	}

	@Test
	public void theRadioShowsItsPagesAndPlaysWhenOpenedAgainAndFromTheBundlesCopy() throws Exception {
		XmlInitViewController_Activity first = openTab(example, "Radio");
		until("the first screen playing", () -> playing(1), 10000);
		first.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		// Stopped and then finished, so the next open starts from a closed screen but keeps the
		// static state.
		first.finish();

		XmlInitViewController_Activity again = openTab(example, "Radio");
		// Reopened, the tab rebuilds its two pages and plays channel 1 again without a tap.
		assertPagesAndPlaying(again);
		WXmlRadioChannelItem.StopStream();
		again.finish();

		// a new process with the channel list in the data bundle: it arrives before the screen is built
		VCMultipageRadio.channels = new ArrayList<WXmlRadioChannelItem>();
		// Unlike start(), WXmlRadioChannelItem.Channels is left set here, so only the screen's own
		// lists are empty.
		VCMultipageRadio.pages = new ArrayList<VCMultipageRadioPage>();
		// The radio controller's intent is built from the toc's "Radio" tab item and started on
		// the example directly, instead of through openTab.
		for (libs.oblanex.Parsers.WXmlAppInitInfo item : WXmlToc.TabBarItems)
			if ("Radio".equals(item._strTitle))
				example.startActivity(item.MakeViewController(example).IntentForPresentingControllerWithActivity());
		// The two pages are built before the activity is brought up, so the test waits on the
		// static list rather than on views.
		until("the pages", () -> VCMultipageRadio.pages.size() == 2, 10000);
		XmlInitViewController_Activity cached = follow(example);
		assertPagesAndPlaying(cached);
		cached.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		// The stop is awaited through PlayingChannel becoming null rather than through the button
		// label.
		until("stopped", () -> WXmlRadioChannelItem.PlayingChannel() == null, 10000);
	}

	@Test
	public void theRadioOpenedAgainWhileTheSecondChannelPlaysPlaysTheFirstPagesChannelOnATap() throws Exception {
		XmlInitViewController_Activity first = openTab(example, "Radio");
		until("the first channel playing", () -> playing(1), 10000);
		VCMultipageRadio radio = (VCMultipageRadio) TestLibrary.controller(first);
		radio.pagingEventOccoured(first.findViewById(R.id.VCMultipageRadio_HorizontalScrollview), OblanexHorizontalScrollView.PagingDirection.Right);
		first.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		until("the second channel playing", () -> playing(2), 10000);
		first.finish();

		XmlInitViewController_Activity again = openTab(example, "Radio");
		// With channel 2 still playing, the reopened screen on its first page shows the stopped
		// label.
		assertEquals(">", text(again, R.id.VCMultipageRadio_PlayStop));
		again.findViewById(R.id.VCMultipageRadio_PlayStop).performClick();
		// A tap then plays the first page's channel, 1, rather than resuming channel 2.
		until("the first channel playing", () -> playing(1), 10000);
		WXmlRadioChannelItem.StopStream();
	}

	private static void assertPagesAndPlaying(Activity screen) throws Exception {
		ViewGroup container = screen.findViewById(R.id.VCMultipageRadio_PageContainer);
		until("two pages, playing", () -> container.getChildCount() == 2 && playing(1), 10000);
		// The first static page's view is the container's first child, so the shown pages are the
		// ones in VCMultipageRadio.pages.
		assertSame(VCMultipageRadio.pages.get(0).View(), container.getChildAt(0));
		// The page indicator counts both pages.
		assertEquals(2, ((PageIndicatorView) screen.findViewById(R.id.VCMultipageRadio_PageIndicatorView)).NumberOfPages());
	}

	private static boolean playing(int channelId) {
		WXmlRadioChannelItem channel = WXmlRadioChannelItem.PlayingChannel();
		// Both the channel id and a Playing status are needed, so a chosen channel that is still
		// connecting does not count.
		return channel != null && channel._id == channelId && WXmlRadioChannelItem._playingStreamer.StreamerStatus() == StreamerStatus.Playing;
	}

	private static List<String> votes() {
		List<String> votes = new ArrayList<String>();
		// Reads the whole log under its own lock and keeps only POST bodies sent to the vote path.
		synchronized (StationServer.Received) {
			for (StationServer.Request r : StationServer.Received)
				if ("POST".equals(r.Method) && r.Path.equals("/lib/radio/vote"))
					votes.add(r.Body);
		}
		return votes;
	}

	private static String text(Object parent, int id) {
		// Takes an Activity or a View as the parent, so callers pass whichever holds the TextView.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
