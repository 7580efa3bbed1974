/*
 * Round-trips a podcast feed through RssTreeController backed by a DataBundle. The feed is loaded,
 * its channel title and first item title are edited, and it is saved. A fresh controller on the
 * same bundle then loads it again, which checks that the edits and the HTML description survive.
 * Loading completes through a callback that counts down a latch, so every read first waits on that
 * latch. At the end the same controller loads a second URL, showing that its channel is replaced
 * rather than kept.
 */
package com.oblanex.XmlTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.WReachability;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import station.StationServer;

/** A caller edits the stand-in's podcast feed as a tree in its DataBundle and reads it back. */
@RunWith(RobolectricTestRunner.class)
public class RssTreeControllerTest {

	/**
	 * Both loads use this name, which is what lets the second load see the edited tree.
	 */
	static final String PODCAST = "http://www.station.example/lib/podcast.xml";

	@Test
	public void aTreeLoadsTakesNewTitlesIsSavedAndLoadsAgainWithItsHtmlDescription() throws Exception {
		// Port 80 matches the feed URLs, which carry no explicit port.
		StationServer.start(80, "stubs/station/www");
		// Robolectric otherwise reports storage as unmounted, so storage-dependent code would see
		// no storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The instance is not kept, so only its constructor's effects matter here.
		new WReachability(RuntimeEnvironment.getApplication());
		DataBundle bundle = new DataBundle("rss-tree");
		RssTreeController tree = load(bundle);
		RssItemController item = new RssItemController();
		item.InitWithTreePart(tree.Items().get(0));
		assertEquals("Beispielfunk Podcast", tree.Title());
		// The description comes back as markup text with its tags and umlauts intact, not as
		// rendered text.
		assertEquals("<p>Trainer und Kapitän über den <b>Heimsieg</b>.</p>", item.Description());
		tree.SetTitle("Beispielfunk Podcast extra");
		item.SetTitle("Derby-Talk mit dem Trainer");
		tree.SaveTree();
		// Advances the main looper 300 ms so any work SaveTree posts there runs before the bundle
		// is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

		RssTreeController again = load(bundle);
		item = new RssItemController();
		item.InitWithTreePart(again.Items().get(0));
		assertEquals("Beispielfunk Podcast extra", again.Title());
		// Still three items after the save, so saving neither dropped nor duplicated any.
		assertEquals(3, again.Items().size());
		assertEquals("Derby-Talk mit dem Trainer", item.Title());
		assertEquals("<p>Trainer und Kapitän über den <b>Heimsieg</b>.</p>", item.Description());
		// Re-initialising the same item controller switches it to the second item, whose title was
		// never edited.
		item.InitWithTreePart(again.Items().get(1));
		assertEquals("Die Tore im Video", item.Title());

		// The same controller loads another feed: its channel is read from the new tree.
		CountDownLatch feeds = new CountDownLatch(1);
		again.LoadTreeForName("http://www.station.example/lib/feeds.xml", t -> feeds.countDown());
		// await returns false after 10 s without the callback, failing the test instead of
		// hanging.
		assertTrue(feeds.await(10, TimeUnit.SECONDS));
		assertEquals("Beispielfunk Feeds", again.Title());
	}

	/** Loads the feed's tree through the bundle: its saved copy once there is one. */
	private static RssTreeController load(DataBundle bundle) throws InterruptedException {
		RssTreeController tree = new RssTreeController();
		// The bundle must be attached before LoadTreeForName so the load can find its stored copy.
		tree.InitWithDataBundle(bundle);
		CountDownLatch ready = new CountDownLatch(1);
		tree.LoadTreeForName(PODCAST, t -> ready.countDown());
		assertTrue(ready.await(10, TimeUnit.SECONDS));
		return tree;
	}
}
