/*
 * Robolectric tests of the slide-out menu on page 1 of the player activity. They cover opening and
 * closing it with the navigation button, replacing page 2 with the chosen item's page, and the
 * highlight of background, text colour and icon on the active item. They also cover items that
 * start another activity, whose highlight then snaps back to Stream, and the podcast item, which
 * stops a playing stream and restarts it on return. A page counts as shown only when the window
 * has been drawn and both the pager's last scrolled-to index and the scroll view's x match that
 * page's position.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Media.Streamer.StreamerStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void theMenuButtonOpensAndClosesTheMenuAndTheActiveItemClosesIt() throws Exception {
		RadioPlayerActivity a = TestApp.launch();
		ViewController player = page2(a);
		openMenu(a);
		// Tapping the same navigation button while the menu is showing closes it again.
		player.View().findViewById(R.id.Nav_MenuButton).performClick();
		TestApp.until("the menu closed", () -> shows(a, 2), 3000);

		openMenu(a);
		// Tapping the already active item closes the menu and keeps the same player page instance.
		item(a, R.id.VCMenu_Stream).performClick();
		TestApp.until("the menu closed by its active item", () -> shows(a, 2), 3000);
		assertSame(player, page2(a));
		// A single tap opens the menu again, which proves the menu's state was reset to closed.
		openMenu(a); // one tap again: the menu counts as closed
	}

	@Test
	public void pageItemsShowTheirPageAndKeepTheHighlight() throws Exception {
		RadioPlayerActivity a = TestApp.launch();
		ViewController firstPlayer = page2(a);

		openMenu(a);
		item(a, R.id.VCMenu_TakePart).performClick();
		TestApp.until("the reporter page", () -> page2(a) instanceof VCReporter && shows(a, 2), 3000);
		assertHighlightOn(a, R.id.VCMenu_TakePart);

		openMenu(a);
		item(a, R.id.VCMenu_Impressum).performClick();
		TestApp.until("the imprint page", () -> page2(a) instanceof VCImprint && shows(a, 2), 3000);
		assertHighlightOn(a, R.id.VCMenu_Impressum);

		openMenu(a);
		item(a, R.id.VCMenu_Stream).performClick();
		// Stream builds a new VCPlayer instead of reusing the first one, and the count of three
		// shows that page 2 is replaced rather than new pages being added.
		TestApp.until("a new player page", () -> page2(a) instanceof VCPlayer && page2(a) != firstPlayer && shows(a, 2), 3000);
		assertHighlightOn(a, R.id.VCMenu_Stream);
		assertEquals(3, a._pageController.ViewControllers().size());
	}

	@Test
	public void outsideItemsStartTheirPageAndTheHighlightSnapsBack() throws Exception {
		// The static Url is cleared so that the assertion below can only see the value set by this
		// tap.
		FeedActivity.Url = null;
		RadioPlayerActivity a = TestApp.launch();

		Intent feed = tapOutsideItem(a, R.id.VCMenu_SportNews);
		assertEquals(FeedActivity.class.getName(), feed.getComponent().getClassName());
		// The sports item sets FeedActivity.Url statically before starting FeedActivity.
		assertEquals("http://www.station.example/share/station.xml", FeedActivity.Url);

		Intent facebook = tapOutsideItem(a, R.id.VCMenu_Facebook);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("https://www.facebook.com/ExampleStation?ref=ts&fref=ts", facebook.getDataString());

		Intent twitter = tapOutsideItem(a, R.id.VCMenu_Twitter);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals("https://twitter.com/ExampleStation", twitter.getDataString());
	}

	@Test
	public void podcastStopsThePlayingStreamAndStartsItAgainOnReturn() throws Exception {
		RadioPlayerActivity a = TestApp.launch();
		TestApp.until("the stream playing", () -> playing(), 10000);
		Streamer stream = RadioPlayerActivity.streamer;

		openMenu(a);
		item(a, R.id.VCMenu_Podcast).performClick();
		// The tap clears the static streamer and shows the stopped text at once, while the old
		// Streamer reaches Stopped on its own afterwards.
		assertNull(RadioPlayerActivity.streamer);
		assertEquals("Stream gestoppt", ((TextView) page2(a).View().findViewById(R.id.VCPlayer_Artist)).getText().toString());
		TestApp.until("the stream stopped", () -> stream.StreamerStatus() == StreamerStatus.Stopped, 3000);
		Intent podcast = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, podcast.getAction());
		assertEquals("http://www.soundcloud.com/example-station", podcast.getDataString());

		// Resuming starts the stream again because it was playing when the app was left.
		comeBack(a);
		TestApp.until("the stream playing again", () -> playing(), 10000);
		TestApp.until("the highlight back on Stream", () -> style(item(a, R.id.VCMenu_Stream)).startsWith("bg_menu_active"), 3000);

		// a stopped stream stays stopped after the podcast page
		page2(a).View().findViewById(R.id.VCPlayer_PlayStop).performClick();
		assertNull(RadioPlayerActivity.streamer);
		openMenu(a);
		item(a, R.id.VCMenu_Podcast).performClick();
		comeBack(a);
		assertNull(RadioPlayerActivity.streamer);
	}

	@Test
	public void theHomepagePageShowsTheStationsSiteAndItsMenuButtonOpensTheMenu() throws Exception {
		RadioPlayerActivity a = TestApp.launch();
		ViewController home = push(a, new VCHomepage(a));
		assertEquals("HOMEPAGE", ((TextView) home.View().findViewById(R.id.Nav_Title)).getText().toString());
		assertEquals("http://www.beispielfunk.example", shadowOf((WebView) home.View().findViewById(R.id.VCPlaylist_Web)).getLastLoadedUrl());
		openMenu(a);
	}

	@Test
	public void theContactPageWritesAnEmailToTheStationAndDialsTheStudio() throws Exception {
		RadioPlayerActivity a = TestApp.launch();
		ViewController contact = push(a, new VCContact(a));
		assertEquals("Service", ((TextView) contact.View().findViewById(R.id.Nav_Title)).getText().toString());
		contact.View().findViewById(R.id.VCContact_Email).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "info@beispielfunk.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("BEISPIELFUNK - Email vom Androiden", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		contact.View().findViewById(R.id.VCContact_CallStudio).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49300000000", dial.getDataString());
	}

	/** Puts the page in place of page 2 as the menu's items do, and waits until it shows. */
	private static ViewController push(RadioPlayerActivity a, ViewController page) throws Exception {
		// Built the same way the menu's items build it, and run on the shared delayed handler
		// after 50 ms; the method then waits until page 2 is this exact instance and scrolled into
		// view.
		MenuShiftController msc = new MenuShiftController();
		msc.popVC = page2(a);
		msc.pushVC = page;
		RadioPlayerActivity.shared.delayed.postDelayed(msc, 50);
		TestApp.until("the page", () -> page2(a) == page && shows(a, 2), 3000);
		return page;
	}

	/** Taps an item that opens another screen: the highlight moves to it and, 500 ms later, back to Stream. */
	private static Intent tapOutsideItem(RadioPlayerActivity a, int id) throws Exception {
		// Kept so the end of the method can prove that the outside item left page 2 unchanged.
		ViewController player = page2(a);
		openMenu(a);
		item(a, id).performClick();
		// The recorded intent is taken straight after the click, before any idling, so it belongs
		// to this item.
		Intent started = shadowOf(a).getNextStartedActivity();
		assertHighlightOn(a, id);
		// After 400 ms the highlight is still on the tapped item, which sits before the 500 ms
		// switch back to Stream.
		TestApp.idle(400);
		assertHighlightOn(a, id);
		TestApp.until("the highlight back on Stream", () -> style(item(a, R.id.VCMenu_Stream)).startsWith("bg_menu_active"), 3000);
		assertHighlightOn(a, R.id.VCMenu_Stream);
		TestApp.until("the menu closed", () -> shows(a, 2), 3000);
		assertSame(player, page2(a));
		return started;
	}

	private static void openMenu(RadioPlayerActivity a) throws Exception {
		page2(a).View().findViewById(R.id.Nav_MenuButton).performClick();
		TestApp.until("the menu open", () -> shows(a, 1), 3000);
	}

	/** The android side of leaving the app for the outside page and coming back. */
	private static void comeBack(RadioPlayerActivity a) {
		// Pause and resume are called directly, with no stop in between.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	private static boolean playing() {
		return RadioPlayerActivity.streamer != null && RadioPlayerActivity.streamer.StreamerStatus() == StreamerStatus.Playing;
	}

	private static ViewController page2(RadioPlayerActivity a) {
		return a._pageController.ViewControllers().get(2);
	}

	private static RelativeLayout item(RadioPlayerActivity a, int id) {
		return (RelativeLayout) a._pageController.ViewControllers().get(1).View().findViewById(id);
	}

	/** Draws the screen (which moves a smooth scroll on) and tells whether the pager shows that page. */
	private static boolean shows(RadioPlayerActivity a, int page) {
		View root = a.getWindow().getDecorView();
		// Drawing moves any smooth scroll on, so repeated calls from a wait loop let the pager
		// reach its target.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		int x = a._pageController.XPositionOfViewController(a._pageController.ViewControllers().get(page));
		return a._pageController.IndexOfLastScrolledToViewController() == page && a._scrollView.getScrollX() == x;
	}

	/**
	 * ITEMS and ICONS are parallel arrays: ICONS[i] is the icon base name of ITEMS[i], so a new
	 * item needs an entry in both at the same index.
	 */
	private static final int[] ITEMS = { R.id.VCMenu_Stream, R.id.VCMenu_SportNews, R.id.VCMenu_TakePart, R.id.VCMenu_Podcast,
			R.id.VCMenu_Facebook, R.id.VCMenu_Twitter, R.id.VCMenu_Impressum };
	private static final String[] ICONS = { "i_stream", "i_sportnews", "i_takepart", "i_podcast", "i_facebook", "i_twitter", "i_imprint" };

	/** The tapped item shows active background, text colour and icon; every other item shows normal ones. */
	private static void assertHighlightOn(RadioPlayerActivity a, int id) {
		// For the Podcast item, for example, it expects "bg_menu_active FBMenuTextColorActive
		// i_podcast_active" there, and "bg_menu_normal FBMenuTextColor i_stream" and so on for
		// every other item.
		for (int i = 0; i < ITEMS.length; i++)
			assertEquals(ITEMS[i] == id ? "bg_menu_active FBMenuTextColorActive " + ICONS[i] + "_active"
					: "bg_menu_normal FBMenuTextColor " + ICONS[i], style(item(a, ITEMS[i])));
	}

	/**
	 * Describes an item as three words: its background's resource name, its text colour's name and
	 * its icon's resource name. It relies on Robolectric remembering which resource each drawable
	 * was created from. An unknown colour such as 0xff123456 appears as "ff123456".
	 */
	private static String style(RelativeLayout item) {
		Resources r = item.getResources();
		int color = ((TextView) item.findViewById(R.id.Menu_t)).getCurrentTextColor();
		String colorName = color == r.getColor(R.color.FBMenuTextColorActive) ? "FBMenuTextColorActive"
				: color == r.getColor(R.color.FBMenuTextColor) ? "FBMenuTextColor" : Integer.toHexString(color);
		return r.getResourceEntryName(shadowOf(item.getBackground()).getCreatedFromResId()) + " " + colorName + " "
				+ r.getResourceEntryName(shadowOf(((ImageView) item.findViewById(R.id.Menu_ic)).getDrawable()).getCreatedFromResId());
	}
}
