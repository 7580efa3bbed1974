/*
 * Builds a screen from a downloaded XML document and routes taps on its elements to actions.
 * StartDownloadingXml resolves a URL and asks the DataBundle to fetch it, and
 * DownloadCompletedForUrl_Threaded then decodes and parses the bytes on the download thread and
 * branches on the root element's name. A "ui" root is stored and later turned into views by
 * UpdateXmlLayout on the main thread, and XmlLayout calls back for each named href and input so
 * the controller can record them as associations. Taps reach HrefAssocActivated through
 * HrefAssoc.onClick, which picks a child picker screen, a media modal view or an action by the
 * association's name. Before each rebuild the current associations are kept as the "BeforeUnload"
 * lists so values can be restored by name, and while a media modal view is open allowUnload stays
 * false.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.Activities.XmlInitViewController_Activity;
import libs.oblanex.Animation.XYAnimator;
import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.Controllers.XmlInitViewControllerActions.Action_XmlInitViewController_Load;
import libs.oblanex.Controllers.XmlInitViewControllerActions.Action_XmlInitViewController_PostNotification;
import libs.oblanex.Controllers.XmlInitViewControllerActions.Action_XmlInitViewController_PushViewController;
import libs.oblanex.Controllers.XmlInitViewControllerActions.Action_XmlInitViewController_Send;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WReachability;
import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;
import libs.oblanex.Views.AudioRecorderView;
import libs.oblanex.Views.ImageAndVideoChooseView;
import libs.oblanex.Views.UserInteractionModalView;
import libs.oblanex.Views.XmlLayout;
import libs.oblanex.Views.XmlLayoutMediaButton;

/**
 * Receives download completions from the DataBundle, per-element callbacks from XmlLayout while it
 * builds views, and results and dismissal requests from the media modal views.
 */
public class XmlInitViewController extends ViewController implements DataBundle.DownloadListener, XmlLayout.Listener, UserInteractionModalView.Listener {
	private static final boolean XmlInitViewControllerDebug = false;


	/**
	 * Observer told about every lifecycle step of every controller, because it is held in the
	 * single static _eventProxy field rather than per instance.
	 */
	public static abstract class ControllerEventProxy {
		public abstract void ViewDidAppear (XmlInitViewController eventSender);
		public abstract void ViewDidDisappear (XmlInitViewController eventSender);
		public abstract void ViewDidLoad (XmlInitViewController eventSender);
		public abstract void ViewWillUnload (XmlInitViewController eventSender);
	}
	/**
	 * Binds one tappable view built from the XML to its name, href and selector, and serves as
	 * that view's click listener. When _active is false a tap only shows a toast asking to remove
	 * the existing attachment.
	 */
	public static class HrefAssoc implements View.OnClickListener {
		public View Control = null;
		public String Name = null, Href = null, Selector = null;
		public boolean _active = true;
		/**
		 * Path of the attached recording, image or video, set from ReadDataFromModalView; a
		 * non-empty value means an attachment is present.
		 */
		private String MediumData = null;

		public XmlInitViewController assocd  = null;

		/**
		 * Used on a caller's association after a child picker returned a value, so the caller runs
		 * its own dispatch with the new Href.
		 */
		public void activated () {
			assocd.HrefAssocActivated(this);
		}
		/**
		 * Only Href and Selector move across; Name, Control and MediumData of the target stay as
		 * they are.
		 */
		public void copyTo(HrefAssoc another) {
			another.Href = this.Href;
			another.Selector = this.Selector;
		}
		public String MediumData () {
			return MediumData;
		}
		@Override
		public void onClick(View v) {
			if (_active) {
				try {
					assocd.HrefAssocActivated(this);
				} catch (Throwable e) { }
			} else {
				assocd.ShowToastMessage(R.string.please_remove_the_existing_attachment);
			}
		}
		/**
		 * The value is forwarded to the control only when it is an XmlLayoutMediaButton; for any
		 * other view the cast throws and the exception is ignored, so only the field changes.
		 */
		public void SetMediumData(String newData) {
			MediumData = newData;
			try {
				((XmlLayoutMediaButton)Control).SetMediumData(newData);
			} catch (Throwable e) {}
		}
	}
	/**
	 * Records one named input view built from the XML and whether it is optional; lists of these
	 * are handed to actions through the parameters object.
	 */
	public static class InputAssoc {
		public View View = null;
		public String Name;
		public boolean Optional;

		/**
		 * Text is copied only when both views are TextViews; otherwise the cast fails and just
		 * Optional is copied.
		 */
		public void copyTo (InputAssoc another) {
			another.Optional = this.Optional;
			try {
				TextView tv = ((TextView)this.View);
				TextView anothertv = ((TextView)(another.View));

				anothertv.setText(tv.getText());
			} catch (Throwable e) { }
		}
	}
	/**
	 * Bundle given to an action before it runs: the controller, the tapped association's name and
	 * object, and the controller's current href and input lists. LoadXml and UpdateXmlLayout let
	 * an action call back into the controller, with any exception swallowed.
	 */
	public static class XmlInitViewControllerActionParameters {
		public XmlInitViewController ViewController = null;
		public String ActionName = null;

		public HrefAssoc HrefAssoc= null;
		public InputAssoc InputAssoc = null;

		public ArrayList<HrefAssoc> AllHrefAssociations = null;
		public ArrayList<InputAssoc> AllInputAssociations = null;

		public void LoadXml (String xmlUrl) {
			try {
				ViewController.StartDownloadingXml(xmlUrl);
			} catch (Throwable e) { }
		}
		public void UpdateXmlLayout () {
			try {
				ViewController.UpdateXmlLayout();
			} catch (Throwable e) { }
		}
	}
	/**
	 * Actions receive their parameters through SetActionParameters and then do their work in
	 * run().
	 */
	public interface XmlInitViewControllerAction extends Runnable {
		public abstract void SetActionParameters (XmlInitViewControllerActionParameters actionParms);
	}

	/**
	 * Parsed UI root that was last built into views; UpdateXmlLayout compares it by identity with
	 * _UIXml so the same tree is not rebuilt twice.
	 */
	private ParserElement _UIXmlLastUpdated;

	/**
	 * Set to false while a media modal view is shown and back to true only when its disappear
	 * animation finishes; ViewWillUnload returns it to refuse leaving the screen meanwhile.
	 */
	protected boolean allowUnload = true;
	protected UserInteractionModalView ModalView = null;
	protected HrefAssoc InteractingHrefAssoc = null;
	public boolean _shouldAutoloadSourceUrl = true;

	/**
	 * Resolved URL of the most recent StartDownloadingXml call, used to recognise that a finished
	 * download is this controller's XML.
	 */
	private String __xmlDownloadUrl = null;

	/**
	 * Href and input associations of the current layout, plus the snapshots taken just before the
	 * layout is rebuilt; the snapshots are only read to restore values by name.
	 */
	protected ArrayList<HrefAssoc> _Associations_Href = null;
	protected ArrayList<HrefAssoc> _Associations_Href_BeforeUnload = null;
	protected ArrayList<InputAssoc> _Associations_Input = null;
	protected ArrayList<InputAssoc> _Associations_Input_BeforeUnload = null;

	/**
	 * Parsed roots stored on the download thread and read later on the main thread.
	 */
	protected ParserElement _UIXml = null, _RSSXml = null;

	public static ControllerEventProxy _eventProxy = null;

	public View _backgroundColorView = null, _updateInProgressView = null;
	public TextView _titleTextView = null, _backIndicatorView = null;
	/* true = show back indicator view */
	public boolean _hasBackIndicator = true;
	public ProgressBar _updateInProgressView_ActivityIndicator = null;
	public XmlLayout _xmlLayout = null;

	protected boolean _sourceDownloadInProgress = false,
			_controllerUrlSourceLoaded = false,
			_isVisible = false;

	/**
	 * Set only when this controller was opened as a picker from another controller's selector; a
	 * "_return" tap writes its href into this object, and ViewDidLoad skips its own download when
	 * it is set.
	 */
	protected HrefAssoc returnValueReceiver = null;

	protected String _backgroundImageUrl = null;
	protected Drawable _backgroundImageDrawable = null;

	public WXmlAppInitInfo _xmlAppInitInfo = null;

	public ImageView _backgroundImageView = null;

	public static Typeface typefaceOblanexSymbols = null;

	protected DataBundle _dataBundle = null;

	/**
	 * The symbol typeface is loaded once into the static field and shared by all instances; a
	 * failure only prints the stack trace, leaving it null for later attempts.
	 */
	public XmlInitViewController(Activity activity) {
		super(activity);

		try {
			if (typefaceOblanexSymbols == null)
				typefaceOblanexSymbols = Typeface.createFromAsset(activity.getAssets(), FONTS_OBLANEX_SYMBOLS_TTF);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		_xmlId = R.layout.libs_xml_init_view_controller;
		_dataBundle = DataBundle.SharedDataBundle();
	}


	public WXmlAppInitInfo ControllerXmlMetaInfo () {
		return _xmlAppInitInfo;
	}
	public DataBundle DataBundle () {
		return _dataBundle;
	}

	/**
	 * <strong>This method is called on secondary thread (not meant for UI interaction).</strong>
	 * Subclasses may override it to handle downloads that are not handled by this controller.
	 */
	public void _DownloadCompletedForUrl_Threaded (String url, byte[] binaryData, ParserElement parserRoot) {
	}
	/**
	 * Hook called at the end of ViewDidLoad(); subclasses may override it.
	 */
	public void _ViewDidLoad () {
	}

	/**
	 * Runs on the download thread for every URL the DataBundle finished for this listener,
	 * including image downloads that are not XML.
	 */
	@Override
	public void DownloadCompletedForUrl_Threaded(String url, byte[] binaryData) {

		// Guarded because the URL or the meta info may be null; the flag is only cleared when the
		// controller's own source URL arrives.
		try {
			if (url.equals(_xmlAppInitInfo._controllerUrlSource))
				_sourceDownloadInProgress = false;
		} catch (Throwable e) {}

		// Decoding follows the meta info: ISO-8859-1 when ASCII is forced, UTF-8 otherwise.
		String cs = (_xmlAppInitInfo._controllerUrlSource_forceASCII) ? (ISO_8859_1) : (UTF_8);
		/* Detect, which type of url had been downloaded */
		if (!(url != null && (url.equals(__xmlDownloadUrl) || url.equals(_xmlAppInitInfo._controllerUrlSource)))) {
			// A URL that is neither the last requested XML nor the source URL goes unparsed to the
			// subclass hook with a null root.
			_DownloadCompletedForUrl_Threaded(url, binaryData, null);
			return;
		}
		try {
			String xmlStr = new String(binaryData, cs);
			Parser p = new Parser();

			// A parse failure is only logged; the branching below then runs on whatever root the
			// parser holds, and an exception there ends in the outer catch.
			try {
				p.setInputString(xmlStr);
			} catch (Exception e1) {
				Log.e("XML Parsing had an error.", "XML: " + xmlStr);
			}

			/* User content found ... */
			if (UI.equals(p.rootParserElement.name())) {
				/* Parsing the UI is done by the main thread, upon next change of the UI */
				try {
					// All four lists are cleared so the rebuild that follows finds no snapshot and
					// restores no values from the previous document.
					_UIXml = p.rootParserElement;
					_Associations_Href = null;
					_Associations_Href_BeforeUnload = null;
					_Associations_Input = null;
					_Associations_Input_BeforeUnload = null;

					// View work is posted with a 100 ms delay instead of being done on this
					// thread; the rebuild, the UIXmlUpdated hook and hiding the progress indicator
					// run in that order.
					Handler().postDelayed(new Runnable() {
						public void run() {
							UpdateXmlLayout();
							UIXmlUpdated();
							FinishedActivity();
						}
					}, 100L);

					// Only a "ui" document is moved from the cache into the bundle, after the
					// rebuild was posted.
					DataBundle().MoveCacheFileToBundle(url);
				} catch (Throwable e) {
				}
			} else if (RSS.equals(p.rootParserElement.name())) {
				try {
					/* RSS content found ... */
					_RSSXml = p.rootParserElement;

					// RSS content only stores the root; the subclass hook RSSXmlUpdated decides
					// what to show, on the UI thread.
					_activity.runOnUiThread(new Runnable () {
						public void run() {
							RSSXmlUpdated();
							FinishedActivity();
						}
					});
				} catch (Throwable e) {
				}
			} else if (CONTROLLER.equals(p.rootParserElement.name())) {
				try {
					// A "controller" document re-initialises this controller's meta info object in
					// place on the download thread, and only the notification runs on the UI
					// thread.
					_xmlAppInitInfo.InitWithParserElement (p.rootParserElement);

					_activity.runOnUiThread(new Runnable () {
						public void run() {
							XmlAppInitInfoUpdated();
							FinishedActivity();
						}
					});
				} catch (Throwable e) {}
			} else if (ITEMS.equals(p.rootParserElement.name())) {
				try {
					// An "items" document is also fed into the meta info, then ItemsUpdated runs
					// on the UI thread.
					_xmlAppInitInfo.InitWithParserElement (p.rootParserElement);

					_activity.runOnUiThread(new Runnable () {
						public void run() {
							ItemsUpdated();
							FinishedActivity();
						}
					});
				} catch (Throwable e) {}
			} else {
				try {
					// Any other root name goes to the subclass hook together with the parsed root.
					_DownloadCompletedForUrl_Threaded(url, binaryData, p.rootParserElement);
				} catch (Throwable e) {}
			}
		} catch (Throwable t) {
			Log.e("XmlInitViewController", "Exception occoured, see next line.");
			t.printStackTrace();
		}
	}
	@Override
	public int ForegroundColorForXmlLayout(XmlLayout xmlLayout) {
		// Text color for the layout's elements comes from the controller's meta info.
		return _xmlAppInitInfo._controllerColorText.ToIntColor();
	}

	/**
	 * Looked up in the inflated view on every call rather than cached.
	 */
	public TextView RefreshView () {
		return ((TextView)_view.findViewById(R.id.XmlInitViewController_RefreshView));
	}
	/**
	 * Three cases in order: an empty Href with a non-empty Selector opens a picker controller; an
	 * Href of "activated" on a media button toggles an attachment; anything else is dispatched by
	 * the association's Name. Example: Href "" and Selector "list.xml" opens a child that
	 * downloads list.xml and later writes its chosen href back into this association.
	 */
	public void HrefAssocActivated(final HrefAssoc association) {
		if (association.Href.length() == 0 && association.Selector.length() > 0) {
			association.Selector = WXmlAppInitInfo.ResolveAddress(association.Selector);
			XmlInitViewController xivc = new XmlInitViewController(_activity);
			xivc.returnValueReceiver = association;
			xivc._dataBundle = _dataBundle;

			// The child gets its own copy so its settings never change this controller's meta
			// info; LoadBannerIfApplicable in the child tests the copy's pass value against -1.
			WXmlAppInitInfo newaii = _xmlAppInitInfo.Copy().decrementBannerPassValue();
			xivc._xmlAppInitInfo = newaii;
			// Keeps the child's ViewDidAppear from deleting the cached document and downloading it
			// again.
			xivc._xmlAppInitInfo._controllerUrlSource_forceReload = false;
			// The download starts before the activity is presented, which is why the child's
			// ViewDidLoad skips its own download when returnValueReceiver is set.
			xivc.StartDownloadingXml(association.Selector);
			_activity.startActivity( xivc.IntentForPresentingControllerWithActivity() );
		} else {
			try {
				// For a control that is not a media button the cast throws, the stack trace is
				// printed and execution falls through to the Name dispatch below.
				XmlLayoutMediaButton xlmb = ((XmlLayoutMediaButton)association.Control);

				if (ACTIVATED.equals(association.Href)) {
					// A tap on a button that already holds an attachment removes it instead of
					// opening a modal view.
					if (association.MediumData() != null && association.MediumData().length() != 0) {
						association.SetMediumData(null);
						return;
					}
					if (AUDIO.equals(xlmb.Action)) {
						// The radio is paused while recording or choosing media, and the result
						// decides whether DismissUserInteractionModalView resumes it.
						__XmlInitViewController_RestartRadio = WXmlRadioChannelItem.PauseStream();

						AudioRecorderView arv = AudioRecorderView.FromXml(_activity, R.layout.libs_audio_recorder_view);
						arv.SetStyleInfo(_xmlAppInitInfo);
						arv.SetDfiActivity(((DeviceFeatureInteroperation.DFIEnabledActivity)_activity));
						arv.SetMediaPath(DataBundle.SharedDataBundle().FileNameOfCacheFile(AUDIOFILE_AMR));
						arv.setVisibility(View.INVISIBLE);
						arv.SetTitleString(SPRACHAUFNAHME);
						arv.ModalViewListener = this;

						// From here until the modal view's disappear animation ends,
						// ViewWillUnload refuses to leave the screen.
						allowUnload = false;
						XYAnimator xy = new XYAnimator(_view, arv, XYAnimator.kViewAnimationTypeAppear, XYAnimator.kScreenBorderBottom);
						xy.run();
						ModalView = arv;
						// Remembered so ReadDataFromModalView knows which association receives the
						// recorded file's path.
						InteractingHrefAssoc = association;
					} else if (VIDEO.equals(xlmb.Action)) {
						// Same sequence as for audio, but with the video chooser layout, video
						// media type and the video cache file.
						__XmlInitViewController_RestartRadio = WXmlRadioChannelItem.PauseStream();

						ImageAndVideoChooseView arv = ImageAndVideoChooseView.FromXml(_activity, R.layout.libs_video_choose_view);
						arv.SetStyleInfo(_xmlAppInitInfo);
						arv.SetMediaType(ImageAndVideoChooseView.MediaType.Video);
						arv.SetDfiActivity(((DeviceFeatureInteroperation.DFIEnabledActivity)_activity));
						arv.SetMediaPath(DataBundle.SharedDataBundle().FileNameOfCacheFile(VIDEO_MP4));
						arv.SetCacheFileUrl(VIDEO_MP4);
						arv.setVisibility(View.INVISIBLE);
						arv.SetTitleString(VIDEO_Video);
						arv.ModalViewListener = this;

						allowUnload = false;
						XYAnimator xy = new XYAnimator(_view, arv, XYAnimator.kViewAnimationTypeAppear, XYAnimator.kScreenBorderBottom);
						xy.run();
						ModalView = arv;
						InteractingHrefAssoc = association;
					} else if (IMAGE.equals(xlmb.Action)) {
						// Same sequence again with the image chooser layout, image media type and
						// the picture cache file.
						__XmlInitViewController_RestartRadio = WXmlRadioChannelItem.PauseStream();

						ImageAndVideoChooseView arv = ImageAndVideoChooseView.FromXml(_activity, R.layout.libs_image_choose_view);
						arv.SetStyleInfo(_xmlAppInitInfo);
						arv.SetMediaType(ImageAndVideoChooseView.MediaType.Image);
						arv.SetDfiActivity(((DeviceFeatureInteroperation.DFIEnabledActivity)_activity));
						arv.SetMediaPath(DataBundle.SharedDataBundle().FileNameOfCacheFile(PICTURE_JPG));
						arv.SetCacheFileUrl(PICTURE_JPG);
						arv.setVisibility(View.INVISIBLE);
						arv.SetTitleString(FOTO);
						arv.ModalViewListener = this;

						allowUnload = false;
						XYAnimator xy = new XYAnimator(_view, arv, XYAnimator.kViewAnimationTypeAppear, XYAnimator.kScreenBorderBottom);
						xy.run();
						ModalView = arv;
						InteractingHrefAssoc = association;
					}
					// Any "activated" href on a media button stops here, also when its Action
					// matches none of the three media kinds.
					return;
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// Parameters are filled for every named action, though only the load, send and
			// notification actions take them.
			final XmlInitViewControllerActionParameters params = new XmlInitViewControllerActionParameters();
			params.ActionName = association.Name;
			params.AllHrefAssociations = _Associations_Href;
			params.AllInputAssociations = _Associations_Input;
			params.HrefAssoc = association;
			params.ViewController = this;
			// Current lists and snapshots are dropped before loading so the next document's
			// elements restore nothing from this one.
			if (_load.equals(association.Name)) {
				/* Load new XML-Resource */
				Action_XmlInitViewController_Load a = new Action_XmlInitViewController_Load();
				_Associations_Href = null;
				_Associations_Input = null;

				_Associations_Href_BeforeUnload = null;
				_Associations_Input_BeforeUnload = null;
				a.SetActionParameters(params);
				a.run();
			} else if (_return.equals(association.Name) && returnValueReceiver != null) {
				/* Return value to caller controller */
				returnValueReceiver.Href = association.Href;
				// The chosen href has been written into the caller's association; this screen
				// finishes, and when the href is non-empty the caller's association is activated
				// so the caller runs HrefAssocActivated with it. An empty href just closes the
				// picker.
				_activity.finish();
				if (returnValueReceiver.Href != null && returnValueReceiver.Href.length() > 0)
					returnValueReceiver.activated();
			} else if (_send.equals(association.Name)) {
				// Sending is refused with a toast while offline, and the screen stays open.
				if (WReachability.shared.ConnectionType() == WReachability.ReachabilityMode.Offline) {
					ShowToastMessage(R.string.the_device_is_offline);
				} else {
					// A non-null FailReason after run() is shown and keeps the screen open;
					// otherwise the screen finishes.
					Action_XmlInitViewController_Send s = new Action_XmlInitViewController_Send();
					s.SetActionParameters(params);
					s.run();
					if (s.FailReason != null)
						ShowToastMessage(s.FailReason);
					else {
						_activity.finish();
						Log.e("XIVC", "sent. finishing.");
					}
				}
			} else if (_open.equals(association.Name)) {
				// The Href is handed to the system as a URI for any activity that can view it.
				Intent i = new Intent (Intent.ACTION_VIEW, Uri.parse(association.Href));
				_activity.startActivity(i);
			} else if (_nav.equals(association.Name)) {
				// A copy of this controller's meta info with its source replaced by the resolved
				// Href describes the next screen; the data bundle is shared with it.
				WXmlAppInitInfo myselfCopy = _xmlAppInitInfo.Copy().decrementBannerPassValue();
				myselfCopy._controllerUrlSource = WXmlAppInitInfo.ResolveAddress(association.Href);

				try {
					XmlInitViewController xivc = myselfCopy.MakeViewController(_activity);
					xivc.SetDataBundle(_dataBundle);
					_activity.startActivity( xivc.IntentForPresentingControllerWithActivity() );
				} catch (Throwable e) {}
			} else if (_push.equals(association.Name)) {
				// The push action receives the raw Href and is started through startAction rather
				// than run.
				Action_XmlInitViewController_PushViewController push = new Action_XmlInitViewController_PushViewController(this, association.Href);
				push.startAction();
			} else if (_close.equals(association.Name)) {
				_activity.finish();
			} else if (_notification.equals(association.Name)) {
				Action_XmlInitViewController_PostNotification post = new Action_XmlInitViewController_PostNotification(params);
				post.run();
			}
		}
	}
	@Override
	public Intent IntentForPresentingControllerWithActivity () {
		// The activity picks up the controller from the static StartController field, so the
		// intent carries no extras and a later call replaces the pending controller.
		Intent i = new Intent(_activity, XmlInitViewController_Activity.class);
		XmlInitViewController_Activity.StartController = this;
		return i;
	}
	/**
	 * Subclass hook, run on the UI thread after an "items" document was read into the meta info.
	 */
	public void ItemsUpdated () {

	}
	@Override
	public void LoadView(ViewControllerView _contentView) {
		/* NOP */
	}

	/**
	 * Subclass hook, run on the UI thread after an "rss" document was stored in _RSSXml.
	 */
	public void RSSXmlUpdated () {

	}
	/**
	 * A null info is ignored. The source download starts at most once per controller, and only
	 * when autoloading is enabled and the source URL is non-empty.
	 */
	public void SetControllerXmlMetaInfo (WXmlAppInitInfo info) {
		if (info == null)
			return;
		try {
			_xmlAppInitInfo = info;
			SetHasBackIndicator(_xmlAppInitInfo._hasBackIndicator);

			if (_xmlAppInitInfo._controllerUrlSource.length() > 0) {
				if (!_controllerUrlSourceLoaded && _shouldAutoloadSourceUrl) {
					_controllerUrlSourceLoaded = true;
					_sourceDownloadInProgress = true;
					StartDownloadingXml(_xmlAppInitInfo._controllerUrlSource);
				}
			}
		} catch (Throwable e) {}
	}
	public void SetDataBundle (DataBundle dataBundle) {
		_dataBundle = dataBundle;
	}

	/** Shows or hides the back indicator view.
	 * @param flag If <code>false</code>, the back indicator view is hidden.
	 */
	public void SetHasBackIndicator(boolean flag) {
		try {
			_hasBackIndicator = flag;
			// Before ViewDidLoad the view may not exist yet; the flag is kept and applied there.
			if (_backIndicatorView != null)
				_backIndicatorView.setVisibility(_hasBackIndicator ? (View.VISIBLE) : (View.GONE));
		} catch (Throwable t) { }
	}
	/**
	 * Subclass hook, run after a "ui" document was built into views.
	 */
	public void UIXmlUpdated () { }
	/**
	 * With forced reload, while the device is not offline and a source URL exists, the cached copy
	 * is deleted before the source is downloaded again; the event proxy is notified in every case.
	 */
	@Override
	public void ViewDidAppear() {
		/* If there is a networkconnection, and we should forceUpdate, force an update of the connection */
		if (_xmlAppInitInfo._controllerUrlSource_forceReload &&
				WReachability.shared.ConnectionType().ModeValue() > WReachability.ReachabilityMode.Offline.ModeValue() &&
				_xmlAppInitInfo._controllerUrlSource.length() > 0) {
			try {
				DataBundle.SharedDataBundle().DeleteFileInBundle(WXmlAppInitInfo.ResolveAddress(_xmlAppInitInfo._controllerUrlSource));
			} catch (Throwable e) { }
			StartDownloadingXml(_xmlAppInitInfo._controllerUrlSource);
		}
		if (_eventProxy != null) {
			_eventProxy.ViewDidAppear(this);
		}
	}
	@Override
	public void ViewDidDisappear() {
		if (_eventProxy != null) {
			_eventProxy.ViewDidDisappear(this);
		}
	}
	/**
	 * Finds and styles the header, background, banner and progress views from the meta info, then
	 * builds the layout and starts the source download. Each block has its own try so a missing
	 * view skips only that block; the hook and the event proxy run last.
	 */
	@Override
	public void ViewDidLoad () {
		if (_dataBundle == null)
			_dataBundle = DataBundle.SharedDataBundle();
		_dataBundle.Info();

		/* Load back indicator view, not to be confused with the RefreshView */
		try {
			// Looked up only once per controller, so an indicator set from outside is kept.
			if (_backIndicatorView == null) {
				_backIndicatorView = ((TextView)_view.findViewById(R.id.XmlInitViewController_BackIndicatorView));
				_backIndicatorView.setTextColor(WXmlToc.navigationBarFgColor);
			}
		} catch (Throwable t) {}

		/* Load the accentcolor */
		try {
			_view.findViewById(R.id.XmlInitViewController_AccentColorView).
				setBackgroundColor(_xmlAppInitInfo._controllerColorAccent.ToIntColor());
			
		} catch (Exception e) { }
		// Placed after the accent color and before the header styling; it depends only on the meta
		// info.
		LoadBannerIfApplicable();

		/* Style the back indicator */
		try {
			if (_backIndicatorView != null) {
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)_backIndicatorView.getLayoutParams());

				lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;

				_backIndicatorView.setLayoutParams(lp);
				_backIndicatorView.setText(" " + WAR_LEFT);
				_backIndicatorView.setVisibility(_hasBackIndicator ? (View.VISIBLE) : (View.GONE));
				_backIndicatorView.setTypeface(typefaceOblanexSymbols);
				_backIndicatorView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				// The back glyph is drawn in the symbol typeface at 29 dip, left aligned and
				// vertically centred.
				_backIndicatorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29.0f);
				_backIndicatorView.setTextColor(WXmlToc.navigationBarFgColor);
			}
		} catch (Throwable t) {}
		try {
			TextView tv = RefreshView();
			// With pull-to-refresh enabled a refresh glyph is shown at the top right; tapping it
			// deletes the cached source and downloads it again, like the forced reload in
			// ViewDidAppear. Without it the view is hidden.
			if (_xmlAppInitInfo._controllerPullToRefresh) {
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)tv.getLayoutParams());

				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				tv.setVisibility(View.VISIBLE);
				tv.setLayoutParams(lp);
				tv.setText(WAR_REFRESH);
				tv.setTypeface(typefaceOblanexSymbols);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45.0f);
				tv.setTextColor(WXmlToc.navigationBarFgColor);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							if (_xmlAppInitInfo._controllerPullToRefresh) {
								String url = WXmlAppInitInfo.ResolveAddress(_xmlAppInitInfo._controllerUrlSource);
								DataBundle.SharedDataBundle().DeleteFileInBundle(url);
								StartDownloadingXml(url);
							}
						} catch (Throwable e) {}
					}
				});
			} else {
				tv.setVisibility(View.GONE);
			}
		} catch (Throwable e) {}

		/* Load the background view */
		if (_backgroundColorView == null)
			_backgroundColorView = _view.findViewById(R.id.XmlInitViewController_BackgroundColorView);

		/* Try to scale it to fullscreen */
		try {
			// The background color view is stretched to fill its parent whatever the layout file
			// says.
			RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) _backgroundColorView.getLayoutParams());

			lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

			_backgroundColorView.setLayoutParams(lp);
		} catch (Throwable e) { }

		try {
			_backgroundColorView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		} catch (Throwable t) { }

		/* Load the title text view */
		try {

			try {
				// A tap on the title acts as back: with a back indicator the screen finishes only
				// when ViewWillUnload allows it, so an open modal view is dismissed first; without
				// one it always finishes.
				_view.findViewById(R.id.XmlInitViewController_TitleTextView).setOnClickListener(new View.OnClickListener () {
					@Override
					public void onClick(View v) {
						if ((_hasBackIndicator && ViewWillUnload()) || (!_hasBackIndicator)) {
							_activity.finish();
						}
					}
				});
			} catch (Exception e) {
			}

			if (_titleTextView == null) {
				_titleTextView = ((TextView)_view.findViewById(R.id.XmlInitViewController_TitleTextView));
				_titleTextView.setTextColor(WXmlToc.navigationBarFgColor);
				_titleTextView.setBackgroundColor(WXmlToc.navigationBarBgColor);
			}

			// When the title is suppressed the back indicator is hidden too, since both sit in the
			// same header.
			if (_xmlAppInitInfo._Android_suppressTitleView) {
				try { _titleTextView.setVisibility(View.GONE); }
				catch (Exception e) { }
				try { _backIndicatorView.setVisibility(View.GONE); }
				catch (Exception e) { }
			} else {
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)_titleTextView.getLayoutParams());

				lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				// The header is 48 dp high, with 30 dp left padding and 19 dip text.
				lp.height = DPValue(48);

				_titleTextView.setLayoutParams(lp);

				_titleTextView.setPadding(DPValue(30), 0, 0, 0);
				_titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				_titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
				_titleTextView.setBackgroundColor(WXmlToc.navigationBarBgColor);
				_titleTextView.setTextColor(WXmlToc.navigationBarFgColor);

				_titleTextView.setText(_xmlAppInitInfo._strTitle);
			}
		} catch (Throwable t) { }

		/* Load the background view */
		_view.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());

		/* Background image, if any */
		try {
			if (_backgroundImageView == null) {
				_backgroundImageView = ((ImageView)_view.findViewById(R.id.XmlInitViewController_BackgroundImageView));

				try {
					// Global content mode from the table of contents properties: "top" maps to
					// FIT_START, "bottom" to FIT_END, "fill" to CENTER_CROP; any other value keeps
					// the scale type from the layout file.
					String bgImageMode = WXmlToc.customTocProperties.get(XML_INIT_VIEW_CONTROLLER_BACKGROUND_IMAGE_VIEW_CONTENT_MODE);
					if (TOP.equals(bgImageMode)) {
						_backgroundImageView.setScaleType(ImageView.ScaleType.FIT_START);
					} else if (BOTTOM.equals(bgImageMode)) {
						_backgroundImageView.setScaleType(ImageView.ScaleType.FIT_END);
					} else if (FILL.equals(bgImageMode)) {
						_backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				} catch (Exception e) {}
			}
			// The background image is only requested when a URL is configured, and the request
			// fills the image view when it completes.
			if (_backgroundImageView != null && _xmlAppInitInfo._controllerUrlBgImage.length() > 0) {
				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) _backgroundImageView.getLayoutParams());
				lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;

				_backgroundImageView.setLayoutParams(lp);
				_backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				_backgroundImageUrl = WXmlAppInitInfo.ResolveAddress(_xmlAppInitInfo._controllerUrlBgImage);
				CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(_backgroundImageUrl, DataBundle.SharedDataBundle(), true);

				cr.AddImageView(_backgroundImageView, true);
				cr.QuickCheckWithThreadControllerforNetworkAccess(null);
			}
		} catch (Throwable e) {}

		/* Elements for loading and others */
		try {
			if (_updateInProgressView == null)
				_updateInProgressView = _view.findViewById(R.id.XmlInitViewController_UpdateInProgress);

			if (_updateInProgressView_ActivityIndicator == null)
				_updateInProgressView_ActivityIndicator = (ProgressBar) _view.findViewById(R.id.XmlInitViewController_UpdateInProgress_Activity);
		} catch (Throwable e) { }

		try {
			// Clearing _UIXmlLastUpdated makes the delayed UpdateXmlLayout rebuild an already
			// downloaded _UIXml into this new view.
			_xmlLayout = (XmlLayout) _view.findViewById(R.id.XmlInitViewController_XmlLayout);
			_xmlLayout.SetListener(this);
			_xmlLayout.SetEnclosingScrollView((ScrollView) _view.findViewById(R.id.XmlInitViewController_XmlLayout_ScrollView));
			_UIXmlLastUpdated = null;

			// A picker controller already started its download in HrefAssocActivated, so it does
			// not start another.
			if (returnValueReceiver == null)
				StartDownloadingXml(_xmlAppInitInfo._controllerUrlSource);
			Handler().postDelayed (new Runnable() {
				public void run() {
					UpdateXmlLayout();
				}
			}, 100L);
		} catch (Throwable e) { }

		// The indicator follows the download flag, which is set only by the autoload in
		// SetControllerXmlMetaInfo.
		if (_sourceDownloadInProgress)
			StartedActivity();
		else
			FinishedActivity();

		/* Call post-view-did-load hook and call global notifiaction */
		_ViewDidLoad();

		if (_eventProxy != null) {
			_eventProxy.ViewDidLoad(this);
		}
	}

	/**
	 * With a modal view open, unload is refused and the modal view is asked to dismiss itself, so
	 * a back press first closes the modal view; the event proxy hears about every attempt.
	 */
	@Override
	public boolean ViewWillUnload() {
		if (!allowUnload) {
			try {
				ModalView.DismissModalView();
			} catch (Throwable e) {}
		}
		if (_eventProxy != null) {
			_eventProxy.ViewWillUnload(this);
		}
		return allowUnload;
	}

	public void XmlAppInitInfoUpdated () {

	}
	/**
	 * Called by XmlLayout for each href element while building; nameless ones get no association.
	 * Names not starting with "_" get Href, Selector and EditText text back from a same-named
	 * snapshot entry, so a value picked earlier survives a rebuild while action buttons such as
	 * "_send" are never restored.
	 */
	@Override
	public void XmlLayoutAddedHrefWithNameAndSelector (XmlLayout xmlLayout, View newView, String name, String href, String selector) {
		if (name == null || name.length() <= 0)
			return;
		if (_Associations_Href == null)
			_Associations_Href = new ArrayList<HrefAssoc>();
		HrefAssoc ass = new HrefAssoc();
		ass.assocd  = this;
		ass.Control = newView;
		ass.Href = href;
		ass.Name = name;
		ass.Selector = selector;
		ass.Control.setOnClickListener(ass);

		if (!name.startsWith(UNDERSCORE)) {
			HrefAssoc saved = SavedHrefAssocForName(name);
			if (saved != null) {
				saved.copyTo(ass);
				try {
					((EditText)ass.Control).setText(((EditText)saved.Control).getText());
				} catch (Throwable t) {}
			}
		}
		// Media buttons keep a reference to their association; for other views the cast fails and
		// is ignored.
		try { ((XmlLayoutMediaButton)newView).SetHrefAssoc(ass); } catch (Throwable e) {}
		try { _Associations_Href.add(ass); }
		catch (Throwable t) { t.printStackTrace(); }
	}
	@Override
	public void XmlLayoutAddedInputWithName (XmlLayout xmlLayout, View newView, String name, boolean isOptional) {

		if (name == null || name.length() <= 0)
			return;
		if (_Associations_Input == null)
			_Associations_Input = new ArrayList<InputAssoc>();
		InputAssoc ass = new InputAssoc();
		ass.Name = name;
		ass.Optional = isOptional;
		ass.View = newView;

		InputAssoc saved = SavedInputAssocForName(name);
		if (saved != null) {
			saved.copyTo(ass);
			try {
				((EditText)ass.View).setText(((EditText)saved.View).getText());
			} catch (Throwable t) {}
		}
		try { _Associations_Input.add(ass); }
		catch (Throwable t) { t.printStackTrace(); }
	}
	@Override
	public void XmlLayoutAddedViewWithName (XmlLayout xmlLayout, View newView, String name) {

	}

	/**
	 * The pending show runnable is removed first, so a download that finishes within the 100 ms
	 * delay never makes the indicator appear.
	 */
	protected void FinishedActivity () {
		try {
			_view.removeCallbacks(ShowActivityIndicator);
			_updateInProgressView.setVisibility(View.GONE);
			_updateInProgressView_ActivityIndicator.setVisibility(View.GONE);
		} catch (Throwable e) { }
	}
	/**
	 * Linear search of the snapshot; with duplicate names the first entry wins, and a missing
	 * snapshot gives null.
	 */
	protected HrefAssoc SavedHrefAssocForName (String name) {
		if (_Associations_Href_BeforeUnload != null) {
			for (HrefAssoc ass : _Associations_Href_BeforeUnload) {
				if (ass.Name.equals(name))
					return ass;
			}
		}
		return null;
	}
	protected InputAssoc SavedInputAssocForName (String name) {
		if (_Associations_Input_BeforeUnload != null) {
			for (InputAssoc ass : _Associations_Input_BeforeUnload) {
				if (ass.Name.equals(name))
					return ass;
			}
		}
		return null;
	}
	/**
	 * The URL is stored even when null or empty, but nothing is started then; otherwise the stored
	 * value is replaced by its resolved form, which completions are compared against.
	 */
	protected void StartDownloadingXml (String url) {
		this.__xmlDownloadUrl = url;
		if (__xmlDownloadUrl != null && __xmlDownloadUrl.length() > 0) {
			StartedActivity();
			this.__xmlDownloadUrl = WXmlAppInitInfo.ResolveAddress(__xmlDownloadUrl);
			if (_dataBundle != null)
				_dataBundle.DownloadBundleFileFromUrl(this.__xmlDownloadUrl, this);
			else
				DataBundle.SharedDataBundle().DownloadBundleFileFromUrl(this.__xmlDownloadUrl, this);
		}
	}
	/**
	 * Showing is delayed by 100 ms so FinishedActivity can cancel it for quick loads.
	 */
	protected void StartedActivity () {
		try {
			_view.postDelayed(ShowActivityIndicator, 100L);
		} catch (Throwable e) { }
	}
	/**
	 * Rebuilds only for a root not built before, and only when the layout exists and reports it
	 * can update; otherwise nothing changes and a later call has to try again.
	 */
	protected void UpdateXmlLayout () {
		if (_UIXml != null) {
			if (_UIXml != _UIXmlLastUpdated) {
				if (_xmlLayout != null && _xmlLayout.canUpdate()) {
					_UIXmlLastUpdated = _UIXml;

					super.PreventSubviewsFromAutofocus();

					_xmlLayout.setOnClickListener(null);
					_xmlLayout.removeAllViews();

					// Current lists become the snapshots and are emptied before ReadFromXmlRoot,
					// because its callbacks fill new lists and restore values from the snapshots.
					_Associations_Href_BeforeUnload = _Associations_Href;
					_Associations_Href = null;
					_Associations_Input_BeforeUnload = _Associations_Input;
					_Associations_Input = null;
					_xmlLayout.ReadFromXmlRoot(_UIXml);

					/* Link all media button instances */
					XmlLayoutMediaButton.LinkAllInstances();


					// A non-empty title from the XML replaces the title of this controller's item.
					if (_xmlLayout.Title() != null && _xmlLayout.Title().length() > 0) {
						Item().Title = _xmlLayout.Title();
					}

					/* All thumbnails wanted are appended to the XmlLayout's list of image-requests
					 * Execute all request runnables.
					 */
					for (CRDataBundleThumbnailImageRequest dbtir : _xmlLayout.CRsToExecute()) {
						// Thumbnail requests collected while building are started here and the
						// list is then cleared so they are not started twice.
						dbtir.QuickCheckWithThreadControllerforNetworkAccess(null);
					}
					_xmlLayout.SetCRsToExecute(null);
					System.gc();
				}
			}
		}
	}
	/**
	 * A single final instance, so the runnable posted in StartedActivity is the one
	 * FinishedActivity removes.
	 */
	private final Runnable ShowActivityIndicator = new Runnable() {
		public void run() {
			try {
				_updateInProgressView.setVisibility(View.VISIBLE);
				_updateInProgressView_ActivityIndicator.setVisibility(View.VISIBLE);
			} catch (Throwable e) {}
		}
	};
	@Override
	public void ReadDataFromModalView(UserInteractionModalView uimView) {
		try {
			/* Return recording path */
			AudioRecorderView arv = ((AudioRecorderView)uimView);
			if (arv.MediaExists()) {
				InteractingHrefAssoc.SetMediumData(arv.MediaPath());
			}
			InteractingHrefAssoc = null;
		} catch (Throwable e) {}
		try {
			/* Return image or video path */
			ImageAndVideoChooseView arv = ((ImageAndVideoChooseView)uimView);
			if (arv.MediaExists()) {
				InteractingHrefAssoc.SetMediumData(arv.MediaPath());
			}
			InteractingHrefAssoc = null;
		} catch (Throwable e) {}
	}
	@Override
	public void DismissUserInteractionModalView(UserInteractionModalView uimView) {
		// The radio is resumed only if it was playing when the modal view opened.
		if (__XmlInitViewController_RestartRadio)
			WXmlRadioChannelItem.ResumeStream();
		// Only the registered modal view is animated out; unload is allowed again and the view
		// removed when the animation finishes.
		if (ModalView == uimView) {
			XYAnimator xy = new XYAnimator(_view, uimView, XYAnimator.kViewAnimationTypeDisappear, XYAnimator.kScreenBorderBottom);
			xy.AnimationFinishRunnable = new Runnable() {
				public void run() {
					allowUnload = true;
					_view.removeView(ModalView);
					ModalView = null;
				}
			};
			xy.run();
		}
	}

	private String _bannerUrl = EMPTY_STRING;
	/**
	 * A banner is shown only when the pass value is not below zero, a banner URL is set and the
	 * height is positive; the height is taken in dp, so 60 gives DPValue(60) pixels.
	 */
	private void LoadBannerIfApplicable () {
		try {
			if (_xmlAppInitInfo._controllerPassBanner > -1 && _xmlAppInitInfo._controllerUrlBannerImage.length() > 0 && _xmlAppInitInfo._controllerBannerHeight > 0) {
				ImageView iv = ((ImageView) _view.findViewById(R.id.XmlInitViewController_BannerImageView));

				RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams)iv.getLayoutParams());
				lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				lp.height = DPValue(_xmlAppInitInfo._controllerBannerHeight);
				iv.setLayoutParams(lp);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

				_bannerUrl = WXmlAppInitInfo.ResolveAddress(_xmlAppInitInfo._controllerUrlBannerImage);
				CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(_bannerUrl, DataBundle.SharedDataBundle(), true);

				cr.AddImageView(iv, true);
				cr.QuickCheckWithThreadControllerforNetworkAccess(null);

				iv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("XmlInitViewController", "EXC in LoadBannerIfApplicable()");
			e.printStackTrace();
		}
	}
	/**
	 * Key into the table of contents properties that selects the background image's scale type.
	 */
	private static final String XML_INIT_VIEW_CONTROLLER_BACKGROUND_IMAGE_VIEW_CONTENT_MODE = "XmlInitViewController.backgroundImageView.contentMode";
	/**
	 * Glyphs drawn in the symbol typeface for the back indicator and the refresh button.
	 */
	private static final String WAR_LEFT = "L", WAR_REFRESH = "s";
	private static final String EMPTY_STRING = "",
			ISO_8859_1 = "ISO-8859-1",
			UTF_8 = "UTF-8";
	/**
	 * Root element names, the "activated" href value, media button actions, cache file names for
	 * recordings and chosen media, and the modal view titles.
	 */
	private static final String BOTTOM = "bottom",
			TOP = "top",
			FILL = "fill",
			FONTS_OBLANEX_SYMBOLS_TTF = "fonts/oblanex_symbols.ttf",
			RSS = "rss",
			UI = "ui",
			CONTROLLER = "controller",
			ITEMS = "items",
			ACTION = "action:",
			ACTIVATED = "activated",
			AUDIO = "audio",
			VIDEO = "video",
			IMAGE = "image",
			AUDIOFILE_AMR = "audiofile.amr",
			VIDEO_MP4 = "video.mp4",
			PICTURE_JPG = "picture.jpg",
			SPRACHAUFNAHME = "Sprachaufnahme",
			VIDEO_Video = "Video",
			FOTO = "Foto",
			UNDERSCORE = "_";
	/**
	 * Built-in action names all start with "_", which is also the prefix that keeps href
	 * associations from being restored after a rebuild.
	 */
	private static final String _load = UNDERSCORE + "load",
			_return = UNDERSCORE + "return",
			_send = UNDERSCORE + "send",
			_open = UNDERSCORE + "open",
			_nav = UNDERSCORE + "nav",
			_push = UNDERSCORE + "push",
			_close = UNDERSCORE + "close",
			_notification = UNDERSCORE + "notification";

	/* Whether the radio stream was paused and has to be resumed after the modal view */
	private boolean __XmlInitViewController_RestartRadio = false;
}
