/*
 * Draws one menu row from a child controller description: icon, title and description, with text
 * and background colours from the style info or from a WXmlToc alternating palette. The icon comes
 * from DrawableCache when it is there. Otherwise it is requested from the shared data bundle, and
 * the download callback decodes it, caches it and posts it to the icon view. UpdateUI does nothing
 * until both the view and a data bundle exist.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class VCMenu_ViewControllerCell extends ViewController  implements DataBundle.DownloadListener {

	/**
	 * 1 and 2 choose a WXmlToc palette; any other value keeps the style colours.
	 */
	public int rowTypeId = 1;
	public boolean isAlternateRow = false;
	
	protected Drawable _iconDrawable = null;
    protected String _iconUrl = null;
	protected ImageView _iconView = null;
	protected TextView _titleView = null;
	protected TextView _descriptionView = null;
	protected WXmlAppInitInfo _myVCMetaInfo = null;
	protected WXmlAppInitInfo _styleInfo = null;
	
	protected DataBundle _dataBundle = null;
	
	public VCMenu_ViewControllerCell(Activity _activity, DataBundle d, WXmlAppInitInfo i, WXmlAppInitInfo s) {
		
		super(_activity);
		_dataBundle = d;
		_myVCMetaInfo = i;
		_styleInfo = s;
		
	}
	 
	@Override public ViewControllerView View() {
 		if (_xmlId == 0) _xmlId = R.layout.libs_vc_menu_viewcontroller_cell;
		return super.View();
	}
	
	@Override public void LoadView(ViewControllerView _contentView) {
	}
	
	

	@Override public void ViewDidLoad() {
		// Default text colour; it and the layout background are replaced only when the chosen row
		// type's palette is enabled, with isAlternateRow picking palette 0 or 1.
		int _color = _styleInfo._controllerColorText.ToIntColor();
		switch(rowTypeId) {
		case 1:
			if (WXmlToc.useAlternateRow1Colors) { 
				if (!isAlternateRow) {
					_color = WXmlToc.alternateRow1Fg0;
					_view.setBackgroundColor(WXmlToc.alternateRow1Bg0);
				} else {
					_color = WXmlToc.alternateRow1Fg1;
					_view.setBackgroundColor(WXmlToc.alternateRow1Bg1);
				}
			}
			break;			
		case 2:
			if (WXmlToc.useAlternateRow2Colors) { 
				if (!isAlternateRow) {
					_color = WXmlToc.alternateRow2Fg0;
					_view.setBackgroundColor(WXmlToc.alternateRow2Bg0);
				} else {
					_color = WXmlToc.alternateRow2Fg1;
					_view.setBackgroundColor(WXmlToc.alternateRow2Bg1);
				}
			}
			break;				
		}
		
		try{_iconView = (ImageView) _view.findViewById(R.id.VCMenu_ViewControllerCell_Icon);} catch(Throwable t) {}
		
		try{_titleView = (TextView) _view.findViewById(R.id.VCMenu_ViewControllerCell_Title); _titleView.setTextColor(_color);} catch(Throwable t) {}
		
		try{_descriptionView = (TextView) _view.findViewById(R.id.VCMenu_ViewControllerCell_Description); _descriptionView.setTextColor(_color);} catch(Throwable t) {}
		
		UpdateUI();
	}
	
	@Override public void ViewDidDisappear() {
		
	}
	
	@Override public void ViewDidAppear() {
		
	}

	@Override public boolean ViewWillUnload() {
		return false;
	}

	
	
	public void UpdateUI() {
		if (_view != null && _dataBundle != null) {
			try{
			_iconUrl = WXmlAppInitInfo.ResolveAddress(_myVCMetaInfo._controllerUrlIcon);
			// A cache hit is shown at once; a miss asks the shared bundle to download the icon and
			// call back to this cell.
			_iconDrawable = DrawableCache.DrawableForKey(_iconUrl);
			if (_iconDrawable != null) {
				_iconView.setImageDrawable(_iconDrawable);
			} else {
				_dataBundle.SharedDataBundle().DownloadBundleFileFromUrl(_iconUrl, this);
			}
			}catch(Throwable t) {}
			
			try {
				String _title = _myVCMetaInfo._strTitle;
				_titleView.setText(_title);
				_titleView.setVisibility(View.VISIBLE);
			} catch(Throwable t) {
			
			}
			
			int _visibility = View.GONE;
			try {
				String _desc = _myVCMetaInfo._strDescription;
				_descriptionView.setText(_desc);
				// A null description throws here, so the description stays GONE; an empty one is
				// hidden as well.
				_visibility = _desc.length() > 0 ? View.VISIBLE:View.GONE;
			} catch(Throwable t) {
			
			}
			
			try {
				_descriptionView.setVisibility(_visibility);
			} catch(Throwable t) {
			
			}
			
			
			
		}
	}
	
	

	
	public void SetViewControllerChildInitInfo(WXmlAppInitInfo _info) {
		_myVCMetaInfo = _info;
	}
	
	public WXmlAppInitInfo ViewControllerChildInitInfo() {
		return _myVCMetaInfo;
	}
	
	public void SetDataBundle(DataBundle _d) {
		_dataBundle = _d;
	}
	
	public DataBundle DataBundle() {
		return _dataBundle;
	}

	@Override
	public void DownloadCompletedForUrl_Threaded(String _url, byte[] _data) {
		if (_url == _iconUrl) {
			try{
			// Checks the cache again, since another cell may already have decoded the same URL.
			_iconDrawable = DrawableCache.DrawableForKey(_url);
			if (_iconDrawable == null) {
				Bitmap _b = BitmapFactory.decodeByteArray(_data, 0, _data.length);
				_iconDrawable = new BitmapDrawable(_b);
				DrawableCache.AddDrawableForKey(_iconDrawable, _url);
			}
			// Posting through the view makes setImageDrawable run on the UI thread, whichever
			// thread delivered the download.
			_iconView.post(new Runnable(){
				@Override public void run() {
					try{
					_iconView.setImageDrawable(_iconDrawable);
					}catch(Throwable t) {}
				}
			});
			}catch(Throwable t) {}
		}
	}
}
