/*
 * Drives the example caller's feed screens end to end under Robolectric: the "Podcast" tab's
 * overview, a feed that a caller builds itself, and the "Feeds" tab's browser. Each test launches
 * the example with toc.xml and waits with until for rows that fill in after the feed has been
 * fetched. It then taps rows with performItemClick and reaches the activity each tap starts
 * through follow. The assertions read the new screen's views, the controller behind it and
 * Robolectric shadows of its media views.
 */
package libs.oblanex.Controllers;

import static com.lanlevio.de.TestApp.until;
import static libs.oblanex.example.TestLibrary.LIB;
import static libs.oblanex.example.TestLibrary.controller;
import static libs.oblanex.example.TestLibrary.find;
import static libs.oblanex.example.TestLibrary.follow;
import static libs.oblanex.example.TestLibrary.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Activities.XmlInitViewController_Activity;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.R;
import libs.oblanex.Views.PodcastPlayerView;
import libs.oblanex.example.LibraryExampleActivity;
import libs.oblanex.example.TestLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The library's feed overview, feed-of-feeds browser and a caller's own feed through its example caller. */
@RunWith(RobolectricTestRunner.class)
public class RssScreensTest {

	@Test
	public void theOverviewListsThePodcastAndItsRowsOpenDetailsTheVideoAndThePlayer() throws Exception {
		// The shadow media player only prepares sources it has media info for; this reports every
		// source as 2000 ms long with no preparation delay, so the podcast player below can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		XmlInitViewController_Activity overview = openTab(TestLibrary.launch("toc.xml"), "Podcast");
		ListView list = overview.findViewById(R.id.XmlInitViewController_ListView);
		// Polls for up to 10000 ms until all three rows are attached; the taps below show that row
		// 2 opens details, row 1 a video and row 0 the audio player.
		until("the rows", () -> list.getChildCount() == 3, 10000);
		assertNotNull(find(list, "14.12.2024 18:30"));

		// performItemClick takes the row view, its position and its id; the same index is passed
		// for both.
		list.performItemClick(list.getChildAt(2), 2, 2);
		XmlInitViewController_Activity details = follow(overview);
		assertEquals(VCRssExtendedDetails.class, controller(details).getClass());
		assertNotNull(find(details.findViewById(android.R.id.content), "15.12.2024 12:00"));

		list.performItemClick(list.getChildAt(1), 1, 1);
		ViewGroup video = follow(overview).findViewById(android.R.id.content);
		// The VideoView sits three levels down from the content frame, always as child 0; its
		// shadow returns the URI the view was given.
		assertEquals(LIB + "media/goals.mp4", shadowOf((VideoView) ((ViewGroup) ((ViewGroup) video.getChildAt(0)).getChildAt(0)).getChildAt(0)).getVideoURIString());

		list.performItemClick(list.getChildAt(0), 0, 0);
		// The audio row starts no activity; the overview's controller shows the player as its
		// ModalView instead.
		PodcastPlayerView player = (PodcastPlayerView) ((VCRssOverview) controller(overview)).ModalView;
		assertEquals(LIB + "media/talk.mp3", player.Mp3Address());
		// The play/stop label reads "S" once playback runs, which needs the media info set above.
		until("the podcast playing", () -> "S".equals(((TextView) player.findViewById(R.id.PodcastPlayerView_PlayStop)).getText().toString()), 10000);
		assertEquals("Derby-Talk", ((TextView) player.findViewById(R.id.PodcastPlayerView_PodcastTitle)).getText().toString());

		// back first closes the player, then leaves the overview
		overview.onBackPressed();
		// The player leaves the view tree some time after the first back press, so the test polls
		// before it checks that this press did not finish the activity.
		until("the player closed", () -> player.getParent() == null, 10000);
		assertFalse(overview.isFinishing());
		overview.onBackPressed();
		assertTrue(overview.isFinishing());
	}

	@Test
	public void aCallersFeedWithTheDefaultLayoutsListsItsRowsAndARowOpensItsItem() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		// The feed is built directly from its address, with no TOC entry behind it.
		VCRssFeed feed = new VCRssFeed(example, LIB + "podcast.xml");
		List<VCRssItem> opened = new ArrayList<VCRssItem>();
		feed.SetListener(new VCRssFeed.Listener() {
			// The listener creates the item controller at the moment of selection and keeps it, so
			// the test can show that item's view.
			public void VCRssFeedSelectedItem(ParserElement item) { opened.add(feed.CreateVCRssItem()); }
			public void VCRssFeedShouldClose() {}
		});
		ViewControllerActivity screen = Robolectric.buildActivity(ViewControllerActivity.class,
				feed.IntentForPresentingControllerWithActivity()).setup().visible().get();
		ListView list = screen.findViewById(R.id.VCRssFeed_ListView);
		until("the rows", () -> find(list, "Der Stadtlauf in Bildern") != null, 10000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ViewGroup item = opened.get(0).View();
		// No activity presents the item, so the test calls ViewDidAppear itself after it has asked
		// for the view, then waits for the title to be filled in.
		opened.get(0).ViewDidAppear();
		until("the item's title", () -> find(item, "Derby-Talk") != null, 10000);
	}

	@Test
	public void theBrowserListsTheFeedsAndATappedFeedOpensInAnOverview() throws Exception {
		XmlInitViewController_Activity browser = openTab(TestLibrary.launch("toc.xml"), "Feeds");
		ListView feeds = browser.findViewById(R.id.XmlInitViewController_ListView);
		// The browser lists two feeds; the overview opened from row 1 takes its title from that
		// feed.
		until("the feeds", () -> feeds.getChildCount() == 2, 10000);
		feeds.performItemClick(feeds.getChildAt(1), 1, 1);
		XmlInitViewController_Activity overview = follow(browser);
		assertEquals(VCRssOverview.class, controller(overview).getClass());
		assertEquals("Beispielfunk Sport", ((TextView) overview.findViewById(R.id.XmlInitViewController_TitleTextView)).getText().toString());
		ListView items = overview.findViewById(R.id.XmlInitViewController_ListView);
		until("the sport items", () -> find(items, "Stadtlauf mit Teilnehmerrekord") != null, 10000);
	}
}
