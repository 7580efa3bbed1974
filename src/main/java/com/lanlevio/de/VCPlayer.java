/*
 * Controls one shared audio stream held in RadioPlayerActivity.streamer and shows its state.
 * ViewDidAppear registers this controller as the stream's status and metadata listener, replays
 * the current status and, once per process, starts playback. StreamStartStop toggles the stream:
 * with no streamer it creates and starts an AACStreamer, otherwise it stops the streamer and
 * clears it. StreamerStatusChanged updates the play/stop image, spinner and artist text, and
 * clears the shared streamer on Stopped or Error. Start and stop notifications from other screens
 * go through the same click handler and are gated on lastKnownStatus.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import interfaces.oblanex.Media.MetadataChanged;

import java.lang.ref.WeakReference;

import libs.oblanex.Apptimizr.Apptimizr;
import libs.oblanex.ChainRunnables.CRLoadM3U;
import libs.oblanex.Controllers.HorizontalPageController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Media.Streamer.StreamerStatus;
import libs.oblanex.MediaInterface.AACStreamer;

public class VCPlayer 
extends ViewController
implements Streamer.StreamStatusListener, HorizontalPageController.HorizontalPageControllerPushListener, WNotificationCenter.WNotificationReceiver, MetadataChanged
{
	
	/**
	 * Names of notifications posted by other controllers. VCVideoReporter posts the stop
	 * notification before capturing a video and the start notification when going back.
	 */
	public static final String kNotificationStartStreamer = "StartStreamNotification";
	public static final String kNotificationStopStreamer = "StopStreamNotification";
	
	/**
	 * Static, so only the first ViewDidAppear of any instance in the process starts the stream.
	 */
	private static boolean autostart = true;
	/**
	 * Set by every constructor. StreamStartStop.onClick prefers it over its own player field, so a
	 * handler bound by an older instance drives the newest views.
	 */
	protected static WeakReference<VCPlayer> lastInstance;
	
	protected String streamMetadata = "stream-station.example";
	protected CRPlaylist playlistLoader = null;
	
	private SeekBar _Volume = null;
	private ImageView _MP3PlayStop = null;
	private ImageView _AACPlayStop = null;
	protected TextView _textView_Artist = null;
	private ProgressBar _LoadActivity = null;
	
	/**
	 * Read by receivedWNotification to decide whether a start or stop request should toggle. It is
	 * updated on every status callback, including replayed ones.
	 */
	private StreamerStatus lastKnownStatus = StreamerStatus.Stopped;
	/**
	 * Set while ViewDidAppear replays the streamer's status: a replayed Playing is no start, so it
	 * is not measured.
	 */
	private boolean replaying = false;
	/**
	 * One handler shared by the play/stop button, autostart and both notifications.
	 */
	private StreamStartStop _TunesStreamStartStop = new StreamStartStop(this);
	
	public VCPlayer(Activity A)
	{
		super(A);
		lastInstance = new WeakReference<VCPlayer>(this);
		
		InitWithXmlId(R.layout.vc_player);

		WNotificationCenter.AddObserver(this, kNotificationStartStreamer);
		WNotificationCenter.AddObserver(this, kNotificationStopStreamer);
		
		// The cast fails for any other activity type, and the exception is swallowed.
		try {
		// podcast streams
			((RadioPlayerActivity)A).podcastStreamToggle.player = this;
		} catch (Exception e) {
		}
	}
	
	public void LoadView(ViewControllerView _contentView)
	{
		
	}
	
	public void ViewDidLoad()
	{	
		
		try
		{
			// If this lookup throws, _textView_Artist stays null. Any later setText inside
			// StreamerStatusChanged then lands in that method's catch.
			_textView_Artist = (TextView) _view.findViewById(R.id.VCPlayer_Artist);
		}
		catch (Exception e)
		{
			
		}
		_LoadActivity = (ProgressBar) _view.findViewById(R.id.VCPlayer_Activity);
		_MP3PlayStop = (ImageView)_view.findViewById(R.id.VCPlayer_PlayStop);
		_Volume = (SeekBar)_view.findViewById(R.id.VCPlayer_Volume);
		
		// Must follow the lookups, because it binds _MP3PlayStop.
		BindOnClickListeners();
	}
	
	public void ViewDidDisappear()
	{
		try {
			playlistLoader.Cancel = true;
			playlistLoader = null;
		} catch(Throwable t) {}
		
		try {
			// Detaches from the streamer so callbacks stop reaching this hidden controller. The
			// stream itself keeps running.
			RadioPlayerActivity.streamer.SetStreamStatusListener(null);
		} catch(Throwable t) {}
		
	}
	
	public void ViewDidAppear()
	{
		WAudioManager.shared.SynchronizeWithSeekBar(_Volume);
		
		try {
			((TextView) _view.findViewById(R.id.Nav_Title)).setText("stream-station.example");
		}catch(Throwable t) {}
		
		
		
		try {
			// Registration comes before the replay below, so later changes are not missed between
			// the two steps.
			RadioPlayerActivity.streamer.SetStreamStatusListener(this);
			((AACStreamer)RadioPlayerActivity.streamer).setMetadataListener(this);
		} catch(Throwable t) {}
		
		if(RadioPlayerActivity.streamer != null)
		{
			// The flag suppresses the start measurement in StreamerStatusChanged, because this
			// Playing is the existing state being replayed, not a new start.
			replaying = true;
			StreamerStatusChanged(RadioPlayerActivity.streamer, RadioPlayerActivity.streamer.StreamerStatus());
			replaying = false;
		}
	
		if(autostart)
		{
			autostart = false;
			// A null view is fine here, because onClick never reads its argument.
			_TunesStreamStartStop.onClick(null);
		}
	}
	
	public boolean ViewWillUnload()
	{
		return false;
	}

	

	public void StreamerStatusChanged(Streamer streamer, StreamerStatus status)
	{
		
		try {
			AACStreamer tuned = (AACStreamer)streamer;
			// Recorded before the branches, so statuses with no branch of their own are still
			// tracked for the notification checks.
			lastKnownStatus = status;
			if (status == StreamerStatus.Playing)
			{
				if (!replaying)
				{
					Apptimizr appzr = new Apptimizr(_activity.getApplicationContext());
					appzr.setStarted();
					appzr.sendApptimizr();
				}
				
				_LoadActivity.setVisibility(View.GONE);
				_MP3PlayStop.setImageResource(R.drawable.b_stop);
				_MP3PlayStop.setOnClickListener(_TunesStreamStartStop);
			}
			else if (status == StreamerStatus.Stopped)
			{
				Apptimizr appzr = new Apptimizr(_activity.getApplicationContext());
				appzr.setEnded();
				
				_LoadActivity.setVisibility(View.GONE);
				_MP3PlayStop.setImageResource(R.drawable.b_play);
				_MP3PlayStop.setOnClickListener(_TunesStreamStartStop);
				_MP3PlayStop.setVisibility(View.VISIBLE);
				_textView_Artist.setText("Stream gestoppt");
				
				// Clearing the shared streamer makes isPlaying false, so the next click creates a
				// fresh AACStreamer.
				RadioPlayerActivity.streamer = null;
			}
			else if (status == StreamerStatus.Error)
			{
				_LoadActivity.setVisibility(View.GONE);
				_MP3PlayStop.setImageResource(R.drawable.b_play);
				_MP3PlayStop.setOnClickListener(_TunesStreamStartStop);
				_textView_Artist.setText("Fehler beim Starten des Streams");
				
				RadioPlayerActivity.streamer = null;
			}
		} catch (Throwable t)
		{
			Log.e("VCPlayer", "EXC");
			t.printStackTrace();
		}
	}

	public void HorizontalPageControllerWillPushViewController()
	{
		WAudioManager.shared.SynchronizeWithSeekBar(_Volume);
	}
	
	public void HorizontalPageControllerDidPushViewController()
	{
		
	}
	
	public void HorizontalPageControllerWillPopViewController()
	{
		
	}
	
	public void HorizontalPageControllerDidPopViewController()
	{
		
	}
	
	private void BindOnClickListeners()
	{
		_MP3PlayStop.setOnClickListener(_TunesStreamStartStop);
		_view.findViewById(R.id.Nav_MenuButton).setOnClickListener(RadioPlayerActivity.shared._menuHelper);
	}
	
	public static class StreamStartStop implements View.OnClickListener
	{
		public VCPlayer player;
		
		public StreamStartStop(VCPlayer playvc)
		{
			player = playvc;
		}
		
		public static boolean isPlaying()
		{
			// True whenever a streamer exists, including while it is still loading, not only in
			// Playing.
			return RadioPlayerActivity.streamer != null;
		}
		
		public void onClick(View v)
		{
	
			if (lastInstance != null && lastInstance.get() != null)
				player = lastInstance.get();
			
			// Toggle rule: no streamer means start one, any existing streamer means stop it.
			if (RadioPlayerActivity.streamer == null)
			{
				String addr = "http://media-host.example/streams/station.pls";
				
				
				CRLoadM3U.SetTrimEnd(1);
				
				try {
					// Shows the stop image and spinner right away. The try absorbs failures when
					// the player's views are not loaded yet.
					player._MP3PlayStop.setImageResource(R.drawable.b_stop);
					player._LoadActivity.setVisibility(View.VISIBLE);
					
				} catch(Exception e) {
					
				}
				
				RadioPlayerActivity.streamer = new AACStreamer(RadioPlayerActivity.shared);
				// The listener is attached before Start, so the first status change already
				// reaches the player.
				RadioPlayerActivity.streamer.SetStreamStatusListener(player);
				RadioPlayerActivity.streamer.Start(addr);
				((AACStreamer)RadioPlayerActivity.streamer).setMetadataListener(player);
			}
			else
			{
				try
				{
					player._MP3PlayStop.setImageResource(R.drawable.b_stop);
					player._LoadActivity.setVisibility(View.VISIBLE);
				}
				catch (Exception e)
				{
					
				}
				
				RadioPlayerActivity.streamer.Stop();
				
				try
				{
					// The Stopped status is delivered directly instead of waiting for a callback,
					// which resets the UI and clears the streamer at once.
					player.StreamerStatusChanged(RadioPlayerActivity.streamer, StreamerStatus.Stopped);
				}
				catch (Exception e)
				{
					
				}

				// Clears the streamer again in case the status call above failed before clearing
				// it.
				RadioPlayerActivity.streamer = null;
			}
		}
	}

	
	public void receivedWNotification(WNotification notification)
	{
		Log.e("Notification", "" + notification.Name);
		if ( kNotificationStartStreamer.equals(notification.Name) ) // START
		{
			// Start only while the last status ranks below Playing by StatusValue, so a start
			// request during playback does nothing.
			if ( lastKnownStatus.StatusValue() < StreamerStatus.Playing.StatusValue() )
			{
				Log.e("Notification Done:", ""+notification.Name);
				_TunesStreamStartStop.onClick(null);
			}
		}
		else // STOP
		{
			// Stop only when the last status is exactly Playing. A stop request while loading or
			// stopped is ignored.
			if ( kNotificationStopStreamer.equals(notification.Name) && lastKnownStatus.StatusValue() == StreamerStatus.Playing.StatusValue() )
			{
				Log.e("Notification Done:", ""+notification.Name);
				_TunesStreamStartStop.onClick(null);
			}
		}
	}

	public void AACPlayerChangedMetadata(String metadata)
	{
		// Stored in a field and read when the Runnable runs. A newer callback arriving before then
		// overwrites the value, and the newer text is shown.
		this.streamMetadata = metadata;
		
		// Posted through Handler() so the views and notification are updated there rather than
		// inside the streamer's callback.
		Handler().post(new Runnable() {
			
			public void run()
			{
				
				// Empty metadata shows the fixed station title instead. Both branches post the
				// same notification carrying the metadata text.
				if (streamMetadata.equals("") )
				{
					_textView_Artist.setText("stream-station.example");
					
					try
					{
						NotificationPoster.showNotification(R.drawable.ic_launcher, "stream-station.example", streamMetadata, R.drawable.ic_launcher);
					} catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				else
				{
					_textView_Artist.setText(streamMetadata);
					
					try
					{
						NotificationPoster.showNotification(R.drawable.ic_launcher, "stream-station.example", streamMetadata, R.drawable.ic_launcher);
					} catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
			}
		});
	}
}
