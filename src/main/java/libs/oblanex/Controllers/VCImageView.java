/*
 * Shows one image, loaded from a URL, full screen under a header that holds a back tap area, an
 * icon, a title and a reload icon. Every tap runs _fadeInHeader, which shows the header and the
 * system bars and schedules _fadeOutHeader three seconds later to fade the header and go full
 * screen again. Once the header has been shown, taps on the image cycle a scale type kept in
 * static fields, so the next viewer opens with the last choice. Setters store their values in
 * fields and also apply them if the views exist, and ViewDidLoad applies whatever was stored
 * before the layout loaded.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Animation.AlphaAnimator;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Interop.Reflection;
import libs.oblanex.R;
import libs.oblanex.Views.AsyncImageView;

public class VCImageView extends ViewController implements View.OnClickListener {
	/**
	 * Owning item controller; a reload tap refreshes its background and its feed's, and both
	 * refreshes are quietly skipped when this is null.
	 */
	public VCRssItem _itemVC = null; 
	
    protected String _url;
	
	/**
	 * Static, like _scaleName, so both are shared by all instances; onClick always changes the two
	 * together.
	 */
	protected static ImageView.ScaleType _scaleType = ImageView.ScaleType.CENTER_CROP;
	protected static String _scaleName = "Center Crop";
	protected AsyncImageView _image = null;
	protected ImageView _iconViewBack = null;
	protected ImageView _iconView = null;
	protected ImageView _iconViewReload = null;
	protected TextView _textViewTitle = null;
	protected int _textColor;

	protected int _iconIdBack = R.drawable.libs_vc_rss_feed_Head_IconBack;
	protected Drawable _iconDrawable = null;
	protected Drawable _iconReloadDrawable = null;
	protected String _stringTitle = "";
	
	protected boolean _iconViewVisible = true;
	protected boolean _iconViewBackVisible = true;
	protected boolean _iconViewReloadVisible = true;
	protected boolean _textViewTitleVisible = true;
	
	protected Listener _listener = null;
	
	/**
	 * Taken from the header's RelativeLayout params in ViewDidLoad.
	 */
	protected int _headHeight = 0;
	protected View _head = null;
	
	protected Handler _h = new Handler();
	protected boolean _headerIsVisible = true;
	/**
	 * False until _fadeInHeader first runs; while false, a tap on the image only shows the header
	 * with a hint title instead of changing the scale.
	 */
	protected boolean _hintGiven = false;
	protected View _headBackTapReceiver = null;
	/**
	 * Opaque black until the constructor replaces it with the feedback colour resource; used to
	 * flash the tapped area.
	 */
	protected int _tapColor = 0xFF000000;
	
    // SYSTEM_UI_FLAG_LOW_PROFILE | FULLSCREEN | LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION
    private static final int kFullScreenFlags = 773;
	
    // SYSTEM_UI_FLAG_FULLSCREEN | LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION
    private static final int kNoFullScreenFlags = 772;
	
	/**
	 * Clears both pending runnables first so at most one fade stays queued, then fades the header
	 * out, marks it hidden and switches to the full-screen flags.
	 */
	protected Runnable _fadeOutHeader = new Runnable() {
		@Override public void run() {
			_h.removeCallbacks(_fadeInHeader);
			_h.removeCallbacks(_fadeOutHeader);
			AlphaAnimator a = new AlphaAnimator(_head, AlphaAnimator.kViewAnimationTypeDisappear);
			a.run();
			_headerIsVisible = false;
			Reflection.PerformMethod(VCImageView.this._view, "setSystemUiVisibility", kFullScreenFlags);

		}
	};
	
	/**
	 * Clearing the queue before posting restarts the countdown on every tap, so each tap keeps the
	 * header up for a full 3000 ms instead of letting an older fade-out fire early.
	 */
	protected Runnable _fadeInHeader = new Runnable() {
		@Override public void run() {
			
			_h.removeCallbacks(_fadeInHeader);
			_h.removeCallbacks(_fadeOutHeader);
			_head.setVisibility(View.VISIBLE);
			_h.postDelayed(_fadeOutHeader, 3000);
			_headerIsVisible = true;
			_hintGiven = true;
			Reflection.PerformMethod(VCImageView.this._view, "setSystemUiVisibility", kNoFullScreenFlags);
		}
	};
	
	public VCImageView(Activity _activity, String url) {
		super(_activity);
		_url = url;
		_textColor = _activity.getResources().getColor(R.color.libs_cell_rss_feed_item_Description_textcolor);
		_tapColor = _activity.getResources().getColor(R.color.ActionBarFeedbackColor);
	}
	 
	@Override public void LoadView(ViewControllerView _contentView) {

	}
	 
	@Override public ViewControllerView View() {
 		// Falls back to the default layout only when no layout id has been set, so a subclass can
 		// choose its own before the view is built.
 		if (_xmlId == 0) InitWithXmlId(R.layout.libs_vc_image_view);
 		return super.View();
 	}

	@Override public void ViewDidLoad() {	
		// Each lookup sits in its own try, so a view missing from the layout leaves its field null
		// without stopping the rest of the setup.
		try{_headBackTapReceiver = _view.findViewById(R.id.VCImageView_Head_BackTapReceiver);_headBackTapReceiver.setOnClickListener(this);} catch(Throwable t){}
		try{_image = (AsyncImageView)_view.findViewById(R.id.VCImageView_Image);}catch(Throwable t){t.printStackTrace();}
		try{_image.setOnClickListener(this);}catch(Throwable t){t.printStackTrace();}
		try{_image.setScaleType(_scaleType);}catch(Throwable t){t.printStackTrace();}
		try{_image.SetFastLoad(true);}catch(Throwable t){t.printStackTrace();}
		try{_image.SetAdjustHeight(false);}catch(Throwable t){t.printStackTrace();}
		try{_image.SetResizeImage(false);}catch(Throwable t){t.printStackTrace();}
		// Clears the image so nothing shows until ViewDidAppear supplies the URL.
		try{_image.setImageBitmap(null);}catch(Throwable t){t.printStackTrace();}

		try{
			_iconView = (ImageView)_view.findViewById(R.id.VCImageView_Head_Icon);
			// Applies state stored by setters that ran before the view existed; icon and reload
			// use GONE, while back and title use INVISIBLE and keep their space.
			_iconView.setVisibility(_iconViewVisible? View.VISIBLE:View.GONE);
			if (_iconDrawable != null) _iconView.setImageDrawable(_iconDrawable);
		}catch(Throwable t){t.printStackTrace();}
		
		try{
			_iconViewBack = (ImageView)_view.findViewById(R.id.VCImageView_Head_IconBack);
			_iconViewBack.setVisibility(_iconViewBackVisible? View.VISIBLE:View.INVISIBLE);
			if (_iconIdBack != 0)_iconViewBack.setImageResource(_iconIdBack);
		}catch(Throwable t){t.printStackTrace();}
		
		try{
			_iconViewReload = (ImageView)_view.findViewById(R.id.VCImageView_Head_Reload);
			_iconViewReload.setVisibility(_iconViewReloadVisible? View.VISIBLE:View.GONE);
			if (_iconReloadDrawable != null) _iconViewReload.setImageDrawable(_iconReloadDrawable);
		}catch(Throwable t){t.printStackTrace();}
		
		try{
			_textViewTitle = (TextView)_view.findViewById(R.id.VCImageView_Head_Title);
			_textViewTitle.setVisibility(_textViewTitleVisible? View.VISIBLE:View.INVISIBLE);
			// The title starts as the current scale name, not the stored _stringTitle.
			if (_textViewTitle != null) _textViewTitle.setText(_scaleName);
		}catch(Throwable t){t.printStackTrace();}
		
		try{_iconViewReload.setOnClickListener(this);}catch(Throwable t){}
		
		try{_head = _view.findViewById(R.id.VCImageView_Head); 
		// The cast needs the header to sit in a RelativeLayout; otherwise the failure is swallowed
		// and _headHeight stays 0.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_head.getLayoutParams(); 
		_headHeight = lp.height;}catch(Throwable t){}
	}
	 
	@Override public void ViewDidDisappear() {

	}
	 
	@Override public void ViewDidAppear() {	
		try{
		// Sets the URL only when the image has none, so reappearing does not restart the load.
		if (_image.ImageUrl() == null || _image.ImageUrl().length() == 0) _image.SetImageUrl(_url);
		}catch(Throwable t){t.printStackTrace();}
		Reflection.PerformMethod(_view, "setSystemUiVisibility", kFullScreenFlags);
	}
	 
	@Override public boolean ViewWillUnload() {
		return false;
	}
	
	public VCImageView SetIcon(int _resourceId) {
		try{
		// If the lookup throws, the previous drawable stays and is applied again below.
		_iconDrawable = _activity.getResources().getDrawable(_resourceId);
		}catch(Throwable t){}
		if (_iconView != null && _iconDrawable != null) {
			try{_iconView.setImageDrawable(_iconDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}

	public VCImageView SetIcon(Bitmap _iconBitmap) {
		try{
		_iconDrawable = new BitmapDrawable(_iconBitmap);
		}catch(Throwable t){}
		if (_iconView != null && _iconDrawable != null) {
			try{_iconView.setImageDrawable(_iconDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public VCImageView SetIcon(Drawable _icon) {
		try{
		_iconDrawable = _icon;
		}catch(Throwable t){}
		if (_iconView != null && _iconDrawable != null) {
			try{_iconView.setImageDrawable(_iconDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public Drawable Icon() {
		return _iconDrawable;
	}
	
	public VCImageView SetBackIcon(int _resourceId) {
		_iconIdBack = _resourceId;
		// Id 0 is stored but leaves the current image in place.
		if (_iconIdBack != 0 && _iconViewBack != null) {
			try{_iconViewBack.setImageResource(_iconIdBack);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public int BackIcon() {
		return _iconIdBack;
	}
	
	public VCImageView SetTitle(String _title) {
		_stringTitle = _title;
		// A null title is stored, but the view keeps its text.
		if (_stringTitle != null && _textViewTitle != null) {
			try{_textViewTitle.setText(_stringTitle);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public String Title() {
		return _stringTitle;
	}
	
	public VCImageView SetReloadIcon(int _resourceId) {
		try{
		_iconReloadDrawable = _activity.getResources().getDrawable(_resourceId);
		}catch(Throwable t){}
		if (_iconViewReload != null && _iconReloadDrawable != null) {
			try{_iconViewReload.setImageDrawable(_iconReloadDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}

	public VCImageView SetReloadIcon(Bitmap _iconBitmap) {
		try{
		_iconReloadDrawable = new BitmapDrawable(_iconBitmap);
		}catch(Throwable t){}
		if (_iconViewReload != null && _iconReloadDrawable != null) {
			try{_iconViewReload.setImageDrawable(_iconReloadDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public VCImageView SetReloadIcon(Drawable _icon) {
		try{
		_iconReloadDrawable = _icon;
		}catch(Throwable t){}
		if (_iconViewReload != null && _iconReloadDrawable != null) {
			try{_iconViewReload.setImageDrawable(_iconReloadDrawable);} catch(Throwable t){t.printStackTrace();}
		}
		return this;
	}
	
	public Drawable ReloadIcon() {
		return _iconReloadDrawable;
	}
	
	public VCImageView SetIconVisible(boolean _visible) {
		_iconViewVisible = _visible;
		// Before ViewDidLoad the view is null, so the call throws and is caught; the stored flag
		// is applied when the view loads.
		try{_iconView.setVisibility(_visible? View.VISIBLE:View.GONE);} catch(Throwable t){t.printStackTrace();}
		return this;
	}
	
	public VCImageView SetBackIconVisible(boolean _visible) {
		_iconViewBackVisible = _visible;
		try{_iconViewBack.setVisibility(_visible? View.VISIBLE:View.INVISIBLE);} catch(Throwable t){t.printStackTrace();}
		return this;
	}
	
	public VCImageView SetReloadIconVisible(boolean _visible) {
		_iconViewReloadVisible = _visible;
		try{_iconViewReload.setVisibility(_visible? View.VISIBLE:View.GONE);} catch(Throwable t){t.printStackTrace();}
		return this;
	}
	
	public VCImageView SetTitleVisible(boolean _visible) {
		_textViewTitleVisible = _visible;
		try{_textViewTitle.setVisibility(_visible? View.VISIBLE:View.INVISIBLE);} catch(Throwable t){t.printStackTrace();}
		return this;
	}
	
	@Override
	public void onClick(View v) {
		// While the header is hidden, every tap skips these checks and only reaches _fadeInHeader
		// at the end.
		if (_headerIsVisible) {
			if (v == _headBackTapReceiver) {
				// The back check does not exclude the checks below; when no listener is set, the
				// call throws and is ignored, and the header is simply shown again.
				if (_listener != null && _iconViewBackVisible) _headBackTapReceiver.setBackgroundColor(_tapColor);
				try{_listener.VCImageViewShouldClose();}catch(Throwable t){}
			}
			if (v == _image) {
				// On the first image tap this shows the header with a hint title and returns
				// before the final _fadeInHeader, which has already run.
				if (!_hintGiven) {
					_fadeInHeader.run();
					SetTitle("Change scale type");
					return;
				}
				// The cycle is Fit Center, then Center Inside, then Center Crop, then back to Fit
				// Center, and any other type goes to Fit Center; from the default Center Crop, the
				// first tap gives Fit Center and the second gives Center Inside.
				if (_scaleType == ImageView.ScaleType.FIT_CENTER) {_scaleType = ImageView.ScaleType.CENTER_INSIDE; _scaleName = "Center Inside";} 
					else if (_scaleType == ImageView.ScaleType.CENTER_INSIDE) {_scaleType = ImageView.ScaleType.CENTER_CROP; _scaleName = "Center Crop";} 
					else {_scaleType = ImageView.ScaleType.FIT_CENTER; _scaleName = "Fit Center";};
				_image.setScaleType(_scaleType);
				SetTitle(_scaleName);
			}else if(v == _iconViewReload) {
				// Flashes the reload icon in the tap colour for 500 ms.
				_iconViewReload.setBackgroundColor(_tapColor);
				_iconViewReload.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						_iconViewReload.setBackgroundColor(0);						
					}
				}, 500);
				try{
					// Saves this image URL as the background of the last opened feed, keyed by
					// "bgimg" plus the MD5 of that feed's URL; if saving fails, the header is
					// shown and the background refresh below is skipped.
					VCRssDirectory._ud.SetValueForKey(_url, "bgimg"+UserDefaults.md5(VCRssFeed.VCRssFeed_LastUrl));
					VCRssDirectory._ud.Synchronize();	
				}catch(Throwable t){_fadeInHeader.run(); return;}
				// Separate tries, so a failure to refresh the feed still lets the item refresh.
				try{_itemVC._feedVC.UpdateBackground();}catch(Throwable t){}
				try{_itemVC.UpdateBackground();}catch(Throwable t){}
			}
		}
		// Runs after every click that does not return early, showing the header and restarting its
		// fade-out timer.
		_fadeInHeader.run();
	}
	
	public VCImageView SetListener(Listener _l) {
		_listener = _l;
		return this;
	}
	
	public Listener Listener() {
		return _listener;
	}
	
	public AsyncImageView ImageView() {
		return _image;
	}
	
	/**
	 * Called when the back area is tapped while the header is visible.
	 */
	public static interface Listener {
		void VCImageViewShouldClose();
	}

}
