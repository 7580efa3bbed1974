package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Media.MP3Streamer;
import libs.oblanex.Media.StreamResume;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;

/**
* The PodcastPlayerView is a UserInteractionModalView that displays information
* about the podcast, i.e. a title, duration, current position.  Furthermore, it
* allows the user to Play or Stop the podcast, freely change position and have
* the volume slider synchronized through the WAudioManager.  A playing radio
* stream is paused while the podcast runs and resumed when the view disappears.
*/
public class PodcastPlayerView extends UserInteractionModalView implements Streamer.StreamDurationListener, Streamer.StreamStatusListener, SeekBar.OnSeekBarChangeListener {
	//Constants
	private final static String LogTag = "PodcastPlayerView";
	
	//Playback State
	private int _streamResumePos = 0;
	/**
	 * Saved when the user stops playback. The next play tap resumes from it.
	 */
	private StreamResume _streamResumeObject = null;
	/**
	 * True when PauseStream paused the radio. ViewShouldDisappear then resumes it and clears this
	 * flag.
	 */
	private boolean resume = false;
	
	//Data
	private boolean _pressedStop = false; 
	private MP3Streamer _streamer = null;
	private String mp3Address = null;
	private final boolean ignorePositionChanges = false;
	private String _imageUrl = null;
	private String _podcastTitle = "";
	
	//Construction
	public PodcastPlayerView(Context context) {
		super(context);
	}
	
	public PodcastPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
	
	public PodcastPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    }

	/**
	 * Returns null on failure. The layout's root must be a PodcastPlayerView. _activity is needed
	 * later to create the MP3Streamer.
	 */
	public static PodcastPlayerView FromXml(Activity _activity, int LayoutId) {
		PodcastPlayerView ppv = null;
		
		try {
			LayoutInflater inflater = (LayoutInflater) _activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ppv = (PodcastPlayerView)inflater.inflate(LayoutId, null);
			ppv._activity = _activity;
		}
		catch (Exception ex) {
			Log.e(PodcastPlayerView.LogTag, "EXC");
			ex.printStackTrace();
		}
		
		return ppv;
	}
	
	
	//UserInteractionModalView Overrides
	@Override
	protected TextView ButtonUseAndDismiss() {
		// null means this view has no use-and-dismiss button.
		return null;
	}
	
	@Override
	protected View ButtonDismiss() {
		// Tapping the title view dismisses the modal.
		return this.TitleView();
	}

	@Override
	protected void LoadView() {
		//Noop
	}

	@Override
	protected void ViewDidLoad() {
		//Noop
	}

	/**
	 * Each step has its own try, so a missing child view does not block later steps. Playback
	 * starts on every appearance.
	 */
	@Override
	protected void ViewDidAppear() {
		//Configure the play-stop button
		try {
			TextView tv = this.PlayStopButton();
			tv.setOnClickListener(this);
			//Configure the color if necessary
			if (UserInteractionModalView.applyColors) {
				tv.setTextColor((this._styleInfo._controllerColorText).ToIntColor());
			}
			//Configure the typeface and set to play using the 'oblanexSymbols' font
			tv.setTypeface(typefaceOblanexSymbols);
			// This is a glyph in the symbol font: ">" is shown while stopped and "S" while
			// playing.
			tv.setText(">");
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Configure the speaker
		try {
			TextView tv = this.SpeakerLabel();
			//Configure the color if necessary
			if (UserInteractionModalView.applyColors) {
				tv.setTextColor((this._styleInfo._controllerColorText).ToIntColor());
			}
			//Configure the typeface and set to speaker using the 'oblanexSymbols' font
			tv.setTypeface(typefaceOblanexSymbols);
			tv.setText("J");
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Add listener for position changed on the position slider
		try {
			SeekBar sb = this.PositionSlider();
			sb.setOnSeekBarChangeListener(this);
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}

		//Configure the title label
		try {
			TextView tv = this.TitleLabel();
			tv.setText(this._podcastTitle);
			//Configure the color if necessary
			if (UserInteractionModalView.applyColors) {
				tv.setTextColor((this._styleInfo._controllerColorText).ToIntColor());
			}
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Configure the current position label
		try {
			TextView tv = this.CurrentPositionLabel();
			//Configure the color if necessary
			if (UserInteractionModalView.applyColors) {
				tv.setTextColor((this._styleInfo._controllerColorText).ToIntColor());
			}
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Configure the duration label
		try {
			TextView tv = this.DurationLabel();
			//Configure the color if necessary
			if (UserInteractionModalView.applyColors) {
				tv.setTextColor((this._styleInfo._controllerColorText).ToIntColor());
			}
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Prepare the thumbnail image
		try {
			ImageView iv = this.LargeImageView();
			// The thumbnail loads only when an image URL was set.
			if (iv != null && _imageUrl != null) {
				//Determine width of the image view (display pixels - margins)
				int width = 0;
				try {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
					// Width stays 0 if the layout params are not RelativeLayout params.
					width = WDisplayMetrics.ScreenWidth - (lp.leftMargin + lp.rightMargin);
				}
				catch (Exception ex) {
					//Ignore
				}
				//Build the chain runnable
				CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(this._imageUrl, DataBundle.SharedDataBundle(), true, width);
				cr.AddImageView(iv, true);
				cr.QuickCheckWithThreadControllerforNetworkAccess(DataBundle.SharedDataBundle().Thread());
			}
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Pause the radio stream, remembering whether to resume it later
		this.resume = WXmlRadioChannelItem.PauseStream();

		//Synchronize volume with WAudioManager
		try {
			SeekBar sb = this.VolumeSlider();
			if (sb != null) { 
				WAudioManager.shared.SynchronizeWithSeekBar(sb);
			}
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
		
		//Start playing
		try {
			// mp3Address must be set before the view appears. Progress is polled every 1000 ms.
			this._streamer = new MP3Streamer(this._activity);
			this._streamer.SetStreamDurationListener(this);
			this._streamer.SetStreamStatusListener(this);
			this._streamer.Start(this.mp3Address);
			//Activate the periodic updates
			this.StartPeriodicUpdates(1000);
		}
		catch (Exception ex) {
			Log.e("" + String.valueOf(this.getClass()), "EXC");
			ex.printStackTrace();
		}
	}
	
	//Controller Access
	private TextView PlayStopButton() {
		TextView tv  = null;
		
		try {
			tv = (TextView)this.findViewById(R.id.PodcastPlayerView_PlayStop);
		}
		catch (Exception ex) {}

		return tv;
	}
	
	private TextView DurationLabel() {
		TextView tv  = null;
		
		try {
			tv = (TextView)this.findViewById(R.id.PodcastPlayerView_Duration);
		}
		catch (Exception ex) {}

		return tv;
	}
	
	private TextView CurrentPositionLabel() {
		TextView tv  = null;
		
		try {
			tv = (TextView)this.findViewById(R.id.PodcastPlayerView_CurrentPosition);
		}
		catch (Exception ex) {}

		return tv;
	}
	
	private TextView TitleLabel() {
		TextView tv  = null;
		
		try {
			tv = (TextView)this.findViewById(R.id.PodcastPlayerView_PodcastTitle);
		}
		catch (Exception ex) {}

		return tv;
	}
	
	private TextView SpeakerLabel() {
		TextView tv  = null;
		
		try {
			tv = (TextView)this.findViewById(R.id.PodcastPlayerView_Speaker);
		}
		catch (Exception ex) {}

		return tv;
	}
	
	private SeekBar VolumeSlider() {
		SeekBar sb  = null;
		
		try {
			sb = (SeekBar)this.findViewById(R.id.PodcastPlayerView_Volume);
		}
		catch (Exception ex) {}
		
		return sb;
	}
	
	//Position Slider
	private SeekBar PositionSlider() {
		SeekBar sb = null;
		
		try {
			sb = (SeekBar)this.findViewById(R.id.PodcastPlayerView_Position);
		}
		catch (Exception ex) {}
		
		return sb;
	}
	
	//UserInteractionModalView Events
	@Override
	protected boolean ViewShouldDisappear() {
		//Disable updates
		this.StopPeriodicUpdates();
		
		//Stop streamer
		try {
			// If the streamer is already null, the exception is swallowed and cleanup still
			// continues below.
			this._streamer.Stop();
			this._streamer = null;
		}
		catch (Exception ex) {}
		
		//Return the WAudioManager to normal
		try {
			// Undoes SynchronizeWithSeekBar from ViewDidAppear.
			WAudioManager.shared.RestoreFormerSeekBar();
			
			//Resume the audio stream if necessary
			if (this.resume) {
				// The flag is cleared so the radio is resumed at most once per appearance.
				WXmlRadioChannelItem.ResumeStream();
				this.resume = false;
			}
		}
		catch (Exception ex) {}
		
		return true;
	}
	
	//Data Access
	public String Mp3Address() {
		return mp3Address;
	}

	public void SetMp3Address(String mp3Address) {
		this.mp3Address = mp3Address;
	}
	
	public void SetImageUrl(String newimageUrl) {
		this._imageUrl = newimageUrl;
	}
	
	public String ImageUrl() {
		return this._imageUrl;
	}
	
	public void SetPodcastTitle(String newPodcastTitle) {
		this._podcastTitle = newPodcastTitle;
	}
	
	public String PodcastTitle() {
		return this._podcastTitle;
	}
	
	//StreamResume Object
	public void SetStreamResumeObject(StreamResume newStreamResumeObject) {
		this._streamResumeObject = newStreamResumeObject;
	}
	
	public StreamResume StreamResumeObject() {
		return this._streamResumeObject;
	}
	
	//StreamStatusListener
	@Override
	public void StreamerStatusChanged(Streamer streamer, Streamer.StreamerStatus status) {
		// On Playing, jump to the saved resume position whenever it is above 0.
		if (status == Streamer.StreamerStatus.Playing) {
			//Seek to an offset if necessary
			if (this._streamResumePos > 0) {
				try {this._streamer.mediaPlayer().seekTo(this._streamResumePos);}
				catch (Exception ex) {}
				this._streamResumePos = 0;
			}
			
			try {
				this.PlayStopButton().setText("S");
			}
			catch (Exception ex) {}
		} else if (status == Streamer.StreamerStatus.Stopped) {
			try {
				this.PlayStopButton().setText(">");
				
				// A stop the user did not request, such as the stream ending, dismisses the view.
				// A user stop only clears the flag.
				if (this._pressedStop == false) {
					this.DismissModalView();
				} else {
					this._pressedStop = false;
				}
			}
			catch (Exception ex) {}
		}
	}
	
	//StreamDurationListener
	@Override
	public void StreamerDurationChanged(Streamer streamer, int DurationInMS) {
		//Set the duration
		try {
			//Convert into minutes and seconds, minutes are rounded down, seconds remainder
			int secs = (DurationInMS / 1000);
			// For example, 125000 ms gives 125 s, shown as "2:05". Minutes are not capped, so
			// 3725000 ms shows "62:05".
			String min = "" + (secs / 60);
			String sec = String.format("%02d", (secs % 60));
			String duration = "" + min + ":" + sec;
			// The slider max is also in milliseconds, so progress maps directly to seekTo.
			this.DurationLabel().setText(duration);
			
		}
		catch (Exception ex) {}
		
		//Set the max on the slider
		try {this.PositionSlider().setMax(DurationInMS);}
		catch (Exception ex) {}
	}

	@Override
	public void StreamerPositionChanged(Streamer streamer, int PositionInMS) {
		// Logs at error level on every position callback.
		Log.e("" + String.valueOf(this.getClass()), "StreamerPositionChanged");
		
		//Set the current position
		try {
			//Convert into minutes and seconds, minutes are rounded down, seconds remainder
			int secs = (PositionInMS / 1000);
			String min = "" + (secs / 60);
			String sec = String.format("%02d", (secs % 60));
			String currentPosition = "" + min + ":" + sec;
			this.CurrentPositionLabel().setText(currentPosition);
		}
		catch (Exception ex) {}
		
		//Set the slider
		try {this.PositionSlider().setProgress(PositionInMS);}
		catch (Exception ex) {}
	}

	//SeekBar
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			try {
				// Only user drags seek. Programmatic setProgress passes fromUser false, so the
				// timer updates do not feed back into seekTo.
				this._streamer.mediaPlayer().seekTo(progress);
					
				//Convert into minutes and seconds, minutes are rounded down, seconds remainder
				int secs = (progress / 1000);
				String min = "" + (secs / 60);
				String sec = String.format("%02d", (secs % 60));
				String currentPosition = "" + min + ":" + sec;
				this.CurrentPositionLabel().setText(currentPosition);
			}
			catch (Exception ex) {}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//Noop
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//Noop
	}
		
	//View.OnClickListener
	@Override
	public void onClick(View view) {
		if (view == this.PlayStopButton()) {
			//Play or stop the stream
			try {
				// The play path takes the resume object saved by the last stop. Its position is
				// applied later, in StreamerStatusChanged, once playing starts.
				if (this._streamer == null && this._streamResumeObject != null) {
					//Initialize a new streamer and set a resume position if necessary
					this._streamer = (MP3Streamer)this._streamResumeObject.ResumeStreamer();
					// Restarts the polling that the stop path ended.
					this.StartPeriodicUpdates(1000);
					this._streamResumePos = this._streamResumeObject.Position;
					this._streamResumeObject = null;
				} else if (this._streamer.mediaPlayer().isPlaying()) {
					// Set before Stop so the resulting Stopped status does not dismiss the view.
					this._pressedStop = true;
					// The resume object is captured before Stop, while the player still holds its
					// position.
					this._streamResumeObject = this._streamer.ResumeObject();
					this._streamer.Stop();
					this._streamer = null;
					//Stop the update timer
					this.StopPeriodicUpdates();
				}
			}
			catch (Exception ex) {}
		} else {
			super.onClick(view);
		}
	}
	
	//Periodic Updates
	@Override
	protected void UpdateTimerFired() {
		// Stays 0 when there is no streamer, which moves the slider back to the start.
		int PositionInMS = 0;
		
		//Determine position
		try {
			PositionInMS = this._streamer.mediaPlayer().getCurrentPosition();
			
			//Convert into minutes and seconds, minutes are rounded down, seconds remainder
			int secs = (PositionInMS / 1000);
			String min = "" + (secs / 60);
			String sec = String.format("%02d", (secs % 60));
			String currentPosition = "" + min + ":" + sec;
			this.CurrentPositionLabel().setText(currentPosition);
		}
		catch (Exception ex) {}
		
		//Set the slider
		try {this.PositionSlider().setProgress(PositionInMS);}
		catch (Exception ex) {}
	}
}
