/*
 * Turns the `item` children of a `channels` XML element into radio channel descriptors, and plays
 * at most one of them at a time through a shared static streamer. ListFromChannelsElement builds
 * items with InitWithParserElement and stores them in Channels. PlayStream checks connectivity and
 * runs runStartStream, which first calls runStopStream, then picks the URL and format, creates a
 * Streamer and starts it. The static _playingChannel, _playingStreamer and _resume are shared by
 * all instances; PauseStream saves a resume object that ResumeStream replays. The streamer reports
 * back to StreamerStatusChanged, which updates the control state, the error text and the
 * started/stopped hooks, then notifies _streamStateListener.
 */
package libs.oblanex.Parsers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import interfaces.oblanex.Media.MetadataChanged;

import java.util.ArrayList;

import libs.oblanex.Controllers.VCMultipageRadio;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Interop.Reflection;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Interop.WReachability;
import libs.oblanex.Media.AssetPlayer;
import libs.oblanex.Media.MP3Streamer;
import libs.oblanex.Media.StreamResume;
import libs.oblanex.Media.Streamer;
import libs.oblanex.R;

public class WXmlRadioChannelItem  implements Streamer.StreamStatusListener, MetadataChanged {

	private static final boolean DEBUG = false;

	public static final String kTagNameRoot = "channels";
	public static final String kTagNameItem = "item";
	public static final String kTagNameId = "id";
	public static final String kTagNameType = "type";
	public static final String kTagNameAudioFormat = "format";
	public static final String kTagNameAudioLQFormat = "lq-format";
	public static final String kTagNameBgImageUrl = "bgimage";
	public static final String kTagNameLikeUrl = "like";
	public static final String kTagNameLikeImageUrl = "likeimage";
	public static final String kTagNameDislikeUrl = "dislike";
	public static final String kTagNameDislikeImageUrl = "dislikeimage";
	public static final String kTagNameStreamUrl = "url";
	public static final String kTagNameStreamLQUrl = "lq-url";
	public static final String kTagNamePlaylistUrl = "playlist";
	public static final String kTagNameChannelName = "name";
	public static final String kTagNameChannelAlertName = "alert-name";
	public static final String kTagNameChannelAlertSound = "alert-sound";
	public static final String kTagNameVoteText = "vote-text";
	public static final String kTagNameEPGUrl = "epg";
	public static final String kTagNameLikeInsetLeftRight = "likeInsetHorizontal";
	public static final String kTagNameLikeInsetTop = "likeInsetVertical";
	public static final String kTagNameInsetTop = "insetTop";
	public static final String kTagNameInsetBottom = "insetBottom";
	public static final String kTagNameInsetLeft = "insetLeft";
	public static final String kTagNameInsetRight = "insetRight";
	public static final String kTagNameCenterTitleText = "center-title";
	public static final String kTagNameHidePlaylist = "hide-playlist";

	public static final String kValueLive = "live";
	public static final String kValueLoop = "loop";
	public static final String kValueAAC = "aac";
	public static final String kValueMP3 = "mp3";

	public static final String kNotificationNameMetadataChanged = "WXmlRadioChannelItem_MetadataChanged";

	/**
	 * Started hooks run on every Playing report. Stopped hooks run on Error, Offline, Paused or
	 * Stopped, but only after a Playing report has armed currentStoppedRunnables, so they fire
	 * once per started session.
	 */
	public static final ArrayList<Runnable> streamStartedRunnables = new ArrayList<Runnable>();
	public static final ArrayList<Runnable> streamStoppedRunnables = new ArrayList<Runnable>();
	/**
	 * Works as a flag only: it is non-null between a Playing report and the next stop-like report.
	 * The loops always iterate streamStoppedRunnables, never this reference.
	 */
	private static ArrayList<Runnable> currentStoppedRunnables = null;

	/**
	 * While true and no AAC instancer is registered, every stream start shows an alert dialog on
	 * the channel's activity.
	 */
	public static boolean complainMissingInstancers = true;

	/**
	 * Lets an app supply Streamer subclasses. The MP3 instancer replaces the default MP3Streamer.
	 * An AAC channel needs the AAC instancer, because without it makeStreamer is called on null
	 * and runStartStream logs the exception.
	 */
	public interface StreamerSubclassInstancer {
		Streamer makeStreamer(Context context);
	}

	public static StreamerSubclassInstancer aacStreamerInstancer = null;
	public static StreamerSubclassInstancer mp3StreamerInstancer = null;

	/**
	 * whether or not stream URL is switched to its LQ sibling if Wifi is inactive.
	 */
	public static boolean AllowHighStreamQuality = true;
	/**
	 * Values stored in _Type. A type tag with any other text stores -1.
	 */
	public static final int kStreamTypeLive = 0, kStreamTypeLoop = 1;
	/**
	 * Parsing only ever yields MP3 or AAC; MP3FromAssets is reached only by setting _AudioFormat
	 * directly.
	 */
	public static final int kAudioFormatMP3 = 0,
			kAudioFormatAAC = 1,
			kAudioFormatMP3FromAssets = 2;
	public static final String kErrorStringOffline = "Offline. Der Stream kann nicht gestartet werden.";

	/**
	 * Process-wide playback state: the channel last started, the streamer playing it, and the
	 * state saved by PauseStream.
	 */
	public static WXmlRadioChannelItem _playingChannel = null;
	public static Streamer _playingStreamer = null;
	protected static StreamResume _resume = null;
	public static ArrayList<WXmlRadioChannelItem> Channels = null;
	/**
	 * One notification object per item, reused on each metadata change by overwriting its
	 * UserInfo. It is built in an instance initializer, so it exists before either constructor
	 * body runs.
	 */
	public final WNotification metadataChangedNotification;
	{
		metadataChangedNotification = new WNotification(kNotificationNameMetadataChanged, this, null);
	}

	private ParserElement rootItemElement = null;
	public WXmlRadioChannelItem() {
		WNotificationCenter.touch = 1;
	}
	/**
	 * For an element not named `item`, every field keeps its default.
	 */
	public WXmlRadioChannelItem(ParserElement ItemElement) {
		WNotificationCenter.touch = 1;
		InitWithParserElement(ItemElement);
	}

	/**
	 * These defaults remain for any tag missing from the XML. The like insets default to -1, the
	 * other insets to 0.
	 */
	public int _AudioFormat = kAudioFormatMP3;
	public int _AudioLQFormat = kAudioFormatMP3;
	public int _id = 0;
	public int _Type = kStreamTypeLive; // 0=Live, 1=Loop
	public String _Name = "";
	public String _AlertName = "";
	public String _AlertSound = "";
	public String _VoteText = "Die Stimme wurde gezählt";
	public String _BgImageUrl = "";
	public String _LikeUrl = "";
	public String _LikeImageUrl = "";
	public String _DislikeUrl = "";
	public String _DislikeImageUrl = "";
	public String _StreamUrl = "";
	public String _StreamLQUrl = "";
	public String _PlaylistUrl = "";
	public String _EpgUrl = "";
	public int _likeInsetTop = -1;
	public int _likeInsetLeftRight = -1;
	public int _insetTop = 0;
	public int _insetBottom = 0;
	public int _insetLeft = 0;
	public int _insetRight = 0;
	public boolean _centerTitle = false;
	public boolean _hidePlaylist = false;


	/**
	 * Only format, type and reload timer are reset, so other fields keep values from an earlier
	 * call on the same object. Each child is parsed in its own try: a bad number in one tag leaves
	 * that field unchanged and the loop continues. Unknown tag names are ignored. Returns this
	 * even when the element is not an item or is null.
	 */
	public WXmlRadioChannelItem InitWithParserElement(ParserElement ItemElement) {
		try {
			if("item".equals(ItemElement.name())) {
				_AudioFormat = kAudioFormatMP3;
				_AudioLQFormat = kAudioFormatMP3;
				_Type = kStreamTypeLive; // 0=Live, 1=Loop
				_ReloadTimer = 10000;
				rootItemElement = ItemElement;
				for(ParserElement child = rootItemElement.child(); child != null; child = child.sibling()) {
					try {
						String childName = child.name();
						if(childName == null || childName.length() == 0)
							continue;
						String childText = child.text();
						if(childText == null)
							childText = "";
						// The resolved form is computed for every child. URL tags store it, while
						// name, alert and vote-text tags store the raw text.
						String childUrl = WXmlAppInitInfo.ResolveAddress(childText);
						int t = 0;
						if(kTagNameId.equals(childName)) {
							try {
								_id = Integer.parseInt(childText);
							} catch(Throwable te) {}
						} else if(kTagNameType.equals(childName)) {
							// Starting at -1 means an unrecognised type text stores -1 and leaves
							// _ReloadTimer as it was. The timer is in milliseconds: 10000 (10 s)
							// for live, 3600000 (1 h) for loop.
							t = -1;
							if(kValueLive.equals(childText)) {
								t = kStreamTypeLive;
								_ReloadTimer = 10000;
							} else if(kValueLoop.equals(childText)) {
								t = kStreamTypeLoop;
								_ReloadTimer = 3600000;
							}
							_Type = t;
						} else if(kTagNameAudioFormat.equals(childName)) {
							// Only the exact, case-sensitive text "aac" selects AAC. "AAC" or an
							// empty text falls back to MP3.
							t = kAudioFormatMP3;
							if(kValueAAC.equals(childText))
								t = kAudioFormatAAC;
							_AudioFormat = t;
						} else if(kTagNameAudioLQFormat.equals(childName)) {
							t = kAudioFormatMP3;
							if(kValueAAC.equals(childText))
								t = kAudioFormatAAC;
							_AudioLQFormat = t;
						} else if(kTagNameBgImageUrl.equals(childName)) {
							_BgImageUrl = childUrl;
						} else if(kTagNameLikeUrl.equals(childName)) {
							_LikeUrl = childUrl;
						} else if(kTagNameLikeImageUrl.equals(childName)) {
							_LikeImageUrl = childUrl;
						} else if(kTagNameDislikeUrl.equals(childName)) {
							_DislikeUrl = childUrl;
						} else if(kTagNameDislikeImageUrl.equals(childName)) {
							_DislikeImageUrl = childUrl;
						} else if(kTagNameStreamUrl.equals(childName)) {
							_StreamUrl = childUrl;
						} else if(kTagNameStreamLQUrl.equals(childName)) {
							_StreamLQUrl = childUrl;
						} else if(kTagNamePlaylistUrl.equals(childName)) {
							_PlaylistUrl = childUrl;
						} else if(kTagNameChannelName.equals(childName)) {
							_Name = childText;
						} else if(kTagNameChannelAlertName.equals(childName)) {
							_AlertName = childText;
						} else if(kTagNameChannelAlertSound.equals(childName)) {
							_AlertSound = childText;
						} else if(kTagNameVoteText.equals(childName)) {
							_VoteText = childText;
						} else if(kTagNameEPGUrl.equals(childName)) {
							_EpgUrl = childUrl;
						} else if(kTagNameLikeInsetTop.equals(childName)) {
							// Non-numeric text throws here and is caught by the per-child handler,
							// so the inset keeps its previous value.
							_likeInsetTop = Integer.parseInt(childText);
						} else if(kTagNameLikeInsetLeftRight.equals(childName)) {
							_likeInsetLeftRight = Integer.parseInt(childText);
						} else if (kTagNameInsetTop.equals(childName)) {
							_insetTop = Integer.parseInt(childText);
						} else if (kTagNameInsetBottom.equals(childName)) {
							_insetBottom = Integer.parseInt(childText);
						} else if (kTagNameInsetLeft.equals(childName)) {
							_insetLeft = Integer.parseInt(childText);
						} else if (kTagNameInsetRight.equals(childName)) {
							_insetRight = Integer.parseInt(childText);
						} else if (kTagNameCenterTitleText.equals(childName)) {
							// The flag is true when the text starts with y or t in any case, e.g.
							// "Yes", "true" or "T". Empty text makes substring throw, which leaves
							// false.
							_centerTitle = false;
							try {
								String s = childText.substring(0, 1).toLowerCase();
								if ("y".equals(s) || "t".equals(s))
									_centerTitle = true;
							} catch(Exception e2) {}
						} else if (kTagNameHidePlaylist.equals(childName)) {
							_hidePlaylist = false;
							try {
								String s = childText.substring(0, 1).toLowerCase();
								if ("y".equals(s) || "t".equals(s))
									_hidePlaylist = true;
							} catch(Exception e2) {}
						}
					} catch(Throwable t) { }
				}
			}
		} catch(Throwable t) {}
		return this;
	}

	/**
	 * Only direct `item` children of a `channels` element become channels, kept in document order.
	 * The list replaces Channels even when it is empty or the root name differs. A null element
	 * throws before that assignment, so Channels stays unchanged and an empty list is returned.
	 */
	public static ArrayList<WXmlRadioChannelItem> ListFromChannelsElement(ParserElement ChannelsElement) {
		ArrayList<WXmlRadioChannelItem> list = new ArrayList<WXmlRadioChannelItem>();
		try {
			if(WXmlRadioChannelItem.kTagNameRoot.equals(ChannelsElement.name())) {
				for(ParserElement item = ChannelsElement.child(); item != null; item = item.sibling()) {
					try {
						if (WXmlRadioChannelItem.kTagNameItem.equals(item.name()))
							list.add(new WXmlRadioChannelItem(item));
					} catch(Throwable t) { }
				}
			}
			Channels = list;
		} catch(Throwable t) { }

		return list;
	}


	protected Activity _activity = null;

	/**
	 * When playIfOffline is true, a null activity is passed on, which skips the connectivity
	 * check. The activity is still stored on the channel first, so the start runnable has a
	 * context.
	 */
	public static String PlayStream(WXmlRadioChannelItem channel, Activity activity, boolean playIfOffline) {
		if(activity != null)
			channel._activity = activity;
		return PlayStream(channel, playIfOffline ? null : activity);
	}
	/**
	 * Returns the offline message when the device has no connected or connecting network;
	 * otherwise it returns null. With a null activity, getSystemService throws, the exception is
	 * ignored and isOnline stays true. The stream only starts if the channel already holds an
	 * activity, yet null is returned either way.
	 */
	public static String PlayStream(WXmlRadioChannelItem channel, Activity activity) {
		String result = null;
		try {
			// without an activity the connectivity check is skipped and the stream is started anyway
			boolean isOnline = activity == null;
			try {
				ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netInfo = cm.getActiveNetworkInfo();
				if (netInfo != null && netInfo.isConnectedOrConnecting()) {
					isOnline = true;
				}
			} catch(Exception ignored) {}
			if(activity != null)
				channel._activity = activity;
			if(isOnline) {
				if(channel._activity != null)
					channel.runStartStream.run();
			} else {
				result = kErrorStringOffline;
			}
		} catch(Exception ignored) {}
		return result;
	}
	/**
	 * When no channel is playing, the exception from the null reference is caught and nothing
	 * happens.
	 */
	public static void StopStream() {
		try {
			_playingChannel.runStopStream.run();
		} catch(Throwable ignored) { }
	}
	/**
	 * Takes the resume state before stopping, so ResumeStream can rebuild the streamer.
	 * _playingChannel stays set. Returns false when no streamer exists.
	 */
	public static boolean PauseStream() {
		boolean result = false;
		if(_playingStreamer != null) {
			_resume = _playingStreamer.ResumeObject();
			_playingStreamer.Stop();
			_playingStreamer = null;
			result = true;
		}
		return result;
	}
	/**
	 * Acts only after PauseStream. It stops any streamer started since then, and clearing _resume
	 * makes a second call do nothing.
	 */
	public static void ResumeStream() {
		if(_resume != null) {
			if(_playingStreamer != null)
				_playingStreamer.Stop();

			_playingStreamer = _resume.ResumeStreamer();
			_resume = null;
		}
	}
	/**
	 * This tests whether a streamer object exists, not its reported status. A streamer that is
	 * still initializing or has reported an error counts until it is stopped.
	 */
	public static boolean IsPlaying() {
		return _playingStreamer != null;
	}
	public static WXmlRadioChannelItem PlayingChannel() {
		return _playingChannel;
	}

	/**
	 * Runs in the context of the item to start and uses the _activity stored by PlayStream for
	 * dialogs and streamer construction.
	 */
	protected Runnable runStartStream = new Runnable() {
		@Override
		public void run() {
			// The alert does not stop the start. An AAC channel still fails further down.
			if(aacStreamerInstancer == null && complainMissingInstancers) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(_activity);
				dlg.setMessage("No class definition for AAC Codec playback. To not use AAC playback and not show this message, set WXmlRadioChannelItem.complainMissingInstancers to false on your app's startup.");
				dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dlg.show();
			}
			try {
				// The LQ URL is the default. The full-quality URL and format are used when there
				// is no LQ URL, or when high quality is allowed and the connection is Wi-Fi.
				// Example: with an lq-url set and AllowHighStreamQuality true, mobile data plays
				// _StreamLQUrl and Wi-Fi plays _StreamUrl.
				String streamUrl = _StreamLQUrl;
				int AudioFormat = _AudioLQFormat;
				if(streamUrl.length() == 0 || (AllowHighStreamQuality && WReachability.shared.ConnectionType() == WReachability.ReachabilityMode.WIFI)) {
					streamUrl = _StreamUrl;
					AudioFormat = _AudioFormat;
				}
				// This must come before _playingChannel is set, because runStopStream clears
				// _playingChannel after stopping the previous streamer.
				runStopStream.run();
				_showControl = VCMultipageRadio.ShowWhat.Activity;
				_playingChannel = WXmlRadioChannelItem.this;
				// A format matching none of the branches leaves _playingStreamer null, so the
				// calls below throw and are logged.
				if(AudioFormat == kAudioFormatAAC)
					_playingStreamer = aacStreamerInstancer.makeStreamer(_activity);
				else if(AudioFormat == kAudioFormatMP3) {
					if(mp3StreamerInstancer != null)
						_playingStreamer = mp3StreamerInstancer.makeStreamer(_activity);
					else
						_playingStreamer = new MP3Streamer(_activity);
				} else if(AudioFormat == kAudioFormatMP3FromAssets) {
					_playingStreamer = new AssetPlayer(_activity);
					((AssetPlayer)_playingStreamer).setLooping(true);
				}
				// The metadata callback is attached by method name and interface name, so renaming
				// setMetadataListener or MetadataChanged breaks the wiring.
				Reflection.PerformMethodWithInterface(_playingStreamer, "setMetadataListener", WXmlRadioChannelItem.this, "interfaces.oblanex.Media.MetadataChanged");
				_playingStreamer.SetStreamStatusListener(WXmlRadioChannelItem.this);
				_playingStreamer.Start(streamUrl);
				// Saves the channel id under "stream", which StreamIdToPlay falls back to. Asset
				// playback is not saved.
				if(AudioFormat != kAudioFormatMP3FromAssets) {
					UserDefaults.sharedUserDefaults().SetValueForKey(_id, "stream");
				}
			} catch(Throwable t) {
				Log.e("WXmlRadioChannelItem", "EXC in runStartStream");
				t.printStackTrace();
			}
		}
	};

	/**
	 * The reload interval in milliseconds, set from the type tag. _showControl tells the UI what
	 * to show: Play when idle, Activity while starting, Stop while playing.
	 */
	public long _ReloadTimer = 10000;
	public VCMultipageRadio.ShowWhat _showControl = VCMultipageRadio.ShowWhat.Play;
	public String _errorMessage = "";
	/**
	 * Stops the globally playing channel, which need not be this item. It then posts empty
	 * metadata for that channel so listeners clear its title.
	 */
	protected Runnable runStopStream = new Runnable() {
		@Override
		public void run() {
			WXmlRadioChannelItem removingItem = WXmlRadioChannelItem._playingChannel;
			// null channel things
			try {
				_playingChannel._showControl = VCMultipageRadio.ShowWhat.Play;
				_playingChannel = null;
				_playingStreamer.Stop();
				_playingStreamer = null;
			} catch(Throwable t) { }

			try {
				removingItem.AACPlayerChangedMetadata("");
			} catch(Exception ignored) { }
		}
	};
	protected Runnable nextStreamAction = runStartStream;
	@Override
	public void StreamerStatusChanged(Streamer streamer, Streamer.StreamerStatus status) {
		_errorMessage = "";
		try {
			if (status == Streamer.StreamerStatus.Error) {
				_showControl = VCMultipageRadio.ShowWhat.Play;
				if (currentStoppedRunnables != null) {
					for (Runnable rn : streamStoppedRunnables)
						rn.run();
					currentStoppedRunnables = null;
				}
				_errorMessage = "Stream-Fehler aufgetreten";
			} else if (status == Streamer.StreamerStatus.Initializing)
				_showControl = VCMultipageRadio.ShowWhat.Activity;
			else if (status == Streamer.StreamerStatus.NoUrl)
				_showControl = VCMultipageRadio.ShowWhat.Play;
			else if (status == Streamer.StreamerStatus.Offline) {
				_showControl = VCMultipageRadio.ShowWhat.Play;
				// This text is overwritten by the localized resource below. If that lookup throws,
				// this message remains because the exception is caught.
				_errorMessage = "Der Stream kann nicht starten, Sie sind offline.";
				if (currentStoppedRunnables != null) {
					for (Runnable rn : streamStoppedRunnables)
						rn.run();
					currentStoppedRunnables = null;
				}
				_errorMessage = _activity.getResources().getString(R.string.stream_start_failed_offline);
			} else if (status == Streamer.StreamerStatus.Paused) {
				_showControl = VCMultipageRadio.ShowWhat.Play;
				if (currentStoppedRunnables != null) {
					for (Runnable rn : streamStoppedRunnables)
						rn.run();
					currentStoppedRunnables = null;
				}
			} else if (status == Streamer.StreamerStatus.Playing) {
				_showControl = VCMultipageRadio.ShowWhat.Stop;
				currentStoppedRunnables = streamStoppedRunnables;
				for (Runnable rn : streamStartedRunnables)
					rn.run();
			} else if (status == Streamer.StreamerStatus.SliderProgressChanged) {

			} else if (status == Streamer.StreamerStatus.Stopped) {
				_showControl = VCMultipageRadio.ShowWhat.Play;
				if (currentStoppedRunnables != null) {
					for (Runnable rn : streamStoppedRunnables)
						rn.run();
					currentStoppedRunnables = null;
				}
			}
		} catch(Throwable t) {}
		try {
			_streamStateListener.WXmlRadioChannelItem_StateChanged(this);
		} catch(Throwable t2) {}
	}
	public Listener _streamStateListener = null;

	public interface Listener {
		public void WXmlRadioChannelItem_StateChanged(WXmlRadioChannelItem who);
	}

	/**
	 * Stored as a string under "alert-stream", which StreamIdToPlay checks first.
	 */
	public static void SetAlertStreamId(int streamid) {
		try {
			UserDefaults.sharedUserDefaults().SetValueForKey("" + streamid, "alert-stream");
		} catch(Exception e) {}
	}
	/**
	 * Prefers "alert-stream" and falls back to "stream". Returns 0 when neither parses as an
	 * integer.
	 */
	public static int StreamIdToPlay() {
		int i =0;
		try {
			i = Integer.parseInt(UserDefaults.sharedUserDefaults().StringValueForKey("alert-stream"));
		} catch(Exception e) {
			try {
				i = Integer.parseInt(UserDefaults.sharedUserDefaults().StringValueForKey("stream"));
			} catch(Exception e2) {}
		}
		return i;
	}
	@Override
	public void AACPlayerChangedMetadata(String metadata) {
		Log.e("WXmlRadioChannelItem","Metadata:<"+metadata+">");
		metadataChangedNotification.UserInfo = WXmlToc.replaceStreamTitleString(metadata);
		WNotificationCenter.PostNotification(metadataChangedNotification);
	}
}
