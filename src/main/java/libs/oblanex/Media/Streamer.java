/*
 * Base for audio streamers that ties playback to audio focus, optional playlist parsing and
 * listener notification. Start takes focus and either plays the address directly or loads an .m3u
 * or .pls playlist on a background thread, whose finish callback picks the stream address.
 * Subclasses implement _Play and _Stop. _Play can run from Start or the playlist callback and
 * again from AudioFocusObtained, so a subclass sees repeated calls for one address. Status,
 * duration and position reach the listeners only when they change, while a once-a-second poll
 * reports MP3 player positions.
 */
package libs.oblanex.Media;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import libs.oblanex.ChainRunnables.CRLoadM3U;
import libs.oblanex.ChainRunnables.CRLoadPLS;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Interop.WAudioManager;

public abstract class Streamer implements WAudioManager.FocusListener, CRPostFinish.FinishReceiver {
	public static boolean DEBUG = false;
	/**
	 * When false, .m3u and .pls addresses and forced playlist types are all handed straight to
	 * _Play.
	 */
	public static boolean ParsePlaylistFilesSelf = true;
	public static boolean MP3BufferingHack = false;
	/**
	 * Static, so it is bound to the looper of the thread that first initializes this class;
	 * subclasses post their callbacks through it.
	 */
	protected static Handler myHandler = new Handler();
	public StreamResume ResumeObject() 
	{
		return new StreamResume(this);
	}
	public void SetStreamresume(StreamResume ResumeObject) {
		_resume = ResumeObject;
	}
	protected StreamResume _resume = null;
	protected Context _context;
	protected String _url = null;
	public Streamer(Context context) {
		_context = context;
		if (DEBUG) Log.e("Streamer", "created");
	} 
	public static interface StreamStatusListener {
		void StreamerStatusChanged(Streamer streamer, StreamerStatus newStatus);
	}
	public static interface StreamDurationListener {
		void StreamerDurationChanged(Streamer streamer, int duration);
		void StreamerPositionChanged(Streamer streamer, int position);
	}
	public static enum PlaylistType {
		Auto,
		M3u,
		Pls
	}
	/**
	 * M3u or Pls forces that parser whatever the address ends with; Auto decides by the .m3u or
	 * .pls suffix, ignoring case.
	 */
	public PlaylistType forcePlaylistType = PlaylistType.Auto;
	private StreamerStatus _currentStatus = StreamerStatus.Stopped;
	private int _duration = 0;
	private int _position = 0;
	protected StreamStatusListener _statusListener = null;
	protected StreamDurationListener _durationListener = null;
	protected Handler _positionHandler = null;
	// Polls the media player position once a second and reports it to the duration listener
	protected Runnable postPosition = new Runnable() {
		@Override
		public void run() {
			try {
				// Only MP3Streamer has a player to query; for other subclasses the cast throws and
				// only the reposting below runs, so the poll repeats without reporting.
				MP3Streamer mp3 = (MP3Streamer)Streamer.this;
				// Read again on each poll until the player returns a nonzero value, then cached.
				if (_lastKnownDuration == 0)
					_lastKnownDuration = mp3.mediaPlayer().getDuration();
				_lastKnownPlayPosition = mp3.mediaPlayer().getCurrentPosition();
				_durationListener.StreamerPositionChanged(Streamer.this, _lastKnownPlayPosition);
			} catch (Throwable t) {}
			try {
				// Reposts itself every 1000 ms until SetStreamDurationListener removes it.
				_positionHandler.postDelayed(this, 1000);	
			} catch (Throwable t) {}
		}
	};
	public void SetStreamStatusListener(StreamStatusListener listener) {
		_statusListener = listener;
		if (DEBUG) Log.e("Streamer", "StatusListener "+(_statusListener != null? "attached":"detached"));
	}
	public void SetStreamDurationListener(StreamDurationListener listener) {
		// Pending polls are cancelled only when a listener was already attached, so replacing or
		// clearing one ends the old loop before any new one starts.
		if (_durationListener != null) {
			try {
				_positionHandler.removeCallbacks(postPosition);
			} catch (Throwable t) {};
		}
		_durationListener = listener;
		if (DEBUG) {
			String currentStatus = "unset";
			try {
				currentStatus = _currentStatus.statusName();
			} catch (Exception ex) {}
			Log.e("Streamer", "DurationListener "+(_durationListener != null? "attached":"detached")+" current status is "+currentStatus);
		}
		if (_durationListener != null) {
			if (_positionHandler == null) {
				_positionHandler = new Handler();
			}
			try {
				_positionHandler.postDelayed(postPosition, 1000);
				MP3Streamer mp3 = (MP3Streamer)this;
				// Sends the cached duration and the current position at once, so a new listener
				// need not wait a second; for non-MP3 streamers the cast throws before either
				// call, though the poll is already posted.
				_durationListener.StreamerDurationChanged(this, _lastKnownDuration);	
				_durationListener.StreamerPositionChanged(this, mp3.mediaPlayer().getCurrentPosition());
			} catch (Throwable t) {}
		}
	}
	protected abstract void _Play(String url);
	protected abstract void _Stop();
	public abstract Streamer makeStreamer(Context context);
	public static class StreamerStatus {
		public static final StreamerStatus SliderProgressChanged = statusWithValue(-4);
		public static final StreamerStatus Offline = statusWithValue(-3);
		public static final StreamerStatus Error = statusWithValue(-2);
		public static final StreamerStatus NoUrl = statusWithValue(-1);
		public static final StreamerStatus Stopped = statusWithValue(0);
		public static final StreamerStatus Initializing = statusWithValue(1);
		public static final StreamerStatus Paused = statusWithValue(2);
		public static final StreamerStatus Playing = statusWithValue(3);
		private static final String[] statStrings = new String[] {"SliderProgressChanged", "Offline", "Error", "NoUrl", "Stopped", "Initializing", "Paused", "Playing"};
		private int _statusValue = 0;
		public int StatusValue() { return _statusValue; }
		public String statusName() {
			// Values run from -4 to 3, so adding 4 gives the array index: Stopped (0) gives index
			// 4, "Stopped"; Playing (3) gives 7.
			return statStrings[_statusValue + 4];
		}
		/**
		 * Compares the numeric values; on a tie the receiver is returned, as in LowerStatus.
		 */
		public StreamerStatus HigherStatus(StreamerStatus otherStatus) {
			return (otherStatus._statusValue > _statusValue? otherStatus:this);
		}
		public StreamerStatus LowerStatus(StreamerStatus otherStatus) {
			return (otherStatus._statusValue < _statusValue? otherStatus:this);
		}
		private static StreamerStatus statusWithValue(int value) {
			StreamerStatus status = new StreamerStatus();
			status._statusValue = value;
			return status;
		}
	}
	protected void __SetStreamerStatus(StreamerStatus newStatus) {
		// Compares by reference, which works for the shared constants; repeating the current
		// status notifies nobody.
		if (_currentStatus != newStatus) {
			_currentStatus = newStatus;
			if (_statusListener != null) _statusListener.StreamerStatusChanged(this, _currentStatus);
			if (DEBUG) Log.e("Streamer", "Status changed to "+_currentStatus.statusName());
		}
	}
	protected void __SetDuration(int newDuration) {
		// These values are separate from the _lastKnown ones that the poll updates.
		if (newDuration != _duration) {
			_duration = newDuration;
			if (_durationListener != null) _durationListener.StreamerDurationChanged(this, _duration);
		}
	}
	protected void __SetPosition(int newPosition) {
		if (newPosition != _position) {
			_position = newPosition;
			if (_durationListener != null) _durationListener.StreamerPositionChanged(this, _position);
		}
	}
	public StreamerStatus StreamerStatus(){ return _currentStatus; }
	public int PositionInMS() { return _position; }
	public int DurationInMS() { return _duration; }
	public String StartUrl = null;
	public void Start(String address) {
		if (DEBUG) Log.e("Streamer", "received start message");
		StartUrl = address;
		// Creates a WAudioManager when none is shared, then asks for focus and registers this
		// streamer for focus callbacks.
		if (WAudioManager.shared == null) new WAudioManager(_context);
		WAudioManager.shared.ObtainAudioFocus();
		WAudioManager.shared.AddAudioFocusListener(this);
		if (DEBUG) Log.e("Streamer", "obtaining AudioFocus");
		if (ParsePlaylistFilesSelf) {
			// Under Auto, an address ending "list.M3U" is lowercased for the check and goes to the
			// M3U loader; with forcePlaylistType Pls the same address fails this test and goes to
			// the PLS loader.
			if ((address.toLowerCase().endsWith(".m3u") && forcePlaylistType == PlaylistType.Auto) || (forcePlaylistType == PlaylistType.M3u)) {
				// _url is cleared so a focus grant during parsing plays nothing;
				// chainRunnableFinished sets it once the playlist is read.
				_url = null;
				CRLoadM3U m3uCR = new CRLoadM3U(address, this);
				new Thread(m3uCR).start();
				if (DEBUG) Log.e("Streamer", "parsing m3u");
			} else if ((address.toLowerCase().endsWith(".pls") && forcePlaylistType == PlaylistType.Auto) || (forcePlaylistType == PlaylistType.Pls)) {
				_url = null;
				CRLoadPLS plsCR = new CRLoadPLS(address, this);
				new Thread(plsCR).start();
				if (DEBUG) Log.e("Streamer", "parsing pls");
			} else {
				_url = address;
				_Play(_url);
			}
		} else {
			_url = address;
			_Play(_url);
		}
	}
	public void Stop() {
		if (DEBUG) Log.e("Streamer", "received stop message");
		WAudioManager.shared.RemoveAudioFocusListener(this);
		_Stop();

	}
	protected boolean hasFocus = false;
	@Override
	public void AudioFocusLost() {
		// Stop also removes this streamer as focus listener; callers drop a stopped streamer, so
		// nothing replays.
		hasFocus = false;
		if (DEBUG) Log.e("Streamer", "lost audio focus");
		Stop();
	}
	@Override
	public void AudioFocusObtained() {
		hasFocus = true;
		if (DEBUG) Log.e("Streamer", "obtained audio focus");
		// While a playlist is still loading, _url is null; hasFocus set above lets
		// chainRunnableFinished play as soon as the address arrives.
		if (_url != null) {
			if (DEBUG) Log.e("Streamer", _url);
			_Play(_url);
		} else {
			if (DEBUG) Log.e("Streamer", "yet no address, pls/m3u parsing probably in progress");
		}
	}
	//resume player 
	protected int _lastKnownPlayPosition = 0;
	protected int _lastKnownDuration = 0;
	public int LastKnownPlayPosition() {
		return _lastKnownPlayPosition;
	}
	public int LastKnownDuration() {
		return _lastKnownDuration;
	}
	public boolean ShouldBeResumed() {
		// True only for a started track with a known duration and more than 2 s left: with
		// duration 180000, position 60000 resumes, but position 179000 does not, since 179000 is
		// not below 178000.
		return (_lastKnownPlayPosition < _lastKnownDuration - 2000) && (_lastKnownDuration > 0) && (_lastKnownPlayPosition > 0);
	}
	@Override
	public void chainRunnableFinished(ChainRunnable runnable) {
		try {
			try {
				CRLoadM3U m3u = (CRLoadM3U)runnable;
				// Takes the last listed address and strips carriage returns: Addresses {"a",
				// "b\r"} gives "b". An empty list throws here, then the PLS cast fails too, and
				// the outer catch leaves _url null.
				_url = m3u.Addresses[m3u.Addresses.length - 1];
				_url = _url.replace("\r", "");
				if (DEBUG) Log.e("Streamer", "m3u parsed");
				if (hasFocus) {
					if (DEBUG) Log.e("Streamer", _url);
					_Play(_url);
				} else {
					if (DEBUG) Log.e("Streamer", "no audio focus");
				}
			} catch (Throwable t) {
				// Not an m3u loader, so it must be the pls one
				CRLoadPLS pls = (CRLoadPLS)runnable;
				_url = pls.Addresses[pls.Addresses.length - 1];
				_url = _url.replace("\r", "");
				if (DEBUG) Log.e("Streamer", "pls parsed");
				if (hasFocus) {
					if (DEBUG) Log.e("Streamer", _url);
					_Play(_url);
				} else {
					if (DEBUG) Log.e("Streamer", "no audio focus");
				}
			}
		} catch (Throwable t) {}
	}
}
