/*
 * Displays one radio channel as a page of a multipage radio controller: it inflates a layout,
 * applies the channel's insets, colours and like/dislike images, and keeps a playlist and a
 * programme guide list up to date. Playlist and guide XML are fetched and parsed on background
 * threads; the parsing runnables then post themselves to the UI thread, replace the cell lists and
 * rebuild the content column. Stream metadata notifications either replace the song identifier
 * directly or trigger a playlist reload, and the song identifier decides whether the one vote per
 * song has been used. Unpause must be called to start the guide loop and to let the playlist
 * reload reschedule itself. A static event proxy lets the app take over playlist handling and the
 * three extra buttons.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRHttpConnection;
import libs.oblanex.ChainRunnables.CRSetImageViewDrawable;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Helpers.ImageViewBitmapMaker;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

import org.apache.http.entity.mime.content.StringBody;

/**
 * Serves as its own download listener for button images, click listener for every tappable view,
 * stream state listener for its channel item and observer of metadata notifications.
 */
public class VCMultipageRadioPage 
	extends ViewController 
	implements 
		DataBundle.DownloadListener, 
		View.OnClickListener, 
		WXmlRadioChannelItem.Listener,
		WNotificationCenter.WNotificationReceiver
{
	// Static variables
	public static final String kNotificationName_PlaylistUpdated = "kNotificationName_PlaylistUpdated";
	/**
	 * When non-zero, the constructor inflates this layout instead of the default one; being
	 * static, it applies to every page constructed after it is set.
	 */
	public static int preferredXmlId = 0;
	/**
	 * When true, the first metadata notification sets streamSendsMetadata, which stops the timed
	 * playlist polling so reloads come only from metadata notifications.
	 */
	public static boolean allowsStreamMetadataTriggering = true;
	/**
	 * Shared by all pages; it may stay null, because each call on it is either null-checked or
	 * wrapped in a try that swallows the failure.
	 */
	public static VCMultipageRadioPage.RadioPageEventProxy _eventProxy = null;
	/**
	 * Controls whether ViewDidLoad applies the channel insets to the scroll view and background
	 * image, and whether the background image setter resizes its view.
	 */
	public static boolean adjustImageAndTable = true;
	/**
	 * Controls whether the channel name and stream title views take the style's text colour.
	 */
	public static boolean applyColorsForStaticElements = true;
	/**
	 * When the channel has a playlist URL, controls whether the raw metadata text is still written
	 * to the stream title view.
	 */
	public static boolean alwaysDisplayStreamMetadata = false;
	
	// variables
	public String currentTitle = "";
	/**
	 * Together with currentTitle, reset at the start of each playlist parse and filled from the
	 * first row that has an interpret and titel element.
	 */
	public String currentArtist = "";
	/**
	 * Posted on the UI thread after each playlist rebuild, with this page as sender.
	 */
	private final WNotification playlistUpdatedNotification = new WNotification(kNotificationName_PlaylistUpdated,this,null);
	/**
	 * When non-zero, replaces the cell layout of programme guide rows only.
	 */
	public int EPGItemXmlLayoutId = 0;
	/**
	 * Once true, ReloadPlaylistData no longer reschedules itself.
	 */
	public boolean streamSendsMetadata = false;
	
	// Constructor
	public VCMultipageRadioPage(
			Activity A, 
			VCMultipageRadio radioVC,
			WXmlRadioChannelItem ChannelItem,
			WXmlAppInitInfo StyleInfo
	){
		// Always call through to super-class/constructor
		super(A);
		
		// Loading view by layout ID
		InitWithXmlId(preferredXmlId != 0 ? preferredXmlId : R.layout.libs_vc_multipage_radio_page);
		
		// Set variables
		_channelItem = ChannelItem;	
		// Registering here routes stream state changes to WXmlRadioChannelItem_StateChanged.
		_channelItem._streamStateListener = this;
		_pageController = radioVC;
		_styleInfo = StyleInfo;
		
		// Listen to stream metadata
		WNotificationCenter.AddObserver(this, "WXmlRadioChannelItem_MetadataChanged");
	}

	/**
	 * Left empty because the constructor already inflates the view with InitWithXmlId.
	 */
	@Override
	public void LoadView(ViewControllerView _contentView) {
		// Handle programmatic view building, so we do nothing and just
		// load the view from our layout
		// Usually you will build your view programmatically here and
		// assign it to the member variable _view.
	}

	@Override
	public void ViewDidLoad() {
		try {
			// A custom label from the TOC properties overrides the layout text; a missing key
			// yields null and the layout text is kept.
			String customTocText = WXmlToc.customTocProperties.get("VCMultipageRadioPage.likeButtonText.text");
			if(customTocText != null) {
				TextView tv = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_LikeText);
				tv.setText(customTocText);
			}
		} catch (Exception e) {
			;
		}
		try {
			// do the same for the dislike text view
			String customTocText = WXmlToc.customTocProperties.get("VCMultipageRadioPage.dislikeButtonText.text");
			if(customTocText != null) {
				TextView tv = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_DislikeText);
				tv.setText(customTocText);
			}
		} catch (Exception e) {
			;
		}
		
		// Get the Button views
		try {
			// The three extra buttons are optional; if the layout lacks an id the call on the null
			// view throws, the throw is swallowed, and that button never matches in onClick.
			button1 = _view.findViewById(R.id.VCMultipageRadioPage_Button1);
			button1.setOnClickListener(this);
		} catch (Throwable t) {
			;
		}
		try {
			button2 = _view.findViewById(R.id.VCMultipageRadioPage_Button2);
			button2.setOnClickListener(this);
		} catch (Throwable t) {
			;
		}
		try {
			button3 = _view.findViewById(R.id.VCMultipageRadioPage_Button3);
			button3.setOnClickListener(this);
		} catch (Throwable t) {
			;
		}
		
		int i = (WDisplayMetrics.ScreenWidth - ViewController.DPValue(320)) / 2;
		
		// The page is made exactly one screen wide so each page of the parent controller fills the
		// display horizontally.
		_view.setLayoutParams(new LinearLayout.LayoutParams(WDisplayMetrics.ScreenWidth,LinearLayout.LayoutParams.MATCH_PARENT));
		
		try {
			_scrollView = (ScrollView) _view.findViewById(R.id.VCMultipageRadioPage_ScrollView);			
			if (adjustImageAndTable) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_scrollView.getLayoutParams();
				// Channel insets are given in dp and converted with DPValue before becoming pixel
				// margins.
				lp.topMargin = ViewController.DPValue(_channelItem._insetTop);
				lp.bottomMargin = ViewController.DPValue(_channelItem._insetBottom);
				lp.leftMargin = ViewController.DPValue(_channelItem._insetLeft);
				lp.rightMargin = ViewController.DPValue(_channelItem._insetRight);
				_scrollView.setLayoutParams(lp);
				// Hiding the playlist here is paired with RebuildPlaylistAndEPG, which then adds
				// no rows at all.
				if (_channelItem._hidePlaylist) {
					// The scroll view keeps its layout space while hidden.
					_scrollView.setVisibility(View.INVISIBLE);
				}
			}
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		
		try {
			_backgroundImageView = (ImageView) _view.findViewById(R.id.VCMultipageRadioPage_BackgroundImageView);
			if (adjustImageAndTable) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_backgroundImageView.getLayoutParams();
				// The background image spans the screen minus both side insets; for example with a
				// 1080 px screen and DPValue giving 30 px per inset, the width is 1080 - 60 = 1020
				// px, with height following the image.
				lp.width = WDisplayMetrics.ScreenWidth - (ViewController.DPValue(_channelItem._insetLeft) + ViewController.DPValue(_channelItem._insetRight));
				lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				_backgroundImageView.setLayoutParams(lp);
			}
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		
		try {
			// Target container that RebuildPlaylistAndEPG clears and refills.
			_contentView = (LinearLayout) _view.findViewById(R.id.VCMultipageRadioPage_Content); 
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		
		try {
			_additionalLikeView = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_LikeText);
			_additionalLikeView.setOnClickListener(this);
			
			_additionalLikeView.setTextColor(_styleInfo._controllerColorText.ToIntColor());
		} catch (Throwable t) {
			;
		}
		try {
			_additionalDislikeView = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_DislikeText);
			_additionalDislikeView.setOnClickListener(this);
			
			_additionalDislikeView.setTextColor(_styleInfo._controllerColorText.ToIntColor());
		} catch (Throwable t) {
			;
		}
		
		try {
			_likeButton = (ImageView) _view.findViewById(R.id.VCMultipageRadioPage_Like);
			_likeButton.setOnClickListener(this);
			
			// The resolved address is the cache key, so an image downloaded by an earlier page is
			// reused without another request.
			String imageUrl = WXmlAppInitInfo.ResolveAddress(_channelItem._LikeImageUrl);
			// get the already downloaded button
			_likeButtonDrawable = DrawableCache.DrawableForKey(imageUrl);
			// set the normal one
			ImageViewBitmapMaker mimg = new ImageViewBitmapMaker(_likeButton,imageUrl,false);
			// On a cache miss the download result arrives later in
			// DownloadCompletedForUrl_Threaded, which caches the drawable and applies it on the UI
			// thread.
			if (_likeButtonDrawable != null) {
				ApplyLikeButtonImage();
			} else {
				DataBundle.SharedDataBundle().DownloadBundleFileFromUrl(imageUrl, this);
			}
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _likeButton.getLayoutParams();
				// A value of -1 means no inset is configured and the layout position is kept;
				// otherwise the like button is pinned to the left edge with that margin.
				if (_channelItem._likeInsetLeftRight != -1) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lp.leftMargin = ViewController.DPValue(_channelItem._likeInsetLeftRight);
					_likeButton.setLayoutParams(lp);
				}
			} catch (Exception e) {
				;
			}
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _likeButton.getLayoutParams();
				if (_channelItem._likeInsetTop != -1) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.topMargin = ViewController.DPValue(_channelItem._likeInsetTop);
					_likeButton.setLayoutParams(lp);
				}
			} catch (Exception e) {
				;
			}
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}	
		try {
			_dislikeButton = (ImageView) _view.findViewById(R.id.VCMultipageRadioPage_Dislike);
			_dislikeButton.setOnClickListener(this);
			
			String imageUrl = WXmlAppInitInfo.ResolveAddress(_channelItem._DislikeImageUrl);
			// get the already downloaded button
			_dislikeButtonDrawable = DrawableCache.DrawableForKey(imageUrl);
			// set the normal one
			if (_dislikeButtonDrawable != null) {
				ApplyDislikeButtonImage();
			} else {
				DataBundle.SharedDataBundle().DownloadBundleFileFromUrl(imageUrl, this);
			}
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _dislikeButton.getLayoutParams();
				// The dislike button reuses the like inset, mirrored onto the right edge, so the
				// two buttons sit symmetrically.
				if (_channelItem._likeInsetLeftRight != -1) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.rightMargin = ViewController.DPValue(_channelItem._likeInsetLeftRight);
					_dislikeButton.setLayoutParams(lp);
				}
			} catch (Exception e) {
				;
			}
			try {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _dislikeButton.getLayoutParams();
				if (_channelItem._likeInsetTop != -1) {
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.topMargin = ViewController.DPValue(_channelItem._likeInsetTop);
					_dislikeButton.setLayoutParams(lp);
				}
			} catch (Exception e) {
				;
			}
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		
		try {
			TextView tv = getChannelName();
			if (applyColorsForStaticElements) {
				tv.setTextColor(_styleInfo._controllerColorText.ToIntColor());
			}
			tv.setText(_channelItem._Name);
		} catch (Throwable t) {
			;
		}
		
		try {
			_currentStreamTitle = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_CurrentStreamTitle);
			if (applyColorsForStaticElements) {
				_currentStreamTitle.setTextColor(_styleInfo._controllerColorText.ToIntColor());
			}
		} catch (Throwable t) {
			;
		}
		// Sets the initial visibility of the vote buttons from the channel configuration and the
		// current vote state.
		ManageLikeButtons();
		
		try {
			// The proxy is told only after all views are found and styled, so it can adjust them.
			_eventProxy.radioPageDidLoad(this);
		} catch (Throwable t) {
			;
		}
	}

	@Override
	public void ViewDidDisappear() {
		// Place here any code you want to run
		// after the view has been disappeared.
	}

	@Override
	public void ViewDidAppear() {
		// Place here any code you want to run
		// after the view has appeared.
		
		try
		{
			// The background image is requested on each appearance; the request consults the
			// shared thread controller before any network access.
			String imageUrl = WXmlAppInitInfo.ResolveAddress(_channelItem._BgImageUrl);
			CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(imageUrl,DataBundle.SharedDataBundle(),true);
			CRSetImageViewDrawable sid = cr.AddImageView(_backgroundImageView,true);
			sid.ResizeImageView = adjustImageAndTable;
			cr.QuickCheckWithThreadControllerforNetworkAccess(ThreadController.SharedThreadController());
		}
		catch (Throwable t)
		{;}
		
		// Starts one background playlist fetch (subject to the five second guard) and rebuilds the
		// list at once from whatever cells are already held.
		ReloadPlaylistData_StartThreaded.run();
		RebuildPlaylistAndEPG();
		// reset the loading guard and reload once more after a second
		this.Handler().postDelayed(new Runnable() {					
				@Override
				public void run() {
					// The first run set isLoading, which would block further starts for five
					// seconds, so it is cleared by hand to force this second fetch.
					ReloadPlaylistData_StartThreaded.isLoading = false;
					ReloadPlaylistData_StartThreaded.run();
				}
			},1000);	
		
		
	}
	
	@Override
	public boolean ViewWillUnload() {
		// Usually we want our view controllers
		// to handle unloading, caching and
		// reloading views, so this method must
		// be overwritten to return true or false,
		// depending on if the view will be freed
		// and reloaded eventually or will be kept 
		// at all cost.
		return false;
	}
	
	////////////////////////////////////
	// Custom fields and methods
	////////////////////////////////////
	public void Unpause(){
		// With Paused false, each finished playlist fetch schedules the next one; this also starts
		// the hourly guide loop.
		Paused = false;
		LoadEPGData_StartThreaded.run();
		ReloadPlaylistData_StartThreaded.run();
	}
	public void Pause(){
		// Only stops the playlist fetch from rescheduling itself; a start already posted still
		// runs once, and the guide loop keeps going.
		Paused = true;
	}

	protected void ApplyLikeButtonImage()
	{
		try
		{
			// Runs on the UI thread, either directly from ViewDidLoad or posted from the download
			// callback.
			_likeButton.setImageDrawable(_likeButtonDrawable);
		}
		catch (Throwable t)
		{
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
	}

	protected void ApplyDislikeButtonImage()
	{
		try
		{
			_dislikeButton.setImageDrawable(_dislikeButtonDrawable);
		}
		catch (Throwable t)
		{
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
	}
	/**
	 * Runs on a download thread, so the drawable is built here and only the view update is posted
	 * to the UI thread.
	 */
	@Override
	public void DownloadCompletedForUrl_Threaded(String url, byte[] data)
	{
		// A null payload is ignored and the button keeps its layout image.
		if (data != null)
		{
			Bitmap BM = null;
			
			try
			{
				BM = BitmapFactory.decodeByteArray(data,0,data.length);
			}
			catch (Throwable t)
			{
				Log.e("EXC","EXC");
				t.printStackTrace();
			}
			
			try {
				// The URL decides which button the image belongs to; the drawable is cached under
				// that URL for later pages.
				if (url.equals(_channelItem._LikeImageUrl))
				{
					try
					{
						_likeButtonDrawable = new BitmapDrawable(BM);
						DrawableCache.AddDrawableForKey(_likeButtonDrawable, url);
						_activity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								ApplyLikeButtonImage();
							}
						});							
					}
					catch (Throwable t)
					{
						Log.e("EXC","EXC");
						t.printStackTrace();
					}
				}
				else if (url.equals(_channelItem._DislikeImageUrl))
				{
					try
					{
						_dislikeButtonDrawable = new BitmapDrawable(BM);
						DrawableCache.AddDrawableForKey(_dislikeButtonDrawable, url);
						_activity.runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								ApplyDislikeButtonImage();
							}
						});
					}
					catch (Throwable t)
					{
						Log.e("EXC","EXC");
						t.printStackTrace();
					}		
				}
			} catch (Throwable t) {
				Log.e("EXC","EXC");
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The three extra buttons are forwarded to the event proxy only when one is set; any other
		// view falls through to the voting branch.
		if(v == button1 && _eventProxy != null){
			_eventProxy.button1Tapped(this);
		}
		else if(v == button2 && _eventProxy != null){
			_eventProxy.button2Tapped(this);
		}
		else if(v == button3 && _eventProxy != null){
			_eventProxy.button3Tapped(this);
		}
		else{
			try
			{
				String url = null;
				String action = null;
				// Sent as the utime part of the vote, in whole seconds.
				long utime = System.currentTimeMillis() / 1000;	// seconds since epoch
				// Voting needs a non-empty target URL for the pressed direction; the text views
				// beside the images act as the same buttons.
				if ((v == _likeButton || v==_additionalLikeView) && _channelItem._LikeUrl.length() > 0)
				{	// user has tapped like button
					// One vote per song: the song identifier at the time of voting is stored, and
					// ManageLikeButtons clears it when the song changes.
					if (sentLikeOrDislike == null)
					{
						sentLikeOrDislike = currentSongIdentifier;
						url = _channelItem._LikeUrl;
						action = LIKE;
					}
					else
					{	// already sent a vote, we do not want to send again
						ShowToastMessage(R.string.voting_is_allowed_only_once);
					}
					try{
						// Hides both vote buttons now that a vote is recorded for the current
						// song.
						this.ManageLikeButtons();
					}catch (Throwable t){;}
				}
				else if ((v == _dislikeButton || v == _additionalDislikeView) && _channelItem._DislikeUrl.length() > 0)
				{	// user has tapped dislike button
					if (sentLikeOrDislike == null)
					{
						sentLikeOrDislike = currentSongIdentifier;
						url = _channelItem._DislikeUrl;
						action = DISLIKE;
					}
					else
					{	// already sent a vote, we do not want to send again
						ShowToastMessage(R.string.voting_is_allowed_only_once);
					}
					try{
						this.ManageLikeButtons();
					}catch (Throwable t){;}
				}				
				// The vote is a multipart POST carrying action, song identifier and time, sent on
				// its own thread so the click handler returns immediately.
				CRHttpConnection httpconn = new CRHttpConnection(CRHttpConnection.kMethodTypePost, url);
				httpconn.MultipartEntity().addPart(ACTION, new StringBody(action, Charset.forName("UTF-8")));
				httpconn.MultipartEntity().addPart(SONG, new StringBody(currentSongIdentifier, Charset.forName("UTF-8")));
				httpconn.MultipartEntity().addPart(UTIME, new StringBody(""+utime, Charset.forName("UTF-8")));
				(new Thread(httpconn)).start();
				// Fallback text used when the string resource cannot be read.
				String s = "Ihre Stimme wurde gez\u00e4hlt";
				try
				{
					s = _activity.getResources().getString(R.string.voting_success);
				}
				catch (Throwable t)
				{
				}
				// A non-empty vote text from the channel configuration takes precedence over the
				// resource string.
				ShowToastMessage( _channelItem._VoteText.length() > 0 ? _channelItem._VoteText : s );
			}
			catch (Throwable t)
			{
				Log.e("EXC","EXC");
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Decides vote button visibility from the channel configuration and whether the stored vote
	 * belongs to the current song.
	 */
	public void ManageLikeButtons() {
		boolean sentLikeForThisSong = false;
		try {
			// Comparing in the other direction when currentSongIdentifier is null keeps the check
			// working; if both are null it stays false.
			sentLikeForThisSong = currentSongIdentifier.equals(sentLikeOrDislike);
		} catch (Throwable t) {
			try {
				sentLikeForThisSong = sentLikeOrDislike.equals(currentSongIdentifier);
			} catch (Throwable t2) {
			}
		}
		try {
			// The like pair is hidden when no like URL or image is configured, or when this song
			// already has a vote.
			if (
					_channelItem._LikeUrl.length() == 0
					||
					_channelItem._LikeImageUrl.length() == 0
					||
					sentLikeForThisSong
			) {				
				_likeButton.setVisibility(View.GONE);
				_additionalLikeView.setVisibility(View.GONE);
			}
			else {
				if (_channelItem._LikeUrl.length() > 0 && _channelItem._LikeImageUrl.length() > 0
						|| !sentLikeForThisSong) {
					_likeButton.setVisibility(View.VISIBLE);	
					_additionalLikeView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Throwable t) {
		}
		// The dislike pair is handled the same way with the dislike URL and image.
		try {
			if (
					_channelItem._DislikeUrl.length() == 0 
					||
					_channelItem._DislikeImageUrl.length() == 0
					||
					sentLikeForThisSong
			) {
				_dislikeButton.setVisibility(View.GONE);
				_additionalDislikeView.setVisibility(View.GONE);
			}
			else {
				if (_channelItem._DislikeUrl.length() > 0 || _channelItem._DislikeImageUrl.length() > 0
						|| !sentLikeForThisSong) {
					_dislikeButton.setVisibility(View.VISIBLE);
					_additionalDislikeView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Throwable t) {
		}	
		// When the song has changed the stored vote is discarded, so the new song can be voted on;
		// for example a vote stored for one playlist identifier is cleared as soon as the first
		// row yields a different one.
		if (!sentLikeForThisSong) {
			sentLikeOrDislike = null;
		}	
	}
	
	/**
	 * Built from the first playlist row as titel, interpret, cover and stand joined by SEPARATOR,
	 * or taken from stream metadata when the channel has no playlist URL.
	 */
	public String currentSongIdentifier = EMPTY_STRING;
	/**
	 * Holds the song identifier that was voted on, or null when no vote is recorded.
	 */
	protected String sentLikeOrDislike = null;
	protected Drawable _likeButtonDrawable = null;
	protected Drawable _dislikeButtonDrawable = null;
	public VCMultipageRadio _pageController = null;
	protected WXmlRadioChannelItem _channelItem = null;
	protected Drawable _backgroundImageDrawable = null;
	protected WXmlAppInitInfo _styleInfo = null;
	public ScrollView _scrollView = null;
	public ImageView _backgroundImageView = null;
	public LinearLayout _contentView = null;
	public ImageView _likeButton = null;
	public ImageView _dislikeButton = null;
	public TextView _additionalLikeView = null;
	public TextView _additionalDislikeView = null;
	public TextView _currentStreamTitle = null;
	
	
	// constants
	private static final String 		ACTION = "action";
	private static final String 		BROADCAST = "broadcast";
	private static final String 		CONTENT = "content";
	private static final String 		COVER = "cover";
	private static final String 		DISLIKE = "dislike";
	private static final String 		EMPTY_STRING = "";
	private static final String 		HEADLINE = "headline";
	private static final String 		IHRE_STIMME_WURDE_GEZÄHLT = "Ihre Stimme wurde gez\u00e4hlt";
	private static final String 		IMAGE = "image";
	private static final String 		INTERPRET = "interpret";
	private static final String 		LIKE = "like";
	/**
	 * Joins the four fields of the first playlist row into currentSongIdentifier.
	 */
	private static final String 		SEPARATOR = "/-/";
	private static final String 		SONG = "song";
	private static final String 		STAND = "stand";
	private static final String 		STARTTIME = "starttime";
	private static final String 		TI = "ti";
	private static final String 		TITEL = "titel";
	private static final String 		URL = "url";
	private static final String 		UTIME = "utime";

	
	/////////////////////////////////////
	// Header ends here
	/////////////////////////////////////
	protected Runnable ReloadPlaylistData = new Runnable(){
		// Runs on a background thread started by StartReloadPlaylistDataThreaded, so the network
		// call and parse block only that thread.
		public void run(){
			// Removes a pending scheduled start so that this run and its own rescheduling do not
			// leave two timers queued.
			try{ _view.removeCallbacks(ReloadPlaylistData_StartThreaded); } catch(Throwable t){ ; }
			try{
				// With an empty playlist URL nothing is fetched, but the rescheduling below still
				// applies.
				if (_channelItem._PlaylistUrl.length() > 0){
					Log.e("VCMultipageRadioPage", "reloading playlist");
					CRHttpConnection conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, _channelItem._PlaylistUrl);
					CRXmlParser parser = new CRXmlParser();
					conn.addNextRunnable(parser);
					// The request runs synchronously here, and the parser chained after it takes
					// its output, so the parser can be checked right after this call.
					conn.run();
			if(parser.Success()){
			Log.e("ReloadPlaylistData", "+ Parser successful");
			ParserElement pe = (ParserElement)parser.Result;
				boolean consumed = false;
					try
					{
						// A proxy returning true takes over the parsed data and suppresses the
						// built-in list; a null proxy throws, is logged, and the default list is
						// built.
						consumed = _eventProxy.titleDataLoaded_threaded(VCMultipageRadioPage.this, pe);
					}
					catch (Throwable t2)
					{
						Log.e("ReloadPlaylistData", "E EXC while processing event proxy call");
						t2.printStackTrace();
					}
					if (!consumed)
					{
						// The constructor parses on this thread and posts itself to the UI thread;
						// the object needs no other reference.
						new MakePlaylistOnScreen(pe);
					}
				}
				else if (!conn.Success())
				{
					Log.e("ReloadPlaylistData", "- Connection failed");
				}
				else
				{
					Log.e("ReloadPlaylistData", "- Parser not successful");					
				}
				}
			}catch(Throwable t){;}
			// Polling continues only while unpaused and while no metadata stream drives reloads;
			// the delay is the channel's reload timer in milliseconds.
			if (!Paused && !streamSendsMetadata){
				try{
					_view.postDelayed(ReloadPlaylistData_StartThreaded, _channelItem._ReloadTimer);
				} catch (Throwable t){ ; }
			}
		}
	};
	/**
	 * Throttles playlist fetches so at most one thread is started in each five second window,
	 * whether or not the previous fetch has finished.
	 */
	private class StartReloadPlaylistDataThreaded implements Runnable{	
		private boolean isLoading = false;
		@Override
		public void run() {
			if (!isLoading) {
				isLoading = true;
				(new Thread(ReloadPlaylistData)).start();
				// Clears the guard after five seconds regardless of the fetch result.
				ViewController._handler.postDelayed(new Runnable() {					
					@Override
					public void run() {
						isLoading = false;						
					}
				},5000);	
			}
		}
	}
	protected StartReloadPlaylistDataThreaded ReloadPlaylistData_StartThreaded = new StartReloadPlaylistDataThreaded();
	/**
	 * Starts true, so until Unpause is called each playlist fetch runs once without scheduling
	 * another.
	 */
	protected boolean Paused = true;
	
	public View button1 = null;
	public View button2 = null;
	public View button3 = null;
	/**
	 * Fetches the programme guide on a background thread and schedules itself again one hour later
	 * (3600000 ms), independent of Paused and of whether the fetch succeeded.
	 */
	protected Runnable LoadEPGData = new Runnable(){
		public void run(){
			// Drops any pending hourly start so only one is queued after this run.
			try{ _view.removeCallbacks(LoadEPGData_StartThreaded); }catch(Throwable t){;}
			try{
				if(_channelItem._EpgUrl.length() > 0)
				{
					CRHttpConnection conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, _channelItem._EpgUrl);
					CRXmlParser parser = new CRXmlParser();
					conn.addNextRunnable(parser);
					conn.run();
					if(parser.Success())
					{
						ParserElement pe = (ParserElement)parser.Result;
						new MakeEPGOnScreen(pe);
					}
				}					
			}catch(Throwable t){;}
			try{
				_view.postDelayed(LoadEPGData_StartThreaded, 3600000);
			}catch(Throwable t){;}
		}
	};
	/**
	 * Each call starts a new guide thread without any guard.
	 */
	protected Runnable LoadEPGData_StartThreaded = new Runnable(){
		public void run(){
			(new Thread(LoadEPGData)).start();
		}
	};
	
	/**
	 * Both lists are replaced as a whole on the UI thread by the parsing runnables, never modified
	 * in place.
	 */
	public ArrayList<Cell_VCMultipageRadioPage_Item> playlistItems = new ArrayList<Cell_VCMultipageRadioPage_Item>();
	public ArrayList<Cell_VCMultipageRadioPage_Item> EPGItems = new ArrayList<Cell_VCMultipageRadioPage_Item>();

	/**
	 * Runs on the UI thread and rebuilds the content column from scratch: playlist rows first,
	 * then guide rows.
	 */
	protected void RebuildPlaylistAndEPG() {
		try
		{
			ManageLikeButtons();
		}
		catch(Throwable t)
		{
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		try
		{
			// Clearing first detaches the existing cell views, which must happen before they can
			// be added again below.
			_contentView.removeAllViews();
		}
		catch(Throwable t)
		{
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
		// With the playlist hidden the column stays empty and the guide rows are not shown either.
		if (!_channelItem._hidePlaylist)
		{
			int added = 0;
			try
			{
				for(Cell_VCMultipageRadioPage_Item cell : playlistItems)
				{
					// A one pixel separator goes between rows unless alternate row colours already
					// distinguish them; the counter is shared, so with 2 playlist and 1 guide rows
					// the order is cell, line, cell, line, cell.
					if (added > 0 && !WXmlToc.useAlternateRow2Colors)
					{
						View v = new View(_activity);
						v.setBackgroundColor(_styleInfo._controllerColorSeparator.ToIntColor());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
						v.setLayoutParams(lp);
						_contentView.addView(v);						
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					cell.View().setLayoutParams(lp);
					_contentView.addView(cell.View());
					++ added;
				}
			}
			catch(Throwable t)
			{
				Log.e("EXC","EXC");
				t.printStackTrace();
			}
			try
			{
				for(Cell_VCMultipageRadioPage_Item cell : EPGItems)
				{
					// Guide rows check the row type 1 colour flag, matching the rowTypeId set in
					// MakeEPGOnScreen.
					if (added > 0 && !WXmlToc.useAlternateRow1Colors)
					{
						View v = new View(_activity);
						v.setBackgroundColor(_styleInfo._controllerColorSeparator.ToIntColor());
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
						v.setLayoutParams(lp);
						_contentView.addView(v);						
					}
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					cell.View().setLayoutParams(lp);
					_contentView.addView(cell.View());
					++ added;
				}
			}
			catch(Throwable t)
			{
				Log.e("EXC","EXC");
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Hook for the app; titleDataLoaded_threaded is called on the playlist fetch thread and
	 * returns true when it has handled the data itself.
	 */
	public abstract static class RadioPageEventProxy
	{
		public abstract boolean titleDataLoaded_threaded(VCMultipageRadioPage sender, ParserElement pe);
		
		public abstract void radioPageDidLoad(VCMultipageRadioPage sender);
		
		public abstract void button1Tapped(VCMultipageRadioPage sender);
		public abstract void button2Tapped(VCMultipageRadioPage sender);
		public abstract void button3Tapped(VCMultipageRadioPage sender);
	}
	
	@Override
	public void WXmlRadioChannelItem_StateChanged(WXmlRadioChannelItem radioChannelItem) {
		try {
			// Lets the owning controller update its play button for this channel's control
			// setting.
			_pageController.ShowPlayButtonType(_channelItem._showControl, _channelItem);
		} catch (Throwable t) {
			Log.e("EXC","EXC");
			t.printStackTrace();
		}
	}
	
	// methods in the class
	public TextView getChannelName() {
		TextView view = null;
		try {
			// Returns null when the view is not loaded or the lookup fails; callers wrap its use
			// in try blocks.
			view = (TextView) _view.findViewById(R.id.VCMultipageRadioPage_Name);
		} catch (Throwable e) {
			Log.e("EXC in VCMultipageRadioPage.java.getChannelName", "See stack trace on next line.");
			e.printStackTrace();
		}
		return view;
	}
	
	/********** Handle metadata ***********/
	@Override
	public void receivedWNotification(WNotification notification) {
		// unpack notification and start a reload
		if (notification == 	_channelItem.metadataChangedNotification ) {
			// The identity check above matters because every page observes the same notification
			// name; only this channel's notification object gets here.
			Log.e("VCMultipageRadioPage","received Stream Metadata: <" + notification.UserInfo + ">");
			// Switches to metadata-driven updates only when allowed; otherwise the flag keeps its
			// value.
			streamSendsMetadata = allowsStreamMetadataTriggering ? true : streamSendsMetadata;
			try {
				// Without a playlist URL, the metadata text becomes the song identifier when it is
				// non-null, non-empty and different, and vote buttons are re-evaluated.
				if ((_channelItem._PlaylistUrl == null || _channelItem._PlaylistUrl.length()==0) &&
						notification.UserInfo != null && 
						!currentSongIdentifier.equals(notification.UserInfo) &&
						!EMPTY_STRING.equals(notification.UserInfo)) {
					currentSongIdentifier = (String)notification.UserInfo;
					ManageLikeButtons();
				}
			} catch (Exception e) {
				;
			}
			// With a playlist URL, metadata only triggers a guarded playlist reload, since the
			// song identifier comes from the playlist.
			if (_channelItem._PlaylistUrl.length() > 0) {
				if (alwaysDisplayStreamMetadata) {
					_currentStreamTitle.setText((String)notification.UserInfo);
				}
				// start refresh
				ReloadPlaylistData_StartThreaded.run();
			} else {
				// Without a playlist URL the metadata text is the only title shown.
				_currentStreamTitle.setText((String)notification.UserInfo);
			}
						
		}
	}

	/**
	 * Parses in the constructor on the calling thread and applies the result in run on the UI
	 * thread.
	 */
	protected class MakePlaylistOnScreen implements Runnable
	{
		ArrayList<Cell_VCMultipageRadioPage_Item> cells = new ArrayList<Cell_VCMultipageRadioPage_Item>();
		ParserElement root;
		public MakePlaylistOnScreen(ParserElement pe)
		{
			currentArtist = EMPTY_STRING;
			currentTitle = EMPTY_STRING;
			root = pe;
			int item = 0;
			try
			{
				// Descends through first children until an element named ti; if none exists a null
				// is reached, the throw is swallowed and an empty list is posted, which clears the
				// playlist.
				while(!TI.equals(root.name()))
				{
					root = root.child();
				}
				
				// The first ti element and each following sibling become one row, in document
				// order.
				while(root != null)
				{
					Cell_VCMultipageRadioPage_Item cell = new Cell_VCMultipageRadioPage_Item(_activity,_styleInfo);
					cell.rowTypeId = 2;
					// Odd positions are alternate rows: the first row (index 0) is not, the second
					// is.
					cell.isAlternateRow = item % 2 != 0;
					++item;
					cell.centerText = _channelItem._centerTitle;
					try
					{
						ParserElement e = root.childNamed(TITEL);
						cell.Titel = e._text;
						if (EMPTY_STRING.equals(currentTitle))
						{
							// Only the first row with a titel sets currentTitle, because later
							// rows find it non-empty.
							currentTitle = e._text;
						}
					}
					catch(Throwable t)
					{;}
					
					try
					{
						ParserElement e = root.childNamed(INTERPRET);
						cell.Interpret = e.text();
						if (EMPTY_STRING.equals(currentArtist))
						{
							currentArtist = e._text;
						}
					}
					catch(Throwable t)
					{;}
					try
					{
						ParserElement e = root.childNamed(STAND);
						cell.Stand = e.text();
					}
					catch(Throwable t)
					{;}
					
					try
					{
						ParserElement e = root.childNamed(COVER);
						// The cover is taken from the url attribute rather than the element text.
						cell.Cover = e.valueForAttribute(URL);
					}
					catch(Throwable t)
					{;}
					cells.add(cell);
					root = root.sibling();
					// Because item was incremented above, item equal to 1 means the first row; for
					// titel X, interpret Y, cover null and stand S the identifier becomes
					// X/-/Y/-/null/-/S.
					if(item==1){
						try{
						String newId = cell.Titel + SEPARATOR + cell.Interpret + SEPARATOR + cell.Cover + SEPARATOR + cell.Stand;
						if(newId != null && !currentSongIdentifier.equals(newId)){
							currentSongIdentifier = newId;
						}
						}catch(Throwable t){;}
					}
				}
			}
			catch(Throwable t){;}
			
			try
			{
				// The lists and views are touched only in run, on the UI thread.
				_activity.runOnUiThread(this);
			}
			catch (Throwable t)
			{;}
		}
		public void run()
		{
			// Swaps in the new list, rebuilds the column and then tells observers the playlist
			// changed.
			playlistItems = cells;
			RebuildPlaylistAndEPG();
			WNotificationCenter.PostNotification(playlistUpdatedNotification);
		}
	}/** End Handle metadata **/
	/**
	 * Same two-phase pattern as MakePlaylistOnScreen, for guide XML whose rows start at the first
	 * broadcast element.
	 */
	protected class MakeEPGOnScreen implements Runnable{
		ArrayList<Cell_VCMultipageRadioPage_Item> cells = new ArrayList<Cell_VCMultipageRadioPage_Item>();
		ParserElement root;
		
		public MakeEPGOnScreen(ParserElement pe){
			root = pe;
			int item = 0;
			try{
				// Descends through first children until a broadcast element; if none exists an
				// empty list is posted, which clears the guide rows.
				while(!BROADCAST.equals(root.name())){
					root = root.child();
				}
				
				for(root = root; root != null; root = root.sibling()){
					Cell_VCMultipageRadioPage_Item cell = new Cell_VCMultipageRadioPage_Item(_activity,_styleInfo);
					if (EPGItemXmlLayoutId != 0) {
						cell._xmlId = EPGItemXmlLayoutId;
					}
					// Row type 1 selects the guide colour flags in RebuildPlaylistAndEPG.
					cell.rowTypeId = 1;
					cell.isAlternateRow = item % 2 != 0;
					++item;
					// The mapper gathers headline, content, start time and image URL, and MapTo
					// applies them to the cell; fields whose element is missing are left unset.
					Cell_VCMultipageRadioPage_Item.EPGToPlaylistMapper mapper = new Cell_VCMultipageRadioPage_Item.EPGToPlaylistMapper();
					try
					{
						ParserElement e = root.childNamed(HEADLINE);
						mapper.Headline = e.text();
					}
					catch (Throwable t){;}
					try
					{
						ParserElement e = root.childNamed(CONTENT);
						mapper.Content = e.text();
					}
					catch(Throwable t){;}
					try
					{
						ParserElement e = root.childNamed(STARTTIME);
						mapper.Starttime = e.text();
					}
					catch(Throwable t){;}
					try
					{
						mapper.Image = root.childNamed(IMAGE).valueForAttribute(URL);
					}
					catch(Throwable t){;}
					mapper.MapTo(cell);
					cells.add(cell);
				}
			}
			catch(Throwable t){;}
			
			try
			{
				// Hands the finished cells to the UI thread.
				_activity.runOnUiThread(this);
			}
			catch (Throwable t)
			{;}
		}
		
		public void run(){
			// Replaces the guide list and rebuilds the column; playlist rows are rebuilt too, as
			// the column is redrawn whole.
			EPGItems = cells;
			RebuildPlaylistAndEPG();
		}
	}
	
}
