/*
 * Plays an MP3 stream through the decoder library's MP3Player on a worker thread and turns its
 * callbacks into Streamer statuses posted through myHandler. Each new worker first joins the
 * previous one. A lock on the instance orders the publishing of the player against _Stop, so a
 * stop that lands before the player exists still ends in a Stopped report. Metadata filtering and
 * listener handling work as in AACStreamer.
 */
package libs.oblanex.MediaInterface;

import android.content.Context;
import android.media.AudioTrack;
import android.util.Log;

import com.spoledge.aacdecoder.MP3Player;
import com.spoledge.aacdecoder.PlayerCallback;

import interfaces.oblanex.Media.MetadataChanged;

import java.lang.ref.WeakReference;

import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Parsers.WXmlRadioChannelItem;

public class MP3Streamer2 extends Streamer implements PlayerCallback, WXmlRadioChannelItem.StreamerSubclassInstancer, OblanexStreamerManager.StreamerSubclassInstancer {
	
	protected WeakReference<MetadataChanged> changeListener = null;
	boolean streamTitleOnly = false;
	
    public MP3Streamer2(Context c)
    {
    	super(c);
    }
	
    private MP3Player player = null;

    private Thread aacThread = null;

    /**
     * Kept after _Stop clears aacThread, so the next worker can wait for the one before it.
     */
    private Thread lastThread = null;
    
    @Override
	protected void _Play(String this_url)  {
		
    	if (aacThread == null)
    	{
			myHandler.post(new Runnable() 
			{
				public void run()
				{
					__SetStreamerStatus(StreamerStatus.Initializing);
				}
			});
    			
			final Thread previous = lastThread;
			aacThread = new Thread(
				new Runnable()
				{
					public void run()
					{
						// Held in a local so this worker plays its own player even after _Stop has
						// nulled the shared field.
						MP3Player p = null;
						try {
							// Wait for the previous worker so its callbacks come before this one's.
							if (previous != null) previous.join();
			    			p = new MP3Player();
			    			p.setPlayerCallback(MP3Streamer2.this); 
							// Shares this lock with the synchronized _Stop: either the player is
							// published first and _Stop then stops it, or _Stop has already
							// cleared aacThread and this check sees that.
							synchronized (MP3Streamer2.this) {
								// _Stop ran before the player existed; do not start it, report it stopped.
								if (aacThread != Thread.currentThread()) { playerStopped(0); return; }
								player = p;
							}
			    	
						} catch (Throwable t) {
				    		myHandler.post(new Runnable() 
				    		{
				    			public void run()
				    			{
				    				__SetStreamerStatus(StreamerStatus.Error);
				    			}
				    		});
						}
						
						try {
				    		
							p.play(_url);
						} catch (Throwable t) {
							t.printStackTrace();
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

			lastThread = aacThread;
			aacThread.start();
    	}
	}
    
	@Override
	protected synchronized void _Stop() {
		try {
			player.stop();
		}
		catch (Throwable t)
		{}
		
		player = null;

		aacThread = null;
	}
	
	@Override
	public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs, int bufCapacityMs)
	{}

	@Override
	public void playerStarted() {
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
	public void playerStopped(int perf) {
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
	
	public MP3Player aacPlayer()
	{
		return player;
	}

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
		MP3Streamer2 aStreamer = new MP3Streamer2(c); 
		aStreamer.changeListener = this.changeListener;
		return aStreamer;
	}
	
	@Override
	public void playerMetadata(String key, String value)
	{
		// Once StreamTitle has been seen, only StreamTitle values are passed on; before that,
		// icy-name and icy-description go through too. Throwable is caught, so a missing or
		// collected listener only causes a log entry.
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
				catch (Throwable ex)
				{
					Log.e("EXC in MP3Streamer2.java.playerMetadata", "See stack trace on next line.");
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
			catch (Throwable ex)
			{
				Log.e("EXC in MP3Streamer2.java.playerMetadata", "See stack trace on next line.");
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
