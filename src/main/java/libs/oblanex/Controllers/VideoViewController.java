/*
 * Plays one video URL full screen in a VideoView and lays its own overlay of controls (play/pause,
 * quit, seek bar, elapsed and total time) over it, sliding them in and out. The stock
 * MediaController is swapped for HiddenVideoController, so touches on the video reach
 * VideoControllerView.toggleVisibility instead of the platform controls. The constructor stages
 * the URL and display metrics in statics; LoadView builds the views; ViewDidAppear pauses any
 * radio stream and hands the URL to the player; onPrepared starts playback and the one-second
 * progress loop. Completion, the quit button or an error ends through EndListener, or else
 * finishes the activity.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import libs.oblanex.Activities.ViewControllerRotatingActivity;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Legacy.PositionAnimator;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;

public class VideoViewController extends ViewController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	public static boolean DEBUG = false;

	/**
	 * These resource ids set the button images, and ResId_PlayButton also serves as the play
	 * button's view id, which the controls row uses as its BELOW anchor.
	 */
	public static int ResId_PlayButton = android.R.drawable.ic_media_play;
	public static int ResId_PauseButton = android.R.drawable.ic_media_pause;
	public static int ResId_QuitButton = android.R.drawable.ic_menu_close_clear_cancel;
	public static int ResId_SeekbarBackground = android.R.drawable.progress_horizontal;
	
	public static int TextColor = 0xffffffff;
	
	/**
	 * Staged before the super constructor runs and consumed once by ViewDidAppear, so the URL
	 * belongs to whichever controller was constructed last.
	 */
	private static String __URL;
	/**
	 * Read by the VideoControllerView constructor to turn dp paddings into pixels, so it must be
	 * set before LoadView runs.
	 */
	private static DisplayMetrics __metrics;
	
	private String Url;
	private RelativeLayout VideoPackView;
	private VideoControllerView videoController;
	private VideoView video;

	/**
	 * True only when ViewDidAppear paused a running radio stream, so ViewDidDisappear resumes only
	 * what it paused.
	 */
	protected boolean resumeStream = false;
	
	private boolean reactOnViewHierarchyMessages = true;
	
	public Listener EndListener = null;
	
	/**
	 * Shared with the inner views: it tracks whether the overlay is shown, stops the progress loop
	 * from rescheduling when false, and is cleared on disappear and unload.
	 */
	public boolean isVisible = true;
	
	public VideoViewController(Activity activity, String url)
	{
		// Java requires the super call first, so the static helper runs inside its argument to
		// record state before the base class starts.
		super(__privateSetter(activity, url));
	}
	
	public void packingViewForScreenshot(boolean packing)
	{
		this.reactOnViewHierarchyMessages = false;
	}
	
	// Stores the URL and display metrics statically before the super constructor runs
	private static Activity __privateSetter(Activity activity, String url)
	{
		VideoViewController.__URL = url;
		VideoViewController.__metrics = WDisplayMetrics.shared;
		
		return activity;
	}

	/**
	 * Called once the player has buffered enough; playback and the progress loop start only here,
	 * never directly after setVideoURI.
	 */
	public void onPrepared(MediaPlayer mp)
	{
		if (DEBUG)
			Log.e("VideoViewController", "prepared");
		
		this.video.requestFocus();
		this.video.start();
		
		this.videoController.startedVideo();
    }

	/**
	 * Returning false reports the error as unhandled, which makes the platform call onCompletion,
	 * so an error ends the controller the same way a finished video does.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return false;
    }
	
	public void onCompletion(MediaPlayer mp)
	{
		this.video.stopPlayback();
		
		if (this.EndListener != null)
			this.EndListener.videoViewControllerEnded(this);
		else if (this._activity != null)
			this._activity.finish();
    }
	
	public void ForceStopAndDestroy()
	{
		this.video.stopPlayback();
		this.VideoPackView.removeAllViews();
		this._view.removeAllViews();
	}
	
	/**
	 * The overlay is added to _view after VideoPackView, so it draws on top of the video.
	 */
	@Override
	public void LoadView(ViewControllerView _contentView)
	{
		this._view.setBackgroundColor(0xff000000);
		
		RelativeLayout.LayoutParams lp;
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		this.VideoPackView = new RelativeLayout(this._activity);
		this.VideoPackView.setLayoutParams(lp);
		this.VideoPackView.setBackgroundColor(0xff000000);
		
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this._view.addView(this.VideoPackView);
		
		this.videoController = new VideoControllerView(this._activity, this.VideoPackView);
		this.videoController.setLayoutParams(lp);
		this.videoController.setBackgroundDrawable(this._activity.getResources().getDrawable(R.drawable.libs_video_controller));
		this._view.addView(this.videoController);

		this.video = new VideoView(this._activity);
		
		MediaController c = new HiddenVideoController(this._activity, this.videoController);
		this.video.setMediaController(c);
		
		this.video.setOnCompletionListener(this);
        this.video.setOnErrorListener(this);
        this.video.setOnPreparedListener(this);
        
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.video.setLayoutParams(lp);
        this.VideoPackView.addView(this.video);
	}

	@Override
	public void ViewDidLoad() {	}

	/**
	 * VideoView calls show and hide on its MediaController on touch; these overrides redirect
	 * those calls to the custom overlay, so the stock controls never appear, and any exception
	 * thrown there is swallowed.
	 */
	public class HiddenVideoController extends MediaController
	{
		private VideoControllerView vcv;
		
		public HiddenVideoController(Context context, VideoControllerView v)
		{
			super(context);
			
			this.vcv = v;
		}
		
		@Override
		public void show(int timeout)
		{
			try { this.vcv.toggleVisibility(); } catch (Throwable e) { }
		}
		
		@Override
		public void show()
		{
			try { this.vcv.toggleVisibility(); } catch (Throwable e) { }
		}
		
		@Override
		public void hide()
		{
			try { this.vcv.hide(); } catch (Throwable e) { }
		}
	}
	
	@Override
	public void ViewDidDisappear()
	{
		this.isVisible = false;
		
		try
		{
			if (this.resumeStream)
				WXmlRadioChannelItem.ResumeStream();
		}
		catch (Throwable t)
		{ }
	}
	
	/**
	 * The pause result is kept so ViewDidDisappear can restore the stream; clearing __URL
	 * afterwards means a later appearance does not reload the video.
	 */
	@Override
	public void ViewDidAppear()
	{
		try
		{
			this.resumeStream = WXmlRadioChannelItem.PauseStream();
		}
		catch (Throwable t)
		{ }
		
		if (VideoViewController.__URL != null)
		{
			this.Url = VideoViewController.__URL;
			VideoViewController.__URL = null;
			
			if (DEBUG)
				Log.e("VideoUrl", Url);

			this.video.setVideoURI(Uri.parse(this.Url));
		}
		
		if (!this.reactOnViewHierarchyMessages)
			this.reactOnViewHierarchyMessages = true;
	}

	/**
	 * Pending runnables are removed before the references are cleared, because both runnables
	 * dereference the video and overlay when they fire.
	 */
	@Override
	public boolean ViewWillUnload()
	{
		if (this.videoController != null)
		{
			this._view.removeCallbacks(this.videoController.updateProgressRunnable);
			this._view.removeCallbacks(this.videoController.hideRunnable);
		}
		
		this.VideoPackView = null;
		this.video = null;
		this.videoController = null;
		this.EndListener = null;
		this.isVisible = false;
		
		return true;
	}

	@Override
	public Intent IntentForPresentingControllerWithActivity()
	{
		// The presenting activity is started with an Intent, which cannot carry this object, so
		// the controller is handed over through a static field.
		Intent i = new Intent(this._activity, ViewControllerRotatingActivity.class);
		
		ViewControllerRotatingActivity.DisplayViewController = this;
		
		return i;
	}

	public class VideoControllerView extends RelativeLayout implements PositionAnimator.PositionAnimatorDelegate, View.OnClickListener, SeekBar.OnSeekBarChangeListener
	{
		private RelativeLayout SuperView;
		private TextView CurrentTime, MaxTime;
		private SeekBar VideoSeekBar;
		private View ButtonPause, ButtonPlay, ButtonQuit;
		
		public void setMediaPlayer(MediaController.MediaPlayerControl player)
		{
			if (DEBUG)
				Log.e("VideoControllerView", "setMediaPlayer");
		}
		
		/**
		 * Builds a top row (play and pause stacked in the same spot at the centre, quit at the
		 * right) and a second row below it with the elapsed time, seek bar and total time.
		 */
		public VideoControllerView(Context context, RelativeLayout superView)
		{
			super(context);
			
			RelativeLayout.LayoutParams lp, lp2, lp3, lp4, lp5, lp6;
			
			RelativeLayout controls;
			
			int TextPaddingHoriz = (int)(8F * VideoViewController.__metrics.density);
			int PaddingVert = (int)(5F * VideoViewController.__metrics.density);
			
			this.SuperView = superView;
			
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, VideoViewController.ResId_PlayButton);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			controls = new RelativeLayout(context);
			controls.setLayoutParams(lp);
			controls.setPadding(0, PaddingVert, 0, PaddingVert);
			
			lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL);
			
			this.CurrentTime = new TextView(context);
			this.CurrentTime.setTextColor(VideoViewController.TextColor);
			// Drawable ids are reused as view ids here so the seek bar can be placed RIGHT_OF and
			// LEFT_OF the two time labels.
			this.CurrentTime.setId(android.R.drawable.ic_media_previous);
			this.CurrentTime.setLayoutParams(lp2);
			this.CurrentTime.setText(" 0:00");
			this.CurrentTime.setPadding(TextPaddingHoriz, 0, TextPaddingHoriz, 0);
			controls.addView(this.CurrentTime);
			
			lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp3.addRule(RelativeLayout.CENTER_VERTICAL);
			
			this.MaxTime = new TextView(context);
			this.MaxTime.setTextColor(VideoViewController.TextColor);
			this.MaxTime.setId(android.R.drawable.ic_media_next);
			this.MaxTime.setLayoutParams(lp3);
			this.MaxTime.setText(" 0:00");
			this.MaxTime.setPadding(TextPaddingHoriz, 0, TextPaddingHoriz, 0);
			controls.addView(this.MaxTime);
			
			lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp4.addRule(RelativeLayout.CENTER_VERTICAL);
			lp4.addRule(RelativeLayout.RIGHT_OF, android.R.drawable.ic_media_previous);
			lp4.addRule(RelativeLayout.LEFT_OF, android.R.drawable.ic_media_next);
			
			this.VideoSeekBar = new SeekBar(context);
			// A max of 0 means the duration is not yet known; updateProgressRunnable fills it in
			// once playback reports one.
			this.VideoSeekBar.setMax(0);
			this.VideoSeekBar.setProgress(0);
			this.VideoSeekBar.setOnSeekBarChangeListener(this);
			this.VideoSeekBar.setLayoutParams(lp4);
			this.VideoSeekBar.setId(android.R.drawable.progress_horizontal);
	        this.VideoSeekBar.setProgressDrawable(_activity.getResources().getDrawable(VideoViewController.ResId_SeekbarBackground));
			controls.addView(this.VideoSeekBar);
			
			lp5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp5.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			ImageView PlayImageView_Play = new ImageView(context);
			PlayImageView_Play.setImageResource(VideoViewController.ResId_PlayButton);
			PlayImageView_Play.setOnClickListener(this);
			// Starts hidden because playback begins automatically; onClick swaps play and pause as
			// the state changes.
			PlayImageView_Play.setVisibility(View.INVISIBLE);
			PlayImageView_Play.setLayoutParams(lp5);
			PlayImageView_Play.setId(VideoViewController.ResId_PlayButton);
			PlayImageView_Play.setPadding(PaddingVert, PaddingVert, PaddingVert, PaddingVert);
			this.addView(PlayImageView_Play);
			
			ButtonPlay = PlayImageView_Play;
			
			ImageView PlayImageView_Pause = new ImageView(context);
			PlayImageView_Pause.setImageResource(VideoViewController.ResId_PauseButton);
			PlayImageView_Pause.setOnClickListener(this);
			PlayImageView_Pause.setVisibility(View.VISIBLE);
			PlayImageView_Pause.setLayoutParams(lp5);
			PlayImageView_Pause.setPadding(PaddingVert, PaddingVert, PaddingVert, PaddingVert);
			this.addView(PlayImageView_Pause);
			
			ButtonPause = PlayImageView_Pause;
			
			lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp6.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			ImageView PlayImageView_X = new ImageView(context);
			PlayImageView_X.setImageResource(VideoViewController.ResId_QuitButton);
			PlayImageView_X.setOnClickListener(this);
			PlayImageView_X.setVisibility(View.VISIBLE);
			PlayImageView_X.setLayoutParams(lp6);
			PlayImageView_X.setPadding(0, PaddingVert, PaddingVert, 0);
			this.addView(PlayImageView_X);
			
			ButtonQuit = PlayImageView_X;
			
			this.addView(controls);
		}

		/**
		 * Removing first makes sure only one progress loop is pending when playback starts again.
		 */
		public void startedVideo()
		{
			_view.removeCallbacks(this.updateProgressRunnable);
			_view.postDelayed(this.updateProgressRunnable, 100);
		}

		/**
		 * Refreshes the time labels and seek bar, rescheduling itself every second while isVisible
		 * holds; since the max is the duration, progress is in milliseconds.
		 */
		public Runnable updateProgressRunnable = new Runnable()
		{
			public void run()
			{
				_view.removeCallbacks(this);
				
				int millis;
				
				// The max is set only once, while it is still 0 and the player reports a positive
				// duration during playback.
				if (VideoSeekBar.getMax() == 0 && video.isPlaying() && video.getDuration() > 0)
				{
					VideoSeekBar.setMax(millis = video.getDuration());
					MaxTime.setText(millisToString(millis));
				}
				
				CurrentTime.setText(millisToString(millis = video.getCurrentPosition()));
				VideoSeekBar.setProgress(millis);
				
				if (isVisible)
					_view.postDelayed(this, 1000);
			}
		};
		
		/**
		 * Debounces taps: after one toggle, further taps are ignored for 600 ms until
		 * resetIdleState clears isIdle.
		 */
		public void toggleVisibility()
		{
			if (!isIdle)
			{
				isIdle = true;
				_view.postDelayed(resetIdleState, 600);
				
				if (isVisible)
					hide();
				else
					show();
			}
		}
		
		public void show(int timeout)
		{
			this.show();
		}
		
		private boolean appearing = true;
		private boolean willDisappearFirstTime = true;
		private boolean isIdle = false;
		
		/**
		 * When already visible, only the five-second auto-hide timer is restarted; otherwise the
		 * overlay is animated in with the same timer armed.
		 */
		public void show()
		{
			if (isVisible)
			{
				_view.removeCallbacks(hideRunnable);
				_view.postDelayed(hideRunnable, 5000);
			}
		    
		    if (!isVisible)
		    {
		    	appearing = true;
		    	
		    	_view.removeCallbacks(hideRunnable);
		    	_view.postDelayed(hideRunnable, 5000);
		    	
		    	// The appearing flag set above tells positionAnimator_configureAnimationParameter
		    	// which direction to animate.
		    	new PositionAnimator(_activity, this, VideoPackView, _view, this, false);
		    }
		}

		private Runnable hideRunnable = new Runnable()
		{
			public void run()
			{
				hide();
			}
		};
		
		private Runnable resetIdleState = new Runnable()
		{
			public void run()
			{
				isIdle = false;
			}
		};
		
		/**
		 * Hides only while the video is playing and the overlay is shown; otherwise it retries
		 * every second, so paused controls stay on screen.
		 */
		public void hide()
		{
			if (isVisible && video.isPlaying())
			{
				// The first hide request is deferred by a further five seconds, so the overlay
				// stays up a while after playback starts.
				if (willDisappearFirstTime)
				{
					willDisappearFirstTime = false;
					_view.postDelayed(hideRunnable, 5000);
				}
				else
				{
					_view.removeCallbacks(hideRunnable);
					appearing = false;
					
			    	new PositionAnimator(_activity, this, VideoPackView, _view, this, false);
				}
			}
			else
			{
		    	_view.removeCallbacks(hideRunnable);
		    	_view.postDelayed(hideRunnable, 1000);
			}
		}
		
		/**
		 * Splits milliseconds into hours, minutes and seconds; 3725000 gives 3725 s, h=1, m=2,
		 * s=5, which is "1:02:05", while 65000 gives " 1:05" because %2d pads the minutes to width
		 * 2.
		 */
		private String millisToString(int Millis)
		{
			int secondsTotal = Millis / 1000;
			int h = secondsTotal / 3600;
			int m = (secondsTotal - h * 3600) / 60;
			int s = secondsTotal - h * 3600 - m * 60;
			
			String ret;
			if (h > 0)
			{
				ret = String.format("%d:%02d:%02d", h, m, s);
			}
			else
			{
				ret = String.format("%2d:%02d", m, s);
			}
			
			if (DEBUG)
				Log.e("TimeString", ret+"");

			return ret;
		}

		/**
		 * Animates along Y from or to minus the overlay's measured height, so it slides down from
		 * above the top edge on appear (with overshoot) and back up on disappear.
		 */
		public void positionAnimator_configureAnimationParameter(PositionAnimator posAnim, View ofView, PositionAnimator.AnimationParameter parameter)
		{
			if (appearing)
			{
				// Runs one update at once so the labels are current as the overlay slides in, then
				// resumes the loop after 310 ms.
				this.updateProgressRunnable.run();
				_view.removeCallbacks(updateProgressRunnable);
				_view.postDelayed(updateProgressRunnable, 310);

				parameter.startY = 0 - this.getMeasuredHeight();
				parameter.interpolator = new OvershootInterpolator();
				parameter.viewDisappearMode = false;
				
				VideoViewController.this.isVisible = true;
			}
			else
			{
				// The progress loop stops while the overlay is hidden and restarts on the next
				// appear.
				_view.removeCallbacks(updateProgressRunnable);
				parameter.endY = 0 - this.getMeasuredHeight();
				parameter.viewDisappearMode = true;

				VideoViewController.this.isVisible = false;
			}
		}

		public void onClick(View v)
		{
			// Pausing reveals the play button in the same spot, and each button press restarts the
			// five-second auto-hide timer.
			if (v == this.ButtonPause)
			{
				this.ButtonPlay.setVisibility(View.VISIBLE);
				this.ButtonPause.setVisibility(View.GONE);
				
				if (video.isPlaying())
					video.pause();
				
				_view.removeCallbacks(hideRunnable);
				_view.postDelayed(hideRunnable, 5000);
			}
			else if (v == this.ButtonPlay)
			{
				this.ButtonPlay.setVisibility(View.INVISIBLE);
				this.ButtonPause.setVisibility(View.VISIBLE);

				video.start();
				
				_view.removeCallbacks(hideRunnable);
				_view.postDelayed(hideRunnable, 5000);
			}
			else if (v == this.ButtonQuit)
			{
				// Ends the same way onCompletion does, through EndListener, or by finishing the
				// activity.
				video.stopPlayback();
				
				if (EndListener != null)
					EndListener.videoViewControllerEnded(VideoViewController.this);
				else if (_activity != null)
					_activity.finish();
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (DEBUG)
				Log.e("VideoControlView", "progress changed: "+progress);
			
			// Only user drags seek, and only during playback; progress set by
			// updateProgressRunnable is not fed back to the player.
			if (fromUser)
			{
				if (video.isPlaying())
				{
					video.seekTo(progress);

					_view.removeCallbacks(hideRunnable);
					_view.postDelayed(hideRunnable, 5000);
				}
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			
		}

		public void onStopTrackingTouch(SeekBar seekBar)
		{
			
		}
	}
	
	/**
	 * Implemented to take over the end of playback; when set, the activity is not finished
	 * automatically.
	 */
	public interface Listener
	{
		public void videoViewControllerEnded(VideoViewController cont);
	}
}
