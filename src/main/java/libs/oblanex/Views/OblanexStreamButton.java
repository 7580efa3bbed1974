package libs.oblanex.Views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Data.WNotification;
import libs.oblanex.Data.OblanexPublicVariableStore;
import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Data.OblanexStreamerManager.StreamerClass;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.R;

/**
 * Toggles play and stop for one audio URL. It shows either a symbol text view or a progress bar,
 * never both, and follows the shared streamer through notifications.
 */
public class OblanexStreamButton extends RelativeLayout implements OblanexStreamControlButton, View.OnClickListener, WNotificationCenter.WNotificationReceiver {

	/*
	 * Class properties section
	 */
		// shared by all buttons; observers are notified when it changes
			protected static Object globalAssignedObject = null;
			/**
			 * Posted only by setGlobalAssignedObject, and only when the reference actually
			 * changes.
			 */
			public static final WNotification kNotificationGlobalAssignedObjectChanged	= new WNotification("globalAssignedObjectChanged", null, null);
		// global properties
			public static Typeface _oblanexSymbolsFont = null;
			/**
			 * Copied into each button when it is built, so changing it later affects only buttons
			 * built afterwards.
			 */
			public static float _symbolsFontDefaultSize = 45.0f;
			public static int _yOffset = 0;
		// symbol choices - note that these can be overridden
			public static String _playSymbol = ">";
			public static String _stopSymbol = "S";
	
	/*
	 * Instance properties section
	 */
		// audio URL played by this button
			private String _audioUrlForButton = null;
		// instance visual customizations
			private float _symbolsFontButtonInstanceSize = -1.0f;
			/**
			 * Used as a top margin in pixels, because layout params take pixels and not DIP.
			 */
			private int _symbolsFontButtonYOffset = -1;
		// what am I showing to the user
			private String _displaySymbol = _playSymbol;
		// do I own the current audio
			private boolean _myStreamIsCurrentStream = false;
		// play or stop symbol and activity indicator - only ever one of them
			private boolean _playStopVisible = true;
		// should tapping this button pause another stream which is currently playing
			private boolean _pauseAnotherStream = false;
		// class of the audio stream
			private StreamerClass _class = StreamerClass.MP3;
		// delay after tap before we'll allow another tap to have an effect (milliseconds)
			private long _tapDelay = 1000;
			/**
			 * Starts at 0, so the first tap is always accepted.
			 */
			private long _lastTap = 0;	
			
		// the object associated with this button
			private Object assignedObject;
	
	/*
	 * Constructors, lifecycle, etc. section
	 */
		public OblanexStreamButton(Context context) {
	        super(context);

			// The font is static and loaded once, then shared by every button.
			_makeOblanexSymbolsFont();
			_symbolsFontButtonInstanceSize = _symbolsFontDefaultSize;
			_symbolsFontButtonYOffset = _yOffset;

			setOnClickListener(this);
			// Each button observes "audiourl" from birth. Playback start and stop notifications
			// are added only while its URL is playing.
			WNotificationCenter.AddObserver(this, "audiourl");
	    }
	    
	    public OblanexStreamButton(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
			_makeOblanexSymbolsFont();
			_symbolsFontButtonInstanceSize = _symbolsFontDefaultSize;
			_symbolsFontButtonYOffset = _yOffset;

			setOnClickListener(this);
			WNotificationCenter.AddObserver(this, "audiourl");
	    }
	    
	    public OblanexStreamButton(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);

			_makeOblanexSymbolsFont();
			_symbolsFontButtonInstanceSize = _symbolsFontDefaultSize;
			_symbolsFontButtonYOffset = _yOffset;
			
			setOnClickListener(this);
			WNotificationCenter.AddObserver(this, "audiourl");
	    }
	    
	    @Override
		protected void onAttachedToWindow() {
	    	super.onAttachedToWindow();
	    	// Children are looked up by id. If none carries the id yet, the configure call throws
	    	// on null and the exception is swallowed.
	    	_configurePlayStopView(this.PlayStopView());
	    	_configureActivityIndicator(this.ActivityIndicator());
	    }
	    
	    
	/*
	 * Instance methods section
	 */
	    // initialize the play/stop OblanexSymbolsFont
	    protected void _makeOblanexSymbolsFont() {
	        if (_oblanexSymbolsFont == null) {
	        	AssetManager assets = this.getContext().getAssets();
	            OblanexStreamButton._oblanexSymbolsFont = Typeface.createFromAsset(assets, "fonts/oblanex_symbols.ttf");
	        }
	    }
	    
	    protected void _configurePlayStopView(TextView TV) {
			try {
	        	TV.setVisibility(_playStopVisible? View.VISIBLE : View.INVISIBLE);
	        	TV.setTypeface(_oblanexSymbolsFont);
				TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, _symbolsFontButtonInstanceSize);
				TV.setText(_displaySymbol);
				TV.setGravity(Gravity.CENTER);
				// PlayStopView() finds the child by this id, so a view without it is never
				// returned.
				TV.setId(R.id.OblanexStreamButton_PlayStop);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.topMargin = this._symbolsFontButtonYOffset;
				TV.setLayoutParams(lp);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    protected void _configureActivityIndicator(ProgressBar PB) {
			try {
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				PB.setLayoutParams(lp);
				PB.setIndeterminate(true);
				PB.setId(R.id.OblanexStreamButton_ActivityIndicator);
				// The inverse of the play/stop visibility, so exactly one of the two is shown.
				PB.setVisibility(_playStopVisible? View.INVISIBLE : View.VISIBLE);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    protected void _applyVisibilities() {
			try {
				this.ActivityIndicator().setVisibility(_playStopVisible? View.INVISIBLE : View.VISIBLE);
			} catch (Exception EXC) {
				
			}
			try {
				this.PlayStopView().setVisibility(_playStopVisible? View.VISIBLE : View.INVISIBLE);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    public TextView PlayStopView() {
			TextView TV = null;
	    	try {
	    		TV = (TextView)this.findViewById(R.id.OblanexStreamButton_PlayStop);
	    	} catch (Exception EXC) {
	    		
	    	}
	    	return TV;
	    }
	    
	    public void SetPlayStopView(TextView newTV) {
	    	TextView existing = this.PlayStopView();
	    	// If the same view is passed again, it is not removed. addView then throws because it
	    	// already has a parent, and that exception is swallowed.
	    	if (newTV != existing) {
				try {
					this.removeView(existing);
				} catch (Exception EXC) {
					
				}
	    	}
	    	this._configurePlayStopView(newTV);
			try {
				this.addView(newTV);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    @Override
		public ProgressBar ActivityIndicator() {
			ProgressBar PB = null;
	    	try {
	    		PB = (ProgressBar)this.findViewById(R.id.OblanexStreamButton_ActivityIndicator);
	    	} catch (Exception EXC) {
	    		
	    	}
	    	return PB;
	    }
	    @Override
		public void SetActivityIndicator(ProgressBar newPB) {
	    	ProgressBar existing = this.ActivityIndicator();
	    	if (newPB != existing) {
				try {
					this.removeView(existing);
				} catch (Exception EXC) {
					
				}
	    	}
	    	this._configureActivityIndicator(newPB);
	        try {
				this.addView(newPB);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    /**
	     * Returns the text size (in DIP) used to display the stream symbol (either PLAY or STOP)
	     * @return float The text size in device independent pixels
	     */
	    public float SymbolSize() {
	    	return this._symbolsFontButtonInstanceSize;
	    }
	    /**
	     * Set the text size for this button. This only affects this instance of the button
	     * @param newSymSize float The text size in device independent pixels
	     */
	    public void SetSymbolSize(float newSymSize) {
	    	this._symbolsFontButtonInstanceSize = newSymSize;
	        try {
				this.PlayStopView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSymSize);
			} catch (Exception EXC) {
				
			}
	    }
	    
	    /*
	     * If this button owns the current stream, shows the stop symbol while a player exists
	     * and the play symbol otherwise.
	     */
	    protected void _checkStreamerStatus() {
	    	try {
		        if (this._myStreamIsCurrentStream) {
	    			if (OblanexStreamerManager.CurrentPlayer() == null) {
	    				this.SetDisplaySymbol(_playSymbol);
	    			} else {
	    				this.SetDisplaySymbol(_stopSymbol);
	    			}
		        }
			} catch (Exception EXC) {
				
			}
	    }
	    
		@Override
		public void SetAudioUrl(String newaudioUrl, StreamerClass StreamerClassEnumValue) {
			this._audioUrlForButton = newaudioUrl;
			this._class = StreamerClassEnumValue;
			// Sends itself an "audiourl" notification to refresh ownership and symbol for the new
			// URL. This must run before _checkStreamerStatus, which reads the ownership flag it
			// sets.
			WNotification n = new WNotification();
			n.Name = "audiourl";
			receivedWNotification(n);
			this._checkStreamerStatus();	    	
		}
		
		@Override
		public String AudioUrl() {
			return this._audioUrlForButton;
		}
		
		/**
		 * Set the symbol displayed to the user in this button. This method is also used by the class to
		 * set the button's visual state when it observes certain notifications of the global audio URL changing
		 * or streams starting or stopping which concerns the button
		 * @param newdisplaySymbol
		 */
		public void SetDisplaySymbol(String newdisplaySymbol) {
			_displaySymbol = newdisplaySymbol;
	        try {
				this.PlayStopView().setText(_displaySymbol);
			} catch (Exception EXC) {
				
			}
		}

		public String DisplaySymbol() {
			return _displaySymbol;
		}
	    
	    /**
	     * Determines which class is used to instantiate the PLAYBACK of this stream.
	     * @param newclass StreamerClass enum
	     */
		@Override
		public void SetStreamerClass(StreamerClass newclass) {
			this._class = newclass;
		}
		
		@Override
		public StreamerClass StreamerClass() {
			return this._class;
		}
		
		@Override
		public void SetPauseAnotherStream(boolean newpauseAnotherStream) {
			_pauseAnotherStream = newpauseAnotherStream;
		}
		
		@Override
		public boolean PauseAnotherStream() {
			return this._pauseAnotherStream;
		}
	    
	    @Override
	    public void onClick(View V) {
	    	// implement delay between taps
	    	long now = System.currentTimeMillis();
	    	// Taps are accepted only once the delay has fully passed. Example: last tap 5000 ms,
	    	// delay 1000: a tap at 6000 is ignored and one at 6001 is accepted.
	    	if (this._lastTap + this._tapDelay < now) {
	    		this._lastTap = now;
				String globalUrl = (String)OblanexPublicVariableStore.VariableValue("audiourl");
				try {
					// This button's URL matches the shared "audiourl", so the tap toggles pause
					// and resume instead of starting a new stream.
					if (_audioUrlForButton.equals(globalUrl)) {
						// stop/play associated with this button's stream
						if (OblanexStreamerManager.CurrentPlayer() != null) {
							// stop
							OblanexStreamButton.setGlobalAssignedObject(null);
							OblanexStreamerManager.PauseStream();
						} else {
							// play
							OblanexStreamButton.setGlobalAssignedObject(this.assignedObject);
							OblanexStreamerManager.ResumeStream();
						}
					} else {
						// not this button's stream. play this button's stream
						if (!this._pauseAnotherStream) {
							OblanexStreamButton.setGlobalAssignedObject(null);
							OblanexStreamerManager.StopStream();
						}
						OblanexStreamButton.setGlobalAssignedObject(this.assignedObject);
						OblanexStreamerManager.StartStream(_audioUrlForButton, _class);
					}				
				} catch (Exception EXC) {
					Log.e("OblanexStreamButton", "EXC");
					EXC.printStackTrace();
					// The fallback skips the global object update and simply retries stopping
					// (unless pausing) and starting this button's stream. A second failure is
					// ignored.
					try {
						if (!this._pauseAnotherStream) {
							OblanexStreamerManager.StopStream();
						}
						OblanexStreamerManager.StartStream(_audioUrlForButton, _class);
					} catch (Exception EXC2) {
						
					}
				}
	    	}
	    }

		@Override
		public void receivedWNotification(WNotification notification) {
			// Ownership is decided by whether this URL is playing now. The early return keeps the
			// unsubscribe path below from running.
			if ("audiourl".equals(notification.Name)) {
				try {
					if (OblanexStreamerManager.isPlaying(_audioUrlForButton)) {
						this._myStreamIsCurrentStream = true;
						this._playStopVisible = true;
						this.SetDisplaySymbol(_stopSymbol);
						this._applyVisibilities();
						WNotificationCenter.AddObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStart");
						WNotificationCenter.AddObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStop");
						return;
					}
				} catch (Exception EXC) {
					Log.e("OblanexStreamButton", "EXC");
					EXC.printStackTrace();
				}
				try {
					WNotificationCenter.RemoveObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStart");
					WNotificationCenter.RemoveObserver(this, "kOblanexStreamerManagerNotification_PlaybackDidStop");
					this._myStreamIsCurrentStream = false;
					this._playStopVisible = true;
					this.SetDisplaySymbol(_playSymbol);
					this._applyVisibilities();
				} catch (Exception EXC) {
					Log.e("OblanexStreamButton", "EXC");
					EXC.printStackTrace();
				}
			} else if ("kOblanexStreamerManagerNotification_PlaybackDidStart".equals(notification.Name)) {
				// Start and stop notifications carry the affected URL in UserInfo. Only events for
				// this button's URL change its symbol.
				if (_audioUrlForButton.equals(notification.UserInfo)) {
					this._playStopVisible = true;
					this.SetDisplaySymbol(_stopSymbol);
					this._applyVisibilities();
				}
			} else if ("kOblanexStreamerManagerNotification_PlaybackDidStop".equals(notification.Name)) {
				if (_audioUrlForButton.equals(notification.UserInfo)) {
					this._playStopVisible = true;
					this.SetDisplaySymbol(_playSymbol);
					this._applyVisibilities();
				}
			}
		}

		@Override
		public void setTapDelay(long newtapDelay) {
			this._tapDelay = newtapDelay;
		}

		@Override
		public long TapDelay() {
			return this._tapDelay;
		}

		@Override
		public void setAssignedObject(Object o) {
			this.assignedObject = o;
		}

		@Override
		public Object assignedObject() {
			return this.assignedObject;
		}
		
		/*
		 * Static / class methods section
		 */	
		static public void setGlobalAssignedObject(Object o) {
			// Compares by reference. Setting null and then an object posts two notifications when
			// they differ.
			if (OblanexStreamButton.globalAssignedObject != o) {
				OblanexStreamButton.globalAssignedObject = o;
				WNotificationCenter.PostNotification(kNotificationGlobalAssignedObjectChanged);
			}
		}
		
		static public Object globalAssignedObject() {
			return OblanexStreamButton.globalAssignedObject;
		}
}
