/*
 * Drives an alarm-clock screen that edits one alarm from the shared MultiAlarmManager. It shows
 * the alarm's hour and minute on two cyclic wheels, its weekdays as toggle labels and its snooze
 * length, and writes each change straight back to that alarm. Button labels and images come from
 * an "alert" XML whose children are copied into a static name/value map on a download thread, and
 * styling then runs on the UI handler. Start and Cancel flip the alarm's enabled flag, swap which
 * controls are visible and schedule or cancel the system alarm. A list of channels with alert
 * names lets the user pick the stream and sound the alarm plays.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Helpers.DrawableMaker;
import libs.oblanex.Interop.AlarmReceiverAbstract;
import libs.oblanex.MultiAlarm.MultiAlarm;
import libs.oblanex.MultiAlarm.MultiAlarmManager;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;

public class VCAlert extends XmlInitViewController implements OnClickListener{
	private final static String LOGTAG = "VCAlert";
	/**
	 * Passed to scheduleNextAlarm when an enabled alarm has a next time; NotifyAlarmManager only
	 * logs an error when it is still null and then carries on.
	 */
	public static Class<?> AlarmReceiverClass;
	/**
	 * Zero selects the library layout libs_vc_alert; any other value is used as the layout
	 * resource instead.
	 */
	public static int preferredXmlId = 0;
	private final static String ALERT = "alert";
	private final static String SCHEDULE_TEXT = "schedule-text";
	private final static String SCHEDULE_IMAGE = "schedule-image";
	private final static String CANCEL_TEXT = "cancel-text";
	private final static String CANCEL_IMAGE = "cancel-image";
	private final static String ES_MUß_MINDESTENS_EIN_TAG_AUSGEWÄHLT_WERDEN_AN_DEM_DER_WECKER_AKTIVIERT_WERDEN_SOLL = "Es muß mindestens ein Tag ausgewählt werden, an dem der Wecker aktiviert werden soll.";
	private final static String VERSTANDEN = "Verstanden";
	private final static String EMPTY_STRING = "";
	private final static String MESSAGE = "message";
	private final static String HOUR = "hour";
	private final static String MIN = "min";
	private final static String _02D = "%02d";
	/**
	 * Static, so it is shared by every instance; it stays null until the first download completes.
	 * SetImagesAndColors reads the texts and image addresses from it, and NotifyAlarmManager reads
	 * the alarm message from it.
	 */
	private static HashMap <String, String> _alertConfig = null;
	public static boolean DEBUG = false;
	public interface VCAlertEventProxy{
		public void VCAlertLoaded(VCAlert vcAlert);
	}
	/**
	 * Called after styling, either from ViewDidLoad or from the task posted by the download
	 * callback, so it can fire more than once per instance.
	 */
	public static VCAlertEventProxy _vcAlertEventProxy = null;
	public static final int kViewId_MyViewController_Monday = R.id.VCAlert_Monday;
	public static final int kViewId_MyViewController_Tuesday = R.id.VCAlert_Tuesday;
	public static final int kViewId_MyViewController_Wednesday = R.id.VCAlert_Wednesday;
	public static final int kViewId_MyViewController_Thursday = R.id.VCAlert_Thursday;
	public static final int kViewId_MyViewController_Friday = R.id.VCAlert_Friday;
	public static final int kViewId_MyViewController_Saturday = R.id.VCAlert_Saturday;
	public static final int kViewId_MyViewController_Sunday = R.id.VCAlert_Sunday;
	/**
	 * -1 marks the text colors as not yet computed; ViewDidLoad fills both from the app colors,
	 * and being static they are then reused by later instances.
	 */
	public static int clrOn = -1;
	public static int clrOff = -1;
	
	/**
	 * Built once from the controller text color: a filled area marks a selected weekday, a 1dp
	 * border an unselected one.
	 */
	public static Drawable OnBackground = null;
	public static Drawable OffBackground = null;
	/**
	 * Mirrors the alarm's snooze minutes; onClick keeps it between 1 and 60.
	 */
	private int snoozeLength = 5;
	/**
	 * Starts true so ViewDidLoad styles the buttons. SetImagesAndColors clears it and sets it back
	 * to true when any styling step throws, so a later ViewDidLoad tries again.
	 */
	private boolean SetImagesAndColorsInViewDidLoad = true;

	/**
	 * Always edits the first alarm of the manager, creating and registering one if the list is
	 * empty. Hour and minute are copied into setHour and setMinute, which ViewDidAppear uses to
	 * position the wheels.
	 */
	public VCAlert(Activity activity) {
		super(activity);
		InitWithXmlId(preferredXmlId !=0 ? preferredXmlId : R.layout.libs_vc_alert);

		multiManager = MultiAlarmManager.sharedInstance(_activity);
		if (MultiAlarmManager.DEBUG) {
			MultiAlarmManager.Log("VCMultiAlert looking up existing alarms");
		}
		if (multiManager.getAlarms().size() == 0) {
			alarm = multiManager.createAlarm();
			multiManager.addAlarm(alarm);
			snoozeLength = alarm.getSnoozeMinutes();
		} else {
			alarm = multiManager.getAlarms().get(0);
			snoozeLength = alarm.getSnoozeMinutes();
		}
		setMinute = alarm.getMinute();
		setHour = alarm.getHour();
	}

	@Override
	public void _DownloadCompletedForUrl_Threaded(String url, byte[] data,ParserElement root) {
		if (DEBUG) {
			Log.e(LOGTAG, "download complete");
		}
		// The lock is on this instance while the map is static, so it only orders map creation
		// among calls on the same instance.
		synchronized (this) {
			if(_alertConfig == null) {
				_alertConfig =  new HashMap<String, String>();
			}
		}
		try {
			if (DEBUG) {
				Log.e(LOGTAG, "parsing clock XML");
			}
			String rootName = root.name();
			if(ALERT.equals(rootName)==true) {		
				ParserElement tmp = root.child(); 
				String name, value;
				// A child that throws is skipped; the finally block still advances to the sibling,
				// so one bad child does not end the loop.
				while(tmp!=null){
					try {
						name = tmp.name();
						value = tmp.text();
						if(name.length() > 0 && value.length() > 0) {
							_alertConfig.put(name, value);
						}
					} catch (Throwable e) {
					} finally {
						tmp = tmp.sibling();
					}
				}
			}
			try{	
				_dataBundle.MoveCacheFileToBundle(url);
			} catch (Throwable e) {
			} finally {				
			}
		}  catch (Throwable e) {
		} finally {
			// View work is posted to the UI handler. The finally block runs even when parsing
			// failed, so the buttons are styled from whatever the map holds, and get null text for
			// missing keys.
			ViewController._handler.post(new Runnable() {
				public void run() {
					try {
						SetImagesAndColors();
						if(_vcAlertEventProxy != null){
							_vcAlertEventProxy.VCAlertLoaded(VCAlert.this);
						}
					} catch (Throwable e) {
					}
				}
			});	
		}
	}
	/**
	 * Styling runs first while the flag is set; the day drawables and colors are then built only
	 * if earlier instances have not already set them. The wheels are looked up here, but get their
	 * adapters only in ViewDidAppear.
	 */
	public void ViewDidLoad(){
		super.ViewDidLoad();
		if(SetImagesAndColorsInViewDidLoad){
			SetImagesAndColors();
			if(_vcAlertEventProxy != null){
				_vcAlertEventProxy.VCAlertLoaded(this);
			}
		}
		if (DEBUG) {
			Log.e(LOGTAG, "viewDidLoad");
		}
		if (OnBackground == null){
			OnBackground = DrawableMaker.MakeAreaDrawable(_xmlAppInitInfo._controllerColorText.ToIntColor());
		}
		if (OffBackground == null){
			OffBackground = DrawableMaker.MakeBorderDrawable(_xmlAppInitInfo._controllerColorText.ToIntColor(), ViewController.DPValue(1));
		}
		// Copies of the background and text colors are forced to full alpha 255, so selected day
		// labels show the background color as text on the filled area, and unselected ones show
		// the text color.
		if (clrOn == -1 || clrOff == -1){
			WColor onColor = _xmlAppInitInfo._controllerColorBg.Copy();
			WColor offColor = _xmlAppInitInfo._controllerColorText.Copy();
			onColor.Alpha = 255;
			offColor.Alpha = 255;
			clrOn = onColor.ToIntColor();
			clrOff = offColor.ToIntColor();
		}
		hoursWheel = (WheelView) _view.findViewById(R.id.hours);
		minutesWheel = (WheelView) _view.findViewById(R.id.minutes);
		
		try{
			// Each snooze button is wired in its own try, so a layout without one of them still
			// wires the other.
			View tl = _view.findViewById(R.id.snoozelonger);
			tl.setOnClickListener(this);
		} catch(Throwable t){}
		try{
			View tl = _view.findViewById(R.id.snoozeshorter);
			tl.setOnClickListener(this);
		} catch(Throwable t){}
		
		scanStreams();
		
		// render accent color background
		try{
			// The accent color tints the panel that is shown while the alarm is enabled.
			getEnabledInterface().setBackgroundColor(_xmlAppInitInfo._controllerColorAccent.ToIntColor());
		} catch (Exception e){}
	}

	/**
	 * Buttons are updated first, then the hour wheel gets 0 to 23 and the minute wheel 0 to 59
	 * formatted with %02d, so minute 7 shows as "07". Both wheels wrap around, and their positions
	 * come from setHour and setMinute.
	 */
	public void ViewDidAppear(){
		manageButtons();
		// hours wheel
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(_activity, 0, 23);
		hourAdapter.textGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		hoursWheel.setViewAdapter(hourAdapter);
		hoursWheel.setCyclic(true);

		// minutes wheel
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(_activity, 0, 59, _02D);
		minuteAdapter.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		minutesWheel.setViewAdapter(minuteAdapter);
		minutesWheel.setCyclic(true);
		
		hoursWheel.setCurrentItem(setHour);
		minutesWheel.setCurrentItem(setMinute);
		
		addChangingListener(minutesWheel, MIN);
		addChangingListener(hoursWheel, HOUR);

		getMonday().setOnClickListener(this);
		getTuesday().setOnClickListener(this);
		getWednesday().setOnClickListener(this);
		getThursday().setOnClickListener(this);
		getFriday().setOnClickListener(this);
		getSaturday().setOnClickListener(this);
		getSunday().setOnClickListener(this);		
		UpdateUI();
	}
	@Override
	public  boolean ViewWillUnload(){
		allowUnload = true;
		return super.ViewWillUnload();
	}
	public void ViewDidDisappear(){
	}

	private WheelView hoursWheel  = null;
	private WheelView minutesWheel = null;

	private int setMinute = -1; 
	private int setHour = -1;
	
	/**
	 * Paints each weekday label as selected or unselected from the alarm's flags, then moves the
	 * wheels to the alarm's stored time.
	 */
	public void UpdateUI(){
		getMonday().setBackgroundDrawable(alarm.getMonday() ? OnBackground :OffBackground); 
		getTuesday().setBackgroundDrawable(alarm.getTuesday() ? OnBackground :OffBackground); 
		getWednesday().setBackgroundDrawable(alarm.getWednesday() ? OnBackground :OffBackground); 
		getThursday().setBackgroundDrawable(alarm.getThursday() ? OnBackground :OffBackground); 
		getFriday().setBackgroundDrawable(alarm.getFriday() ? OnBackground :OffBackground); 
		getSaturday().setBackgroundDrawable(alarm.getSaturday() ? OnBackground :OffBackground); 
		getSunday().setBackgroundDrawable(alarm.getSunday() ? OnBackground :OffBackground); 				
		getMonday().setTextColor(alarm.getMonday() ? clrOn : clrOff);
		getTuesday().setTextColor(alarm.getTuesday() ? clrOn : clrOff);
		getWednesday().setTextColor(alarm.getWednesday() ? clrOn : clrOff);
		getThursday().setTextColor(alarm.getThursday() ? clrOn : clrOff);
		getFriday().setTextColor(alarm.getFriday() ? clrOn : clrOff);
		getSaturday().setTextColor(alarm.getSaturday() ? clrOn : clrOff);
		getSunday().setTextColor(alarm.getSunday() ? clrOn : clrOff);
		minutesWheel.setCurrentItem(alarm.getMinute());
		hoursWheel.setCurrentItem(alarm.getHour());
	}

	
	/**
	 * Adds a changing listener that stores the selected hour or minute in the alarm
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
		// The wheel is told apart by identity, not by the label. Each change updates both the
		// local copy and the alarm itself.
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == minutesWheel) {
					setMinute = newValue;
					alarm.setMinute(newValue);
				} else if (wheel == hoursWheel) {
					setHour = newValue;
					alarm.setHour(newValue);
				}
			}
		});
	}
	
	private MultiAlarmManager multiManager = null;
	private MultiAlarm alarm = null;

	/**
	 * A disabled alarm cancels the system alarm and synchronizes UserDefaults. An enabled one
	 * takes its message from the config map (a null map is caught) and is scheduled only when
	 * nextAlarm() is positive; otherwise the system alarm is cancelled.
	 */
	private void NotifyAlarmManager() {
		if(AlarmReceiverClass==null){
			Log.e("ERROR","Fix this: Before scheduling an alarm, the VCAlert class needs to get assigned an Activity class that should be lauched on start.");
		}

		if (!alarm.getEnabled()) { 
			AlarmReceiverAbstract.CancelAlarm(_activity);
			UserDefaults.sharedUserDefaults().Synchronize();
		} else { 
			String setMessage = EMPTY_STRING;
			try{
				setMessage = _alertConfig.get(MESSAGE);
			}catch (Throwable e) {
			} finally {
				
			}
			try{
				alarm.setMessage(_alertConfig.get(MESSAGE));
			}catch (Throwable e) {
			} finally {
				
			}
			if (alarm.nextAlarm() > 0) {
				if (DEBUG) {
					Log.e(LOGTAG, "scheduling next alarm");
				}
				multiManager.scheduleNextAlarm(AlarmReceiverClass);
			} else {
				if (DEBUG) {
					Log.e(LOGTAG, "cancelling alarms");
				}
				AlarmReceiverAbstract.CancelAlarm(_activity);
			}
		}
	}

	
	
	/**
	 * Shows the snooze minutes, then swaps visibility: while enabled, the snooze setter and Start
	 * are hidden and Cancel and the enabled panel are shown, and the reverse while disabled.
	 * INVISIBLE keeps each control's layout space, and each change has its own try so a missing
	 * view does not stop the rest.
	 */
	private void manageButtons() {
		try {
			TextView tv = (TextView) _view.findViewById(R.id.snoozetime);
			tv.setText("" + snoozeLength);
		} catch (Throwable t) {}
		
		if (alarm.getEnabled()) { 
			try{
				_view.findViewById(R.id.snoozesetter).setVisibility(View.INVISIBLE);
			} catch (Throwable t) {}
			try{
				getButtonStart().setVisibility(View.INVISIBLE);
			} catch (Throwable t) {}
			try{
				getButtonCancel().setVisibility(View.VISIBLE);
			} catch (Throwable t) {}
			try{
				getEnabledInterface().setVisibility(View.VISIBLE);
			} catch (Throwable t) {}
		} else {
			try{
				_view.findViewById(R.id.snoozesetter).setVisibility(View.VISIBLE);
			} catch (Throwable t) {}
			try{
				getButtonStart().setVisibility(View.VISIBLE);
			} catch (Throwable t) {}
			try{
				getButtonCancel().setVisibility(View.INVISIBLE);
			} catch (Throwable t) {}
			try{
				getEnabledInterface().setVisibility(View.INVISIBLE);
			} catch (Throwable t) {}
		}
	

	}
	
	/**
	 * Each stream entry remembers its channel id and optional alert sound. The constructor taking
	 * only a sound name leaves the id at 0.
	 */
	private class ChangeAlertStreamListener implements OnClickListener {
		private int streamid = 0;
		private String soundName = null;
		public ChangeAlertStreamListener(int _id){
			streamid = _id;
		}
		public ChangeAlertStreamListener(int _id, String _soundName){
			streamid = _id;
			soundName = _soundName;
		}
		public ChangeAlertStreamListener(String _soundName){
			soundName = _soundName;
		}
		/**
		 * Stores the id as the alert stream, saves the sound name globally only when it is
		 * non-empty, and rebuilds the list so the highlight moves to the chosen entry.
		 */
		public void onClick(View v) {
			WXmlRadioChannelItem.SetAlertStreamId(streamid);
			if(soundName!= null && soundName.length()>0){
				MultiAlarmManager.setGlobalAlarmSoundName(_activity, soundName);
			}
			scanStreams();
		}
	}
	/**
	 * Weekday taps flip the matching flag on the alarm. Start, Cancel and the snooze buttons
	 * change state as described below. Every branch except the early returns ends in UpdateUI.
	 */
	public void onClick(final View v) {
		int viewId = v.getId();
		
		if (viewId == kViewId_MyViewController_Monday) {
			alarm.setMonday(!alarm.getMonday());
		} else if (viewId == kViewId_MyViewController_Tuesday) {
			alarm.setTuesday(!alarm.getTuesday());
		} else if (viewId == kViewId_MyViewController_Wednesday) {
			alarm.setWednesday(!alarm.getWednesday());
		} else if (viewId == kViewId_MyViewController_Thursday) {
			alarm.setThursday(!alarm.getThursday());
		} else if (viewId == kViewId_MyViewController_Friday) {
			alarm.setFriday(!alarm.getFriday());
		} else if (viewId == kViewId_MyViewController_Saturday) {
			alarm.setSaturday(!alarm.getSaturday());
		} else if (viewId == kViewId_MyViewController_Sunday) {
			alarm.setSunday(!alarm.getSunday());
		} else if (viewId == R.id.VCAlert_Start) {
			// Starting requires at least one weekday. Otherwise a dialog is shown and the method
			// returns before the alarm is enabled and before the buttons, the scheduling and
			// UpdateUI run.
			if((alarm.getMonday() || 
			alarm.getTuesday() || 
			alarm.getWednesday() || 
			alarm.getThursday() || 
			alarm.getFriday() || 
			alarm.getSaturday() || 
			alarm.getSunday()) == false){
				// no alarm day selected
				AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				builder.setMessage(ES_MUß_MINDESTENS_EIN_TAG_AUSGEWÄHLT_WERDEN_AN_DEM_DER_WECKER_AKTIVIERT_WERDEN_SOLL)
				       .setCancelable(true)
				       .setNegativeButton(VERSTANDEN, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				builder.show();
				return;
			}

			alarm.setEnabled(true);
			manageButtons();
			NotifyAlarmManager();			
		} else if (viewId == R.id.VCAlert_Cancel) {
			alarm.setEnabled(false);
			manageButtons();
			NotifyAlarmManager();			
		}else if (viewId == R.id.VCAlert_EnabledInterface) { 

			// The enabled panel gets this listener in SetImagesAndColors; its taps land here and
			// change nothing, not even through UpdateUI.
			return;
		} else if (viewId == R.id.snoozelonger) {
			// Capped at 60 minutes, so at 60 a tap on the longer button changes nothing; the new
			// length goes to the alarm and to the label.
			if (snoozeLength < 60) {
				snoozeLength++;
				alarm.setSnoozeMinutes(snoozeLength);
				try {
					TextView tv = (TextView) _view.findViewById(R.id.snoozetime);
					tv.setText("" + snoozeLength);
				} catch (Throwable t) {
				}
			}
		} else if (viewId == R.id.snoozeshorter) {
			// The floor is 1 minute: from 2 a tap gives 1, and further taps do nothing.
			if (snoozeLength > 1) {
				snoozeLength--;
				alarm.setSnoozeMinutes(snoozeLength);
				try {
					TextView tv = (TextView) _view.findViewById(R.id.snoozetime);
					tv.setText("" + snoozeLength);
				} catch (Throwable t) {
				}
			}
		}
		
		UpdateUI();
	}
	
	/**
	 * Returns null when the view is missing or is not a TextView, because the cast error is
	 * caught. The other view getters below follow the same pattern.
	 */
	public TextView getMonday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Monday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getTuesday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Tuesday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getWednesday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Wednesday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getThursday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Thursday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getFriday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Friday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getSaturday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Saturday);
		} catch (Throwable t) {}
		
		return tv;
	}
	public TextView getSunday() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(kViewId_MyViewController_Sunday);
		} catch (Throwable t) {}		
		return tv;
	}
	
	public TextView getButtonStart() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(R.id.VCAlert_Start);
		} catch (Throwable t) {t.printStackTrace();}
		
		return tv;
	}
	public TextView getButtonCancel() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(R.id.VCAlert_Cancel);
		} catch (Throwable t) {t.printStackTrace();}
		
		return tv;
	}
	public TextView getEnabledText() {
		TextView tv = null;
		try{
			tv = (TextView) _view.findViewById(R.id.VCAlert_EnabledText);
		} catch (Throwable t) {t.printStackTrace();}
		
		return tv;
	}
	
	public View getEnabledInterface() {
		View view = null;
		try{
			view = _view.findViewById(R.id.VCAlert_EnabledInterface);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
		return view;
	}
	
	/**
	 * Wires Start, Cancel and the enabled panel to this controller and applies texts and colors
	 * from the config map. Image addresses are resolved and loaded into the button backgrounds by
	 * thumbnail requests. A null map or a missing view makes that step throw, which re-arms the
	 * retry flag.
	 */
	protected void SetImagesAndColors() {
		if (DEBUG) {
			Log.e(LOGTAG, "setting images and colors");
		}
		SetImagesAndColorsInViewDidLoad = false;
		try{
			TextView startButton;
			TextView cancelButton;
			startButton = getButtonStart();cancelButton = getButtonCancel();
			try{
				startButton.setOnClickListener(this);
				startButton.setText(_alertConfig.get(SCHEDULE_TEXT));
				startButton.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
			try{
				String url = WXmlAppInitInfo.ResolveAddress(_alertConfig.get(SCHEDULE_IMAGE)); 
				// An address that is empty or null after resolving skips the image request, so the
				// button keeps its default background.
				if(url != null && url.length()>0 && startButton != null) {
					CRDataBundleThumbnailImageRequest tir = new CRDataBundleThumbnailImageRequest(url,DataBundle.SharedDataBundle(), true);
					tir.AddBackgroundView(startButton, true);
					tir.QuickCheckWithThreadControllerforNetworkAccess(null);
				}
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
			// ===================
			try{
				cancelButton.setOnClickListener(this);
				cancelButton.setText(_alertConfig.get(CANCEL_TEXT));
				cancelButton.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
			try{
				String url = WXmlAppInitInfo.ResolveAddress(_alertConfig.get(CANCEL_IMAGE)); 
				if(url != null && url.length()>0 && cancelButton != null) {
					CRDataBundleThumbnailImageRequest tir = new CRDataBundleThumbnailImageRequest(url,DataBundle.SharedDataBundle(), true);
					tir.AddBackgroundView(cancelButton, true);
					tir.QuickCheckWithThreadControllerforNetworkAccess(null);
				}
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
			// ===================
			try{
				getEnabledText().setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
			try{
				final View v = getEnabledInterface();
				v.setOnClickListener(this);
			} catch(Throwable t){SetImagesAndColorsInViewDidLoad = true;t.printStackTrace();} 
		} catch(Throwable t){t.printStackTrace();} 
	}


	/**
	 * Rebuilds the channel list from VCMultipageRadio.channels, skipping channels without an alert
	 * name. The channel matching the current stream id gets accent-colored text on a text-colored
	 * background; the others get plain text color.
	 */
	private void scanStreams() {
		try{
			int accent = _xmlAppInitInfo._controllerColorAccent.ToIntColor();
			// An accent of 0, meaning fully transparent black, is replaced with opaque black so
			// the selected entry's text stays visible.
			if (accent == 0){
				accent = Color.BLACK;
			}
			int textc = _xmlAppInitInfo._controllerColorText.ToIntColor();
			
			LinearLayout parentView = (LinearLayout) _view.findViewById(R.id.VCAlert_Streams);
			parentView.removeAllViews();
			
			// Each entry gets 20dp of padding on the left and right and 15dp on the top and
			// bottom.
			int pl = ViewController.DPValue(20);
			int pt = ViewController.DPValue(15);
			int pb = pt;
			int pr = pl;
			int count = 0;
			
			int activeSelection = WXmlRadioChannelItem.StreamIdToPlay();

			for(WXmlRadioChannelItem channel : VCMultipageRadio.channels){
				String name = channel._AlertName;
				if(name == null || name.length() < 1) {
					continue;
				}				
				count++;
				TextView tv = new TextView(_activity);
				if(channel._id == activeSelection){
					tv.setTextColor(accent);
					tv.setBackgroundColor(textc);
				}
				else{
					tv.setTextColor(textc);
				}
				tv.setText(name);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
				tv.setOnClickListener(new ChangeAlertStreamListener(channel._id, channel._AlertSound));
				tv.setPadding(pl, pt, pr, pb);
				parentView.addView(tv);
			}
		} catch(Exception e){}
	}

	
}
