/*
 * Builds a play/stop button for an audio stream from a RelativeLayout holding an ImageView for the
 * symbol and a ProgressBar, both found by fixed ids. A tap compares the button's URL with the
 * global "audiourl" value from OblanexPublicVariableStore. From that it pauses, resumes or starts
 * a stream through OblanexStreamerManager, then posts an "audiourl" notification. Every button
 * listens for that notification and asks the manager whether its own URL is playing. It then shows
 * the stop or play symbol and, while playing, also listens for playback start and stop. The play
 * and stop drawables are static, so all instances share them.
 */
package libs.oblanex.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import libs.oblanex.Data.WNotification;
import libs.oblanex.Data.OblanexPublicVariableStore;
import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.R;

public class OblanexDrawablesStreamButton extends RelativeLayout implements OblanexStreamControlButton, View.OnClickListener, WNotificationCenter.WNotificationReceiver{

	private OblanexStreamerManager.StreamerClass _class = OblanexStreamerManager.StreamerClass.MP3;
	private String _audioUrlForButton = null;
	private Object assignedObject;
	public static Drawable _playSymbol = null;
	public static Drawable _stopSymbol = null;
	/**
	 * Takes whatever _playSymbol holds when the instance is created; assigning the static later
	 * does not change buttons already built, which keep this value until SetDisplaySymbol runs.
	 */
	private Drawable _displaySymbol = _playSymbol;
	/**
	 * True only while the manager reported this button's URL as playing; _checkStreamerStatus acts
	 * only in that case.
	 */
	private boolean _myStreamIsCurrentStream = false;
	/**
	 * True shows the symbol view and hides the ProgressBar, false does the reverse, so exactly one
	 * of the two is visible.
	 */
	private boolean _playStopVisible = true;
	private boolean _pauseAnotherStream = false;
	private long _tapDelay = 1000;
	private long _lastTap = 0;
	
	public OblanexDrawablesStreamButton(Context context) {
		super(context);
		this.setOnClickListener(this);
		// Subscribing here lets every button refresh its symbol whenever any button is tapped.
		WNotificationCenter.AddObserver(this, "audiourl");
	}
	public OblanexDrawablesStreamButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnClickListener(this);		
		WNotificationCenter.AddObserver(this, "audiourl");
	}
	public OblanexDrawablesStreamButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnClickListener(this);		
		WNotificationCenter.AddObserver(this, "audiourl");
	}
	
    @Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// When no child with the matching id exists yet, the lookups return null and the configure
		// methods swallow the resulting exception, so attaching an empty layout does nothing.
		_configurePlayStopView(PlayStopView());
		_configureActivityIndicator(ActivityIndicator());
	}
	
	
	protected void _configurePlayStopView(ImageView IV)
	{
		try {
			IV.setVisibility(_playStopVisible?View.VISIBLE:View.INVISIBLE);
			IV.setImageDrawable(_displaySymbol);
			IV.setScaleType(ImageView.ScaleType.CENTER);
			// PlayStopView finds the view by this id, so a view set through SetPlayStopView must
			// carry it to be found again.
			IV.setId(R.id.OblanexStreamButton_PlayStop);
			RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			IV.setLayoutParams(lp);
		} catch (Exception e) {
		}
	}
	
	protected void _configureActivityIndicator(ProgressBar PB)
	{
		try {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			PB.setLayoutParams(lp);
			PB.setIndeterminate(true);
			PB.setId(R.id.OblanexStreamButton_ActivityIndicator);
			// Always the inverse of the symbol view's visibility.
			PB.setVisibility(_playStopVisible?View.INVISIBLE:View.VISIBLE);
		} catch (Exception e) {
		}
	}
	
	protected void _applyVisibilities()
	{
		try {
			ActivityIndicator().setVisibility(_playStopVisible?View.INVISIBLE:View.VISIBLE);
		} catch (Exception e) {
		}
		try {
			PlayStopView().setVisibility(_playStopVisible?View.VISIBLE:View.INVISIBLE);
		} catch (Exception e) {
		}		
	}
	
	
	@SuppressLint("WrongViewCast")
	public ImageView PlayStopView()
	{
		ImageView IV = null;
		try {
			// Returns null when no child carries the id.
			IV = (ImageView)this.findViewById(R.id.OblanexStreamButton_PlayStop);	
		} catch (Exception e) {
		}
		return IV;
	}
	public void SetPlayStopView(ImageView newIV)
	{
		ImageView existing = PlayStopView();
		// Passing the view already installed skips removal; the later addView then fails because
		// the view already has a parent, and the swallowed error leaves it reconfigured in place.
		if (newIV != existing)
		{
			try {
				this.removeView(existing);
			} catch (Exception e) {
			}
		}
		// Configured before adding so the id and layout params are in place when it joins the
		// layout.
		this._configurePlayStopView(newIV);
		try {
			this.addView(newIV);
		} catch (Exception e) {
		}
	}
 
	@Override
	public ProgressBar ActivityIndicator()
	{
		ProgressBar PB = null;
		try {
			PB = (ProgressBar)this.findViewById(R.id.OblanexStreamButton_ActivityIndicator);	
		} catch (Exception e) {
		}
		return PB;
	}
	@Override
	public void SetActivityIndicator(ProgressBar newPB)
	{
		ProgressBar existing = ActivityIndicator();
		if (newPB != existing)
		{
			try {
				this.removeView(existing);
			} catch (Exception e) {
			}
		}
		this._configureActivityIndicator(newPB);
		try {
			this.addView(newPB);
		} catch (Exception e) {
		}
	}
	
	
	protected void _checkStreamerStatus()
	{
		try {
			if (_myStreamIsCurrentStream)
			{
				// No current player means nothing is running, so the play symbol is shown.
				if (OblanexStreamerManager.CurrentPlayer()==null)
					this.SetDisplaySymbol(_playSymbol);
				else
					this.SetDisplaySymbol(_stopSymbol);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Stores the URL and class, then feeds itself a synthetic "audiourl" notification so the
	 * symbol and playback subscriptions match the new URL at once, without posting to other
	 * buttons.
	 */
	@Override
	public void SetAudioUrl(String newaudioUrl,OblanexStreamerManager.StreamerClass StreamerClassEnumValue)   { _audioUrlForButton = newaudioUrl;_class = StreamerClassEnumValue;  WNotification  n = new WNotification(); n.Name = "audiourl"; receivedWNotification(n); _checkStreamerStatus(); }
	@Override
	public String AudioUrl() { return _audioUrlForButton;}
	
	public void SetDisplaySymbol(Drawable newdisplaySymbol) { _displaySymbol = newdisplaySymbol; 
	try {
		// The drawable was cached first, so even when no view exists now, a view configured later
		// still receives it.
		PlayStopView().setImageDrawable(newdisplaySymbol);	
	} catch (Exception e) {
	}
}
	public Drawable DisplaySymbol() { return _displaySymbol;}
	
	@Override
	public void SetStreamerClass(OblanexStreamerManager.StreamerClass newclass) { _class = newclass;}
	@Override
	public OblanexStreamerManager.StreamerClass StreamerClass() { return _class;}
	
	@Override
	public void SetPauseAnotherStream(boolean newpauseAnotherStream) { _pauseAnotherStream = newpauseAnotherStream;}
	@Override
	public boolean PauseAnotherStream() { return _pauseAnotherStream;}
	

	@Override
	public void onClick(View v) {
		// Taps within _tapDelay of the last accepted one are dropped: with a 1000 ms delay and a
		// tap at 5000, a tap at 5800 gives 6000 >= 5800 and returns, one at 6001 is accepted.
		long now = System.currentTimeMillis();
		if (_lastTap + _tapDelay >= now)
			return;
		
		_lastTap = now;
		String globalUrl = (String)OblanexPublicVariableStore.VariableValue("audiourl");
		try { 
			// Same URL as the global one toggles the existing stream. If _audioUrlForButton is
			// null, equals throws and the catch block runs.
			if (_audioUrlForButton.equals(globalUrl))
			{
				if (OblanexStreamerManager.CurrentPlayer()!=null)
				{
					OblanexStreamButton.setGlobalAssignedObject(null);
					OblanexStreamerManager.PauseStream();
				}
				else
				{
					OblanexStreamButton.setGlobalAssignedObject(assignedObject);
					OblanexStreamerManager.ResumeStream(); // resume an exsiting player
				}
			}
			else
			{
				// Unless _pauseAnotherStream is set, the running playback is stopped before this
				// URL starts.
				if (!_pauseAnotherStream)
				{
					OblanexStreamButton.setGlobalAssignedObject(null);
					OblanexStreamerManager.StopStream(); // stop any possible running playback
				}
				OblanexStreamButton.setGlobalAssignedObject(assignedObject);
				OblanexStreamerManager.StartStream(_audioUrlForButton, _class);
			}
		} catch (Exception e) {
			Log.e("OblanexStreamButton","EXC");
			e.printStackTrace();
			
			// After an exception, starts this URL directly, applying the same stop rule.
			try {
				if (!_pauseAnotherStream)
					OblanexStreamerManager.StopStream();
				OblanexStreamerManager.StartStream(_audioUrlForButton, _class);
			} catch (Exception e2) {
			}
		}
		
		
		// Posted on every tap that passed the delay check, even after a failure, so all buttons
		// re-evaluate their state.
		WNotificationCenter.PostNotification("audiourl",this,null);
	}

	@Override
	public void receivedWNotification(WNotification notification) {
		if ("audiourl".equals(notification.Name))
		{
			try {
				// When this URL is playing, the button shows stop and subscribes to playback start
				// and stop so later changes reach it; returning skips the reset below.
				if (OblanexStreamerManager.isPlaying(_audioUrlForButton))
				{
					_myStreamIsCurrentStream = true;
					this._playStopVisible = true;
					this.SetDisplaySymbol(_stopSymbol);
					this._applyVisibilities();
					WNotificationCenter.AddObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStart");
					WNotificationCenter.AddObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStop");
					return;					
				}				
			} catch (Exception e) {
				Log.e("OblanexStreamButton","EXC");
				e.printStackTrace();				
			}
			
			try {
				// Not playing: drops the playback subscriptions and returns to the play symbol.
				WNotificationCenter.RemoveObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStart");
				WNotificationCenter.RemoveObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStop");
				_myStreamIsCurrentStream = false;
				this._playStopVisible = true;
				this.SetDisplaySymbol(_playSymbol);
				this._applyVisibilities();
			} catch (Exception e) {
				Log.e("OblanexStreamButton","EXC");
				e.printStackTrace();
			}
			
		}
		else if ("kOblanexStreamerManagerNotification_PlaybackDidStart".equals(notification.Name) && this._audioUrlForButton.equals(notification.UserInfo))
		{
			// Reached only while subscribed, and only when the notification's UserInfo equals this
			// button's URL.
			this._playStopVisible = true;
			this.SetDisplaySymbol(_stopSymbol);
			this._applyVisibilities();
		}
		else if ("kOblanexStreamerManagerNotification_PlaybackDidStop".equals(notification.Name) && this._audioUrlForButton.equals(notification.UserInfo))
		{
			this._playStopVisible = true;
			this.SetDisplaySymbol(_playSymbol);
			this._applyVisibilities();
		}
	}

	
	
	@Override
	public void setTapDelay(long newtapDelay) { this._tapDelay = newtapDelay;}
	@Override
	public long TapDelay() { return _tapDelay;}
	
	@Override
	public void setAssignedObject(Object o)
	{
		assignedObject = o;
	}

	@Override
	public Object assignedObject()
	{
		return assignedObject;
	}
	
	public static void setGlobalAssignedObject(Object o)
	{
		// Posts kNotificationGlobalAssignedObjectChanged only when the reference differs, so
		// setting the same object twice notifies once.
		if (OblanexStreamButton.globalAssignedObject!=o)
		{
			OblanexStreamButton.globalAssignedObject = o;
			WNotificationCenter.PostNotification(OblanexStreamButton.kNotificationGlobalAssignedObjectChanged);
		}
	}
	
	public static Object globalAssignedObject()
	{
		return OblanexStreamButton.globalAssignedObject;
	}
}
