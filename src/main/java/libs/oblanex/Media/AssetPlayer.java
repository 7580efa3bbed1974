/*
 * Plays an audio file bundled in the app's assets through a MediaPlayer, as a Streamer subclass.
 * _Play stores the asset path and, only when hasFocus is set, builds and prepares a player on a
 * new thread. onPrepared then starts it on another thread, applies any pending resume, and posts
 * the duration. _Stop saves position and duration, then stops and releases the player on a worker
 * thread. The player field is shared by these threads, and status changes made off the main path
 * are posted through myHandler.
 */
package libs.oblanex.Media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class AssetPlayer extends Streamer implements  MediaPlayer.OnCompletionListener
													, MediaPlayer.OnPreparedListener
													, MediaPlayer.OnErrorListener
													, MediaPlayer.OnSeekCompleteListener
													, MediaPlayer.OnBufferingUpdateListener {
	
	private MediaPlayer player = null;
	/**
	 * Kept apart from the player so a choice made before any player exists still reaches the next
	 * one built in _Play.
	 */
	private boolean looping = false;

	public AssetPlayer(Context context) {
		super(context);
		Log.e("AssetPlayer", "creating");
	}

	public void setLooping(boolean Looping) {
		looping = Looping;
		// With no player yet the call throws and is ignored; the stored flag is applied when _Play
		// builds the player.
		try {
			player.setLooping(looping);			
		} catch(Exception ex) {	}
	}
	public boolean getLooping() {return looping;}	

	protected void _Play(String url) {
		Log.e("AssetPlayer", "_Play");
		_url = url;
		if (hasFocus) {
			Log.e("AssetPlayer", "AudioFocus granted");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						player = new MediaPlayer();
			
						AssetFileDescriptor fileDescriptor = _context.getAssets().openFd(_url);
						// An asset descriptor can point into the packaged app file, so the start
						// offset and length pick out just this asset's bytes.
						player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
						fileDescriptor.close();

						player.setOnCompletionListener(AssetPlayer.this);
						player.setOnPreparedListener(AssetPlayer.this);
						player.setOnErrorListener(AssetPlayer.this);
						player.setOnSeekCompleteListener(AssetPlayer.this);
						player.setOnBufferingUpdateListener(AssetPlayer.this);
				
						player.setLooping(looping);

						// prepare() blocks until the player is ready, which is why the whole setup
						// runs on its own thread.
						player.prepare();
					} catch(Throwable ex) {
						Log.e("AssetPlayer", "EXC in _Play method!");
						ex.printStackTrace();
						myHandler.post(new Runnable() {public void run() {
							__SetStreamerStatus(StreamerStatus.Error);}});
					}
				}
			});
			t.start();
	
			// Pending position posts from an earlier play are cancelled.
			try {_positionHandler.removeCallbacks(postPosition);} 
			catch (Throwable ex) {}
		}
	}

	protected void _Stop() {
		
		try {_positionHandler.removeCallbacks(postPosition);} catch (Throwable ex) {}
		
		//Store last position
		try {
			// Read before the player is released so a later resume can use it; the duration is
			// fetched only while none is stored yet.
			_lastKnownPlayPosition = player.getCurrentPosition();
			if (_lastKnownDuration==0) {
				_lastKnownDuration = player.getDuration();
			}
		} catch (Throwable ex) {}
		
		// Captured so the worker releases this player even if a new _Play replaces the field
		// meanwhile.
		final MediaPlayer p = player;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {p.setOnCompletionListener(null); p.stop();} catch(Throwable dummy) {}
				try {p.reset();} catch(Throwable dummy) {}
				try {p.release();} catch(Throwable dummy) {}
				// The player is released, and cleared if still current, on the worker thread. Stopped is reported on
				// the handler thread afterwards.
				if (player == p) player = null;
				myHandler.post(new Runnable() {
					public void run() {
						__SetStreamerStatus(StreamerStatus.Stopped);
					}
				});
			}
		});
		t.start();
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {}
	public void onSeekComplete(MediaPlayer mp) {}
	/**
	 * Returning false tells MediaPlayer the error was not handled, so it also calls onCompletion,
	 * which then reports Stopped.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		__SetStreamerStatus(StreamerStatus.Error);
		return false;
	}
	public void onPrepared(MediaPlayer mp) {
		Log.e("AssetPlayer", "prepared");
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
		
		// Starting and seeking run off the callback thread; Playing is set below before they
		// finish.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					player.start();

					// A pending resume supplies its duration; the seek is done only for the same
					// URL, and the resume is cleared either way so it applies once.
					if (_resume != null) {
						_lastKnownDuration = _resume.Duration;
						if (_url.equals(_resume.Url)) {
							player.seekTo(_resume.Position);
						}
						_resume = null;
					}
					
					myHandler.post(new Runnable() {
						public void run() {
							try {
								// A stored positive duration wins; otherwise the player is asked.
								_durationListener.StreamerDurationChanged(AssetPlayer.this, _lastKnownDuration>0?_lastKnownDuration:player.getDuration());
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
			}
		});
		t.start();

		__SetStreamerStatus(StreamerStatus.Playing);
	}	
	public void onCompletion(MediaPlayer mp) {
		__SetStreamerStatus(StreamerStatus.Stopped);
	}
	@Override
	public Streamer makeStreamer(Context context) {	return new AssetPlayer(context);	}	
}
