/*
 * Shows a tree of videos and playlists from _xmlAppInitInfo as one flat ListView, acting as its
 * own ListAdapter and click listener. VideoItemsFromAII walks _videoAndPlaylistChildren depth
 * first, listing each item and, below an expanded playlist, that playlist's children. listContents
 * holds the flat result, and getCount, getView and getItemViewType read from it. A click on a
 * playlist row flips its _playlistIsExpanded flag, updates the _expandedPlaylists count and
 * rebuilds the list; a click on a video row opens VideoViewController for its URL. LoadView builds
 * the child views in code, ViewDidLoad lays them out and fills the list, and ViewWillUnload folds
 * every playlist again.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

@SuppressWarnings("unused")
public class VCVideo extends XmlInitViewController implements ListAdapter, OnItemClickListener
{

	/**
	 * Layout id used instead of the default list layout when nonzero.
	 */
	public static int preferredXmlId = 0;
	public static boolean DEBUG = false;
	
	/**
	 * Row kinds returned by getItemViewType; getViewTypeCount returns 2 to match them.
	 */
	private final static int kViewTypePlaylist = 0;
	private final static int kViewTypeVideo = 1;
	
	public VCVideo(Activity parentActivity) 
	{
		super(parentActivity);
		this._xmlId = (preferredXmlId != 0) ? preferredXmlId : R.layout.libs_xml_init_view_controller_listview;
	}

	/**
	 * Pre-order flattening: a playlist row comes before its children, and the children appear only
	 * while it is expanded. Example: children [P, V] with P expanded and holding [A, B] give P, A,
	 * B, V.
	 */
	private static ArrayList<WXmlAppInitInfo> VideoItemsFromAII(WXmlAppInitInfo aii)
	{
		ArrayList<WXmlAppInitInfo> list = new ArrayList<WXmlAppInitInfo>();
		for(WXmlAppInitInfo listedAii : aii._videoAndPlaylistChildren)
		{
			list.add(listedAii);
			if(listedAii._playlistIsExpanded)
			{
				ArrayList<WXmlAppInitInfo> rec = VideoItemsFromAII(listedAii);
				list.addAll(rec);
			}
		}
		return list;
	}

	/**
	 * Clears the flag on aii and every descendant, whether or not each one is a playlist.
	 */
	private static void FoldAllPlaylists(WXmlAppInitInfo aii)
	{
		aii._playlistIsExpanded = false;
		for(WXmlAppInitInfo listedAii : aii._videoAndPlaylistChildren)
		{
			FoldAllPlaylists(listedAii);
		}
	}

	private ListView _listView = null;
	
	/**
	 * Flat rows the adapter serves; each change of expansion state replaces the whole list rather
	 * than editing it in place.
	 */
	private ArrayList<WXmlAppInitInfo> listContents = new ArrayList<WXmlAppInitInfo>();

	@Override
	public boolean areAllItemsEnabled() 
	{
		// Returning false makes ListView ask isEnabled for each row, and isEnabled always answers
		// true.
		return false;
	}

	@Override
	public int getCount() {
		return listContents.size();
	}

	/**
	 * Row data is reached through listContents and the cell's VideoInfo, not through getItem.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) 
	{
		if( DEBUG )
		{
			Log.e("VCVideo","ListView is Querying View type for position " + position);
		}
		// Any _Type other than "video" counts as the playlist kind.
		int typeId = kViewTypePlaylist;
		String typeName =  listContents.get(position)._Type;
		if("playlist".equals(typeName))
		{
			typeId = kViewTypePlaylist;
		}
		if("video".equals(typeName))
		{
			typeId = kViewTypeVideo;
		}
		return typeId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if( DEBUG )
		{
			Log.e("VCVideo","ListView is Querying view for position " + position);
			if( position >= listContents.size() )
			{
				Log.e("VCVideo","will raise exception");
			}
		}
		
		WXmlAppInitInfo item = listContents.get(position);
		
		ViewControllerView vcv = null;
		
		// A convertView of another class fails the cast and is dropped.
		try
		{
			vcv = (ViewControllerView)convertView;
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		
		CellVCVideo cellController = null;

		// A null vcv, or a controller that is not a CellVCVideo, leaves cellController null.
		try
		{
			cellController = (CellVCVideo) vcv.ViewController();
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		
		boolean needsPlaylist = "playlist".equals(item._Type);
		// A recycled cell is reused only when its kind matches the row; a playlist cell offered
		// for a video row is discarded and a new cell is built.
		if(cellController != null)
		{
			if(cellController.RepresentsPlaylist() && needsPlaylist)
			{
				cellController.SetVideoInfo(item);
			}
			else if(!cellController.RepresentsPlaylist() && !needsPlaylist)
			{
				cellController.SetVideoInfo(item);
			}
			else
			{
				cellController = null;
			}
		}
		
		if(cellController == null)
		{
			// New cells take their layout from the row kind and their colors from this
			// controller's style info.
			cellController = new CellVCVideo(_activity);
			cellController.InitWithXmlId((needsPlaylist) ? R.layout.libs_cell_vc_video_playlist : R.layout.libs_cell_vc_video_video);
			cellController.rowTypeId = (needsPlaylist) ? 2 : 1;
			cellController.SetStyleInfo(_xmlAppInitInfo);
			cellController.SetVideoInfo(item);
		}
		
		// Odd positions are alternate rows: position 3 gives 3 % 2 = 1, so true.
		cellController.isAlternateRow = ((position % 2) > 0) ? true : false;
		cellController.View();
		// Colors and expansion state are refreshed for reused cells as well as new ones.
		cellController.UpdateColors();
		cellController.UpdateExpansionState();

		return cellController.View();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Looks at top-level children only; the flat list is empty exactly when there are none,
		// since expansion only adds rows after existing ones.
		return _xmlAppInitInfo._videoAndPlaylistChildren.length == 0;
	}

	/**
	 * No observers are kept; refreshes come from replacing listContents and calling
	 * invalidateViews.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}
	
	/**
	 * Ignores xmlId and clears _xmlId, replacing any layout id set in the constructor.
	 */
	@Override
	public ViewController InitWithXmlId(int xmlId) 
	{
		_xmlId = 0;
		return this;
	}
	
	@Override
	public void ItemsUpdated()
	{
		// Does nothing until ViewDidLoad has found the list, or after ViewWillUnload has cleared
		// it.
		if(_listView != null)
		{
			// The count restarts at zero while the rows are rebuilt from each playlist's own flag.
			_xmlAppInitInfo._expandedPlaylists = 0;
			listContents = VideoItemsFromAII(_xmlAppInitInfo);
			_listView.invalidateViews();
		}
	}
	
	public void LoadView(ViewControllerView _contentView)
	{
		// Views are added in drawing order, so the background sits lowest and the update overlay
		// highest; each gets the id that ViewDidLoad and the sibling layout rules look up.
		super.LoadView(_contentView);		
		_contentView.setBackgroundColor(Color.TRANSPARENT);
		
		_backgroundImageView = new ImageView(this._activity);
		_backgroundImageView.setId(R.id.XmlInitViewController_BackgroundImageView);
		_contentView.addView(_backgroundImageView);
		
		_backgroundColorView = new View(this._activity);
		_backgroundColorView.setId(R.id.XmlInitViewController_BackgroundColorView);
		_contentView.addView(_backgroundColorView);
		
		_listView = new ListView(this._activity);
		_listView.setId(R.id.XmlInitViewController_ListView);
		_contentView.addView(_listView);
		
		_titleTextView = new TextView(this._activity);
		_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
		_contentView.addView(_titleTextView);
		
		ImageView iv = new ImageView(this._activity);
		// The banner sits below the title and starts hidden; the list's fallback params place the
		// list below it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,R.id.XmlInitViewController_TitleTextView);
		iv.setLayoutParams(lp);
		iv.setScaleType(ScaleType.CENTER_CROP);
		iv.setVisibility(View.GONE);
		iv.setId(R.id.XmlInitViewController_BannerImageView);
		_contentView.addView(iv);

		_backIndicatorView = new TextView(this._activity);
		_backIndicatorView.setId(R.id.XmlInitViewController_BackIndicatorView);
		_contentView.addView(_backIndicatorView);

		TextView tv = new TextView(this._activity);
		tv.setId(R.id.XmlInitViewController_RefreshView);
		_contentView.addView(tv);

		// Overlay holding a centered ProgressBar, hidden in ViewDidLoad.
		_updateInProgressView = new RelativeLayout(_activity);
		_updateInProgressView.setId(R.id.XmlInitViewController_UpdateInProgress);
		_contentView.addView(_updateInProgressView);
		
		_updateInProgressView_ActivityIndicator = new ProgressBar(_activity,null,android.R.attr.progressBarStyleLarge);
		_updateInProgressView_ActivityIndicator.setId(R.id.XmlInitViewController_UpdateInProgress_Activity);
		((RelativeLayout)_updateInProgressView).addView(_updateInProgressView_ActivityIndicator);
		
	}
	
	public void ViewDidAppear() 
	{
		super.ViewDidAppear();
	}

	public void ViewDidDisappear()
	{
		super.ViewDidDisappear();
	}

	public void ViewDidLoad() 
	{
		super.ViewDidLoad();
		
		// Each block has its own catch, so one failed step does not stop the later ones.
		try
		{
			_backgroundImageView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
			_backgroundImageView.setScaleType(ScaleType.CENTER_CROP);
			_backgroundImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		catch(Throwable e)
		{
			//Do nothing
		}
		
		try
		{
			_backgroundColorView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
			_backgroundColorView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		}
		catch(Throwable e)
		{
			//Do nothing
		}

		try
		{
			// Looks the list up again by the id set in LoadView.
			_listView = (ListView)_view.findViewById(R.id.XmlInitViewController_ListView);
		}
		catch(Throwable e)
		{
			// Do nothing	
		}
		
		try
		{
			RelativeLayout.LayoutParams lp=null;
			try
			{
				// A view without params, or with params of another class, makes this block throw,
				// so it gets full-size params below the banner instead.
				lp = (RelativeLayout.LayoutParams)_listView.getLayoutParams();
				lp.getClass(); // force an exception
			}
			catch(Throwable e)
			{
				lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			    lp.addRule(RelativeLayout.BELOW, R.id.XmlInitViewController_BannerImageView);
			}
			
			// With alternate row colors the divider is hidden; otherwise a 1 dp line in the
			// separator color splits the rows.
			if(!WXmlToc.useAlternateRow1Colors)
			{
				_listView.setDivider(new ColorDrawable(_xmlAppInitInfo._controllerColorSeparator.ToIntColor()));
			    _listView.setDividerHeight(DPValue(1));
			}
			else
			{
				_listView.setDividerHeight(0);
			}

		    _listView.setLayoutParams(lp);
		    // This controller serves as both the adapter and the click handler.
		    _listView.setAdapter(this);
		    _listView.setOnItemClickListener(this);		
			_listView.setBackgroundColor(Color.TRANSPARENT);
			try
			{
				_listView.setCacheColorHint(Color.TRANSPARENT);
			}
			catch(Throwable e)
			{
				//Do Nothing	
			}
			_listView.setSelector(R.drawable.libs_transparent);
			
		}
		catch(Throwable e)
		{
			// Do nothing
		}

		try
		{
			// Title bar 48 dp high across the full width.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DPValue(48));
			_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
			_titleTextView.setLayoutParams(lp);
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		
		try
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DPValue(48));
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_backIndicatorView.setId(98);
			_backIndicatorView.setLayoutParams(lp);
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		
		try
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			_updateInProgressView.setBackgroundColor(0x80000000);
			_updateInProgressView.setLayoutParams(lp);
			// Overlay and spinner start hidden.
			_updateInProgressView.setVisibility(View.GONE);
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		
		try
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			_updateInProgressView_ActivityIndicator.setVisibility(View.GONE);
			_updateInProgressView_ActivityIndicator.setLayoutParams(lp);
		}
		catch(Throwable e)
		{
			// Do nothing
		}

		// Fills the rows once the adapter is in place.
		listContents = VideoItemsFromAII(_xmlAppInitInfo);
		
		_listView.invalidateViews();
	}

	public boolean ViewWillUnload()
	{
		// Folding from each listed row also folds nested playlists, so the next load starts fully
		// collapsed.
		try
		{
			for(WXmlAppInitInfo aii : listContents)
			{
				FoldAllPlaylists(aii);
			}
		}
		catch(Throwable e)
		{
			// Do nothing
		}
		_xmlAppInitInfo._expandedPlaylists = 0;
		// Clearing the list makes ItemsUpdated do nothing until the view loads again.
		_listView = null;
		return super.ViewWillUnload();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		try
		{
			// Row data comes from the tapped cell, not from listContents, so the view must be a
			// ViewControllerView holding a CellVCVideo; any other view makes the click do nothing.
			ViewControllerView vcv = (ViewControllerView)view;
			CellVCVideo cell = (CellVCVideo)vcv.ViewController();
			WXmlAppInitInfo aii = cell.VideoInfo();
			if("playlist".equals(aii._Type) )
			{
				aii._playlistIsExpanded = !aii._playlistIsExpanded;
				// _expandedPlaylists follows each toggle, going up on expand and down on fold.
				if(aii._playlistIsExpanded)
				{
					_xmlAppInitInfo._expandedPlaylists++;
				}
				else
				{
					_xmlAppInitInfo._expandedPlaylists--;
				}
				cell.UpdateExpansionState();
				// Rebuilding after the toggle shows or hides the playlist's children in place.
				listContents = VideoItemsFromAII(_xmlAppInitInfo);
				_listView.invalidateViews();
			}
			else
			{
				// Any other row opens a VideoViewController for its _videoUrl through
				// startActivity.
				VideoViewController vc = new VideoViewController(this._activity, aii._videoUrl);
				this._activity.startActivity(vc.IntentForPresentingControllerWithActivity());
			}
		}
		catch(Throwable e)
		{
			//Do nothing	
		}
	}
}
