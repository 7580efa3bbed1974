/*
 * Streams audio from a URL through a MediaPlayer on the music stream, as a Streamer subclass.
 * _Play creates and prepares the player on a worker thread, only when hasFocus is set; onPrepared
 * starts it on another thread, applies a pending resume and posts the duration. When
 * MP3BufferingHack is set, onPrepared leaves the player unstarted and onBufferingUpdate starts it
 * once enough buffering updates have arrived. _Stop saves position and duration, then stops and
 * releases the player on a worker thread. The player field and the tick counter are shared by
 * these threads and callbacks.
 */
package libs.oblanex.Media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import libs.oblanex.Parsers.WXmlRadioChannelItem;

public class MP3Streamer extends Streamer implements	 MediaPlayer.OnPreparedListener
													, MediaPlayer.OnCompletionListener
													, MediaPlayer.OnErrorListener
													, MediaPlayer.OnSeekCompleteListener
													, MediaPlayer.OnBufferingUpdateListener
													, WXmlRadioChannelItem.StreamerSubclassInstancer {
	
	/**
	 * Counts buffering updates for the current play. It is reset on each play, so the hack's
	 * start fires on the ninth update of every play.
	 */
	private int bufferingTicks = 0;
	/**
	 * Replaced by each _Play and cleared by _Stop's worker once released.
	 */
	private MediaPlayer player = null;
	
	public MP3Streamer(Context context)	{ 
		super(context);
	}
	/**
	 * Returns the current player, which is null before the first play and after a stop has
	 * finished.
	 */
	public MediaPlayer mediaPlayer()	{ return player;}

	protected void _Play(String url) {
		
		if (DEBUG) { Log.e("MP3Streamer", "_Play-in"); }
		
		_url = url;
		bufferingTicks = 0;
		if (hasFocus) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							player = new MediaPlayer();
							// The stream type is set before prepare, as MediaPlayer requires.
							player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							//Listeners
							player.setOnCompletionListener(MP3Streamer.this);
							player.setOnPreparedListener(MP3Streamer.this);
							player.setOnErrorListener(MP3Streamer.this);
							player.setOnSeekCompleteListener(MP3Streamer.this); 
							player.setOnBufferingUpdateListener(MP3Streamer.this);
							
							//Listeners (DEBUG)
							if (DEBUG) {
								// Logs info events only; returning false leaves them unhandled.
								player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
									public boolean onInfo(MediaPlayer mp, int what, int extra) {
										Log.e("MP3Streamer", "MediaPlayer.OnInfoListener: " + what);
										return false;
									}
								});								
							}
							
							//Prepare
							player.setDataSource(_url);
							// prepare() blocks while the stream connects and buffers, which is why
							// this runs on its own thread.
							player.prepare();
							
						} catch (Throwable ex) {
							myHandler.post(new Runnable() {
								public void run() {
									__SetStreamerStatus(StreamerStatus.Error);
								}
							});
						}
						if (DEBUG) { Log.e("MP3Streamer", "_Ptay-TEnd"); }
					}
				});
				t.start();
				
				//Stop reporting position
				try {_positionHandler.removeCallbacks(postPosition);} catch (Throwable ex) {}

				
				if (DEBUG) { Log.e("MP3Streamer", "_Play-out"); }
			}
		}
	
	@Override
	protected void _Stop() {
		if (DEBUG) { Log.e("MP3Streamer", "_Stop-in"); }
		
		// Position posts stop first so nothing reads the player while it is being released.
		try {_positionHandler.removeCallbacks(postPosition);} catch (Throwable ex) {}
		//Store last position
		try {
			// Saved before release for a later resume; the duration is read only while none is
			// stored.
			_lastKnownPlayPosition = player.getCurrentPosition();
			if (_lastKnownDuration==0) {
				_lastKnownDuration = player.getDuration();
			}
		} catch (Throwable ex) {}
		
		//Async
		final MediaPlayer stopping = player;
		// The worker acts on the captured player, not on whatever the field holds by then.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				//STOP
				try {stopping.setOnCompletionListener(null); stopping.stop();} catch(Throwable dummy) {}
				// Each step has its own catch so one failure does not skip reset or release.
				try {stopping.reset();} catch(Throwable dummy) {}
				try {stopping.release();} catch(Throwable dummy) {}
				// The field is cleared after release, on the worker thread, only if it still
				// holds the stopped player. Calls made in between still reach the old player.
				if (player == stopping) player = null;
				myHandler.post(new Runnable() {
					public void run() {
						__SetStreamerStatus(StreamerStatus.Stopped);									
					}
				});
				
				if (DEBUG) { Log.e("MP3Streamer", "_Stop-TEnd"); }
			}
		});
		t.start();

		if (DEBUG) { Log.e("MP3Streamer", "_Stop-out"); }
	}

	public void onSeekComplete(MediaPlayer mp) {
		if (DEBUG) { Log.e("MP3Streamer", "onSeekComplete"); }
	}
	/**
	 * Returning false makes MediaPlayer call onCompletion as well, so Error is followed by
	 * Stopped.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (DEBUG) { Log.e("MP3Streamer", "onError"); }
		__SetStreamerStatus(StreamerStatus.Error);
		return false;
	}
	public void onCompletion(MediaPlayer mp) {
		if (DEBUG) { Log.e("MP3Streamer", "onCompletion"); }
		__SetStreamerStatus(StreamerStatus.Stopped);
	}
	public void onPrepared(MediaPlayer mp) {
		
		if (DEBUG) { Log.e("MP3Streamer", "onPrepared-in"); }
		
		//Already playing: nothing to do; an unusable player is released
		try {
			if (player.isPlaying()) {
				return;
			}
		} catch (Exception ex) {
			try {player.release();} catch (Exception e){}
			player = null;
			try {
				__SetStreamerStatus(StreamerStatus.Error);
			} catch (Exception e){}
			return;
		}
		
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					//Start if we not using a buffering hack
					if (!MP3BufferingHack) {
						// Under the hack this start is skipped and onBufferingUpdate starts
						// playback instead.
						player.start();
					}
					
					//Resume?
					if (_resume != null) {
						_lastKnownDuration = _resume.Duration;
						// Duration comes from the resume; the seek is done only for the same URL,
						// and the resume is cleared so it is used once.
						if (_url.equals(_resume.Url)) {
							
							if (DEBUG) { Log.e("MP3Streamer", "resume-seekto"); }
							
							player.seekTo(_resume.Position);
						}
						_resume = null;
					}
					
					myHandler.post(new Runnable() {
						public void run() {
							try {
								if (_durationListener != null) {
									// A stored positive duration wins over the player's own.
									_durationListener.StreamerDurationChanged(MP3Streamer.this, _lastKnownDuration>0?_lastKnownDuration:player.getDuration());
								}
							} catch (Throwable ex) {}
						}
					});
					
				} catch(Throwable ex) {
					myHandler.post(new Runnable() {
						public void run() {
							__SetStreamerStatus(StreamerStatus.Error);
						};
					});
				}

				if (DEBUG) { Log.e("MP3Streamer", "onPrepared-TEnd"); }
			}
		});
		t.start();

		// Playing is reported at once, before the worker has started the player, and even when the
		// hack delays the start.
		__SetStreamerStatus(StreamerStatus.Playing);
		
		if (DEBUG) { Log.e("MP3Streamer", "onPrepared-out"); }
	}	
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

		bufferingTicks++;
		//With the buffering hack, playback starts after a few buffering updates
		if (MP3BufferingHack && bufferingTicks == 9) {
			try {player.start(); } catch (Exception ex) {}
		}
		
		if (DEBUG) { Log.e("MP3Streamer", "onBufferingUpdate");}
	}
	/**
	 * Builds a separate MP3Streamer for the given context; it shares no player or tick counter
	 * with this one.
	 */
	@Override
	public Streamer makeStreamer(Context context) { return new MP3Streamer(context); }
}
