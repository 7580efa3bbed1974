/*
 * Wraps the AudioManager's music stream: restores and saves the volume, keeps a seek bar in step
 * with it, and passes audio focus changes on to registered listeners. The constructor sets the
 * static shared instance that other classes use. Seek bars form a stack, so a screen can bind its
 * own bar and later hand control back to the previous one. Listeners hear of focus changes 100 ms
 * later through a Handler, and a volume the user sets is saved after one second with no further
 * change.
 */
package libs.oblanex.Interop;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.util.ArrayList;

import libs.oblanex.Data.WNotification;
import libs.oblanex.Helpers.I_MethodsForAudioKeys;

public class WAudioManager
implements AudioManager.OnAudioFocusChangeListener, SeekBar.OnSeekBarChangeListener, I_MethodsForAudioKeys{
	public final static WNotification NotificationVolumeSeekbarMoved = new WNotification("NotificationVolumeSeekbarMoved", null, null);

	@SuppressWarnings("rawtypes")
	private static ArrayList _listeners = new ArrayList();
	private static boolean _hasAudioFocus = false;
	public static WAudioManager shared = null;
	private static Context appContext = null;
	/**
	 * Shared by every SaveAudioLevel; reset to null after each save.
	 */
	private static Handler handler = null;

	private AudioManager am = null;
	private SeekBar _seekBar = null;
	private final ArrayList<SeekBar> _seekBarStack = new ArrayList<SeekBar>();

	public AudioManager audioManager() {
		return am;
	}

	public WAudioManager(Context c){
		// Writing a static field forces WNotificationCenter's class initialization, so its Handler
		// is created on the thread running this constructor.
		WNotificationCenter.touch = 1;
		am = (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
		appContext = c.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences("AM", Context.MODE_PRIVATE); 
		// Applies the level saved by SaveAudioLevel, or 6 when none is stored, at once and with no
		// UI flag.
		int Volume = prefs.getInt("amvol", 6);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, Volume, 0);
		shared = this;
	}

	public boolean HasAudioFocus(){
		return _hasAudioFocus;
	}

	/**
	 * Sets max and progress from the current music volume, then listens so user drags change the
	 * volume; each step fails on its own without stopping the others.
	 */
	public void SynchronizeSeekBar(){
		if (_seekBar != null){			
			try{
				_seekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			}catch(Throwable t){}
			try{
				_seekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
			}catch(Throwable t){}
			try{
				_seekBar.setOnSeekBarChangeListener(this);
			}catch(Throwable t){}       
		}
	}
	
	/**
	 * Pops the most recently pushed bar. Example: binding A then B leaves B active and A on the
	 * stack; restoring detaches B and makes A active again. With an empty stack the get throws,
	 * and the current bar is simply re-attached.
	 */
	public void RestoreFormerSeekBar()
	{
		try{
			_seekBar.setOnSeekBarChangeListener(null);
		}catch(Exception e){}
		
		try{
			_seekBar = _seekBarStack.get(_seekBarStack.size()-1);
			_seekBarStack.remove(_seekBar);
		}catch(Exception e){}
		SynchronizeSeekBar();
	}

	public void SynchronizeWithSeekBar(SeekBar sb){
		if (_seekBar != null)
		{
			// The previous bar is pushed and detached before the new one takes over, so only one
			// bar drives the volume.
			_seekBarStack.add(_seekBar);
			
			try{
				_seekBar.setOnSeekBarChangeListener(null);
			}catch(Throwable t){}
		}
		
		_seekBar = sb;
		SynchronizeSeekBar();
	}


	@SuppressWarnings("unchecked")
	public void AddAudioFocusListener(FocusListener fl){
		if (!_listeners.contains(fl))
			_listeners.add(fl);
	}

	@SuppressWarnings("unchecked")
	public void RemoveAudioFocusListener(FocusListener fl){
		if (_listeners.contains(fl))
			_listeners.remove(fl);
	}

	@SuppressWarnings("unchecked")
	private void _tellListeners(boolean focusGained){
		// Stops at the first listener that throws; later listeners are not told.
		try{
			if (focusGained)
				for (int i=0;i<_listeners.size();i++)
					((FocusListener)_listeners.get(i)).AudioFocusObtained();
			else
				for (int i=0;i<_listeners.size();i++)
					((FocusListener)_listeners.get(i)).AudioFocusLost();
		}catch(Throwable t){}
	}

	@SuppressWarnings("rawtypes")
	public void RemoveAllFocusListeners(){
		_listeners = new ArrayList();
	}

	public void ObtainAudioFocus(){
		// Only a granted request sets the flag and notifies; a denied one changes nothing.
		int result = am.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			_hasAudioFocus = true;
			_tellListenersAsync(true);
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Other focus changes, such as transient losses, leave the flag and the listeners
		// untouched.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN){
			_hasAudioFocus = true;
			_tellListenersAsync(true);
		}

		else if (focusChange == AudioManager.AUDIOFOCUS_LOSS){
			_hasAudioFocus = false;
			_tellListenersAsync(false);
		}
	}

	private void _tellListenersAsync(boolean focusGained){
		try{
			// Bound to the calling thread's Looper; on a thread without one the constructor throws
			// and nothing is delivered.
			Handler h = new Handler();
			Runnable rn;

			if(focusGained)  
			{
				rn = new Runnable() {
					public void run() {
						_tellListeners(true);
					}
				};

				h.postDelayed(rn, 100);
			}
			else
			{
				rn = new Runnable() {
					public void run() {
						_tellListeners(false);
					}
				};

				h.postDelayed(rn, 100);
			}
		}catch(Throwable t){}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from code, as in SynchronizeSeekBar, pass fromUser false and are
		// ignored here.
		if (fromUser){
			WNotificationCenter.PostNotification(NotificationVolumeSeekbarMoved);
			try{
				am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}catch(Throwable t){}
			new SaveAudioLevel(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}	

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		boolean rv = false;

		// Volume keys are consumed after the bar is resynced; other keys return false.
		if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP) 
		{
			WAudioManager.shared.SynchronizeSeekBar();
			rv = true;
		}
		return rv;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
		boolean rv = false;

		if (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN || keyCode==KeyEvent.KEYCODE_VOLUME_UP) 
		{
			WAudioManager.shared.SynchronizeSeekBar();
			rv = true;
		}
		return rv;
	}

	// stores the volume level after a short delay, restarting the delay on each change
	private class SaveAudioLevel implements Runnable
	{
		public int level = 0;

		public SaveAudioLevel(int paramLevel)
		{
			level = paramLevel;

			Handler h = WAudioManager.this.getHandler();
			// Clears every pending save on the shared handler, so only the last level in a burst
			// is written: dragging through 3, 4, 5 within a second stores 5.
			h.removeCallbacksAndMessages(null);
			h.postDelayed(this, 1000);
		}

		@Override
		public void run()
		{
			SharedPreferences prefs = appContext.getSharedPreferences("AM", Context.MODE_PRIVATE); 
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("amvol", level);
			edit.commit();

			// The next change then gets a fresh Handler from getHandler.
			WAudioManager.handler = null;
		}
	};

	private Handler getHandler(){
		if (handler == null)
			handler = new Handler();
		return handler;
	}


	public interface FocusListener{
		public abstract void AudioFocusObtained();
		public abstract void AudioFocusLost();
	}

}
