/*
 * Builds a feed-loading chain instead of fetching anything itself. A cache read, with an HTTP get
 * registered as its fail runnable, feeds an XML parser, then the RSS element reader, then a
 * CRPostFinish for the receiver. The HTTP branch writes the cache and feeds the same parser.
 */
package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.util.Log;

public class CRLoadFeedFromUrl  extends ChainRunnable{
	
	/**
	 * Public, so callers can reach the reader that run creates.
	 */
	public CRReadRssParserElements rssReader = null;
	public String url = null;
	private CRPostFinish.FinishReceiver receiver = null;
	private Context ctx = null;
	public CRLoadFeedFromUrl(String Url, CRPostFinish.FinishReceiver Receiver, Context Ctx
			) {
		receiver = Receiver;
		url = Url;
		ctx = Ctx;
	}
	
	@Override
	public void run() { 
		this.Success = false;
		do {
			try {
				CRReadCache readcache = new CRReadCache(ctx,  url);
				CRHttpGet httpget = new CRHttpGet(url);
				CRWriteCache writecache = new CRWriteCache(ctx,  url);
				CRXmlParser xmlparser = new CRXmlParser();
				rssReader = new CRReadRssParserElements();
				CRPostFinish postsucc = new CRPostFinish(receiver);
				this.addNextRunnable(readcache);
				readcache.setFailRunnable(httpget);
				readcache.addNextRunnable(xmlparser);
				
				httpget.addNextRunnable(writecache);
				httpget.addNextRunnable(xmlparser);
				
				xmlparser.addNextRunnable(rssReader);
				rssReader.addNextRunnable(postsucc);
				Log.e("CRLoadFeedFromUrl", "run()");
				this.Success = true;
			} catch(Throwable T) { break; }
		} while(false);
		// End do { .. } while(false);
		super.run();
	}
}
