/*
 * Loads an XML table of contents (TOC) in the background and applies it to the app's shared state.
 * LoadToc chains a bundle request, an XML parser and a finish receiver on a new thread, and each
 * outcome lands in chainRunnableFinished. That method reads the TOC's child elements into static
 * colors, addresses and custom properties, and clears the cache when the delete command changes.
 * It then loads the tab bar and preload lists and starts the preloader. A terms "accept" element,
 * until accepted, halts that pass for a dialog whose confirmation reruns LoadToc, so the pass runs
 * again past the element.
 */
package libs.oblanex.Parsers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import libs.oblanex.ChainRunnables.CRDataBundleRequest;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.CRXmlParser;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.XmlInitViewControllerActions.Action_XmlInitViewController_PushViewController;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DataBundlePreloader;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Views.XmlLayoutStreamButton;

public class WXmlToc implements CRPostFinish.FinishReceiver
{

	private static final String MADVERTISE_SITE_TOKEN = "madvertiseSiteToken";
	private static final String VERSTANDEN = "Verstanden";
	private static final String IM_TOC_IST_EIN_ACCEPT_VORHANDEN_WELCHEM_JEDOCH_KEINE_MESSAGE_ODER_KEINEN_POSITIVE_ZUGEORDNET_WURDE_KORRIGIEREN_SIE_DIES_UM_DIESE_MELDUNG_ZU_UNTERDRÜCKEN_DIE_APP_WIRD_JETZT_STARTEN = "Im Toc ist ein \"accept\" vorhanden, welchem jedoch keine \"message\" oder keinen \"positive\" zugeordnet wurde. Korrigieren Sie dies, um diese Meldung zu unterdrücken. Die App wird jetzt starten.";
	private static final String EXCEPTION_OCCOURED = "Exception occoured.";
	private static final String W_XML_TOC = "WXmlToc";
	private static final String EINVERSTANDEN = "Einverstanden";
	/**
	 * Holds the text of every TOC element whose name matches no other branch, keyed by element
	 * name; the display-once, display-always and stream-title helpers read from it.
	 */
	public static final HashMap<String, String> customTocProperties = new HashMap<String, String>();
	/**
	 * The accept dialog texts are static defaults that AcceptRunnable copies and then overrides
	 * with the accept element's non-empty attributes.
	 */
	public static String acceptPositiveButtonName = EINVERSTANDEN;
	public static String acceptNegativeButtonName = null;
	public static String acceptMessage = null;
	/**
	 * Static, so every instance shares it; the constructor loads it from preferences and the
	 * accept dialogs set it, which lets a reloaded TOC skip the accept element.
	 */
	public static boolean acceptAlreadyDone = false;
	/**
	 * Set by any row element in the TOC, so a single row color enables the alternate coloring for
	 * that row pair even if the others stay 0.
	 */
	public static boolean useAlternateRow1Colors = false;
	public static boolean useAlternateRow2Colors = false;

	/**
	 * Suffix 0 holds the plain row color and suffix 1 the alternate one, filled from the row and
	 * rowalt elements.
	 */
	public static int alternateRow1Bg0 = 0;
	public static int alternateRow1Bg1 = 0;
	public static int alternateRow1Fg0 = 0;
	public static int alternateRow1Fg1 = 0;
	public static int alternateRow2Bg0 = 0;
	public static int alternateRow2Bg1 = 0;
	public static int alternateRow2Fg0 = 0;
	public static int alternateRow2Fg1 = 0;
	public static int tabBarBgColor = Color.BLACK;
	public static int tabBarFgColor = Color.WHITE;

	public static int navigationBarBgColor = Color.BLACK;
	public static int navigationBarFgColor = Color.WHITE;
	public static String madvertiseSiteToken = null;
	/**
	 * Supplies the preloader's listener once the TOC has been processed.
	 */
	private final Listener L;


	/**
	 * Built over the shared data bundle when the instance is created; chainRunnableFinished fills
	 * its URL lists and starts it.
	 */
	public DataBundlePreloader Preloader = new DataBundlePreloader(DataBundle.SharedDataBundle());
	/**
	 * Stays at the web base path unless the TOC has a bundle element; the finished load sets it as
	 * the URL root path.
	 */
	public String BundleUrl = WXmlAppInitInfo.WebBasePath;
	/**
	 * Compared with the value stored under "del"; any difference clears the whole shared bundle
	 * once.
	 */
	public String DeleteCommand = EMPTY_STRING;
	public String TabBarUrl = EMPTY_STRING;
	public String PrecacheUrl = EMPTY_STRING;
	/**
	 * Static and rebuilt on each finished load; the display-once and display-always checks push
	 * onto its first item.
	 */
	public static ArrayList<WXmlAppInitInfo> TabBarItems = null;
	private String url;
	private final static String BUNDLE = "bundle";
	private final static String DELETE = "delete";
	private final static String TABBAR = "tabbar";
	private final static String NAVIGATION_COLOR = "navigation-color";
	private final static String NAVIGATION_FGCOLOR = "navigation-fgcolor";
	private final static String PUSHCONFIG = "pushconfig";
	private final static String TAB_COLOR = "tab-color";
	private final static String TAB_FGCOLOR = "tab-fgcolor";
	private static final String ROW1_FG = "row1-fg";
	private static final String ROW1_BG = "row1-bg";
	private static final String ROW2_FG = "row2-fg";
	private static final String ROW2_BG = "row2-bg";
	private static final String ROW1ALT_FG = "row1alt-fg";
	private static final String ROW1ALT_BG = "row1alt-bg";
	private static final String ROW2ALT_FG = "row2alt-fg";
	private static final String ROW2ALT_BG = "row2alt-bg";

	private static final String EMPTY_STRING = "";
	private static final String PRELOAD = "preload";
	private final static String CONTROLLER = "controller";
	private final static String URL_KEY = "url";
	private static final String S_SPACE = " ";
	private final static String DEL_TAG = "Del";

	private static final String DEL = "del";
	private static final String DISPLAY_ONCE = "display-once";
	/**
	 * The preference key is this prefix plus the controller address, so a TOC that names a new
	 * address shows that controller once again.
	 */
	private static final String DISPLAY_ONCE_PREFIX = DISPLAY_ONCE+":";
	private static final String DISPLAY_ALWAYS = "display-always";
	/**
	 * Placeholders that the stream title rules use for a space and a newline.
	 */
	private static final String WORD_SPACE = "[SPACE]";
	private static final String WORD_NEWLINE = "[NEWLINE]";

	private static final String TOCPROPS = "tocprops";
	private static final String SEPARATOR = " / ";

	private static final String STREAM_TITLE_REPLACE_SEARCH = "VCMultipageRadioPage.StreamTitle.Search";
	private static final String STREAM_TITLE_REPLACE_REPLACE = "VCMultipageRadioPage.StreamTitle.Replace";
	private static final String S_NEWLINE = "\n";
	private static final String ACCEPT = "accept";
	private static final String POSITIVE = "positive";
	private static final String NEGATIVE = "negative";
	private static final String MESSAGE_KEY = "message";
	private static final String VALUE = "value";
	private static final String YES = "YES";
	private static final String USER_ACCEPTED_TERMS = "userAcceptedTerms";
	
	
	/**
	 * Only the first instance constructed is registered here; later ones leave it unchanged.
	 */
	public static WXmlToc shared = null;
	private Activity _startingActivity;
	public static String PushConfigUrl = EMPTY_STRING;

	/**
	 * Building the object starts no loading; a caller must follow with LoadToc or SetTocUrl.
	 */
	public WXmlToc(String TocUrl, Listener l, Activity startingActivity)
	{
		if (WXmlToc.shared == null)
		{
			shared = this;
		}

		// Any failure here, such as a null activity, is swallowed and leaves acceptAlreadyDone at
		// its prior value.
		try {
			this._startingActivity = startingActivity;
			SharedPreferences prefs = startingActivity.getSharedPreferences(ACCEPT, Context.MODE_PRIVATE);
			acceptAlreadyDone = prefs.getBoolean(USER_ACCEPTED_TERMS, false);
		} catch (Exception e) {
		}

		this.url = TocUrl;
		this.L = l;
		// Cleared so that stale tab items from an earlier TOC cannot be pushed onto before this
		// load rebuilds the list.
		TabBarItems = null;
	}

	/**
	 * Starts loading only for a non-null, non-empty address; otherwise the address is just stored.
	 */
	public void SetTocUrl(String TocUrl)
	{
		this.url = TocUrl;
		if (url!=null && url.length()>0) LoadToc();
	}

	public String TocUrl()
	{
		return url;
	}
	
	/**
	 * Restores every static TOC setting to its start value, but leaves TabBarItems and shared
	 * untouched.
	 */
	public static void reset(){
		try {
			customTocProperties.clear();
			acceptPositiveButtonName = EINVERSTANDEN;
			acceptNegativeButtonName = null;
			acceptMessage = null;
			acceptAlreadyDone = false;
			useAlternateRow1Colors = false;
			useAlternateRow2Colors = false;

			alternateRow1Bg0 = 0;
			alternateRow1Bg1 = 0;
			alternateRow1Fg0 = 0;
			alternateRow1Fg1 = 0;
			alternateRow2Bg0 = 0;
			alternateRow2Bg1 = 0;
			alternateRow2Fg0 = 0;
			alternateRow2Fg1 = 0;
			tabBarBgColor = Color.BLACK;
			tabBarFgColor = Color.WHITE;

			navigationBarBgColor = Color.BLACK;
			navigationBarFgColor = Color.WHITE;
			madvertiseSiteToken = null;
			PushConfigUrl = EMPTY_STRING;
		} catch (Exception e) {
		}
	}

	/**
	 * Runs the request on its own thread and returns at once; results arrive later in
	 * chainRunnableFinished.
	 */
	public void LoadToc()
	{
		CRDataBundleRequest http =
				CRDataBundleRequest.CRBundleRequest(this.url, DataBundle.SharedDataBundle());
		// Makes the first fetch try the network before the cached copy, so a changed TOC is picked
		// up.
		http.CRPreferLoadingFromNetwork = true;
		this.xml = new CRXmlParser();

		CRPostFinish finishReceiver = new CRPostFinish(this);

		http.addNextRunnable(xml);
		// Both the request and the parser send failures to the same receiver, so
		// chainRunnableFinished runs on every outcome and tells them apart with xml.Success().
		http.setFailRunnable(finishReceiver);
		xml.addNextRunnable(finishReceiver);
		xml.setFailRunnable(finishReceiver);

		this.thread = new Thread(http);
		this.thread.start();
	}

	@Override
	public void chainRunnableFinished(ChainRunnable rn)
	{
		// A failed request or parse skips every step and only clears the parser and thread fields.
		if (xml.Success())
		{
			try {

				// One WColor is reused for every color element, each Decode overwriting the last
				// value.
				WColor tempColor = new WColor();
				ParserElement el = null;
				ParserElement root = (ParserElement) xml.Result;

				// The first matching name wins; a name that repeats is applied again, so its last
				// occurrence sets the value.
				for(el = root.child(); el!=null; el = el.sibling()) {
					if (BUNDLE.equals(el.name())) {
						this.BundleUrl = el.valueForAttribute(VALUE);
					} else
						if (PUSHCONFIG.equals(el.name())) {
							PushConfigUrl = el.valueForAttribute(VALUE);
						} else
							if (DELETE.equals(el.name())) {
								this.DeleteCommand = el.valueForAttribute(VALUE);
							} else
								if (TABBAR.equals(el.name())) {
									this.TabBarUrl = el.valueForAttribute(VALUE);
								} else
									if (PRELOAD.equals(el.name())) {
										this.PrecacheUrl = el.valueForAttribute(VALUE);
									} else
										if (TAB_COLOR.equals(el.name())) {
											// Color elements carry their value in the "value"
											// attribute, while unmatched elements below are stored
											// by their text.
											tempColor.Decode(el.valueForAttribute(VALUE));
											tabBarBgColor = tempColor.ToIntColor();
										} else
											if (TAB_FGCOLOR.equals(el.name())) {
												tempColor.Decode(el.valueForAttribute(VALUE));
												tabBarFgColor = tempColor.ToIntColor();
											} else
												if (NAVIGATION_COLOR.equals(el.name())) {
													tempColor.Decode(el.valueForAttribute(VALUE));
													navigationBarBgColor = tempColor.ToIntColor();
												} else
													if (NAVIGATION_FGCOLOR.equals(el.name())) {
														tempColor.Decode(el.valueForAttribute(VALUE));
														navigationBarFgColor = tempColor.ToIntColor();
													} else
														if (ROW1_FG.equals(el.name())) {
															// Row and rowalt elements share a flag per row: row1
															// and row1alt set the row 1 flag, row2 and row2alt
															// the row 2 flag.
															useAlternateRow1Colors = true;
															tempColor.Decode(el.valueForAttribute(VALUE));
															alternateRow1Fg0 = tempColor.ToIntColor();
														} else
															if (ROW1_BG.equals(el.name())) {
																useAlternateRow1Colors = true;
																tempColor.Decode(el.valueForAttribute(VALUE));
																alternateRow1Bg0 = tempColor.ToIntColor();
															} else
																if (ROW2_FG.equals(el.name())) {
																	useAlternateRow2Colors = true;
																	tempColor.Decode(el.valueForAttribute(VALUE));
																	alternateRow2Fg0 = tempColor.ToIntColor();
																} else
																	if (ROW2_BG.equals(el.name())) {
																		useAlternateRow2Colors = true;
																		tempColor.Decode(el.valueForAttribute(VALUE));
																		alternateRow2Bg0 = tempColor.ToIntColor();
																	} else
																		if (ROW1ALT_FG.equals(el.name())) {
																			useAlternateRow1Colors = true;
																			tempColor.Decode(el.valueForAttribute(VALUE));
																			alternateRow1Fg1 = tempColor.ToIntColor();
																		} else
																			if (ROW1ALT_BG.equals(el.name())) {
																				useAlternateRow1Colors = true;
																				tempColor.Decode(el.valueForAttribute(VALUE));
																				alternateRow1Bg1 = tempColor.ToIntColor();
																			} else
																				if (ROW2ALT_FG.equals(el.name())) {
																					useAlternateRow2Colors = true;
																					tempColor.Decode(el.valueForAttribute(VALUE));
																					alternateRow2Fg1 = tempColor.ToIntColor();
																				} else
																					if (ROW2ALT_BG.equals(el.name())) {
																						useAlternateRow2Colors = true;
																						tempColor.Decode(el.valueForAttribute(VALUE));
																						alternateRow2Bg1 = tempColor.ToIntColor();
																					}									
																					else
																						if (MADVERTISE_SITE_TOKEN.equals(el.name())) {
																							madvertiseSiteToken = el.valueForAttribute(VALUE);
																						}
																						else
																							if (!acceptAlreadyDone
																							&& ACCEPT.equals(el.name())) {
																								this._startingActivity.runOnUiThread(new AcceptRunnable(el));
																								// Returning halts this pass, so the bundle path,
																								// delete check, tab bar and preloader all wait until
																								// the dialog runs LoadToc again, and xml and thread
																								// are not cleared.
																								return;
																							} else	
																								if (el._text!=null) {						
																									WXmlToc.customTocProperties.put(el._name, el._text);
																								}
				}
			}
			catch (Throwable t)
			{
				Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
				t.printStackTrace();
			}

			try
			{
				// Set before any ResolveAddress call below.
				WXmlAppInitInfo.SetUrlRootPath(this.BundleUrl);
			}
			catch (Throwable t)
			{
				Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
				t.printStackTrace();
			}

			try
			{
				// Example: a stored command "2" and a TOC command "3" differ, so the bundle is
				// cleared and "3" is stored; on the next start they match and nothing is cleared.
				String lastDeleteCmd =
						UserDefaults.sharedUserDefaults().StringValueForKey(DEL);

				Log.e(DEL_TAG, this.DeleteCommand+SEPARATOR+lastDeleteCmd);

				if (!this.DeleteCommand.equals(lastDeleteCmd))
				{
					DataBundle.SharedDataBundle().ClearBundle();
					UserDefaults.sharedUserDefaults().SetValueForKey(this.DeleteCommand, DEL);
				}
			}
			catch (Throwable t)
			{
				Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
				t.printStackTrace();
			}

			try
			{
				// Runs synchronously within this method, unlike the threaded TOC request.
				CRDataBundleRequest http =
						CRDataBundleRequest.CRBundleRequest(WXmlAppInitInfo.ResolveAddress(TabBarUrl),
								DataBundle.SharedDataBundle());
				http.run();


				boolean loadagain = false;

				try
				{
					byte[] arr = (byte[]) (http.Result());
					// An empty result or a failed cast is taken as a bad cached copy: the file is
					// deleted from the bundle and fetched once more.
					if (arr.length == 0)
					{
						DataBundle.SharedDataBundle().DeleteFileInBundle(WXmlAppInitInfo.ResolveAddress(TabBarUrl));
						loadagain = true;
					}
				}
				catch (Exception e)
				{
					DataBundle.SharedDataBundle().DeleteFileInBundle(WXmlAppInitInfo.ResolveAddress(TabBarUrl));
					loadagain = true;
				}

				if (loadagain)
				{
					http =
							CRDataBundleRequest.CRBundleRequest(WXmlAppInitInfo.ResolveAddress(TabBarUrl),
									DataBundle.SharedDataBundle());
					http.run();
				}

				// Success is checked on whichever request ran last, so a failed retry leaves
				// TabBarItems as it was.
				if (http.Success())
				{
					xml = new CRXmlParser((byte[]) (http.Result));
					xml.run();

					if (xml.Success())
					{
						ParserElement root = (ParserElement) xml.Result;
						ParserElement child;

						String name = root.name();

						// Only a root named "tabbar" replaces TabBarItems; any other root leaves
						// the old list.
						if (TABBAR.equals(name))
						{
							TabBarItems = new ArrayList<WXmlAppInitInfo>();
							for(child = root.child(); child!=null; child = child.sibling())
							{
								// A controller that fails to initialize is logged and skipped, so
								// the rest still load.
								try
								{
									if (CONTROLLER.equals(child.name()))
									{
										WXmlAppInitInfo aii = new WXmlAppInitInfo();
										aii.InitWithParserElement(child);
										TabBarItems.add(aii);
									}
								}
								catch (Throwable t)
								{
									Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
									t.printStackTrace();
								}
							}
						}
					}
				}
			}
			catch (Throwable t)
			{
				Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
				t.printStackTrace();
			}

			try
			{
				CRDataBundleRequest http =
						CRDataBundleRequest.CRBundleRequest(WXmlAppInitInfo.ResolveAddress(PrecacheUrl),
								DataBundle.SharedDataBundle());
				http.run();

				if (http.Success())
				{
					xml = new CRXmlParser((byte[]) (http.Result));
					xml.run();

					if (xml.Success())
					{
						ParserElement root = (ParserElement) xml.Result;
						String name = root.name();
						ParserElement child;

						// Each child's "url" attribute is resolved and appended to the preloader
						// list, with no duplicate check.
						if (PRELOAD.equals(name))
						{
							String url;
							ArrayList<String> preloaderAddresses = Preloader.URLs();
							for(child = root.child(); child!=null; child = child.sibling())
							{
								try
								{
									// A child without a usable url attribute throws here and is
									// skipped.
									url = WXmlAppInitInfo.ResolveAddress(child.valueForAttribute(URL_KEY));
									preloaderAddresses.add(url);
								}
								catch (Throwable t)
								{
									Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
									t.printStackTrace();
								}
							}
						}
					}
				}
			}
			catch (Throwable t)
			{
				Log.e(W_XML_TOC, EXCEPTION_OCCOURED);
				t.printStackTrace();
			}

			try
			{
				String url;
				ArrayList<String> _overUrls = Preloader.OverwriteURLs();
				// Each overwrite URL is added only if the list does not yet contain it.
				for (String overwr : WXmlAppInitInfo.OverwriteUrls())
				{
					url = WXmlAppInitInfo.ResolveAddress(overwr);
					if (!_overUrls.contains(overwr))
					{
						_overUrls.add(overwr);
					}
				}

				// Needed URLs are resolved and added only if the list does not yet hold the
				// resolved form, so preloads that repeat them are not queued twice.
				ArrayList<String> preloaderAddresses = Preloader.URLs();
				for (String s : WXmlAppInitInfo.NeededUrls())
				{
					url = WXmlAppInitInfo.ResolveAddress(s);
					if (!preloaderAddresses.contains(url))
					{
						preloaderAddresses.add(url);
					}
				}
			}
			catch (Throwable t)
			{
			}

			// A failure here, for example a null listener, is ignored, and the preloader still
			// starts.
			try
			{
				Preloader.SetListener(L.ListenerForPreloader());
			}
			catch (Throwable t)
			{
			}

			// Runs even when earlier steps failed, with whatever URLs were gathered.
			Preloader.Start();
		}

		// Dropping the parser and thread lets the next LoadToc start fresh.
		xml = null;
		this.thread = null;
	}

	CRXmlParser xml;
	private Thread thread = null;

	/**
	 * Quitting is allowed only when no radio channel is playing and the stream buttons report they
	 * can quit.
	 */
	static public boolean appCanQuit()
	{
		return WXmlRadioChannelItem._playingChannel == null && XmlLayoutStreamButton.appCanQuit();
	}

	/**
	 * Pushes the display-once controller the first time its address is seen and records it in
	 * preferences; returns whether it pushed. It requires TabBarItems to hold at least one item.
	 */
	public static boolean checkForDisplayOnceController(Activity a){
		String address =
				customTocProperties.get(DISPLAY_ONCE);
		boolean didPush = false;
		if (address instanceof String){
			SharedPreferences prefs = a.getSharedPreferences(TOCPROPS, Context.MODE_PRIVATE);
			// Example: address "intro.xml" gives the key "display-once:intro.xml".
			String udKey = DISPLAY_ONCE_PREFIX + address;
			String value = prefs.getString(udKey, EMPTY_STRING);
			// The flag is committed before the push, so a failing push still counts as shown.
			if (value.equals(EMPTY_STRING)){
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString(udKey, YES);
				ed.commit();
				Action_XmlInitViewController_PushViewController push = new Action_XmlInitViewController_PushViewController(TabBarItems.get(0).activeViewController.get(), WXmlAppInitInfo.ResolveAddress(address));
				push.startAction();
				didPush = true;
			}
		}
		return didPush;
	}

	/**
	 * Pushes the display-always controller onto the first tab on each call whenever the property
	 * exists; there is no stored state.
	 */
	public static boolean checkForDisplayAlwaysController(Activity a){
		String address =
				customTocProperties.get(DISPLAY_ALWAYS);
		boolean didPush = false;
		if (address instanceof String){
			Action_XmlInitViewController_PushViewController push = new Action_XmlInitViewController_PushViewController(TabBarItems.get(0).activeViewController.get(), WXmlAppInitInfo.ResolveAddress(address));
			push.startAction();
			didPush = true;
		}
		return didPush;
	}


	/**
	 * Applies the TOC's stream title rule, a plain text replacement where [NEWLINE] and [SPACE] in
	 * either property become a newline and a space. A null title gives an empty string.
	 */
	public static String replaceStreamTitleString(String streamtitle)
	{
		String s = EMPTY_STRING;
		if (streamtitle != null)
		{
			String temp = customTocProperties.get(STREAM_TITLE_REPLACE_SEARCH);
			String streamTitleSearch = EMPTY_STRING;
			if (temp != null)
			{
				streamTitleSearch =  temp.replace(WORD_NEWLINE, S_NEWLINE).replace(WORD_SPACE, S_SPACE);
			}

			temp = customTocProperties.get(STREAM_TITLE_REPLACE_REPLACE);
			String streamTitleReplace = EMPTY_STRING;
			if (temp != null)
			{
				streamTitleReplace = temp.replace(WORD_NEWLINE, S_NEWLINE).replace(WORD_SPACE, S_SPACE);
			}

			// Example: search "On[SPACE]air:[SPACE]" and replace "Now:[SPACE]" turn "On air: Song"
			// into "Now: Song".
			s = streamtitle.replace(streamTitleSearch, streamTitleReplace);
		}

		return s;
	}

	/**
	 * Shows the terms dialog on the UI thread for an accept element, with the text taken from its
	 * attributes or the static defaults.
	 */
	public class AcceptRunnable implements Runnable
	{
		public AcceptRunnable(ParserElement acceptElement)
		{
			accept = acceptElement;
			
			String tmp;
			
			try {
				tmp = acceptElement.valueForAttribute(POSITIVE);
				if (tmp != null && tmp.length() > 0)
				{
					positiveButton = tmp;
				}
			} catch (Exception e) {
			}
			
			try {
				tmp = acceptElement.valueForAttribute(NEGATIVE);
				if (tmp != null && tmp.length() > 0)
				{
					negativeButton = tmp;
				}
			} catch (Exception e) {
			}
			
			try {
				tmp = acceptElement.valueForAttribute(MESSAGE_KEY);
				if (tmp != null && tmp.length() > 0)
				{
					message = tmp;
				}
			} catch (Exception e) {
			}
		}
		
		ParserElement accept;
		/**
		 * Field initializers run before the constructor body, so the static defaults are set first
		 * and non-empty attributes then replace them.
		 */
		String positiveButton = acceptPositiveButtonName;
		String negativeButton = acceptNegativeButtonName;
		String message = acceptMessage;
		
		/**
		 * A dialog needs both a positive button label and a message; the negative button is
		 * optional.
		 */
		public boolean validate()
		{
			return  (positiveButton != null && positiveButton.length() > 0
					&& message != null && message.length() > 0);
		}

		public void run()
		{
			if (this.validate())
			{
				// Accepting stores the flag in preferences and in the static field, then reloads
				// the TOC so the pass that stopped at the accept element runs to its end.
				DialogInterface.OnClickListener positive =
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences prefs = WXmlToc.this._startingActivity.getSharedPreferences(ACCEPT, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = prefs.edit();
								editor.putBoolean(USER_ACCEPTED_TERMS, true);
								acceptAlreadyDone = true;
								editor.commit();
								dialog.dismiss();
								WXmlToc.this.LoadToc();
							}
						};

				DialogInterface.OnClickListener negative =
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining ends the whole process.
								System.exit(0);
							}
						};

				AlertDialog.Builder dlg = new AlertDialog.Builder(_startingActivity);
				dlg.setMessage(message);
				dlg.setPositiveButton(positiveButton, positive);

				// Without a negative label the dialog offers only the accept button.
				if (negativeButton != null && negativeButton.length() > 0)
				{
					dlg.setNegativeButton(negativeButton, negative);
				}

				dlg.show();
			}
			else
			{
				// An incomplete "accept" element shows a fixed notice instead, then reloads the
				// TOC past it; the notice comes back at the next start until the TOC is fixed.
				AlertDialog.Builder dlg = new AlertDialog.Builder(_startingActivity);
				dlg.setMessage(IM_TOC_IST_EIN_ACCEPT_VORHANDEN_WELCHEM_JEDOCH_KEINE_MESSAGE_ODER_KEINEN_POSITIVE_ZUGEORDNET_WURDE_KORRIGIEREN_SIE_DIES_UM_DIESE_MELDUNG_ZU_UNTERDRÜCKEN_DIE_APP_WIRD_JETZT_STARTEN);
				dlg.setPositiveButton(VERSTANDEN, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						acceptAlreadyDone = true;
						WXmlToc.this.LoadToc();}});
				dlg.show();
			}
		}
	}

	/**
	 * Lets the owner supply the preloader listener, which is requested once per finished load.
	 */
	public static interface Listener
	{
		DataBundlePreloader.Listener ListenerForPreloader();
	}

}
