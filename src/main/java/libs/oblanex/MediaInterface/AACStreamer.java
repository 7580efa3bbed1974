/*
 * Plays an AAC stream through the decoder library's AACPlayer on a worker thread, and turns the
 * player's callbacks into Streamer status changes posted through myHandler. The player and worker
 * fields are shared between that worker and the handler. playerStopped clears both fields, which
 * lets the next _Play start and ends any retry loop begun by _Stop. Metadata callbacks are
 * filtered and then passed to a weakly held MetadataChanged listener.
 */
package libs.oblanex.MediaInterface;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Log;

import com.spoledge.aacdecoder.AACPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import interfaces.oblanex.Media.MetadataChanged;

import java.lang.ref.WeakReference;

import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Parsers.WXmlRadioChannelItem;

public class AACStreamer extends Streamer implements PlayerCallback, WXmlRadioChannelItem.StreamerSubclassInstancer, OblanexStreamerManager.StreamerSubclassInstancer {
	
	/**
	 * Weakly held, so something else must keep the listener alive; a null field or a collected
	 * referent makes metadata delivery throw, and that is caught and logged.
	 */
	protected WeakReference<MetadataChanged> changeListener = null;
	/**
	 * Set when the first StreamTitle key arrives and never cleared, so from then on only
	 * StreamTitle values are forwarded.
	 */
	boolean streamTitleOnly = false;
	
    public AACStreamer(Context c)
    {
    	super(c);
    }
	
    private AACPlayer player = null;

    private Thread aacThread = null;
    
    @Override
	protected void _Play(String this_url)  {
    	// Only one worker runs at a time; playerStopped clears aacThread so a later call can start a
    	// new one.
    	if (aacThread == null)
    	{
			myHandler.post(new Runnable() 
			{
				public void run()
				{
					__SetStreamerStatus(StreamerStatus.Initializing);
				}
			});
    			
			// The player is built and played on this thread, and any failure is reported as Error
			// through myHandler instead of being thrown.
			aacThread = new Thread(
				new Runnable()
				{
					public void run()
					{
						try {
			    			player = new AACPlayer();
			    			player.setPlayerCallback(AACStreamer.this); 
			    	
						} catch (Throwable t) {
				    		if (DEBUG)
				    		{
				    			Log.e("AACStreamer", "EXC while instanciating Streamer");
				    			t.printStackTrace();
				    		}
				    		myHandler.post(new Runnable() 
				    		{
				    			public void run()
				    			{
				    				__SetStreamerStatus(StreamerStatus.Error);
				    			}
				    		});
						}
						
						try {
				    		
							player.play(_url);
						} catch (Throwable t) {
				    		if (DEBUG)
				    		{
				    			Log.e("AACStreamer", "EXC while Starting Streamer");
				    			t.printStackTrace();
				    		}
				    		myHandler.post(new Runnable() 
				    		{
				    			public void run()
				    			{
				    				__SetStreamerStatus(StreamerStatus.Error);
				    			}
				    		});
						}
					}
				}
			);

			aacThread.start();
    	}
	}
	
    /**
     * Calls player.stop() again every 500 ms for as long as player is non-null; it runs on
     * myHandler's thread and ends only when playerStopped clears player and removes this callback.
     */
    private final Runnable recoverStop = new Runnable()
    {
    	public void run()
    	{
    		if (player != null)
    		{
    			Log.e("AACStreamer", "recovering from dead stop();");
    			
		    	try {
		    		player.stop();
		    	} catch (Exception e) {
		    	}
    	        
    	        myHandler.postDelayed(this, 500);
    		}
    	}
    };
    
	@Override
	protected void _Stop() {
		// Try to recover from hangup; scheduled before stop, so the playerStopped it brings about
		// removes it
        myHandler.postDelayed(recoverStop, 500);

		// Exceptions from stop, including a null player, are only printed.
		try {
			player.stop();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs)
	{}

	@Override
	public void playerStarted() {
   		// The status change is posted to myHandler rather than made on the thread that delivers
   		// the callback.
   		myHandler.post(
       		new Runnable() 
    		{
       			public void run()
       			{
       				__SetStreamerStatus(StreamerStatus.Playing);
       			}
       		});
	}

	@Override
	//this part fires off when the stream stops
	public void playerStopped(int perf) {
		// Clearing player here is what ends the recoverStop loop; a pending one must not stop the
		// next worker's player.
		player = null;
		aacThread = null;
		myHandler.removeCallbacks(recoverStop);
   		myHandler.post(
	       	new Runnable() 
	   		{
	       		public void run()
	       		{
	       			__SetStreamerStatus(StreamerStatus.Stopped);
	       		}
	       	});
	}

	@Override
	//this catches if the stream is broke and reports an error status
	public void playerException(Throwable e) {
		myHandler.post(
		       	new Runnable() 
		   		{
		       		public void run()
		       		{
		       			__SetStreamerStatus(StreamerStatus.Error);
		       		}
		       	});
	}
	
	/**
	 * Null before a worker has built its player, after a failed construction, and once
	 * playerStopped has run.
	 */
	public AACPlayer aacPlayer()
	{
		return player;
	}

	/**
	 * Passing null clears the listener, while a non-null one gets a new wrapper, so instances that
	 * share an older reference keep the old listener.
	 */
	public void setMetadataListener(MetadataChanged chListener)
	{
		try
		{
			if (chListener == null)
			{
				changeListener = null;
			}
			else
			{
				changeListener = new WeakReference<MetadataChanged>(chListener);
			}
		}
		catch (Exception ex)
		{}
	}
	
	/**
	 * Returns null when no listener was set (the null field throws and the exception is swallowed)
	 * or when the referent was collected.
	 */
	public MetadataChanged getMetadataListener()
	{
		MetadataChanged myListener = null;
		try {
			myListener = changeListener.get();
		} catch (Exception e)
		{}
		return myListener;
	}

	@Override
	public Streamer makeStreamer(Context c) {
		AACStreamer aStreamer = new AACStreamer(c); 
		aStreamer.changeListener = this.changeListener;
		return aStreamer;
	}

	@Override
	public void playerMetadata(String key, String value)
	{
		// Example: icy-name, then StreamTitle, then icy-description in that order forwards the
		// first two values and drops the third, because the second one sets the flag.
		if (!streamTitleOnly && "StreamTitle".equals(key))
		{
			streamTitleOnly = true;
		}
		
		if (streamTitleOnly)
		{
			if ("StreamTitle".equals(key))
			{
				try
				{
					changeListener.get().AACPlayerChangedMetadata(value);
				}
				catch (Exception ex)
				{
					Log.e("EXC in AACStreamer.java.playerMetadata", "See stack trace on next line.");
					ex.printStackTrace();
				}
			}
		}
		else if ("StreamTitle".equals(key) || "icy-name".equals(key) || "icy-description".equals(key))
		{
			try
			{
				changeListener.get().AACPlayerChangedMetadata(value);
			}
			catch (Exception ex)
			{
				Log.e("EXC in AACStreamer.java.playerMetadata", "See stack trace on next line.");
				ex.printStackTrace();
			}
		}
		
		if (DEBUG)
		{
			try
			{
				Log.e("AACStreamer (0.8)", "Metadata: key <" + key + "> value <" + value + ">");
			}
			catch (Exception ex)
			{}
		}
	}

	@Override
	public void playerAudioTrackCreated(AudioTrack arg0) {
	}	
}
