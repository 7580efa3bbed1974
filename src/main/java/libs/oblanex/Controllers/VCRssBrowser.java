/*
 * Shows a feed's entries as a tappable list and opens a details screen for the tapped entry. The
 * controller serves as its own list adapter and click listener, so the list reads straight from
 * the Items field. LoadView creates the views and ViewDidLoad lays them out and binds the list.
 * RSSXmlUpdated rebuilds Items from the parsed feed and redraws the list. A tap copies the app
 * init info, points it at the entry's link and starts a new controller of class VCRssOverview.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class VCRssBrowser extends XmlInitViewController implements AdapterView.OnItemClickListener, ListAdapter{

	
	/**
	 * Controller class name put into the copied init info on a tap, and also used as the log tag
	 * for click failures.
	 */
	private static final String VC_RSS_OVERVIEW = "VCRssOverview";
	/**
	 * Element names read from the parsed feed: the root must be rss, and entries are read from
	 * channel/item/title and channel/item/link.
	 */
	private static final String RSS = "rss";
	private static final String CHANNEL = "channel";
	private static final String ITEM = "item";
	private static final String TITLE = "title";
	private static final String LINK = "link";
	
	
	/**
	 * When set to a non-zero value before construction, this replaces the default list layout id.
	 */
	public static int preferredXmlId = 0;
	
	/**
	 * Backing data for the adapter methods. RSSXmlUpdated replaces it with a new list rather than
	 * clearing it, so earlier entries are dropped on each update.
	 */
	protected ArrayList<NameLinkAssoc> Items = new ArrayList<NameLinkAssoc>();
	/**
	 * Created in LoadView and then looked up again by id in ViewDidLoad.
	 */
	protected ListView _listView = null;
	
	
	public VCRssBrowser(Activity A) {
		super(A);
		_xmlId = R.layout.libs_xml_init_view_controller_listview;
		if (preferredXmlId != 0)
			_xmlId = preferredXmlId;

	}
	
	
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
	@Override
	public int getCount() {
		return Items.size();
	}
	@Override
	public Object getItem(int position) {
		return Items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Even positions are plain rows and odd positions are alternate rows, so position 0 gives
		// false and position 3 gives true.
		boolean isAlternate = (position % 2 == 0 ? false : true); 
		Cell_VCRssBrowser ret = null;
		try {
			// Reuses the recycled row's cell controller. A null or foreign convertView makes the
			// cast or the call throw, which falls through to creating a fresh cell.
			ViewControllerView view = (ViewControllerView) convertView;
			ret = (Cell_VCRssBrowser) view.ViewController();
			
		} catch (Throwable e) {
			ret = new Cell_VCRssBrowser(_activity,_xmlAppInitInfo);
			// Calling View() here makes the cell build its view before the row fields are set
			// below.
			ret.View();
		}
		try {
			ret.rowTypeId = 1;
			ret.isAlternateRow = isAlternate;
			ret.SetText(Items.get(position).Name);
		} catch (Throwable e) {
			
		}
		return ret.View();
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	@Override
	public boolean isEmpty() {
		return (Items.size() == 0);
	}
	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	/**
	 * Observers passed here are not kept, so the list is refreshed through invalidateViews instead
	 * of change notifications.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {		
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {	
	}
	
	
	@Override
	public void LoadView(ViewControllerView _contentView){
		super.LoadView(_contentView);
		// Views are added back to front, so the background image sits lowest and the update
		// overlay, added last, covers everything else.
		_contentView.setBackgroundColor(0x00000000);
		
		_backgroundImageView = new ImageView(_activity);
		_backgroundImageView.setId(R.id.XmlInitViewController_BackgroundImageView);
		_contentView.addView(_backgroundImageView);

		_backgroundColorView = new View(_activity);
		_backgroundColorView.setId(R.id.XmlInitViewController_BackgroundColorView);
		_contentView.addView(_backgroundColorView);
		
		_listView  = new ListView(_activity);
		_listView.setId(R.id.XmlInitViewController_ListView);
		_contentView.addView(_listView);
		
		
		_titleTextView = new TextView(_activity);
		_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
		_contentView.addView(_titleTextView);
		
		
		ImageView _bannerImageView = new ImageView(_activity);
		// The banner is placed under the title and hidden at first. In ViewDidLoad the list is
		// anchored below the banner, so while the banner is GONE the list starts right under the
		// title.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW,R.id.XmlInitViewController_TitleTextView);
		_bannerImageView.setLayoutParams(rlp);
		_bannerImageView.setScaleType(ScaleType.CENTER_CROP);
		_bannerImageView.setVisibility(View.GONE);
		_bannerImageView.setId(R.id.XmlInitViewController_BannerImageView);
		
		_contentView.addView(_bannerImageView);
		
		
		_backIndicatorView = new TextView(_activity);
		_backIndicatorView.setId(R.id.XmlInitViewController_BackIndicatorView);
		_contentView.addView(_backIndicatorView);
		
		
		TextView _refreshIndicatorView = null;
		_refreshIndicatorView = new TextView(_activity);
		_refreshIndicatorView.setId(R.id.XmlInitViewController_RefreshView);
		_contentView.addView(_refreshIndicatorView);
		
		
		
		
		_updateInProgressView = new RelativeLayout(_activity);
		_updateInProgressView.setId(R.id.XmlInitViewController_UpdateInProgress);
		_contentView.addView(_updateInProgressView);
		
		// The large spinner is nested inside the overlay so that ViewDidLoad can center it within
		// that layout.
		_updateInProgressView_ActivityIndicator = new ProgressBar(_activity,null,android.R.attr.progressBarStyleLarge);
		_updateInProgressView_ActivityIndicator.setId(R.id.XmlInitViewController_UpdateInProgress_Activity);
		((RelativeLayout)_updateInProgressView).addView(_updateInProgressView_ActivityIndicator);
	}
	
	
	
	@Override
	public void ViewDidLoad(){
		super.ViewDidLoad();	
		
		try {
			// Each layout step sits in its own try block, so a failure in one view does not stop
			// the others from being set up.
			_backgroundImageView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
			_backgroundImageView.setScaleType(ScaleType.CENTER_CROP);
			_backgroundImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		} catch (Throwable e) {
		}
		try {
			_backgroundColorView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			_backgroundColorView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		} catch (Throwable e) {
		}
		try {
			// The list is looked up by id in the loaded hierarchy. If nothing has that id,
			// _listView becomes null and the next block stops at its first call, with the
			// exception swallowed.
			_listView = (ListView) _view.findViewById(R.id.XmlInitViewController_ListView);
		} catch (Throwable e) {
		}
		try {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			rlp.addRule(RelativeLayout.BELOW,R.id.XmlInitViewController_BannerImageView);
			
			// Without alternate row colors the rows are separated by a 1 dp divider in the
			// separator color. Otherwise the divider height is set to 0.
			if (WXmlToc.useAlternateRow1Colors == false) {
				_listView.setDivider(new ColorDrawable(_xmlAppInitInfo._controllerColorSeparator.ToIntColor()));
				_listView.setDividerHeight(ViewController.DPValue(1));
			}
			else {
				_listView.setDividerHeight(0);
			}
			_listView.setLayoutParams(rlp);
			// The list is bound to this controller, so getCount, getView and onItemClick all work
			// on Items.
			_listView.setAdapter(this);
			_listView.setOnItemClickListener(this);
			_listView.setBackgroundColor(0x00000000);
			try {
				_listView.setCacheColorHint(0x00000000);
			} catch (Throwable e) {
			}
			_listView.setSelector(	R.drawable.libs_transparent);
		} catch (Throwable e) {
		}
		try {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,ViewController.DPValue(48));
			_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
			_titleTextView.setLayoutParams(rlp);
		} catch (Throwable e) {
		}
		try {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewController.DPValue(48));
			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_backIndicatorView.setId(98);
			_backIndicatorView.setLayoutParams(rlp);
		} catch (Throwable e) {
		}
		try {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			// Full-screen overlay in semi-transparent black (alpha 0x80), hidden until an update
			// is shown.
			_updateInProgressView.setBackgroundColor(0x80000000);
			_updateInProgressView.setLayoutParams(rlp);
			_updateInProgressView.setVisibility(View.GONE);
		} catch (Throwable e) {
		}
		try {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
			_updateInProgressView_ActivityIndicator.setVisibility(View.GONE);
			_updateInProgressView_ActivityIndicator.setLayoutParams(rlp);
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
		try {
			NameLinkAssoc item = this.Items.get(position);
			// The work happens on a copy, so the current controller's init info stays unchanged.
			// The copy's title becomes the entry name and its URL source becomes the entry link.
			WXmlAppInitInfo copy = _xmlAppInitInfo.Copy().decrementBannerPassValue();
			copy._controllerClass = VC_RSS_OVERVIEW;
			copy._strTitle = item.Name;
			copy._controllerUrlSource = item.Link;
			XmlInitViewController xivc = copy.MakeViewController(_activity);
			Intent i = xivc.IntentForPresentingControllerWithActivity();
			_activity.startActivity(i);
		} catch (Throwable t) {
			// Any failure while building or starting the next controller is logged and otherwise
			// ignored.
			Log.e(VC_RSS_OVERVIEW, "EXC on click");
			t.printStackTrace();
		}
		
		
		
		
	}
	
	@Override
	public void RSSXmlUpdated() {
		super.RSSXmlUpdated();
		this.Items = new ArrayList<NameLinkAssoc>();
		try {
			String nodeName = _RSSXml.name();
			// Only a document whose root is rss is parsed. Any other root, or a missing channel,
			// leaves Items empty, and FinishedActivity and the list redraw still run.
			if (RSS.equals(nodeName))  { // plain RSS feed
				ParserElement rssitem;
				
				//searching item
				rssitem = _RSSXml.childNamed(CHANNEL).childNamed(ITEM);
				
				
				// Walks the item elements through sibling() until it returns null. An entry whose
				// title or link is missing throws inside the inner try and is skipped without
				// ending the loop.
				while (rssitem != null) {
					try {
						String sTitle = rssitem.childNamed(TITLE).text();
						String sLink = rssitem.childNamed(LINK).text();
						
						NameLinkAssoc assoc = new NameLinkAssoc();
						assoc.Name=sTitle;
						assoc.Link=sLink;
						// Entries with an empty or null title or link are dropped, so getCount
						// counts only complete entries.
						if (assoc.IsValid())
							this.Items.add(assoc);
					} catch (Throwable e) {
					}
				
					rssitem = rssitem.sibling();
				}
				
				
			}
		} catch (Throwable e) {
		}
		
		FinishedActivity();
		try {
			_listView.invalidateViews();
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void ViewDidAppear() {
		super.ViewDidAppear();
		try {
			// FinishedActivity is called here only when entries are already loaded, for example on
			// returning to this screen after a tap.
			if (this.Items.size() > 0)
				FinishedActivity();
			_listView.invalidateViews();
		} catch (Throwable e) {
		}
	}
	
	
	/**
	 * Pairs a list row's label with the URL that is opened when that row is tapped.
	 */
	protected static class NameLinkAssoc {
		public String Name = null;
		public String Link = null;
		
		public boolean IsValid() {
			if(	(Name==null) || (Link==null) || 
				(Name.length()==0) || (Link.length()==0) )
				return false;
			return true;			
		}
		
		
	}
	
}
