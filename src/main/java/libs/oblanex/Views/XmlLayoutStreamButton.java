package libs.oblanex.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Media.MP3Streamer;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;

/**
 * Toggles one audio stream. Only one stream plays across all buttons, tracked in the static
 * currentPlayingStreamButton.
 */
public class XmlLayoutStreamButton extends ImageView implements View.OnClickListener, Streamer.StreamStatusListener {

	private static final String PLAYING_IMAGE = "playingImage";
	private static final String STOPPED_IMAGE = "stoppedImage";
	private static final String ADDRESSES = "addresses";
	private static final String AUTOSTART = "autostart";
	private static final String ERROR = "Error";
	private static final String OK = "OK";
	private static final String MP3 = "mp3";
	private static final String AAC = "aac";
	/**
	 * Regex for the literal "||" that separates address entries.
	 */
	private static final String REGULAR_EXPRESSION = "\\|\\|";
	private static final String STRING = "";
	private static final String ES_WIRD_EINE_INTERNETVERBINDUNG_BENÖTIGT = "Es wird eine Internetverbindung benötigt.";
	private static final String DER_STREAM_KONNTE_MEHRMALS_NICHT_GESTARTET_WERDEN = "Der Stream konnte mehrmals nicht gestartet werden.";

	/**
	 * <pre>
	 * &lt;streamButton
		 autostart="yes|y|true|t"
	 	 playingImage="ressourceName"
		 stoppedImage="ressourceName"
		 addresses="..." &gt;&lt;/streamButton&gt;
		</pre><br />
	 */
	public static final String uixmlDocumentAttributeStreamAddresses = ADDRESSES;
	/**
	 * <pre>
	 * &lt;streamButton
		 autostart="yes|y|true|t"
	 	 playingImage="ressourceName"
		 stoppedImage="ressourceName"
		 addresses="..." &gt;&lt;/streamButton&gt;
		</pre><br />
	 */
	public static final String uixmlDocumentAttributeAutostart = AUTOSTART;
	/**
	 * <pre>
	 * &lt;streamButton
		 autostart="yes|y|true|t"
	 	 playingImage="ressourceName"
		 stoppedImage="ressourceName"
		 addresses="..." &gt;&lt;/streamButton&gt;
		</pre><br />
	 */
	public static final String uixmlDocumentAttributeStoppedImage = STOPPED_IMAGE;
	/**
	 * <pre>
	 * &lt;streamButton
		 autostart="yes|y|true|t"
	 	 playingImage="ressourceName"
		 stoppedImage="ressourceName"
		 addresses="..." &gt;&lt;/streamButton&gt;
		</pre><br />
	 */
	public static final String uixmlDocumentAttributePlayingImage = PLAYING_IMAGE;

	// if autostarters want to request stream...
	private static StartStreamDelayed autoStarter = new StartStreamDelayed();

	// static, so it stays true even if the screen changes
	private static boolean autostarted = false;

	// area plugin may input type of streamer used
	public static WXmlRadioChannelItem.StreamerSubclassInstancer mp3StreamerInstancer = null;

	// area plugin may input type of streamer used
	public static WXmlRadioChannelItem.StreamerSubclassInstancer aacStreamerInstancer = null;


	// maintain current playing stream, will usually be "this" but maybe null
	private static XmlLayoutStreamButton currentPlayingStreamButton = null;

	// messages in case of offline or stream error:
	public static String kOfflineStatusMessage = ES_WIRD_EINE_INTERNETVERBINDUNG_BENÖTIGT;
	public static String kStreamErrorStatusMessage = DER_STREAM_KONNTE_MEHRMALS_NICHT_GESTARTET_WERDEN;
	
	// app may quit when no stream is playing
	public static boolean appCanQuit() {
		return currentPlayingStreamButton == null;
	}
	
	// are we online
	private boolean isOnline() {
		ConnectivityManager cm = 
				(ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connState = false;
		try {
			// Without an active network getActiveNetworkInfo returns null, so the exception is
			// caught and the result is false.
			connState = cm.getActiveNetworkInfo().isConnected();
		} catch(Exception failure) {}
		return connState;
	}
	
	// are we online, using WiFi?
	private boolean isWifiOnline() {
		ConnectivityManager cm = 
			(ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connState = false;
		try {
			connState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		} catch(Exception failure) {}
		return connState;
	}
	
	// create the default MP3 streamer instancer if none is set
	private void initWithContext(Context c) {
		if(null == mp3StreamerInstancer) {
			mp3StreamerInstancer = new MP3Streamer(c);
		}
	}

	// message to user
	private void showMessage(String title, String message, String buttonText) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
		
		if(null != title) {
			dlg.setTitle(title);
		}
		if(null != message) {
			dlg.setMessage(message);
		}
		// A null buttonText falls back to "OK".
		dlg.setPositiveButton(buttonText==null?"OK":buttonText, new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    	dialog.dismiss();
	    } });
		dlg.show();
	}

	// weakly referenced buttons currently attached to a window
	private final static ArrayList<WeakReference<XmlLayoutStreamButton>> visibleStreamButtons
			= new ArrayList<WeakReference<XmlLayoutStreamButton>>();
	
	// check whether button is registered as visible
	private boolean isInVisibles() {
		// Returns as soon as this button is found, so stale references are pruned only when it is
		// absent.
		ArrayList<WeakReference<XmlLayoutStreamButton>> removeRefs = new ArrayList<WeakReference<XmlLayoutStreamButton>>();
		for(WeakReference<XmlLayoutStreamButton> ref : visibleStreamButtons) {
			if(ref.get() == this) {
				return true;
			}
			if(ref.get() == null) {
				removeRefs.add(ref);
			}
		}
		if(removeRefs.size() > 0) {
			visibleStreamButtons.removeAll(removeRefs);
		}
		return false;
	}
	
	// register button as visible
	private void addToVisibles() {
		// Keeps a re-attached button from being registered twice.
		if(!isInVisibles()) {
			visibleStreamButtons.add(new WeakReference<XmlLayoutStreamButton>(this));
		}
	}
	
	// unregister button, that should be invisible from now on
	private void removeFromVisibles() {
		ArrayList<WeakReference<XmlLayoutStreamButton>> removeRefs = new ArrayList<WeakReference<XmlLayoutStreamButton>>();
		for(WeakReference<XmlLayoutStreamButton> ref : visibleStreamButtons) {
			if(ref.get() == this || ref.get() == null) {
				removeRefs.add(ref);
			}
		}
		if(removeRefs.size() > 0) {
			visibleStreamButtons.removeAll(removeRefs);
		}
	}
	
	// request all registered buttons to show playing or static image
	private static void UpdateAllScreens() {
	 	ArrayList<WeakReference<XmlLayoutStreamButton>> removeRefs = new ArrayList<WeakReference<XmlLayoutStreamButton>>();
    	for(WeakReference<XmlLayoutStreamButton> ref : visibleStreamButtons) {
    		if(ref.get() == null) {
    			removeRefs.add(ref);
    		}
    	}
    	if(removeRefs.size() > 0) {
    		visibleStreamButtons.removeAll(removeRefs);
    	}
    	for(WeakReference<XmlLayoutStreamButton> ref : visibleStreamButtons) {
    		if(ref.get() != null) {
    			ref.get().UpdateScreen();
    		}
    	}
	}

	// "||" separated list of "codec|url" stream addresses
	private String streamingAddresses = null;
	public String getStreamingAddresses() {
		return streamingAddresses;
	}
	public void setStreamingAddresses(String streamingAddresses) {
		this.streamingAddresses = streamingAddresses;
	}

	// url to image when playing
	private String playingImageUrl = null;
	public String getPlayingImageUrl() {
		return playingImageUrl;
	}
	public void setPlayingImageUrl(String playingImageUrl) {
		// A null argument fails the instanceof check and keeps the previous URL.
		if(playingImageUrl instanceof String) {
			this.playingImageUrl = WXmlAppInitInfo.ResolveAddress(playingImageUrl);
		}
	}

	// url to image when stopped
	private String stoppedImageUrl = null;
	public String getStoppedImageUrl() {
		return stoppedImageUrl;
	}
	public void setStoppedImageUrl(String stoppedImageUrl) {
		if(stoppedImageUrl instanceof String) {
			this.stoppedImageUrl = WXmlAppInitInfo.ResolveAddress(stoppedImageUrl);
		}
	}


	// used to load play image and stop image from server
 	private InitializeData initializeDataRunnable = new InitializeData();


 	private Drawable playingImage = null;
	private Drawable stoppedImage = null;

	// are we playing our stream?
	private boolean isPlayingMyStream() {
		// Another button with an equal address string counts as playing this stream. For the
		// playing button itself, only the last reported status decides.
		boolean myStreamIsPlaying = false;
		if(currentPlayingStreamButton != null) {
			String playingStream = currentPlayingStreamButton.streamingAddresses;
			if(playingStream != null && playingStream.equals(streamingAddresses)) {
				myStreamIsPlaying = true;
			}
			if(currentPlayingStreamButton == this) {
				if(lastStreamerStatus == Streamer.StreamerStatus.Playing) {
					myStreamIsPlaying = true;
				} else {
					myStreamIsPlaying = false;
				}
			}
		}
		return myStreamIsPlaying;
	}

	// show playing or stopped image as apopriate
	private void UpdateScreen() {
		if(this.isPlayingMyStream() == true) {
			setImageDrawable(playingImage);
		} else {
			setImageDrawable(stoppedImage);
		}
	}

	// we have all data, view didFinish*Data called
	public void setupFinished() {
		if(initializeDataRunnable != null) {
			// Loads both images off the UI thread. Once loading completes, initializeDataRunnable
			// is null and further calls do nothing.
			Thread t = new Thread(initializeDataRunnable);
			t.start();
		}
	}
	private class InitializeData implements Runnable, CRPostFinish.FinishReceiver {
		CRDataBundleThumbnailImageRequest playImageRequest = null;
		CRDataBundleThumbnailImageRequest stopImageRequest = null;

		/**
		 * Created while the button itself is being constructed, so the posts run on that thread's
		 * looper, not on the loader thread.
		 */
		Handler finishHandler = new Handler();

		public void run() {
			CRPostFinish fin = null;
			
			fin = new CRPostFinish(this);
			playImageRequest = new CRDataBundleThumbnailImageRequest(
					 WXmlAppInitInfo.ResolveAddress(playingImageUrl),
					 DataBundle.SharedDataBundle(),
					 true);
			playImageRequest.addNextRunnable(fin);
			// The same finisher is used for success and failure, so chainRunnableFinished always
			// fires. On failure Result is null and the previous image is kept.
			playImageRequest.setFailRunnable(fin);

			fin = new CRPostFinish(this);
			stopImageRequest = new CRDataBundleThumbnailImageRequest(
					 WXmlAppInitInfo.ResolveAddress(stoppedImageUrl),
					 DataBundle.SharedDataBundle(),
					 true);
			stopImageRequest.addNextRunnable(fin);
			stopImageRequest.setFailRunnable(fin);

			// Both requests run one after the other on the loader thread.
			playImageRequest.run();
			stopImageRequest.run();
		}

		public void chainRunnableFinished(ChainRunnable rn) {
			if(rn == playImageRequest) {
				if(rn.Result != null) {
					playingImage = (Drawable) rn.Result;
				}
				playImageRequest = null;
			}

			if(rn == stopImageRequest) {
				if(rn.Result != null) {
					stoppedImage = (Drawable)rn.Result;
				}
				stopImageRequest = null;
			}

			// Only after both requests have reported is the screen refreshed, and that is posted
			// to the UI thread.
			if(stopImageRequest == null && playImageRequest == null) {
				// done, remove temp apparatus
				initializeDataRunnable = null;

				// tell main UI Thread to update screen
				finishHandler.post(new Runnable() {
					public void run () {
						UpdateScreen();
					}
				});
			}
		}
	}

	// stop any playing stream or do nothing
	private static void stopAnyStream() {
		if(currentPlayingStreamButton != null && currentPlayingStreamButton.currentStreamer != null) {
			// The listener is detached before Stop, so status changes caused by stopping cannot
			// trigger a restart.
			currentPlayingStreamButton.currentStreamer.SetStreamStatusListener(null);
			currentPlayingStreamButton.currentStreamer.Stop();
			XmlLayoutStreamButton btn = currentPlayingStreamButton;
			currentPlayingStreamButton = null;
			// Setting tries to the maximum blocks any pending retry for the stopped button.
			btn.tries = maxRetries;
			UpdateAllScreens();
		}
	}

	private static final int maxRetries = 3;
	private Streamer currentStreamer = null;
	private Streamer.StreamerStatus lastStreamerStatus = Streamer.StreamerStatus.Stopped;
	private int tries = 0;
	
	// start a new stream (if any)
	private void startStream() {
		// Stops whatever stream plays first, keeping at most one stream alive.
		stopAnyStream();

		// possible errors:
		// 1. String.split may go wrong ...
		// 2. Instancers for AAC and MP3 streams are not set by area plugin that uses this class,
		//    so no Streamer can be allocated.
		// all errors results in message to user and no stream playing.
		// so there is no need to nest the following try/catch blocks
		String realStreamAddress = null;
		boolean onl = false;
		try {
			onl = isOnline();
			String[] strAdrs = streamingAddresses.split(REGULAR_EXPRESSION);
			// WiFi uses the first entry and any other connection uses the last. With
			// "mp3|a||aac|b", WiFi gets "mp3|a" and mobile gets "aac|b". A single entry serves
			// both.
			if(isWifiOnline()) {
				realStreamAddress = strAdrs[0];
			} else if(onl) {
				realStreamAddress = strAdrs[strAdrs.length - 1];
			}
		} catch(Exception failure) {
			showMessage(ERROR, failure.toString() + " while trying to determine the proper stream address.", null);
		}
		if(!onl)
			showMessage(null, kOfflineStatusMessage, null);
		
		String codec = null;
		String address = null;
		if(realStreamAddress != null) {
			try {
				// Each entry is "codec|url", with the codec matched case-insensitively. An entry
				// without "|" throws here, and the user gets a message.
				String[] arr = realStreamAddress.split("\\|");
				codec = arr[0].toLowerCase();
				address = arr[1];
			} catch (Exception failure) {
				showMessage(ERROR, failure.toString() + " while trying to parse stream address.", null);
			}
		}
		
		if(codec != null && address != null) {
			if(MP3.equals(codec)) {
				if(mp3StreamerInstancer == null) {
					showMessage(ERROR, "This app can not play MP3 sources.", null);
					return;
				}
				currentStreamer = mp3StreamerInstancer.makeStreamer(getContext());
			} else if(AAC.equals(codec)) {
				if(aacStreamerInstancer == null) {
					showMessage(ERROR, "This app can not play AAC sources.", null);
					return;
				}
				currentStreamer = aacStreamerInstancer.makeStreamer(getContext());
			}
			if(currentStreamer != null) {
				currentStreamer.SetStreamStatusListener(this);
				currentStreamer.Start(address);
				currentPlayingStreamButton = this;
			}
		}
		UpdateScreen();
	}
	
	// attached, so register visible button for UI update
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setOnClickListener(this);
		setScaleType(ScaleType.FIT_XY);
		addToVisibles();
		UpdateScreen();
	}
	
	// detached, so unregister visible button for UI update
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeFromVisibles();
	}
	
	// constructors
	public XmlLayoutStreamButton(Context context) {
		super(context);
		initWithContext(context);
	}
	public XmlLayoutStreamButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}
	public XmlLayoutStreamButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	public void onClick(View v) {
		if(isPlayingMyStream() == true) {
			// Maxing the counter before stopping prevents the status callback from restarting the
			// stream.
			tries = maxRetries;
			stopAnyStream();
		} else {
			// fresh start, reset retry counter
			tries = 0;
			startStream();
		}
	}

	public void readDataFromParserElement(
			ParserElement currentChild) {

		try {
			setPlayingImageUrl(currentChild
					.valueForAttribute(PLAYING_IMAGE));
		} catch (Exception failure) {}

		try {
			setStoppedImageUrl(currentChild
					.valueForAttribute(STOPPED_IMAGE));
		} catch (Exception failure) {}

		try {
			setStreamingAddresses(currentChild
					.valueForAttribute(ADDRESSES));
		} catch (Exception failure) {}
		
		// Autostart happens at most once per process. The flag is set only when the delayed run
		// fires, so every button parsed before then may schedule one.
		if(!autostarted) {
			// autostart requested by the document?
			String autostart = "no";
			try {
				autostart = currentChild
						.valueForAttribute(AUTOSTART);
				if(autostart == null) {
					autostart = "no";
				} else if(autostart.length() == 0) {
					autostart = "no";
				}
			} catch (Exception failure) {}
			// Only the first letter counts: "Yes" gives "y" and "true" gives "t". The "no" default
			// keeps substring from failing on empty input.
			autostart = autostart.substring(0, 1).toLowerCase();

			if("y".equals(autostart) || "t".equals(autostart)) {
				Log.e("StreamButton", "autostart");
				// The shared static field holds the last button assigned. A run after it has been
				// cleared fails inside the try and starts nothing.
				StartStreamDelayed.button = this;
				privateHandler.postDelayed(autoStarter, 1000);
			}
		}
		
	}

	public static Handler privateHandler = new Handler();
	private static class StartStreamDelayed implements Runnable {
		private static final String STREAM_BUTTON = "StreamButton";
		private static final String AUTOSTART_PLAYBACK = "autostart playback";
		static XmlLayoutStreamButton button = null;
		public void run() {
			try {
				Log.e(STREAM_BUTTON, AUTOSTART_PLAYBACK);
				autostarted = true;
				button.startStream();
			} catch (Exception failure) {}
			button = null;
		}
	}
	@Override
	public void StreamerStatusChanged(Streamer streamer, Streamer.StreamerStatus status) {
		boolean tryRestart = false;
		int statValue = status.StatusValue();

		// even when button became invisible, we may need to repeat start stream
		if(this == currentPlayingStreamButton) {
			// A drop is a change from Playing to Paused, or to any status value below
			// Initializing. Only the currently playing button reacts to it, even when detached.
			if(lastStreamerStatus == Streamer.StreamerStatus.Playing
					&& (statValue == Streamer.StreamerStatus.Paused.StatusValue()
						|| statValue < Streamer.StreamerStatus.Initializing.StatusValue())) {
				if(tries < maxRetries) {
					tryRestart = true;
				} else {
					showMessage(null, kStreamErrorStatusMessage, null);
				}
			}
		}
		// This must be stored before UpdateScreen, because isPlayingMyStream reads it.
		lastStreamerStatus = status;
		UpdateScreen();
		if(status == Streamer.StreamerStatus.Playing)
			tries = 0;
		if(tryRestart == true) {
			tries++;
			startStream();
		}
	}
}
