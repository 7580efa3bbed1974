/*
 * Drives the news feed screens along the app's own paths. It launches the player, taps SportNews
 * in the menu and starts the FeedActivity that the tap asks for, and from there the item and image
 * viewer activities. Each activity is built by Robolectric from the intent the previous screen
 * started. Content comes from StationServer, whose Received list lets tests count fetches, and
 * stopping and restarting it on port 80 takes the app offline and back online. The precache
 * service is run by hand, since Robolectric only records services that are started.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.VCImageView;
import libs.oblanex.Controllers.VCRssDirectory;
import libs.oblanex.Services.PrecacheService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import station.StationServer;

/** The news feed (SportNews), its items, the image viewer and the image precaching. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * The feed's URL; its MD5 also names its cache file, see cached.
	 */
	static final String FEED = "http://www.station.example/share/station.xml";
	static final String TITLE = "Beispielfunk Sport";
	/** The colours of the stand-in's images news1.png to news3.png. */
	static final int BLUE = 0xFF3366CC, RED = 0xFFCC3333, GREEN = 0xFF339944;

	/**
	 * Resets the library's static fields before each test, since the tests share one JVM in which
	 * statics keep their values from test to test.
	 */
	@Before
	public void resetStatics() throws Exception {
		setStatic(PrecacheService.class, "_shared", null);
		setStatic(PrecacheService.class, "_createListener", null);
		PrecacheService._NotificationManager = null;
		// The scale type and its title are restored, because taps in any test change them and the
		// viewer test expects Center Crop at the start.
		setStatic(VCImageView.class, "_scaleType", ImageView.ScaleType.CENTER_CROP);
		setStatic(VCImageView.class, "_scaleName", "Center Crop");
		setStatic(VCRssDirectory.class, "_ud", null); // the app builds no directory
		service = null;
	}

	@Test
	public void theSportNewsItemShowsTheFeedWithItsRowsReloadsAndCloses() throws Exception {
		FeedActivity feed = openFeed();
		ListView list = feed.findViewById(R.id.VCRssFeed_ListView);
		// Three rows, one for each item of the served feed.
		assertEquals(3, list.getCount());
		// Images load in the background, so the test waits until the centre pixel of each row's
		// image has its colour instead of checking at once.
		TestApp.until("the rows' images", () -> rowImagesShown(list), 10000);
		assertEquals("Heimsieg im Derby", rowTitle(list, 0));
		assertEquals("Handball: Pokal-Aus in der Verlängerung", rowTitle(list, 1));
		assertEquals("Stadtlauf mit Teilnehmerrekord", rowTitle(list, 2));

		// Counting feed fetches before and after shows that the reload fetched the feed once more
		// instead of only reusing the cache.
		int before = gets("/share/station.xml");
		feed.findViewById(R.id.VCRssFeed_Head_Reload).performClick();
		// The head shows the reloading text at once, before the fetch finishes.
		assertEquals("Reloading...", text(feed, R.id.VCRssFeed_Head_Title));
		TestApp.until("the reloaded title", () -> TITLE.equals(text(feed, R.id.VCRssFeed_Head_Title)), 10000);
		assertEquals(before + 1, gets("/share/station.xml"));

		feed.findViewById(R.id.VCRssFeed_Head_BackTapReceiver).performClick();
		// The back area finishes the activity instead of starting another one.
		assertTrue(feed.isFinishing());
	}

	@Test
	public void offlineTheFeedShowsItsCachedCopy() throws Exception {
		// The first open fetches and caches the feed; its intent is kept so the feed can be
		// started again offline.
		Intent intent = openFeed().getIntent();
		// Starting and then stopping the server leaves it stopped, so the fetches that follow
		// fail.
		StationServer.start(80, "stubs/station/www").stop();
		try {
			FeedActivity offline = startFeed(intent);
			assertEquals(3, ((ListView) offline.findViewById(R.id.VCRssFeed_ListView)).getCount());
		} finally {
			// Restarted in finally, so later tests find the server running.
			StationServer.start(80, "stubs/station/www");
		}
	}

	@Test
	public void offlineWithoutACachedCopyTheFeedStaysEmptyUntilAReload() throws Exception {
		RadioPlayerActivity player = TestApp.launch();
		// Precondition: the feed was never cached, so offline there is nothing to show.
		assertFalse(cached(FEED).exists());
		StationServer.start(80, "stubs/station/www").stop();
		FeedActivity feed;
		ListView list;
		try {
			// Built inline instead of through startFeed, because startFeed waits for a channel
			// title that this load never shows.
			feed = Robolectric.buildActivity(FeedActivity.class, tapSportNews(player)).setup().get();
			list = feed.findViewById(R.id.VCRssFeed_ListView);
			// The test takes a set adapter as the end of the failed load.
			TestApp.until("the failed load", () -> list.getAdapter() != null, 10000);
			assertEquals(0, list.getCount());
			// Without a feed the head keeps its loading text.
			assertEquals("Nachrichten laden ...", text(feed, R.id.VCRssFeed_Head_Title));
		} finally {
			StationServer.start(80, "stubs/station/www");
		}
		// Once the server is back, a reload fills the list without reopening the screen.
		feed.findViewById(R.id.VCRssFeed_Head_Reload).performClick();
		TestApp.until("the reloaded feed", () -> TITLE.equals(text(feed, R.id.VCRssFeed_Head_Title)), 10000);
		assertEquals(3, list.getCount());
	}

	@Test
	public void aRowOpensItsItemWithDescriptionLinkAndImage() throws Exception {
		// Row 1 is the second item, whose image is red.
		ItemActivity item = openItem(1);
		assertEquals("Handball: Pokal-Aus in der Verlängerung", text(item, R.id.VCRssItem_Head_Title));
		ListView list = item.findViewById(R.id.VCRssItem_ListView);
		// The item's list has three rows: the description, the link and the image, in that order.
		assertEquals(3, list.getCount());
		assertEquals("Die Handballer der HSG Deichland scheiden nach 60 Minuten und Verlängerung aus.",
				((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Link im Browser öffnen", ((TextView) list.getChildAt(1)).getText().toString());
		TestApp.until("the item's image", () -> shows(imageRow(list, 2), RED), 10000);
		// the redrawn rows keep their own views
		item.findViewById(R.id.VCRssItem_Head_Reload).performClick();
		// A short idle lets the redraw run before the rows are read again.
		TestApp.idle(100);
		assertEquals("Link im Browser öffnen", ((TextView) list.getChildAt(1)).getText().toString());
		assertTrue(shows(imageRow(list, 2), RED));

		// Tapping the link row starts a view intent with the item's link.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent browser = shadowOf(item).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.station.example/sport/handball.html"), browser.getData());

		item.findViewById(R.id.VCRssItem_Head_BackTapReceiver).performClick();
		assertTrue(item.isFinishing());
	}

	@Test
	public void anItemImageOpensFullScreenAndEachTapChangesTheScale() throws Exception {
		ItemActivity item = openItem(0);
		ListView list = item.findViewById(R.id.VCRssItem_ListView);
		// Item 0 has the blue image.
		TestApp.until("the item's image", () -> shows(imageRow(list, 2), BLUE), 10000);
		// Tapping the image row asks for the full-screen viewer.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent intent = shadowOf(item).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();

		ImageView image = viewer.findViewById(R.id.VCImageView_Image);
		TestApp.until("the full image", () -> shows(image, BLUE), 10000);
		// The viewer starts with the scale type that resetStatics put back.
		assertEquals("Center Crop", text(viewer, R.id.VCImageView_Head_Title));
		// The first tap shows a hint title and leaves the scale as it is; each later tap moves to
		// the next type, from crop to fit center to center inside, as the asserts below show.
		image.performClick();
		assertEquals("Change scale type", text(viewer, R.id.VCImageView_Head_Title));
		assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
		image.performClick();
		assertEquals("Fit Center", text(viewer, R.id.VCImageView_Head_Title));
		assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
		image.performClick();
		assertEquals("Center Inside", text(viewer, R.id.VCImageView_Head_Title));
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, image.getScaleType());

		View head = viewer.findViewById(R.id.VCImageView_Head);
		// The head hides itself after a while; the wait only checks that it becomes invisible.
		TestApp.until("the head fading out", () -> head.getVisibility() == View.INVISIBLE, 10000);
	}

	/** As a library caller does that has built a directory (VCRssDirectory holds the store). */
	@Test
	public void withADirectoryBuiltTheImageViewersIconMakesThePictureTheFeedAndItemBackground() throws Exception {
		FeedActivity feed = openFeed();
		// Built on the open feed before the item is opened; resetStatics clears the static again
		// for the next test.
		new VCRssDirectory(feed);
		ItemActivity item = openItem(feed, 1);
		ListView list = item.findViewById(R.id.VCRssItem_ListView);
		TestApp.until("the item's image", () -> shows(imageRow(list, 2), RED), 10000);
		list.performItemClick(list.getChildAt(2), 2, 2);
		ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(item).getNextStartedActivity()).setup().get();
		// The reload button in the viewer's head is the icon of the test's name; both screens
		// still open behind the viewer should then show the red picture as their background.
		viewer.findViewById(R.id.VCImageView_Head_Reload).performClick();
		TestApp.until("the feed's background", () -> shows(feed.findViewById(R.id.VCRssFeed_BackgroundImage), RED), 10000);
		TestApp.until("the item's background", () -> shows(item.findViewById(R.id.VCRssItem_BackgroundImage), RED), 10000);
	}

	@Test
	public void precachingFetchesTheImagesNotYetCachedAndItsNotificationReopensTheFeed() throws Exception {
		FeedActivity feed = openFeed();
		ListView list = feed.findViewById(R.id.VCRssFeed_ListView);
		TestApp.until("the rows' images", () -> rowImagesShown(list), 10000);
		// Runs the precache starts the app has asked for so far; afterwards news1.png is in the
		// cache.
		runStartedPrecacheService();
		assertTrue(cached("http://www.station.example/share/img/news1.png").exists());
		// Deleting two cached images leaves them as the only ones the next run must fetch, and
		// delete returning true also shows that they were cached.
		assertTrue(cached("http://www.station.example/share/img/news2.png").delete());
		assertTrue(cached("http://www.station.example/share/img/news3.png").delete());
		// Requests from this index on are the ones the precache button causes.
		int mark = StationServer.Received.size();

		feed.findViewById(R.id.VCRssFeed_Head_Precache).performClick();
		runStartedPrecacheService();
		TestApp.until("the finished toast", () -> ShadowToast.showedToast("Vorladen der Bilder abgeschlossen"), 10000);
		assertTrue(ShadowToast.showedToast("Vorladen der Bilder beginnt …"));
		// Only the two deleted images are fetched, in order; news1.png is skipped because it is
		// still cached.
		assertEquals(List.of("/share/img/news2.png", "/share/img/news3.png"), imagesFetchedSince(mark));
		assertTrue(cached("http://www.station.example/share/img/news2.png").exists());
		// The service stops itself once all the images are done.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the resource id PrecacheServiceStarted.
		Notification n = shadowOf(nm).getNotification(R.string.PrecacheServiceStarted);
		assertEquals("Precache Service", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Alle Bilder sind vorgeladen", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Cleared, so the check after reopening shows that the notification's intent set it again.
		FeedActivity.Url = null;
		n.contentIntent.send();
		Intent reopen = shadowOf(app()).getNextStartedActivity();
		assertEquals(FeedActivity.class.getName(), reopen.getComponent().getClassName());
		startFeed(reopen);
		// Starting the feed from the notification's intent leads back to the same feed URL.
		assertEquals(FEED, FeedActivity.Url);
	}

	// --- the app's paths ---

	/** Launches the app, taps SportNews in the menu and starts the feed it asks for. */
	private FeedActivity openFeed() throws Exception {
		return startFeed(tapSportNews(TestApp.launch()));
	}

	private Intent tapSportNews(RadioPlayerActivity player) {
		// Page 1 of the player's page controller holds the menu.
		player._pageController.ViewControllers().get(1).View().findViewById(R.id.VCMenu_SportNews).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(FeedActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts FeedActivity with the intent and waits for the feed's channel title in its head. */
	private FeedActivity startFeed(Intent intent) throws Exception {
		FeedActivity feed = Robolectric.buildActivity(FeedActivity.class, intent).setup().get();
		// Waits up to 10 seconds; the channel title takes the place of the loading text once the
		// feed is shown.
		TestApp.until("the feed's title", () -> TITLE.equals(text(feed, R.id.VCRssFeed_Head_Title)), 10000);
		return feed;
	}

	/** Opens the feed, taps its row and starts the item it asks for; waits for the item's list. */
	private ItemActivity openItem(int row) throws Exception {
		return openItem(openFeed(), row);
	}

	private ItemActivity openItem(FeedActivity feed, int row) throws Exception {
		ListView rows = feed.findViewById(R.id.VCRssFeed_ListView);
		rows.performItemClick(rows.getChildAt(row), row, row);
		Intent intent = shadowOf(feed).getNextStartedActivity();
		assertEquals(ItemActivity.class.getName(), intent.getComponent().getClassName());
		ItemActivity item = Robolectric.buildActivity(ItemActivity.class, intent).setup().get();
		ListView list = item.findViewById(R.id.VCRssItem_ListView);
		// The item is ready when its precache view is gone and all three rows exist.
		TestApp.until("the item's precaching", () -> item.findViewById(R.id.VCRssItem_Precache) == null && list.getChildCount() == 3, 10000);
		return item;
	}

	/**
	 * Built on the first PrecacheService start and then reused, so later starts reach the same
	 * service, as they do on a device.
	 */
	private ServiceController<PrecacheService> service;
	/**
	 * Grows by one with each start command, as start ids do on Android.
	 */
	private int startId = 0;

	/** Runs the PrecacheService starts the app asked for, as Android does: created once, then one start command each. */
	private void runStartedPrecacheService() {
		Intent intent;
		// Takes each started service the app recorded; starts of other services are skipped.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (!PrecacheService.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			if (service == null)
				service = Robolectric.buildService(PrecacheService.class, intent).create();
			// withIntent gives each start its own intent.
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	// --- what the user sees ---

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String rowTitle(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.CellRssFeedItem_Title)).getText().toString();
	}

	/** Whether the three rows show their items' images. */
	private static boolean rowImagesShown(ListView list) {
		int[] colours = { BLUE, RED, GREEN };
		for (int i = 0; i < colours.length; i++)
			if (list.getChildAt(i) == null || !shows(list.getChildAt(i).findViewById(R.id.CellRssFeedItem_Image), colours[i]))
				return false;
		return true;
	}

	private static ImageView imageRow(ListView list, int row) {
		// The ImageView is the first child of the item's image row.
		return (ImageView) ((android.view.ViewGroup) list.getChildAt(row)).getChildAt(0);
	}

	/** Whether the view shows a picture of the colour (a loaded image, not the placeholder). */
	private static boolean shows(ImageView v, int colour) {
		// A placeholder that is not a BitmapDrawable counts as not loaded.
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap bm = ((BitmapDrawable) v.getDrawable()).getBitmap();
		if (bm == null)
			return false;
		// Only the centre pixel is sampled.
		int p = bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2);
		// Each channel may differ by up to 7, which allows for scaling and smoothing; for example
		// red 0xCC (204) matches 198 but not 196.
		return Math.abs(Color.red(p) - Color.red(colour)) < 8 && Math.abs(Color.green(p) - Color.green(colour)) < 8
				&& Math.abs(Color.blue(p) - Color.blue(colour)) < 8;
	}

	private static int gets(String path) {
		synchronized (StationServer.Received) {
			// Counts every request with exactly this path.
			return (int) StationServer.Received.stream().filter(r -> r.Path.equals(path)).count();
		}
	}

	private static List<String> imagesFetchedSince(int mark) {
		synchronized (StationServer.Received) {
			List<String> paths = new ArrayList<>();
			// The requests from index mark on, in the order they arrived.
			for (StationServer.Request r : StationServer.Received.subList(mark, StationServer.Received.size()))
				if (r.Path.startsWith("/share/img/"))
					paths.add(r.Path);
			return paths;
		}
	}

	/** Where the app caches a URL's data (external storage is not mounted here). */
	private static File cached(String url) {
		// The file name is the MD5 hex of the URL, made with the same ChainRunnable helper.
		return new File(app().getCacheDir(), ChainRunnable.md5(url));
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		// The fields are private statics, so they are set by reflection after setAccessible lifts
		// the access check.
		f.setAccessible(true);
		f.set(null, value);
	}
}
