/*
 * Walks a list of RSS items, taken from the previous runnable's Result or else from its own. For
 * each item it downloads the Link synchronously with a CRHttpGet chained to a CRWriteCache keyed
 * by that link. The same list is then passed on as Result.
 */
package libs.oblanex.ChainRunnables;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class CRFindRssFeedLinkInDirectoryLoadBuffer extends ChainRunnable{
	private Context ctx = null;
	
	public CRFindRssFeedLinkInDirectoryLoadBuffer(Context Ctx) {
		ctx = Ctx;
	}
	@Override
	public void run() {
		this.Success = false;
		ArrayList<CRReadRssParserElements.RssItem> itemArray = null;
		boolean done = false;
		while(!done) {
			done = true;
			try {
				itemArray = (ArrayList<CRReadRssParserElements.RssItem>) this.PreviousRunnable.Result;
			} catch(Throwable T) { }
			if(itemArray != null) break;
			try {
				itemArray = (ArrayList<CRReadRssParserElements.RssItem>) this.Result;
			} catch (Throwable T) { break; }
		}
		int i = 0;
		// Any exception, such as a null list, stops the remaining items, yet Success is still set
		// true below.
		try {
			for(i = 0; i < itemArray.size(); i++) {
				Log.e("Loading feed", itemArray.get(i).Link + "");
				CRHttpGet httpget = new CRHttpGet(itemArray.get(i).Link);
				CRWriteCache writecache = new CRWriteCache(this.ctx, itemArray.get(i).Link);
				httpget.addNextRunnable(writecache);
				httpget.run();
				
			}
		} catch(Throwable T) { }
		this.Success = true;
		this.Result = itemArray;
		super.run();
	}
}
