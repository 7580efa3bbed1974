/*
 * Fetches a directory feed over HTTP, parses it and lets CRFindRssFeedLinkInDirectoryLoadBuffer
 * fetch each feed it links to. Then CRLoadFeedFromUrl loads one of those feeds, and the test
 * checks that it sends no request and still yields parsed items. Both checks read
 * StationServer.Received: a mark taken before each run, passed to pathsSince, lists exactly the
 * paths requested after it. Each chain runs on a plain worker thread that is joined before
 * asserting.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.ChainRunnables.CRReadRssParserElements.RssItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import station.StationServer;

/** A caller prefetches the feeds a directory feed links to, then loads one of them as objects. */
@RunWith(RobolectricTestRunner.class)
public class CRLoadFeedFromUrlTest {

	static final String FEEDS = "http://www.station.example/lib/feeds.xml", PODCAST = "http://www.station.example/lib/podcast.xml";

	@Test
	public void theLinkedFeedsArePrefetchedAndAFeedLoadsFromTheCacheAsItems() throws Exception {
		StationServer.start(80, "stubs/station/www");
		Context ctx = RuntimeEnvironment.getApplication();
		CRHttpGet get = new CRHttpGet(FEEDS);
		CRXmlParser parser = new CRXmlParser();
		CRReadRssParserElements reader = new CRReadRssParserElements();
		get.addNextRunnable(parser);
		parser.addNextRunnable(reader);
		reader.addNextRunnable(new CRFindRssFeedLinkInDirectoryLoadBuffer(ctx));
		int mark = StationServer.Received.size();
		onWorker(get);
		// The directory feed is fetched first, then each linked feed in its order in the
		// directory.
		assertEquals(List.of("/lib/feeds.xml", "/lib/podcast.xml", "/share/station.xml"), pathsSince(mark));

		List<ChainRunnable> finished = new ArrayList<ChainRunnable>();
		// finished::add records every runnable the loader reports as finished; exactly one entry,
		// the loader itself, is expected.
		CRLoadFeedFromUrl loader = new CRLoadFeedFromUrl(PODCAST, finished::add, ctx);
		mark = StationServer.Received.size();
		onWorker(loader);
		assertEquals(List.of(loader), finished);
		// An empty list means the loader was served entirely from what the first chain prefetched.
		assertEquals(List.of(), pathsSince(mark));
		@SuppressWarnings("unchecked")
		List<RssItem> items = (List<RssItem>) loader.rssReader.Result;
		assertEquals(3, items.size());
		assertEquals("Derby-Talk", items.get(0).Title);
		assertEquals("Beispielfunk Podcast", items.get(0).rssFeed.Title);
		assertEquals("audio/mpeg", items.get(0).Enclosure[0].Type);
		assertEquals("Sportredaktion", items.get(0).Itunes.Author);
		assertEquals("http://www.station.example/lib/media/goals.mp4", items.get(1).Enclosure[0].Url);
	}

	/**
	 * Starting and then joining the thread runs the runnable off the test thread while still
	 * making the call synchronous for the assertions.
	 */
	private static void onWorker(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	private static List<String> pathsSince(int mark) {
		// Copies the paths while holding the log's own lock, so the subList view is not read
		// during an append to the log.
		synchronized (StationServer.Received) {
			List<String> paths = new ArrayList<String>();
			for (StationServer.Request r : StationServer.Received.subList(mark, StationServer.Received.size()))
				paths.add(r.Path);
			return paths;
		}
	}
}
