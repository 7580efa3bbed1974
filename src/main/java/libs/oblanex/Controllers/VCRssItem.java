/*
 * Shows one parsed RSS item as a list with a description row, a link row and one row per image
 * enclosure, over a background image. The constructor stores the element, View() picks the layout,
 * and ViewDidLoad binds the header views and copies in any icon, title and visibility values set
 * earlier. On first appearance Precache builds the enclosure list through getCount and downloads
 * the enclosure URLs on a background thread. The downloader's progress callbacks update a counter,
 * and its finish callback attaches this object as the ListView's adapter on the UI thread and
 * removes the progress overlay. Taps on image rows pass the URL to the Listener, and
 * CreateVCImageView reuses the drawable already loaded in that row.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRHttpConnection;
import libs.oblanex.ChainRunnables.CRPrecacheFiles;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Interop.WReachability;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.R;
import libs.oblanex.Views.AsyncImageView;

/*
VCRssItem:

Displays a news item fetched by VCRssFeed, using the passed parsed XML element as data source.
*/
public class VCRssItem extends ViewController implements ListAdapter, View.OnClickListener, AdapterView.OnItemClickListener, CRPrecacheFiles.Listener {
	
	/**
	 * When set, UpdateBackground copies this feed controller's background drawable. When null, the
	 * background URL is read from stored defaults.
	 */
	public VCRssFeed											_feedVC = null;
	
	/**
	 * Written by onItemClick and read by CreateVCImageView, which subtracts enclosuresOffset to
	 * find the row's image view.
	 */
	protected int												_lastSelectedItemIndex = -1;
	protected String											_lastSelectedImageUrl = null;
	
	protected String											_url = VCRssFeed.VCRssFeed_LastUrl;
	protected CRHttpConnection									_conn;
	protected CRXmlParser										_parser;

	protected ImageView											_iconViewBack = null;
	protected ImageView											_iconView = null;
	protected ImageView											_iconViewReload = null;
	protected TextView											_textViewTitle = null;
	/**
	 * A value of 0 leaves the back icon's image unchanged in both ViewDidLoad and SetBackIcon.
	 */
	protected int												_iconIdBack = R.drawable.libs_vc_rss_feed_Head_IconBack;
	/**
	 * These values may be set before the view exists. ViewDidLoad applies them, and the setters
	 * apply them directly once the views are bound.
	 */
	protected Drawable											_iconDrawable = null;
	protected Drawable											_iconReloadDrawable = null;
	/**
	 * ViewDidLoad only tests this for null; the title it shows comes from the item's "title"
	 * child.
	 */
	protected String											_stringTitle = "Loading Rss Feed";
	protected boolean											_iconViewVisible = true;
	protected boolean											_iconViewBackVisible = false;
	protected boolean											_iconViewReloadVisible = true;
	protected boolean											_textViewTitleVisible = true;	
	
	protected ListView											_listView = null;
	
	protected ParserElement										_itemRoot = null;
	/**
	 * Null until the first getCount call builds it. It holds only the enclosures judged to be
	 * images, in document order.
	 */
	protected ArrayList<ParserElement>							_enclosures = null;
	
	protected Listener											_listener = null;
	
	/**
	 * Read from the head's layout params in ViewDidLoad and added to the description row's top
	 * padding so the text starts below the header. It stays 0 if the lookup fails.
	 */
	protected int												_headHeight = 0;
	/**
	 * Empty until getView builds the link row for an item with a non-empty link. isEnabled and
	 * onItemClick rely on it, so the link row is not clickable until it has been drawn once.
	 */
	protected String											_hasLink = "";
	
	protected int												_linkBgColor = 0x40FFFF00;
	protected int												_textBgColor = 0x00000000;
	
	protected int												_textColor;
	
	protected AsyncImageView									_bgImage = null;
	/**
	 * Indexed by list position minus enclosuresOffset. getCount sizes it to the image count and
	 * getView fills it.
	 */
	protected AsyncImageView									_imageViews[] = new AsyncImageView[0];
	
	protected View												_headBackTapReceiver = null;
	protected int												_tapColor = 0xff000000;
	
	protected View												_precacheContainer = null;
	protected TextView											_precacheText = null;
	protected CRPrecacheFiles									_precacheFiles = null;
	/**
	 * Together with _dataSourceAttached, this decides in ViewDidAppear whether to start precaching
	 * or to attach the adapter.
	 */
	protected boolean											_precached = false;
	protected boolean											_dataSourceAttached = false;
	
	/**
	 * Built on the download thread, then posted to the UI thread for display.
	 */
	protected String											_precachedText = "/";
	
	protected String											_htmlTextColor = "#ffffff";
	
	/*
	Text of the link row, which can be changed to use the reader in another language.
	 */
	private static String										_textFollowLink = "Follow link";
	/**
	 * Static, so it affects every instance, but only for link rows built after the call.
	 */
	public static void SetTextFollowLink(String newtextFollowLink) { _textFollowLink = newtextFollowLink; }
	public static String TextFollowLink() { return _textFollowLink; }
	
	// Row positions in the list
	private static final int textIndex = 0;
	/**
	 * Row layout: 0 is the description, 1 is the link, and 2 onward are images. For example, three
	 * image enclosures give a count of 5, and positions 2 to 4 map to enclosures 0 to 2.
	 */
	private static final int linkIndex = 1;
	private static final int enclosuresOffset = 2;
	
	
	public VCRssItem(Activity activity, ParserElement element) {
		super(activity);
		
		_reachability = WReachability.SharedWReachability(activity);

		_itemRoot = element;
		
		// Both colors are resolved once here and used for every row and tap highlight.
		_textColor = _activity.getResources().getColor(R.color.libs_cell_rss_feed_item_Description_textcolor);
		_tapColor = _activity.getResources().getColor(R.color.ActionBarFeedbackColor);

		_precached = false;
		_dataSourceAttached = false;
	}

	public void LoadView(ViewControllerView contentView) {}
	public ViewControllerView View() {
		// The layout id is set only if none was given, so a subclass or caller can supply its own
		// layout first.
		if(_xmlId == 0) InitWithXmlId(R.layout.libs_vc_rss_item);
		return super.View();
	}

	public void ViewDidLoad() {
		// Each lookup has its own try block, so a view missing from the layout skips only that
		// step.
		try {
			_precacheContainer = _view.findViewById(R.id.VCRssItem_Precache);
			_precacheText = (TextView) _view.findViewById(R.id.VCRssItem_Precache_TextView);
			_precacheText.setText("");
		} catch (Throwable t) {}
		
		try {
			_headBackTapReceiver = _view.findViewById(R.id.VCRssItem_Head_BackTapReceiver);
			_headBackTapReceiver.setOnClickListener(this);
		} catch (Throwable t) {}

		try {
			_bgImage = (AsyncImageView) _view.findViewById(R.id.VCRssItem_BackgroundImage);
			_bgImage.setImageBitmap(null);
			_bgImage.SetAdjustHeight(false);
			_bgImage.SetFastLoad(true);
			_bgImage.SetResizeImage(true);
			// Must run after _bgImage is assigned, because UpdateBackground writes into it.
			UpdateBackground();
		} catch (Throwable t) {}
		
		try {
			WorkerDeamon.removeAllJobs();
		} catch (Throwable t) {}

		try {
			_iconView = (ImageView) _view.findViewById(R.id.VCRssItem_Head_Icon);
			_iconView.setVisibility(_iconViewVisible ? View.VISIBLE : View.GONE);
			if(_iconDrawable != null) _iconView.setImageDrawable(_iconDrawable);
		} catch (Throwable t) { t.printStackTrace(); }

		try {
			_iconViewBack = (ImageView) _view.findViewById(R.id.VCRssItem_Head_IconBack);
			_iconViewBack.setVisibility(_iconViewBackVisible ? View.VISIBLE : View.INVISIBLE);
			if(_iconIdBack != 0) _iconViewBack.setImageResource(_iconIdBack);
		} catch (Throwable t) { t.printStackTrace(); }
		
		try {
			_iconViewReload = (ImageView) _view.findViewById(R.id.VCRssItem_Head_Reload);
			_iconViewReload.setVisibility(_iconViewReloadVisible ? View.VISIBLE : View.GONE);
			if(_iconReloadDrawable != null) _iconViewReload.setImageDrawable(_iconReloadDrawable);
		} catch (Throwable t) { t.printStackTrace(); }

		try {
			_textViewTitle = (TextView) _view.findViewById(R.id.VCRssItem_Head_Title);
			_textViewTitle.setVisibility(_textViewTitleVisible ? View.VISIBLE : View.INVISIBLE);
			// The item's HTML title is reduced to plain text. SetTitle, called later, shows its
			// argument instead, unconverted.
			if(_stringTitle != null)  {
				String t = Html.fromHtml(_itemRoot.childNamed("title").text()).toString();
				_textViewTitle.setText(t);
			}
		} catch (Throwable t) { t.printStackTrace(); }
		
		try {
			_listView = (ListView) _view.findViewById(R.id.VCRssItem_ListView);
		} catch (Throwable t) { t.printStackTrace(); }

		try {
			// If the reload view is absent, the exception is swallowed and no listener is set.
			_iconViewReload.setOnClickListener(this);
		} catch (Throwable t) {}

		try {
			// Assumes the head's parent is a RelativeLayout. Otherwise the cast fails and
			// _headHeight stays 0.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_view.findViewById(R.id.VCRssItem_Head).getLayoutParams();
			_headHeight =  lp.height;
		} catch (Throwable t) {}
	}

	public void ViewDidDisappear() {}
	public void ViewDidAppear() {
		UpdateBackground();
		if(_precached == false) {
			// The first appearance schedules Precache after 100 ms. The null check inside the
			// Runnable keeps repeated appearances within that delay from starting a second
			// downloader once one exists.
			_view.postDelayed(new Runnable() { public void run() { if(_precacheFiles == null) Precache(); } }, 100);
		} else {
			// Later appearances attach the adapter only if that has not happened yet, for example
			// if the attempt in CRPrecacheFilesFinished threw.
			if(_dataSourceAttached == false) {
				try {
					if(_listView.getVisibility() != View.VISIBLE) _listView.setVisibility(View.VISIBLE);
					_listView.setAdapter(this);
					_listView.setOnItemClickListener(this);
					_dataSourceAttached = true;
				} catch (Throwable t) {}
			}
		}
	}
	
	public boolean ViewWillUnload() { return false; }

	public void Precache() {
		_precacheFiles = new CRPrecacheFiles(_activity);
		// Called only to build _enclosures and size _imageViews. Without it _enclosures could be
		// null and the loop below would throw.
		getCount();
		
		for(int i = 0; i < _enclosures.size(); ++i) {
			try { _precacheFiles.AddUrl(_enclosures.get(i).valueForAttribute("url")); } catch (Throwable t) {}
		}
		
		// The listener is set before the thread starts so that no progress callback is missed.
		_precacheFiles.SetListener(this);
		(new Thread(_precacheFiles)).start();
	}

	/**
	 * Each setter stores its value and returns this for chaining. If the view is not loaded yet,
	 * ViewDidLoad applies the stored value later.
	 */
	public VCRssItem SetIcon(int id) {
		try { _iconDrawable = _activity.getResources().getDrawable(id); } catch (Throwable t) {}
		if(_iconView != null && _iconDrawable != null) try { _iconView.setImageDrawable(_iconDrawable); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetIcon(Bitmap bm) {
		try { _iconDrawable = new BitmapDrawable(bm); } catch (Throwable t) {}
		if(_iconView != null && _iconDrawable != null) try { _iconView.setImageDrawable(_iconDrawable); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetIcon(Drawable dr) {
		try { _iconDrawable = dr; } catch (Throwable t) {}
		if(_iconView != null && _iconDrawable != null) try { _iconView.setImageDrawable(_iconDrawable); } catch (Throwable t) {}
		return this;
	}
	public Drawable Icon() { return _iconDrawable; }

	public VCRssItem SetBackIcon(int id) {
		_iconIdBack = id;
		if(_iconIdBack != 0 && _iconViewBack != null) try { _iconViewBack.setImageResource(_iconIdBack); } catch (Throwable t) {}
		return this;
	}
	public int BackIcon() { return _iconIdBack; }

	public VCRssItem SetTitle(String t) {
		_stringTitle = t;
		if(_stringTitle != null && _textViewTitle != null) try { _textViewTitle.setText(_stringTitle); } catch (Throwable tt) {}
		return this;
	}
	public String Title() { return _stringTitle; }

	public VCRssItem SetReloadIcon(int id) {
		try { _iconReloadDrawable = _activity.getResources().getDrawable(id); } catch (Throwable t) {}
		if(_iconViewReload != null && _iconReloadDrawable != null) try { _iconViewReload.setImageDrawable(_iconReloadDrawable); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetReloadIcon(Bitmap bm) {
		try { _iconReloadDrawable = new BitmapDrawable(bm); } catch (Throwable t) {}
		if(_iconViewReload != null && _iconReloadDrawable != null) try { _iconViewReload.setImageDrawable(_iconReloadDrawable); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetReloadIcon(Drawable dr) {
		try { _iconReloadDrawable = dr; } catch (Throwable t) {}
		if(_iconViewReload != null && _iconReloadDrawable != null) try { _iconViewReload.setImageDrawable(_iconReloadDrawable); } catch (Throwable t) {}
		return this;
	}
	public Drawable ReloadIcon() { return _iconReloadDrawable; }

	/**
	 * The icon and reload views collapse with GONE, while the back icon and title keep their space
	 * with INVISIBLE.
	 */
	public VCRssItem SetIconVisible(boolean flag) {
		_iconViewVisible = flag;
		try { _iconView.setVisibility(flag ? View.VISIBLE : View.GONE); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetBackIconVisible(boolean flag) {
		_iconViewBackVisible = flag;
		try { _iconViewBack.setVisibility(flag ? View.VISIBLE : View.INVISIBLE); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetReloadIconVisible(boolean flag) {
		_iconViewReloadVisible = flag;
		try { _iconViewReload.setVisibility(flag ? View.VISIBLE : View.GONE); } catch (Throwable t) {}
		return this;
	}
	public VCRssItem SetTitleVisible(boolean flag) {
		_textViewTitleVisible = flag;
		try { _textViewTitle.setVisibility(flag ? View.VISIBLE : View.INVISIBLE); } catch (Throwable t) {}
		return this;
	}

	
	// List Adapter Overrides
	@Override
	public int getCount() {
		// The first call scans the item's enclosure children and keeps those judged to be images.
		// For example, type "IMAGE/PNG" is lowercased and passes, while type "audio/mpeg" with a
		// ".mp3" URL is rejected. If the root element is not named "item", no images are kept and
		// the count is 2.
		int count = enclosuresOffset;
		if(_enclosures == null) {
			_enclosures = new ArrayList<ParserElement>();
			try {
				if("item".equals(_itemRoot.name())) {
					for(ParserElement encl = _itemRoot.childNamed("enclosure"); encl != null; encl = encl.siblingNamed("enclosure")) {
						boolean isImage = false;
						String type = "";
						// A missing type attribute leaves "", so only the URL's extension decides.
						try { type = encl.valueForAttribute("type").toLowerCase(); } catch (Throwable t) {}
						try {
							String url = encl.valueForAttribute("url").toLowerCase();
							if(type.startsWith("image/") || url.endsWith(".jpg") || url.endsWith(".jpeg")  || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".bmp")) isImage = true;
						} catch (Throwable t) {}
						if(isImage) {
							count++;
							_enclosures.add(encl);
						}
					}
				}
			} catch (Throwable t) {}
			
			try {
				// The array is reallocated only when its length differs from the number of images.
				if(_imageViews.length != count - enclosuresOffset) _imageViews = new AsyncImageView[count - enclosuresOffset];
			} catch (Throwable t) {}
		} else count = enclosuresOffset + _enclosures.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
			return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) { return position == textIndex ? 0 : (position == linkIndex ? 1 : 2); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == textIndex) {
			TextView tv = null;
			
			if(convertView == null) {
				// 10 dp of padding on every side. The top also adds _headHeight so the text clears
				// the header.
				int padding = ViewController.DPValue(10);
				tv = new TextView(_activity);
				tv.setBackgroundColor(_textBgColor);
				tv.setTextColor(_textColor);
				tv.setPadding(padding, _headHeight + padding, padding, padding);
				
				AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				
				convertView = tv;
			} else try { tv = (TextView) convertView; } catch (Throwable t) {}
			
			try {
				String t = Html.fromHtml(_itemRoot.childNamed("description").text()).toString();
				// The description is decoded twice so escaped markup is unescaped first and then
				// stripped. For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>" and then
				// "Hi". If the second pass fails, the once-decoded text is kept.
				try { t = Html.fromHtml(t).toString(); } catch (Throwable tt) {}
				tv.setText(t);
			} catch (Throwable t) { try { tv.setText(""); } catch (Throwable tt) {} }
		} else if(position == linkIndex) {
			TextView tv = null;
			
			if(convertView == null) {
				int padding = ViewController.DPValue(10);
				tv = new TextView(_activity);
				tv.setTextColor(_textColor);
				tv.setPadding(padding, padding, padding, padding);
				
				AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				
				convertView = tv;
			} else try { tv = (TextView) convertView; } catch (Throwable t) {}
			
			try {
				// The placeholder text is set first, so it stays when the link child is missing or
				// empty.
				tv.setText("No link attached");
				String s = _itemRoot.childNamed("link").text();
				if(s.length() > 0) {
					_hasLink = s;
					tv.setText(_textFollowLink);
					tv.setBackgroundColor(_linkBgColor);
				}
			} catch (Throwable t) {}
		} else {
			// Each image row is a RelativeLayout holding one AsyncImageView as child 0. A recycled
			// row is re-registered in _imageViews under its new position, so CreateVCImageView
			// finds the view now showing that position.
			AsyncImageView imageView = null;
			if(convertView != null) {
				try {
					RelativeLayout layout = (RelativeLayout)convertView;
					imageView = (AsyncImageView) layout.getChildAt(0);
					try { _imageViews[position - enclosuresOffset] = imageView; } catch (Throwable t) { t.printStackTrace(); }
				} catch (Throwable t) {}
			} else {
				RelativeLayout layout = new RelativeLayout(_activity);
				AbsListView.LayoutParams lp  = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(lp);
				
				// The width is taken from the list at creation time. For example, a 1080 px wide
				// list gives a 540 px wide image, centered.
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(_listView.getWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				imageView = new AsyncImageView(_activity);
				imageView.SetResizeImage(true);
				imageView.SetFastLoad(false);
				imageView.setLayoutParams(rlp);
				
				layout.addView(imageView);
				convertView = layout;
				try { _imageViews[position - enclosuresOffset] = imageView; } catch (Throwable t) { t.printStackTrace(); }
			}
			
			try {
				ParserElement _el = _enclosures.get(position - enclosuresOffset);
				// These log calls do not stop execution. A null element or URL ends up in the
				// catch below.
				if(_el == null) Log.e("VCRssItem", "_el==null");
				String _Url = _el.valueForAttribute("url");
				if(_Url == null) Log.e("VCRssItem", "_Url==null");
				
				imageView.SetImageUrl(_Url);
			} catch (Throwable t) {
				Log.e("VCRssItem", "EXC");
				t.printStackTrace();
			}
		}
		
		return convertView;
	}
	

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean hasStableIds() { return true; }

	@Override
	public boolean isEmpty() {
		// Reports empty only when no element was given, never on the number of rows.
		return _itemRoot == null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	// Adapter view overrides
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		// The description row is never enabled. The link row is enabled only once _hasLink is
		// non-empty, and image rows always are.
		return position != textIndex && (position != linkIndex || _hasLink.length() != 0);
	}

	public void onClick(View v) {
		if(v == _headBackTapReceiver) {
			// The highlight is shown only when a listener exists and the back icon is visible. The
			// close request is then made, and a null listener's exception is swallowed.
			if(_listener != null && _iconViewBackVisible) _headBackTapReceiver.setBackgroundColor(_tapColor);
			try { _listener.VCRssItemShouldClose(); } catch (Throwable t) {}
		} else if(v == _iconViewReload) {
			// The reload icon flashes for 500 ms, then invalidateViews rebinds the rows, so each
			// image row calls SetImageUrl again.
			_iconViewReload.setBackgroundColor(_tapColor);
			_iconViewReload.postDelayed(new Runnable() { public void run() { _iconViewReload.setBackgroundColor(0); } }, 500);
			_listView.invalidateViews();
		}
	}

	public VCRssItem SetListener(Listener l) {
		_listener = l;
		return this;
	}
	public Listener Listener() {
		return _listener;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The index is recorded for every tap, including the description row, which triggers
		// nothing else.
		_lastSelectedItemIndex = position;
		if(position >= enclosuresOffset) {
			try {
				_lastSelectedImageUrl = _enclosures.get(position - enclosuresOffset).valueForAttribute("url");
				_listener.VCRssItemSelectedImage(_lastSelectedImageUrl);
			} catch (Throwable t) {}
		} else if(position == linkIndex) {
			// Opens _hasLink with an ACTION_VIEW intent. If no activity handles it, the exception
			// is only printed.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_hasLink));
			try { _activity.startActivity(intent); } catch (Throwable t) { t.printStackTrace(); }
		}
	}

	public VCRssItem SetLinkBgColor(int color) { _linkBgColor = color; return this; }
	public int LinkBgColor() { return _linkBgColor; }
	
	public VCRssItem SetTextBgColor(int color) { _textBgColor = color; return this; }
	public int TextBgColor() { return _textBgColor; }

	/**
	 * Implemented by the host to close this screen and to open a tapped image's URL.
	 */
	public static abstract interface Listener {
		public abstract void VCRssItemShouldClose();
		public abstract void VCRssItemSelectedImage(String url);
	}
	
	public VCImageView CreateVCImageView() {
		// Relies on onItemClick having recorded an image row. For example, position 3 reads
		// _imageViews[1] so the new viewer shows the loaded image at once. If the last tap was not
		// on an image row, the index is negative, the exception is printed, and the viewer is
		// still returned.
		VCImageView _vc = new VCImageView(_activity, _lastSelectedImageUrl);
		_vc._itemVC = this;
		_vc.View();
		
		try {
			AsyncImageView aiv = _vc.ImageView();
			int index = _lastSelectedItemIndex - enclosuresOffset;
			Drawable d = _imageViews[index].getDrawable();
			aiv.setImageDrawable(d);
			aiv.SetImageUrl(_lastSelectedImageUrl);
		} catch (Throwable t) { t.printStackTrace(); }
		
		return _vc;
	}
	
	public void UpdateBackground() {
		try {
			if(_feedVC == null) {
				// Without a feed controller, the URL is looked up under "bgimg" plus the md5 of
				// the last feed URL. An empty value leaves the background unchanged.
				String bgurl = VCRssDirectory._ud.StringValueForKey("bgimg" + UserDefaults.md5(VCRssFeed.VCRssFeed_LastUrl));
				if(bgurl.length() > 0) _bgImage.SetImageUrl(bgurl);
			} else {
				_bgImage.setImageDrawable(_feedVC.backgroundImageDrawable);
			}
		} catch (Throwable t) { t.printStackTrace(); }
	}
	
	protected WReachability _reachability;
	/**
	 * Runs on the download thread, so the text is posted to the view's thread. The counter is
	 * 1-based: currentIndex 0 with maxIndex 4 shows "1 / 5".
	 */
	public synchronized void CRPrecacheFilesLoadedFile(final CRPrecacheFiles runnable, final int currentIndex, final int maxIndex) {
		try {
			_precachedText = "" + (currentIndex + 1) + " / " + (maxIndex + 1);
			_precacheText.post(new Runnable() { public void run() { try { _precacheText.setText(_precachedText); } catch (Throwable ttt) {} } });
		} catch (Throwable tt) {}
	}

	public synchronized void CRPrecacheFilesFinished(CRPrecacheFiles runnable) {
		// Marks precaching done and drops the downloader and progress references, so later
		// appearances go straight to attaching the adapter.
		_precached = true;
		_precacheFiles = null;
		_precacheText = null;
		_precachedText = null;

		// The ListView and view hierarchy are touched here, so this work is moved to the UI
		// thread. The overlay is removed only after the adapter is set.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if(_listView.getVisibility() != View.VISIBLE) _listView.setVisibility(View.VISIBLE);
					_listView.setAdapter(VCRssItem.this);
					_listView.setOnItemClickListener(VCRssItem.this);
					_dataSourceAttached = true;
				} catch (Throwable t) {}
				
				try {
					_view.removeView(_precacheContainer);
					_precacheContainer = null;
				} catch (Throwable t) {}
				
				UpdateBackground();				
			}
		});
	}
}
