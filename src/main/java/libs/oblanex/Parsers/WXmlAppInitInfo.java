/*
 * Parses one node of an XML app-description tree into a public, mutable record of controller,
 * video or playlist settings, then builds the same record for each child controller, video and
 * playlist element. InitWithParserElement reads each tag in its own try block, so a missing or
 * malformed tag leaves that field at its default. Address prefixes are resolved against static
 * root paths shared by every instance. Source URLs are logged into two process-wide lists for
 * preloading. A parsed record is then turned into a controller created by reflection
 * (MakeViewController, IntentWithCallingActivity), and subControllerWithTextIdentifier searches
 * the built tree.
 */
package libs.oblanex.Parsers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.XmlInitViewController;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Interop.WScreen;
import libs.oblanex.Legacy.Action;

public class WXmlAppInitInfo {
	
	/**
	 * BUNDLE, IMAGE and PLATFORM are address prefixes: ResolveAddress replaces them with root
	 * paths, and ReferencesBundle detects them.
	 */
	private static final String BUNDLE = "bundle:";
	private static final String EMPTY_STRING = "";
	private static final String FALSE_LETTER_F = "f";
	private static final String IMAGE = "image:";
	private static final String IMG_SLASH = "img/";
	private static final String ITEMS = "items";
	private static final String FALSE_LETTER_N = "n";
	private static final String PLATFORM = "platform:";
	private static final String PLATFORM_ANDROID = "platform/android/";
	private static final String SCREENHEIGHT = "%SCREENHEIGHT%";
	private static final String SCREENWIDTH = "%SCREENWIDTH%";
	private static final String SLASH = "/";
	private static final String TRUE_LETTER_T = "t";
	private static final String VC_WEB_VIEW = "VCWebView";
	private static final String TRUE_LETTER_Y = "y";
	private static final String FALSE_DIGIT_0 = "0";
	private static final String TRUE_DIGIT_1 = "1";
	
	
	
	/**
	 * Set by MakeViewController to the controller it last built; the weak reference does not keep
	 * that controller alive, and Copy does not carry it over.
	 */
	public WeakReference<XmlInitViewController> activeViewController = new WeakReference<XmlInitViewController>(null);
	public int _expandedPlaylists = 0;
	
	/**
	 * Kept so that later calls (subclass init, child lookup) read the same element; it is left
	 * unchanged when InitWithParserElement receives an "items" element.
	 */
	private ParserElement _rootElement = null;
	
	// if true, controller supports pull-to-refresh
	public boolean _controllerPullToRefresh = false;
	// if false, controller doesn't insert subcontrollers
	public boolean _controllerAllowSubController = true;
	// if true, suppresses the Android title view
	public boolean _Android_suppressTitleView = false;
	// the number of remaining tiles that should use the same downloaded banner image
	public int _controllerPassBanner = 0;
	
	public String	_Type				= null; // "controller", "playlist", "video"
	
	/**
	 * Stays -1 when the id tag is missing or its text is not an integer.
	 */
	public int		_id					= -1;
	
	public String	_controllerTextId		= "";
	public String	_controllerClass		= "";
	public WColor	_controllerColorText	= new WColor(0, 0, 0, 255);
	public WColor	_controllerColorSeparator= new WColor(0, 0, 0, 127);
	public WColor	_controllerColorBg		= new WColor(0, 0, 0, 0);
	public WColor	_controllerColorAccent	= new WColor(0, 0, 0, 0);
	
	public String	_controllerUrlBannerImage	= "";
	public int		_controllerBannerHeight		= 0;
	
	public String	_controllerUrlBgImage	= "";
	public String	_controllerUrlIcon		= "";
	public String	_controllerUrlSource	= "";
	public boolean	_controllerUrlSource_forceASCII		= false;
	public boolean	_webViewReloadEveryAppear		= false;
	
	public boolean	_controllerUrlSource_forceReload		= false;
	
	
	public String	_strTitle			= "";
	public String	_strDescription		= "";
	
	
	public final static String kTagNameCommonTitle				="title";
	public final static String kTagNameCommonDescription		="description";
	public final static String kTagNameCommonTextId				="textid";
	public final static String kTagNameCommonImage				="image";
	public final static String kTagNameCommonId				="id";
	
	public final static String kTagNameCommonTechinfo			="techinfo";
	
	public final static String kTagNameControllerAllowSubNavigation="allow-sub-controller";
	public final static String kTagNameControllerSubItems		="items";
	public final static String kTagNameControllerClass			="classname";
	public final static String kTagNameControllerTextColor		="colortext";
	public final static String kTagNameControllerBgColor		="colorbg";
	public final static String kTagNameControllerAccentColor	="coloraccent";
	public final static String kTagNameControllerBannerImage	="bannerimage";
	public final static String kTagNameControllerBannerHeight	="bannerheight";
	public final static String kTagNameControllerBgImage		="bgimage";
	public final static String kTagNameControllerIcon			="icon";
	public final static String kTagNameControllerSource			="source";
	public final static String kTagNameControllerUrlSourceForceReload ="source-forceReload";
	public final static String kTagNameControllerUrlSourceForceASCII ="source-forceASCII";
	public final static String kTagNameWebViewReloadEveryAppear ="webViewReloadEveryAppear";
	public final static String kTagNameAndroidOpenExternalBrowser="android-external-browser";
	
	public final static String kTagNameAndroidSuppressActionBar ="androidSuppressActionBar";
	
	public final static String kTagNameControllerBannerPass	="passbanner";
	public final static String kTagNameControllerUrlSourceNoAutoload = "source-no-autoload";
	public final static String kTagNameController				="controller";
	
	// indicates pullToRefresh
	public final static String kTagNameControllerPullToRefresh ="pullToRefresh";
	
	
	/**
	 * Replaced by a new array on every InitWithParserElement; starts empty, so loops over it never
	 * meet null.
	 */
	public WXmlAppInitInfo[]	_controllerChildren	= new WXmlAppInitInfo[] {};
	
	public String	_image				= "";
	public boolean	_hasBackIndicator	= true;
	public boolean _androidExternalBrowser	= false;
	// URL or video and playlist tags
	public String	_videoUrl			= "";
	public String _techInfo				= "";
	
	public final static String kTagNameVideo = "video";
	public final static String kTagNameVideoUrl = "android-url";
	
	public final static String kTagNamePlaylist = "playlist";
	public WXmlAppInitInfo[] _videoAndPlaylistChildren = new WXmlAppInitInfo[] {};
	public boolean _playlistIsExpanded = false;
	/**
	 * Set only on records built as children of a playlist element, pointing back at that playlist.
	 */
	public WXmlAppInitInfo _masterPlaylist = null;
	
	/**
	 * Only the first character, lower-cased, is tested, so "Yes", "yes" and "y" all count the
	 * same. Example: with defaultVal true, "No" gives "n" and returns true, while "yes" returns
	 * false; with defaultVal false, "True" returns true. Null or empty input returns defaultVal.
	 */
	public static boolean BOOLFromString(String input, boolean defaultVal) {
		// Return: IF no default-val, then Y,t,1 are T and everything else is F
		//         IF default-val, then n,F,0 are T and everything else is F
		
		boolean retVal = defaultVal; // default, if the input is empty
		if( input != null && input.length() >0 ) {
			input = input.substring(0,1).toLowerCase();
			if( defaultVal ) {
				retVal = FALSE_LETTER_N.equals(input) || FALSE_LETTER_F.equals(input) || FALSE_DIGIT_0.equals(input);
			}
			else {
				retVal = TRUE_LETTER_Y.equals(input) || TRUE_LETTER_T.equals(input) || TRUE_DIGIT_1.equals(input);
			}
		}
		return retVal;
	}
	
	
	
	// global resolution and access of bundle URLs
	private static String UrlRootPath = null;
	/**
	 * Cached image root. Null means it is rebuilt from UrlRootPath on the next ImageUrlRootPath
	 * call.
	 */
	private static String UrlRootPath_Image = null;
	
	// global resolution and access of Bundle download log
	private static ArrayList<String> NeededUrls = null;
	/**
	 * Both lists are static, so every instance and every parse appends to the same lists; nothing
	 * in this class clears them.
	 */
	private static ArrayList<String> OverwriteUrls = null;
	
	/**
	 * Duplicates are not filtered here; InitWithParserElement checks contains() before calling. A
	 * null or empty URL is ignored, but the list is still created.
	 */
	public static void AddNeededUrl(String url) {
		if( NeededUrls == null) NeededUrls = new ArrayList<String>();
		if( url != null && url.length() >0 ) {
			NeededUrls.add(url);
		}
	}
	public static void AddOverwriteUrl(String url) {
		if( OverwriteUrls == null) OverwriteUrls = new ArrayList<String>();
		if( url != null && url.length() >0 ) {
			OverwriteUrls.add(url);
		}
	}
	
	/**
	 * Built lazily as root + "img/" + resolution fragment + "/". For example, a root of "x/" and a
	 * fragment "f" give "x/img/f/". The value is cached until SetUrlRootPath resets it.
	 */
	public static String ImageUrlRootPath() {
		if( UrlRootPath_Image == null ) {
			UrlRootPath_Image = UrlRootPath() + IMG_SLASH + WScreen.ResolutionDependentUrlFragment + SLASH;
		}
		return UrlRootPath_Image;
	}
	public static ArrayList<String> NeededUrls() {
		if( NeededUrls == null ) {
			NeededUrls = new ArrayList<String>();
		}
		return NeededUrls;
	}
	public static ArrayList<String> OverwriteUrls() {
		if( OverwriteUrls == null ) {
			OverwriteUrls = new ArrayList<String>();
		}
		return OverwriteUrls;
	}
	/**
	 * Each prefix is replaced wherever it occurs. For example, "image:a.png" becomes
	 * ImageUrlRootPath() + "a.png", and "%SCREENWIDTH%" becomes the decimal screen width. A null
	 * address throws NullPointerException; every caller in this file catches it.
	 */
	public static String ResolveAddress(String address) {
		return address.replace(BUNDLE, UrlRootPath())
				.replace(IMAGE, ImageUrlRootPath())
				.replace(PLATFORM, UrlRootPath() + PLATFORM_ANDROID)
				
				.replace(SCREENWIDTH, "" + WDisplayMetrics.ScreenWidth)
				.replace(SCREENHEIGHT, "" + WDisplayMetrics.ScreenHeight);
	}
	
	/**
	 * Returns false for null or empty input, which InitWithParserElement relies on when no source
	 * tag was read.
	 */
	public static boolean ReferencesBundle(String url) {
		boolean result = false;
		if( url != null && url.length() != 0 ) {
			result = (url.contains(BUNDLE) || url.contains(IMAGE) || url.contains(PLATFORM));
		}
		return result;
	}
	
	/**
	 * Ignores null or empty input and appends a missing trailing slash. A later SetUrlRootPath
	 * discards this override.
	 */
	public static void SetImageUrlRootPath(String rootPath) {
		if( rootPath != null && rootPath.length() > 0) {
			if( !rootPath.endsWith(SLASH) ) {
				rootPath += SLASH;
			}
			UrlRootPath_Image = rootPath;
		}
	}
	
	/**
	 * Clearing the image root makes ImageUrlRootPath rebuild it under the new base instead of
	 * keeping the old one.
	 */
	public static void SetUrlRootPath(String rootPath) {
		if( rootPath != null && rootPath.length() > 0) {
			if( !rootPath.endsWith(SLASH) ) {
				rootPath += SLASH;
			}
			UrlRootPath = rootPath;
			UrlRootPath_Image = null; // retrigger regeneration
		}
	}
	
	public static String WebBasePath = "http://203.0.113.11/~devuser/SR_Xml/";
	
	/**
	 * Falls back to WebBasePath only on first use; changing WebBasePath after that has no effect
	 * unless SetUrlRootPath is called again.
	 */
	public static String UrlRootPath() {
		if( UrlRootPath == null ) {
			SetUrlRootPath(WebBasePath);
		}
		return UrlRootPath;
	}
	
	
	
	/**
	 * Shallow copy: the child arrays, WColor objects, _rootElement and _masterPlaylist are shared
	 * with the original, so decoding into a copied colour changes both. activeViewController and
	 * _expandedPlaylists are not copied.
	 */
	public WXmlAppInitInfo Copy() {
		WXmlAppInitInfo newCopy = new WXmlAppInitInfo();
		try {
			newCopy._controllerChildren	= this._controllerChildren;
			newCopy._controllerClass	= this._controllerClass;
			newCopy._controllerColorBg	= this._controllerColorBg;
			newCopy._controllerColorSeparator	= this._controllerColorSeparator;
			newCopy._controllerColorText= this._controllerColorText;
			newCopy._controllerColorAccent= this._controllerColorAccent;
			newCopy._controllerUrlBgImage= this._controllerUrlBgImage;
			newCopy._controllerUrlBannerImage= this._controllerUrlBannerImage;
			newCopy._controllerBannerHeight = this._controllerBannerHeight;
			newCopy._controllerPassBanner = this._controllerPassBanner;
			newCopy._controllerUrlIcon	= this._controllerUrlIcon;
			newCopy._controllerUrlSource= this._controllerUrlSource;
			
			newCopy._controllerUrlSource_forceASCII = this._controllerUrlSource_forceASCII;
			
			newCopy._controllerPullToRefresh = this._controllerPullToRefresh;
			newCopy._controllerUrlSource_forceReload = this._controllerUrlSource_forceReload;
			newCopy._webViewReloadEveryAppear = this._webViewReloadEveryAppear;
			newCopy._androidExternalBrowser = this._androidExternalBrowser;
			
			newCopy._id					= this._id;
			newCopy._controllerAllowSubController = this._controllerAllowSubController;
			newCopy._controllerTextId	= this._controllerTextId;
			newCopy._image				= this._image;
			newCopy._masterPlaylist		= this._masterPlaylist;
			newCopy._playlistIsExpanded	= this._playlistIsExpanded;
			newCopy._rootElement		= this._rootElement;
			
			newCopy._strDescription		= this._strDescription;
			newCopy._strTitle			= this._strTitle;
			newCopy._techInfo			= this._techInfo;
			
			newCopy._Type				= this._Type;
			newCopy._hasBackIndicator	= this._hasBackIndicator;
			newCopy._videoAndPlaylistChildren= this._videoAndPlaylistChildren;
			newCopy._videoUrl			= this._videoUrl;
			
			newCopy._Android_suppressTitleView = this._Android_suppressTitleView;
		}
		catch(Throwable T) {
			
		}
		return newCopy;
	}
	
	/**
	 * Called once per tile that reuses the banner. With a value of 1, the first call leaves 0 and
	 * keeps the banner; the next call leaves -1 and clears the banner URL and height. Returns this
	 * so calls can be chained.
	 */
	public WXmlAppInitInfo decrementBannerPassValue() {
		_controllerPassBanner--;
		if( _controllerPassBanner < 0 ) {
			_controllerUrlBannerImage = "";
			_controllerBannerHeight = 0;
		}
		return this;
	}
	
	// override to parse subclass-specific data
	protected void InitializeSubclassData(ParserElement pe) {
	}
	
	/**
	 * Fills this record from a controller, video, playlist or "items" element, then recurses into
	 * child elements. Exceptions from individual tags are swallowed, so the method always returns
	 * with whatever fields could be read.
	 */
	public void InitWithParserElement(ParserElement rootElement) {
		
		boolean prevent_subelement_initialization = false;
		
		try {
			String currTag = rootElement.name();
			// An "items" element carries only children: _Type keeps its previous value, tag
			// parsing is skipped and the children are read straight from this element.
			if( ITEMS.equals(currTag )) {
				prevent_subelement_initialization = true;
				currTag = _Type;
			}
			else {
				_rootElement = rootElement;
			}
			_Type = currTag;
		} catch (Throwable ignore) {}
		
		
		// Defaults to true, so the source is queued for preloading unless source-no-autoload says
		// otherwise.
		boolean PreCacheSourceUrl = true;
		String mSource_raw = null; 
		
		if( !prevent_subelement_initialization ) {
			
			// this was structured to allow for null/missing attributes
			
			try {
				_id = Integer.parseInt(this._rootElement.childNamed(kTagNameCommonId).text());
			} catch (Throwable T) {}
			try {
				_controllerBannerHeight = 0;
				// Reset before parsing so that a missing or non-numeric tag yields 0 rather than a
				// value left from an earlier init.
				_controllerBannerHeight = Integer.parseInt(this._rootElement.childNamed(kTagNameControllerBannerHeight).text());
			} catch (Throwable T) {}
			
			try { _controllerClass = this._rootElement.childNamed(kTagNameControllerClass).text(); } catch (Throwable T) { T.printStackTrace(); }
			try { _controllerTextId = this._rootElement.childNamed(kTagNameCommonTextId).text(); } catch (Throwable T) {}
			try { _controllerColorText.Decode(this._rootElement.childNamed(kTagNameControllerTextColor).text()); } catch (Throwable T) {}
			// The separator colour is decoded from the text colour tag, and on the next line its
			// alpha is halved, so separators are a fainter version of the text colour.
			try { _controllerColorSeparator.Decode(this._rootElement.childNamed(kTagNameControllerTextColor).text()); } catch (Throwable T) {}
			try { _controllerColorSeparator.Alpha = _controllerColorSeparator.Alpha/2; } catch (Throwable T) {}
			try { _controllerColorBg.Decode(this._rootElement.childNamed(kTagNameControllerBgColor).text()); } catch (Throwable T) {}
			try { _controllerColorAccent.Decode(this._rootElement.childNamed(kTagNameControllerAccentColor).text()); } catch (Throwable T) {}
			try { _controllerUrlBgImage = ResolveAddress(this._rootElement.childNamed(kTagNameControllerBgImage).text()); } catch (Throwable T) {}
			
			try { _controllerUrlBannerImage = ResolveAddress(this._rootElement.childNamed(kTagNameControllerBannerImage).text()); } catch (Throwable T) {}
			try { _controllerUrlIcon = ResolveAddress(this._rootElement.childNamed(kTagNameControllerIcon).text()); } catch (Throwable T) { }
			
			// Inverted reading: "yes" returns false, which turns preloading off; "no" or an absent
			// tag keeps it on.
			try {String val = this._rootElement.childNamed(kTagNameControllerUrlSourceNoAutoload).text(); PreCacheSourceUrl = BOOLFromString(val, true);} catch (Exception T) { }
			
			try { String mSource = this._rootElement.childNamed(kTagNameControllerSource).text();
			// The raw text is kept because ReferencesBundle must see the unresolved prefixes that
			// ResolveAddress removes.
			mSource_raw = mSource; _controllerUrlSource = ResolveAddress(mSource);
			} catch (Throwable T) {}
			
			try { _strTitle = this._rootElement.childNamed(kTagNameCommonTitle).text(); } catch (Throwable T) { }
			try { _strDescription = this._rootElement.childNamed(kTagNameCommonDescription).text(); } catch (Throwable T) { }
			try { _image = ResolveAddress(this._rootElement.childNamed(kTagNameCommonImage).text()); } catch (Throwable T) { }
			try { _videoUrl = ResolveAddress(this._rootElement.childNamed(kTagNameVideoUrl).text()); } catch (Throwable T) {}
			try { _techInfo = this._rootElement.childNamed(kTagNameCommonTechinfo).text(); } catch (Throwable T) {}
			try { _webViewReloadEveryAppear = BOOLFromString(this._rootElement.childNamed(kTagNameWebViewReloadEveryAppear).text(), false);
			} catch (Throwable T) {}
			try { _Android_suppressTitleView = BOOLFromString(this._rootElement.childNamed(kTagNameAndroidSuppressActionBar).text(), false);
			} catch (Throwable T) {}
			try { _androidExternalBrowser = BOOLFromString(this._rootElement.childNamed(kTagNameAndroidOpenExternalBrowser).text(), false);
			} catch (Throwable T) {}
			try { _controllerUrlSource_forceASCII = BOOLFromString(this._rootElement.childNamed(kTagNameControllerUrlSourceForceASCII).text(), false);
			} catch (Throwable T) {}
			
			try { _controllerUrlSource_forceReload = BOOLFromString(this._rootElement.childNamed(kTagNameControllerUrlSourceForceReload).text(), false);
			} catch (Throwable T) {}
			
			try { _controllerPullToRefresh = BOOLFromString(this._rootElement.childNamed(kTagNameControllerPullToRefresh).text(), false); } catch (Throwable T) {}
			
			// Empty text means sub-controllers are allowed. Otherwise "no", "f" or "0" makes
			// BOOLFromString return true, which negates to false; any other text allows them.
			try { String val = this._rootElement.childNamed(kTagNameControllerAllowSubNavigation).text(); _controllerAllowSubController = val == null || val.length() == 0 || !BOOLFromString(val, true); } catch (Throwable T) {}
			
			try { 
			_controllerPassBanner = 0;
				// Reset first for the same reason as the banner height: a missing tag must give 0.
				_controllerPassBanner = Integer.parseInt(this._rootElement.childNamed(kTagNameControllerBannerPass).text()); } 
			catch (Throwable T) { }
			
		} // end of !prevent_subelement_initialization
		
		// Preloading support
		if( PreCacheSourceUrl && !NeededUrls().contains(_controllerUrlSource)) {
			AddNeededUrl(_controllerUrlSource);
		}
		// Only sources not built from a bundle:, image: or platform: prefix go to the overwrite
		// list.
		if( PreCacheSourceUrl && !ReferencesBundle(mSource_raw) && !OverwriteUrls().contains(_controllerUrlSource)) {
			AddOverwriteUrl(_controllerUrlSource);
		}
		
		// Recursion init
		// any controller subitems
		try {
			ParserElement items;
			// A playlist element holds its videos and sub-playlists directly, while a controller
			// holds them under an "items" child. If that child is missing, items is null, the
			// outer try catches the exception, and both child arrays keep their previous values.
			if(kTagNamePlaylist.equals(_Type)) {
				items = rootElement;
			}
			else {
				if( prevent_subelement_initialization ) {
					items = rootElement;
				}
				else {
					items = _rootElement.childNamed(kTagNameControllerSubItems);
				}
			}
			ArrayList<ParserElement> ctrlChildren = new ArrayList<ParserElement> ();
			ArrayList<ParserElement> videoChildren = new ArrayList<ParserElement> ();
			ParserElement subi = items.child();
			if( kTagNamePlaylist.equals(_Type) ) {
				subi = rootElement.child();
			}
			// Walks the sibling chain once. Controller elements go to one list; video and playlist
			// elements share the other, in document order. Any other tag is skipped.
			for( ; subi != null; subi = subi.sibling() ) {
				if( kTagNameController.equals(subi.name())) {
					ctrlChildren.add(subi);
				}
				else if ( kTagNameVideo.equals(subi.name())) {
					videoChildren.add(subi);
				}
				else if ( kTagNamePlaylist.equals(subi.name())) {
					videoChildren.add(subi);
				}
			}
			
			int index = 0;
			try {
				// If a child init throws, the catch leaves later slots null, so the array can
				// contain nulls after the failing index.
				_controllerChildren = new WXmlAppInitInfo[ctrlChildren.size()];
				for( ParserElement ctrlElement : ctrlChildren ) {
					WXmlAppInitInfo xmlInfo = new WXmlAppInitInfo();
					xmlInfo.InitWithParserElement(ctrlElement);
					_controllerChildren[index++] = xmlInfo;
				}
			} catch (Throwable t) { }
			index = 0;
			try {
				_videoAndPlaylistChildren = new WXmlAppInitInfo[videoChildren.size()];
				for( ParserElement ctrlElement : videoChildren ) {
					WXmlAppInitInfo xmlInfo = new WXmlAppInitInfo();
					xmlInfo.InitWithParserElement(ctrlElement);
					// Only children of a playlist get the back-link; videos under a controller
					// keep _masterPlaylist null.
					if(kTagNamePlaylist.equals(_Type)) {
						xmlInfo._masterPlaylist = this;
					}
					_videoAndPlaylistChildren[index++] = xmlInfo;
				}
			} catch (Throwable t) { }
		} catch (Throwable t) {} // problems with array..., e.g. value unavailable
		
		try { // Subclass data
			// Runs last, after the children are built, and receives the stored root element rather
			// than the argument, which differs when an "items" element was passed.
			InitializeSubclassData(_rootElement);
		} catch (Throwable t3) {
			t3.printStackTrace();
		}
	}
	
	/**
	 * The controller is handed over through the static
	 * ViewControllerActivity.DisplayViewController field, not through the Intent, which carries no
	 * extras. If MakeViewController returns null, null is stored there.
	 */
	public Intent IntentWithCallingActivity(Activity callingActivity) {
		ViewController contentVC = MakeViewController(callingActivity);
		ViewControllerActivity.DisplayViewController = contentVC;
		Intent launchIntent = new Intent(callingActivity, ViewControllerActivity.class);
		return launchIntent;
	}
	
	
	/**
	 * Same hand-over as above, but uses a controller the caller has already built.
	 */
	public Intent IntentWithCallingActivity(Activity callingActivity, ViewController contentVC) {
		ViewControllerActivity.DisplayViewController = contentVC;
		Intent launchIntent = new Intent(callingActivity, ViewControllerActivity.class);
		return launchIntent;
	}
	
	
	/**
	 * Returns null when the URL is sent to the system browser, when no class is found, or when
	 * construction fails.
	 */
	public XmlInitViewController MakeViewController(Activity callingActivity) {
		String VCClassName = _controllerClass;
		Class<?> cls = null;
		XmlInitViewController vc = null;
		
		// Only a VCWebView with android-external-browser set skips controller creation and opens
		// the source URL outside the app.
		if( VC_WEB_VIEW.equals(VCClassName) && _androidExternalBrowser ) {
			// open in the system browser instead
			Action.openUrlInSystemBrowser(callingActivity, _controllerUrlSource);
		}
		else {
		
		
		// try full package name first
			if( cls == null ) {
				// Lookup order: the name as given, then the application package plus the name,
				// then XmlInitViewController's package plus the name. The first class that loads
				// wins.
				try {
					cls = Class.forName(VCClassName);
				}
				catch( Throwable t) {}
			}
		
		// try the application package
			if( cls == null ) {
				try {
					cls = Class.forName(callingActivity.getApplicationContext().getPackageName() + "." + VCClassName);
				}
				catch( Throwable t) {}
			}
			
			// try the library controller package
			if( cls == null ) {
				try {
					String pkgName = libs.oblanex.Controllers.XmlInitViewController.class.getPackage().getName();
					cls = Class.forName(pkgName + "." + VCClassName);
				}
				catch( Throwable t) {}
			}
			
			if( cls != null ) try {
				// constructor taking the Activity
				Constructor<?> constr = cls.getConstructor(new Class[] { Activity.class });
				vc = (XmlInitViewController) constr.newInstance(new Object[] { callingActivity });
				vc.SetControllerXmlMetaInfo(this);
				
				// Recorded only after SetControllerXmlMetaInfo succeeded, so a failed construction
				// leaves the previous reference in place.
				activeViewController = new WeakReference<XmlInitViewController>(vc);
			}
			catch (Exception ex) {
				Log.e("AppInfo", "Exception " + ex );
				ex.printStackTrace();
				vc = null;
			}
		}
		return vc;
	}
	
	/**
	 * Returns null for a null id or when nothing matches.
	 */
	public WXmlAppInitInfo subControllerWithTextIdentifier(String id) {
		WXmlAppInitInfo result = null;
		// given an identifier string, return the first controller anywhere in the tree with this controllerTextId
		if( id != null) {
			for( WXmlAppInitInfo child : this._controllerChildren ) {
				if( child._controllerClass != "" ) {
					boolean match = id.equals(child._controllerTextId);
					if( match ) {
						result = child; // return first found
						break;
					}
				}
			}
		}
		
		// Runs only if no direct child matched: each child's subtree is then searched depth-first
		// in array order. So a direct child always wins over a deeper match, and among deeper
		// matches the earliest subtree wins.
		if( result == null ) {
			if( id != null ) {
				for( WXmlAppInitInfo child : this._controllerChildren ) {
					if( child._controllerClass != null ) {
						WXmlAppInitInfo subResult = child.subControllerWithTextIdentifier(id);
						if( subResult != null ) {
							result = subResult;
							break;
						}
					}
				}
			}
		}
		return result;
		
	}
}
