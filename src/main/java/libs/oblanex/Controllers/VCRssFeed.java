/*
 * Shows an RSS feed as a list under a header bar with icon, back, reload and precache controls,
 * and serves as its own ListAdapter. Loading is a chain of runnables queued on WorkerDeamon. An
 * HTTP fetch and a cache read feed one XML parser, and whether the network or the cache goes first
 * depends on the caller. Parser success and failure both reach a CRPostFinish that calls
 * chainRunnableFinished, which moves to the UI thread, stores the parsed root, binds the list and
 * redraws it. getCount then walks rss/channel/item into _items, which getView, onItemClick and the
 * image precache all read. Header setters store their value and also apply it at once if the views
 * already exist, so they work before or after ViewDidLoad.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRHttpConnection;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.CRPrecacheFiles;
import libs.oblanex.ChainRunnables.CRReadCache;
import libs.oblanex.ChainRunnables.CRWriteCache;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Interop.WReachability;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.R;
import libs.oblanex.Services.PrecacheService;
import libs.oblanex.Views.AsyncImageView;

/**
 * One instance is registered as adapter, chain-finish receiver, cell image requester, click, item
 * click and image-loaded listener all at once.
 */
public class VCRssFeed extends ViewController implements ListAdapter,CRPostFinish.FinishReceiver, CellRssFeedItem.ImageLoadRequestListener,View.OnClickListener, AdapterView.OnItemClickListener,AsyncImageView.ImageLoaded {
	
	///// STATICS /////
	protected static String VCRssFeed_LastUrl = null;

	///// Vars /////
	protected CRHttpConnection _conn;
	/**
	 * Parser of the current load; its Result is read on finish and the field is then nulled, so
	 * each load builds a fresh one.
	 */
	protected CRXmlParser _parser;
	/**
	 * Together with _conn this marks the current load: chainRunnableFinished ignores any runnable
	 * that is neither. In network-first loads it stays null, so only _conn counts.
	 */
	protected CRReadCache _read;
	protected VCRssItem _lastVcRssItem = null;
	public Drawable backgroundImageDrawable = null;
	/**
	 * Set by onItemClick and read by CreateVCRssItem, so the item screen shows the row tapped
	 * last.
	 */
	protected ParserElement _lastSelectedElement = null;
	protected ImageView _iconViewBack= null, _iconView= null, _iconViewReload= null;
	protected TextView _textViewTitle = null;
	protected int _iconIdBack = R.drawable.libs_vc_rss_feed_Head_IconBack;
	protected Drawable _iconDrawable = null, _iconReloadDrawable = null;
	protected boolean _iconViewVisible = true, _iconViewBackVisible=true, _iconViewReloadVisible = true, _textViewTitleVisible = true;
	protected ListView _listView = null;
	protected ParserElement _rssRoot = null;
	/**
	 * Rebuilt on every getCount call; getView and onItemClick index into it by list position, so
	 * it holds rows only after the list has asked for its count.
	 */
	protected ArrayList<ParserElement> _items = null;
	public int _cellXmlId = R.layout.libs_cell_rss_feed_item;
	protected Listener _listener = null;
	protected String _url = null;
	/**
	 * Height of the header from its layout params, applied as top padding to the first row so the
	 * list starts below the header height.
	 */
	protected int _headHeight = 0;
	protected AsyncImageView _bgImage = null;
	protected View _headBackTapReceiver = null;
	/**
	 * Opaque black until the constructor replaces it with the feedback color resource.
	 */
	protected int _tapColor = 0xff000000;
	protected ImageView _iconViewPrecache = null;
	protected boolean _iconViewPrecacheVisible = true;
	protected Drawable _iconPrecacheDrawable = null;
	protected WReachability _reachability;
	/**
	 * When true, each ViewDidAppear fetches from the network first; otherwise the cache is tried
	 * first.
	 */
	public boolean _reloadOnAppear = false;
	/**
	 * Static fields are set before any constructor runs, so this takes the loading text as it
	 * stands when the instance is built; a later SetTextLoadingFeed leaves it unchanged.
	 */
	private String _stringTitle = _textLoadingFeed;
	private static String _textLoadingFeed = "Loading Rss Feed";
	
	public VCRssFeed(Activity A, String FeedUrl) {
		super(A);
		_activity.startService(new Intent(_activity, PrecacheService.class));
		_reachability = WReachability.SharedWReachability(A);
		_url = FeedUrl;
		_tapColor = _activity.getResources().getColor(R.color.ActionBarFeedbackColor);
	}
		
	@Override
	public void LoadView(ViewControllerView _contentView) {
		
	}
	
	@Override
	public ViewControllerView View() {
		// A layout set earlier through InitWithXmlId wins; the default feed layout loads only when
		// _xmlId is still 0.
		if(_xmlId==0) {
			InitWithXmlId(R.layout.libs_vc_rss_feed);
		}
		return super.View();
	}
	

	@Override
	public void ViewDidLoad() {	
		
		// Writes this feed's URL to the static slot that UpdateBackground reads, so the background
		// lookup follows whichever feed loaded its view most recently.
		VCRssFeed_LastUrl = _url;
		
		// Load Back Box
		try {
			// Each lookup sits in its own try, so a custom layout lacking one of these views loses
			// only that part and the rest still bind.
			_headBackTapReceiver = _view.findViewById(R.id.VCRssFeed_Head_BackTapReceiver);
			_headBackTapReceiver.setOnClickListener(this);
		} catch (Throwable t) {}
		
		// Load BackgroundImage
		try {
			_bgImage = (AsyncImageView)_view.findViewById(R.id.VCRssFeed_BackgroundImage);
			_bgImage.setImageBitmap(null);
			_bgImage.SetAdjustHeight(false);
			_bgImage.SetFastLoad(true);
			_bgImage.SetResizeImage(true);
			_bgImage.SetLoadedImageListener(this);
			
			UpdateBackground();
		} catch (Throwable t) { t.printStackTrace();}
		
		// Load Icon
		try {
			_iconView = (ImageView)_view.findViewById(R.id.VCRssFeed_Head_Icon);
			_iconView.setVisibility(_iconViewVisible?View.VISIBLE:View.GONE);
			if(_iconDrawable != null) _iconView.setImageDrawable(_iconDrawable);
		} catch (Throwable t) {t.printStackTrace();}
		
		// Load BackIcon
		try {
			_iconViewBack = (ImageView)_view.findViewById(R.id.VCRssFeed_Head_IconBack);
			// Back icon and title hide with INVISIBLE and keep their space in the header, while
			// the other icons use GONE and collapse.
			_iconViewBack.setVisibility(_iconViewBackVisible?View.VISIBLE:View.INVISIBLE);
			if(_iconIdBack != 0) _iconViewBack.setImageResource(_iconIdBack);
		} catch (Throwable t) { t.printStackTrace(); }

		// Load Reload Icon
		try {
			_iconViewReload = (ImageView)_view.findViewById(R.id.VCRssFeed_Head_Reload);
			_iconViewReload.setVisibility(_iconViewReloadVisible?View.VISIBLE:View.GONE);
			if(_iconReloadDrawable != null) _iconViewReload.setImageDrawable(_iconReloadDrawable);
		} catch (Throwable t) { t.printStackTrace();}
		
		// Load Precache Icon
		try {
			_iconViewPrecache = (ImageView)_view.findViewById(R.id.VCRssFeed_Head_Precache);
			_iconViewPrecache.setVisibility(_iconViewPrecacheVisible?View.VISIBLE:View.GONE);
			if(_iconPrecacheDrawable != null) _iconViewPrecache.setImageDrawable(_iconPrecacheDrawable);
		} catch (Throwable t) { t.printStackTrace();}
		
		// Load Title
		try {
			_textViewTitle = (TextView) _view.findViewById(R.id.VCRssFeed_Head_Title);
			_textViewTitle.setVisibility(_textViewTitleVisible?View.VISIBLE:View.INVISIBLE);
			// Shows the static loading text, not _stringTitle, until a finished load sets the
			// channel title.
			if(_textLoadingFeed != null) _textViewTitle.setText(_textLoadingFeed);
		} catch (Throwable t) { t.printStackTrace();}
		
		// Set Listener for Reload Button
		try {
			_iconViewReload.setOnClickListener(this);
		} catch (Throwable t) {}
		
		// Set Listener for Precache Button
		try {
			_iconViewPrecache.setOnClickListener(this);
		} catch (Throwable t) {}
		
		// Get head height
		try {
			// Needs the head's params to be RelativeLayout params; otherwise the cast fails,
			// _headHeight stays 0 and the first row is unpadded.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _view.findViewById(R.id.VCRssFeed_Head).getLayoutParams();
			_headHeight = lp.height;
		} catch (Throwable t) {}
		

	}


	@Override
	public void ViewDidDisappear() {
		
	}

	@Override
	public void ViewDidAppear() {
		// Re-reads the stored background URL on every appearance, then starts a load whose order
		// depends on _reloadOnAppear.
		UpdateBackground();
		LoadFeed(_reloadOnAppear);	
	}

	@Override
	public boolean ViewWillUnload() { return false; }
	
	/////////////////////////////////////
	//////////////// Cells //////////////
	////////////////////////////////////

	public VCRssFeed SetCellItemXmlId(int id) {
		// Only cells created after this call use the new layout; recycled rows keep the one they
		// were built with.
		_cellXmlId = id;
		return this;
	}
	
	public int CellItemXmlId() {
		return _cellXmlId;
	}
	
	/////////////////////////////////////
	//////////////// VIEW ///////////////
	////////////////////////////////////
	
	public VCRssFeed SetIcon(int id) {
		try {
			// A bad resource id leaves the previous drawable in place. The view is updated now
			// only if ViewDidLoad has already found it; otherwise ViewDidLoad applies the stored
			// drawable.
			_iconDrawable = _activity.getResources().getDrawable(id);
		} catch (Throwable t) {}
		
		if(_iconView!=null && _iconDrawable!=null) {
			try {
				_iconView.setImageDrawable(_iconDrawable);
			} catch (Throwable t) { t.printStackTrace(); }
		}
		
		return this;
	}
	
	public VCRssFeed SetIcon(Bitmap bm) {
		try{
			_iconDrawable = new BitmapDrawable(bm);
		} catch(Throwable t) {}
		
		if(_iconView!=null && _iconDrawable!=null) {
			try {
				_iconView.setImageDrawable(_iconDrawable);
			} catch (Throwable t) { t.printStackTrace(); }
		}
		
		return this;
	}
	
	public VCRssFeed SetIcon(Drawable dr) {
		try{
			_iconDrawable = dr;
		} catch(Throwable t) {}
		
		if(_iconView!=null && _iconDrawable!=null) {
			try {
				_iconView.setImageDrawable(_iconDrawable);
			} catch (Throwable t) { t.printStackTrace(); }
		}
		
		return this;
	}
	
	public Drawable Icon() {
		return _iconDrawable;
	}
	
	public VCRssFeed SetBackIcon(int id) {
		// 0 means no resource: it is stored but the current image stays.
		_iconIdBack = id;
		
		if(_iconIdBack!=0 && _iconViewBack!=null) {
			try {
				_iconViewBack.setImageResource(_iconIdBack);
			}catch(Throwable t){t.printStackTrace();}
		}
		
		return this;
	}
	
	public int BackIcon() {
		return _iconIdBack;
	}
	
	public VCRssFeed SetTitle(String t) {
		// A null title is stored and returned by Title(), but the view text stays as it was.
		_stringTitle = t;
		if(_stringTitle!=null && _textViewTitle!=null) {
			try {
				_textViewTitle.setText(_stringTitle);
			}catch(Throwable e){e.printStackTrace();}
		}
		return this;
	}
	
	public String Title() {
		return _stringTitle;
	}
	
	public VCRssFeed SetReloadIcon(int id) {
		try {
			_iconReloadDrawable = _activity.getResources().getDrawable(id);
		} catch (Throwable t) {}
		
		if(_iconViewReload!=null && _iconReloadDrawable!=null) {
			try {
				_iconViewReload.setImageDrawable(_iconReloadDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public VCRssFeed SetReloadIcon(Bitmap bm) {
		try{
			_iconReloadDrawable = new BitmapDrawable(bm);
		} catch(Throwable t) {}
		if(_iconViewReload!=null && _iconReloadDrawable!=null) {
			try {
				_iconViewReload.setImageDrawable(_iconReloadDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public VCRssFeed SetReloadIcon(Drawable dr) {
		try{
			_iconReloadDrawable = dr;
		} catch(Throwable t) {}
		if(_iconViewReload!=null && _iconReloadDrawable!=null) {
			try {
				_iconViewReload.setImageDrawable(_iconReloadDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public Drawable ReloadIcon() {
		return _iconReloadDrawable;
	}
	
	public VCRssFeed SetIconVisible(boolean flag) {
		_iconViewVisible = flag;
		try {
			// Unlike the icon setters there is no null check: before ViewDidLoad this throws, is
			// printed and caught, and the stored flag is applied when the view loads.
			_iconView.setVisibility(flag?View.VISIBLE:View.GONE);
		}catch(Throwable e){e.printStackTrace();}
		return this;
	}
	
	public VCRssFeed SetBackIconVisible(boolean flag) {
		_iconViewBackVisible = flag;
		try {
			_iconViewBack.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
		}catch(Throwable e){e.printStackTrace();}
		return this;
	}
	
	public VCRssFeed SetReloadIconVisible(boolean flag) {
		_iconViewReloadVisible = flag;
		try {
			_iconViewReload.setVisibility(flag?View.VISIBLE:View.GONE);
		}catch(Throwable e){e.printStackTrace();}
		return this;
	}
	
	public VCRssFeed SetTitleVisible(boolean flag) {
		_textViewTitleVisible = flag;
		try {
			_textViewTitle.setVisibility(flag?View.VISIBLE:View.INVISIBLE);
		}catch(Throwable e){e.printStackTrace();}
		return this;
	}

	
	
	
	/////////////////////////////////////
	//////////////// Adapter ////////////
	////////////////////////////////////
	
	@Override
	public int getCount() {
		// Rebuilds _items on each call by walking the item siblings under rss/channel. A null
		// root, a root not named rss or a missing channel throws inside the try and gives 0 with
		// an empty list. A channel with three item children gives count 3 and _items of size 3 in
		// document order.
		_items = new ArrayList<ParserElement>();
		int count = 0;
		try{
			if(!"rss".equals(_rssRoot.name())) throw new Exception();
			
			ParserElement item = _rssRoot.childNamed("channel").childNamed("item");
			while(item != null) {
				count++;
				_items.add(item);
				item = item.siblingNamed("item");
			}
		}catch(Throwable t){}
		
		return count;
	}

	@Override
	public Object getItem(int position) { return null; }

	@Override
	public long getItemId(int position) { return 0; }

	@Override public int getItemViewType(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Relies on getCount having just filled _items for the current root.
		ParserElement item = _items.get(position);
		
		// A recycled row is a ViewControllerView whose controller is a CellRssFeedItem, so only
		// its element is swapped; if the cast fails, the old row content stays.
		if(convertView!=null) {
			try{
				ViewControllerView cellView = (ViewControllerView)convertView;
				CellRssFeedItem cellController = (CellRssFeedItem)cellView.ViewController();
				cellController.SetItemElement(item);
			}catch(Throwable t) {}
		} else {
			CellRssFeedItem cellController = new CellRssFeedItem(_activity);
			cellController.InitWithXmlId(_cellXmlId);
			// New cells send image load requests back here, where
			// CellRssFeedItemWantsChainRunnableExecuted queues them.
			cellController.SetImageLoadRequestListener(this);
			cellController.SetItemElement(item);
			convertView = cellController.View();
		}
		
		// Padding is set on every row, so a recycled view that was once row 0 loses the header
		// offset.
		if(position==0) {
			convertView.setPadding(0, _headHeight, 0, 0);
		} else {
			convertView.setPadding(0, 0, 0, 0);
		}
		
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		// Empty only before any parse result exists; a parsed feed with no items does not count as
		// empty.
		return _rssRoot == null;
	}

	/**
	 * Observers are dropped, so the list never hears of data changes; chainRunnableFinished
	 * redraws with invalidateViews.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	
	
	///////////////////////////////////////////////////
	//////////////// ListAdapter Interface ////////////
	/////////////////////////////////////////////////

	@Override
	public boolean areAllItemsEnabled() { return true; }

	@Override
	public boolean isEnabled(int position) { return true; }

	
	
	
	//////////////////////////////////////////////
	//////////////// LISTENERS ////////////////////
	//////////////////////////////////////////////
	
	
	@Override
	public void chainRunnableFinished(final ChainRunnable rn) {
		// Acts only when the reported runnable is the current _conn or _read. Once a finish clears
		// both, or a new LoadFeed replaces them, other reports are ignored.
		if(rn == _conn || rn == _read) {
			try{
				// The callback may arrive off the UI thread, so all view work is posted to it.
				_activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Checked again here, where LoadFeed runs: a load started since then owns
						// _parser now, and its own finish applies it.
						if(rn != _conn && rn != _read) return;
						try{
							// The parser's Result becomes the root that getCount walks; a Result
							// that is not a ParserElement makes the cast throw, and the catch
							// below skips the rest.
							_rssRoot = (ParserElement)_parser.Result;
							// The list is found and bound to this adapter on the first finished
							// load; later loads reuse it.
							if(_listView == null) {
								try {
									_listView = (ListView) _view.findViewById(R.id.VCRssFeed_ListView);
									_listView.setAdapter(VCRssFeed.this);
									_listView.setOnItemClickListener(VCRssFeed.this);
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}
							
							if(_listView.getVisibility() != View.VISIBLE) _listView.setVisibility(View.VISIBLE);						
							// Redraws the rows so they rebind against the new root.
							_listView.invalidateViews();
							
							// Clearing the chain references ends this load, so a second report
							// from the same chain fails the checks above.
							_conn = null;
							_read = null;
							_parser = null;
							
							try {	// Try setting title
								// Replaces the loading text with the channel title; a feed without
								// one keeps the current title.
								SetTitle(_rssRoot.childNamed("channel").childNamed("title").text());
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}catch(Throwable t){
							t.printStackTrace();
						}
						
					}
				});
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void CellRssFeedItemWantsChainRunnableExecuted(ChainRunnable rn) {
		// Cell requests go on the same high-priority queue as feed loads.
		WorkerDeamon.addRunnable(rn, WorkerDeamon.kPriorityHigh);
		WorkerDeamon.finishedAddingJobs();
	}
	
		

	@Override
	public void onClick(View v) {
		// Flashes the tap color for 500 ms, shows a reloading title and starts a network-first
		// load, which replaces _conn and _read so a load still running is ignored when it
		// finishes.
		if(v == _iconViewReload) {
			_iconViewReload.setBackgroundColor(_tapColor);
			_iconViewReload.postDelayed(new Runnable(){
				public void run() { _iconViewReload.setBackgroundColor(0x00000000);}
			}, 500);
			try {
				SetTitle("Reloading...");
			} catch (Throwable t) { }
			LoadFeed(true);
		} else if (v == _headBackTapReceiver ) {
			// The highlight shows only with a listener and a visible back icon, but the close call
			// is made anyway; with no listener the NullPointerException is swallowed.
			if(_listener != null && _iconViewBackVisible) _headBackTapReceiver.setBackgroundColor(_tapColor);
			try {
				_listener.VCRssFeedShouldClose();
			} catch (Throwable t) {}
		} else if (v == _iconViewPrecache) {
			_iconViewPrecache.setBackgroundColor(_tapColor);
			_iconViewPrecache.postDelayed(new Runnable(){
				public void run() { _iconViewPrecache.setBackgroundColor(0x00000000);}
			}, 500);
			
			// BeginPrecache runs once the service reports it has started, and queues the image
			// attachments of the current items.
			PrecacheService.startServiceWithCallback(_activity, new BeginPrecache());
			
		}
	}
	
	/////////////////////////////////////////
	//////////// Load XML /////////////////
	///////////////////////////////////////
	
	private void LoadFeed(boolean preferNetwork) {
		// Network first: fetch, parse, and write the response to cache. A failed fetch falls back
		// to the cached copy through the same parser, and a failed read goes straight to the
		// finish step. _read is nulled so only _conn is recognised on finish.
		if(preferNetwork) {
			this._read = null;
			CRWriteCache writ = new CRWriteCache(_activity,this._url);
			CRReadCache read = new CRReadCache(_activity,this._url);
			CRPostFinish succ = new CRPostFinish(this);
			_parser = new CRXmlParser();
			// Parser success and failure both reach the same CRPostFinish, so the finish callback
			// runs whether or not parsing worked.
			_parser.addNextRunnable(succ);
			_parser.setFailRunnable(succ);
		
			read.addNextRunnable(_parser);
			_conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet,this._url);
			_conn.addNextRunnable(_parser);
			// The connection has two next runnables, the parser and the cache writer, so fetched
			// data is both parsed and stored.
			_conn.addNextRunnable(writ);
			_conn.setFailRunnable(read);
			read.setFailRunnable(succ);
			
			WorkerDeamon.addRunnable(_conn, WorkerDeamon.kPriorityHigh);
			WorkerDeamon.finishedAddingJobs();
		
		} else {
			// Cache first: read the cached feed into the parser; a failed read falls through to
			// the HTTP fetch, which parses and caches, and a failed fetch goes to the finish step.
			// With no cache yet, read fails, conn fetches, the parser runs and succ reports.
			CRWriteCache writ = new CRWriteCache(_activity,this._url);
			this._read = new CRReadCache(_activity,this._url);
			CRPostFinish succ = new CRPostFinish(this);
			_conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet,this._url);
			_parser = new CRXmlParser();
			_read.addNextRunnable(_parser);
			_parser.addNextRunnable(succ);
			_parser.setFailRunnable(succ);
			
			_read.setFailRunnable(_conn);
			_conn.addNextRunnable(_parser);
			_conn.addNextRunnable(writ);
			_conn.setFailRunnable(succ);
			
			WorkerDeamon.addRunnable(_read, WorkerDeamon.kPriorityHigh);
			WorkerDeamon.finishedAddingJobs();
		}
	}
	
	
	public VCRssFeed SetListener(Listener l) {
		_listener = l;
		return this;
	}
	
	public Listener Listener() {
		return _listener;
	}
	 
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// The row position indexes _items directly; an out-of-range position or a null
			// listener is swallowed.
			ParserElement itemElement = _items.get(position);
			_lastSelectedElement = itemElement;
			_listener.VCRssFeedSelectedItem(itemElement);
		} catch(Throwable t) {
		} 
	}
	
	
	public VCRssItem CreateVCRssItem() {
		// Builds the item screen for the last tapped row, or for null if none was tapped. It is
		// kept so a background loaded later reaches it, and it gets a back reference to this feed.
		_lastVcRssItem = new VCRssItem(_activity,_lastSelectedElement);
		_lastVcRssItem.SetBackIconVisible(true);
		_lastVcRssItem._feedVC = this;
		return _lastVcRssItem;
	}
	
	public interface Listener {
		public void VCRssFeedSelectedItem(ParserElement itemElement);
		public void VCRssFeedShouldClose();
	}



	@Override
	public void AsyncImageViewLoadedImage(AsyncImageView aiv) {
		// Stored in the public field, then the last created item screen, if any, refreshes its
		// background.
		backgroundImageDrawable = aiv.getDrawable();
		try {
			_lastVcRssItem.UpdateBackground();
		} catch (Throwable t) {}
		
	}
	
	public void UpdateBackground() {
		try {
			// The key is bgimg plus the MD5 of the last loaded feed URL. A zero-length value
			// leaves the image unchanged, and any exception, such as a missing entry or a null
			// _bgImage, is swallowed.
			String bgurl = VCRssDirectory._ud.StringValueForKey("bgimg"+UserDefaults.md5(VCRssFeed_LastUrl));
			if(bgurl.length() > 0 ) _bgImage.SetImageUrl(bgurl);
		} catch (Throwable t) {
			
		}
	}

	
	
	
	public VCRssFeed SetPrecacheIcon(int id) {
		try {
			_iconPrecacheDrawable = _activity.getResources().getDrawable(id);
		} catch (Throwable t) {}
		
		if(_iconViewPrecache!=null && _iconPrecacheDrawable!=null) {
			try {
				_iconViewPrecache.setImageDrawable(_iconPrecacheDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public VCRssFeed SetPrecacheIcon(Bitmap bm) {
		try{
			_iconPrecacheDrawable = new BitmapDrawable(bm);
		} catch(Throwable t) {}
		if(_iconViewPrecache!=null && _iconPrecacheDrawable!=null) {
			try {
				_iconViewPrecache.setImageDrawable(_iconPrecacheDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public VCRssFeed SetPrecacheIcon(Drawable dr) {
		try{
			_iconPrecacheDrawable = dr;
		} catch(Throwable t) {}
		
		if(_iconViewPrecache!=null && _iconPrecacheDrawable!=null) {
			try {
				_iconViewPrecache.setImageDrawable(_iconPrecacheDrawable);
			}catch(Throwable e){e.printStackTrace();}
		}
		
		return this;
	}
	
	public Drawable PrecacheIcon() {
		return _iconPrecacheDrawable;
	}
	

	
	public VCRssFeed SetPrecacheIconVisible(boolean flag) {
		_iconViewPrecacheVisible = flag;
		try {
			_iconViewPrecache.setVisibility(flag?View.VISIBLE:View.GONE);
		}catch(Throwable e){e.printStackTrace();}
		return this;
	}
	
	
	///////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////// Precache Media ////////////////////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////////////////
	
	public class BeginPrecache extends PrecacheService.PrecacheServiceStartedListener {
		@Override
		public void PrecacheServiceFinishedStarting(PrecacheService srv) {
			// Reads _items as getCount last filled it, so only items the list has counted are
			// scanned.
			ArrayList<String> strArr = FindAllImageAttachments();
			int size = strArr.size();
			
			try {
			
				
				// With no image attachments the service has started but no precacher is launched.
				if(size > 0) {
					CRPrecacheFiles cr = new CRPrecacheFiles(_activity);
					for(String __url : strArr) cr.AddUrl(__url);
					PrecacheService.sharedService().StartPrecacher(cr,_activity,_url);
				}
				
				
			} catch(Throwable t) {
				// Any failure while setting up the precacher is shown to the user as a toast.
				Toast.makeText(_activity, R.string.preload_fail, Toast.LENGTH_LONG).show();
				t.printStackTrace();
			}
			
			
		}
		
	}
	
	public ArrayList<String> FindAllImageAttachments() {
		ArrayList<String> strArr = new ArrayList<String>();
		try{
			
			// A null _items, when the list has never been counted, throws here and the empty list
			// is returned.
			for(ParserElement element : _items) {
				ParserElement Enclosure = element.childNamed("enclosure");
				while(Enclosure != null) {
					
					String addUrl = null;
					String type = "";
					
					// A missing type leaves it empty, so only the URL extension decides.
					try { type = Enclosure.valueForAttribute("type").toLowerCase();} catch( Throwable t ) { }
					try { 
						String __Url = Enclosure.valueForAttribute("url");
						String lcUrl = __Url.toLowerCase();
						// Matching is case-insensitive but the URL keeps its original case: with
						// no type and a url ending in .JPG, the lowercase copy ends in .jpg,
						// matches, and the original string is added.
						if(	type.startsWith("image/") || 
							lcUrl.endsWith(".jpg") || 
							lcUrl.endsWith(".jpeg") ||
							lcUrl.endsWith(".png") ||
							lcUrl.endsWith(".gif") ||
							lcUrl.endsWith(".bmp")
							) addUrl = __Url;
						
						if(addUrl != null) strArr.add(addUrl);
					} catch(Throwable t) {}
					
					// Walks every enclosure of an item, not just the first.
					try{ Enclosure = Enclosure.siblingNamed("enclosure");} catch(Throwable t){Enclosure = null;}
					
				}
			}
			
			return strArr;
		
		} catch(Throwable t) {
		
		}
		
		return strArr;
	}

	public static void SetTextLoadingFeed(String newtextLoadingFeed) {
		// Affects headers of views loaded later and the initial title of instances built later;
		// existing instances keep theirs.
		_textLoadingFeed = newtextLoadingFeed;
	}

	public static String TextLoadingFeed() {
		return _textLoadingFeed;
	}

}
