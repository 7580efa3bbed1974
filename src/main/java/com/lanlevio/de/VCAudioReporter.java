package com.lanlevio.de;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WNotificationCenter;

/**
 * Audio recording screen. A four-button segmented control drives record, stop, play and send, with
 * a running time display and an amplitude bar.
 */
public class VCAudioReporter
	extends ViewController
	implements View.OnClickListener, UITabBar.UITabBarListener, DeviceFeatureInteroperation.AmplitudeListener
{

	/**
	 * The constructor registers itself as timeUpdater and runs once at once. It then reposts every
	 * 1000 ms. After cancel, one more run writes "00:00" and stops reposting.
	 */
	private class UpdateCurrentTime implements Runnable
	{
		DeviceFeatureInteroperation.AudioMediaRecorder	Recorder = null;
		TextView			textView = null;
		boolean				forPlayback = false;
		boolean				cancelled = false;
		
		public UpdateCurrentTime(DeviceFeatureInteroperation.AudioMediaRecorder recorder, TextView text, boolean PlaybackMode)
		{
			this.forPlayback = PlaybackMode;
			this.Recorder = recorder;
			this.textView = text;
			timeUpdater = this;
			this.run();
		}
		
		@Override
		public void run()
		{
			// In playback mode the timer cancels itself once the position reaches the recording
			// length.
			if ((forPlayback) && (recorder.currentPositionAsSecond() >= recorder.currentRecordingDuration()))
				this.cancel();
			
			int currentSecond = recorder.currentPositionAsSecond();
			// For example, 125 s gives "02:05". Minutes are not capped, so 3600 s gives "60:00".
			int minutes = currentSecond / 60;
			int seconds = currentSecond - (minutes * 60);
			String txt = String.format("%02d:%02d", minutes, seconds);
			
			textView.setText(txt);
		
			if (!cancelled)
				UpdateTimeHandler.postDelayed(this, 1000);
			else
				textView.setText("00:00");
		}
		
		public void cancel()
		{
			this.cancelled = true;
			timeUpdater = null;
		}
		
	};

	
	private Handler			UpdateTimeHandler		= new Handler();
	private UpdateCurrentTime	timeUpdater			= null;
	private UITabBar		segmentedControl		= null;
	private ProgressBar		Amplitude				= null;
	private UITabBarButton	TabRecord				= null;
	private UITabBarButton	TabStop					= null;
	private UITabBarButton	TabPlay					= null;
	private UITabBarButton	TabSend					= null;
	
	private DeviceFeatureInteroperation DFI			= null;
	private DeviceFeatureInteroperation.AudioMediaRecorder	recorder				= null;
	private ViewController ParentViewController		= null;
	
	/**
	 * <pre>
	 * Konstruktor
	 * 
	 * Parameter:
	 *   _activity (Activity)
	 *     Die Activity, worin die Ansicht angezeigt werden soll
	 *   
	 *   _parent (ViewController)
	 *     Der übergeordnete ViewController
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	public VCAudioReporter(Activity _activity, ViewController _parent)
	{
		super(_activity);
		ParentViewController = _parent;
		// These are consumed by the UITabBar inflated from _xmlId, so they must be set before that
		// inflation. Index 1 is the "Stop" button.
		UITabBar.ActivateIndexOnStart = 1;
		UITabBar.BackgroundResourceId = R.drawable.audio_reporter_segmented_control;
		_xmlId = R.layout.vc_audioreporter;
		
		
	}
	
	/**
	 * <pre>
	 * Private Hilfsmethode, um einen Tab-Button der segmentierten Steuerung hinzuzufügen
	 * 
	 * Parameter:
	 *   Text (String)
	 *   	Der Button-Text
	 *     
	 * Rückgabewert: 
	 *   UITabBarButton
	 *     Der fertige Button
	 * </pre>
	 */
	private UITabBarButton __makeTabButton(String Text)
	{
		// The button constructor resets these statics, so they are set again before every button.
		UITabBarButton.FontSize = 16;
		UITabBarButton.ActiveResource = R.drawable.audio_reporter_active_button;
		UITabBarButton.HideImage = true;
		UITabBarButton btn = new UITabBarButton(_activity);
		btn.setLabel(Text);
		segmentedControl.AddButton(btn);
		return (btn);
	}

	/**
	 * <pre>
	 * Delegate-Callback des Protokolls UITabBarListener
	 * 
	 * Parameter:
	 *   bar (UITabBar)
	 *     Das aufrufende Objekt
	 *     
	 *   btn (UITabBarButton)
	 *     Der Button, der vom Benutzer ausgewählt wurde
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	@Override
	public void tabBarSelectedButton(UITabBar bar, UITabBarButton btn)
	{
		try
		{
			if (btn == TabRecord)
			{
				WNotificationCenter.PostNotification("StopStreamNotification", this, null);
				
				try
				{
					// timeUpdater may be null when no timer is running. The NullPointerException
					// is swallowed here.
					timeUpdater.cancel();
				}
				catch (Throwable _tt)
				{
				}
				
				try
				{
					recorder.stopAndSave();
				}
				catch (Throwable _t)
				{				
				}
			
				// Recording restarts 250 ms after the stop above, followed by a new timer in
				// recording mode.
				Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						recorder.startRecording();
						new UpdateCurrentTime(recorder, (TextView)_view.findViewById(R.id.VCAudioReporter_DurationText), false);
					}
				}, 250);
				
			}
			else if (btn == TabStop)
			{
				try
				{
					timeUpdater.cancel();
				}
				catch (Throwable _tt)
				{
				}
				
				try
				{
					recorder.stopAndSave();
				}
				catch (Throwable _t)
				{				
				}
			}
			else if (btn == TabPlay)
			{
				WNotificationCenter.PostNotification("StopStreamNotification", this, null);
				
				try
				{
					timeUpdater.cancel();
				}
				catch (Throwable _tt)
				{
				}
				
				try
				{
					recorder.stopAndSave();
				}
				catch (Throwable _t)
				{				
				}
				// This call is outside an inner try, so if it fails the outer catch logs it and no
				// timer is started.
				recorder.playRecording();
				new UpdateCurrentTime(recorder, (TextView)_view.findViewById(R.id.VCAudioReporter_DurationText), true);	
			}
			else if (btn == TabSend)
			{
				try
				{
					timeUpdater.cancel();
				}
				catch (Throwable _tt)
				{
				}
				
				try
				{
					recorder.stopAndSave();
				}
				catch (Throwable _t)
				{				
				}

				// Sends mail only if something was recorded; otherwise a toast is shown.
				if (recorder.currentRecordingDuration() > 0)
				{
					String audioFile = recorder.audioFile.getAbsolutePath();
					Action.sendMailWithAttachment(	"reporter@beispielfunk.example",
													"Mitmach-Beitrag (Audio) vom Android Phone",
													"",
													audioFile,
													"audio/aac",
													_activity);
				}
				else
				{
					Toast.makeText(_activity, "Sie müssen zuerst etwas aufnehmen!", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch (Throwable _t)
		{
			Log.e("AudioReporter", "EXC");
			_t.printStackTrace();
		}
	}

	/**
	 * <pre>
	 * Delegate-Callback des Protokolls UITabBarListener
	 * 
	 * Parameter:
	 *   bar (UITabBar)
	 *     Das aufrufende Objekt
	 *     
	 *   btn (UITabBarButton)
	 *     Der Button, der abgewählt wurde
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	@Override
	public void tabBarDeselectedButton(UITabBar bar, UITabBarButton btn)
	{
		// Nothing to do here ...
	}

	/**
	 * <pre>
	 * Der Delegate-Callback des Protokolls AmplitudeListener
	 * 
	 * Dieses Event ereignet sich, wenn das Mikrofon eine neue Amplitude misst
	 *     
	 * Parameter:
	 *   amplitude (int)
	 *     Der Amplitudenwert, der vom Mikrophon gemessen wurde.
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	@Override
	public void playbackVolumeAmplitude(int amplitude)
	{
		try
		{
			// The bar's max is Short.MAX_VALUE (set in ViewDidLoad). ProgressBar clamps values
			// outside 0..max.
			Amplitude.setProgress(amplitude);
		}
		catch (Throwable _t)
		{
		
		}
	}

	
	@Override
	public void LoadView(ViewControllerView _contentView)
	{
	}

	/**
	 * <pre>
	 * Wird aufgerufen, sobald die View-Struktur geladen ist.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidLoad()
	{
		DFI = new DeviceFeatureInteroperation();
		
		// AAC in an MP4 file is configured only on SDK 10 and above. On failure the error is
		// logged and the recorder keeps its own settings.
		if (Build.VERSION.SDK_INT >= 10)
		{
			try
			{
				DeviceFeatureInteroperation.AudioSettings sett = new DeviceFeatureInteroperation.AudioSettings();
				sett.setAudioFormat(DeviceFeatureInteroperation.AudioSettings.AudioFormat.AAC);
				sett.setBitRate(131072);
				sett.setFileFormat(DeviceFeatureInteroperation.AudioSettings.FileFormat.MP4);
				sett.setSampleRate(44100);
				DFI.setAudioRecordingParameters(sett);
				DFI.RecordingFileExtension = ".mp4";
			}
			catch (Exception e)
			{
				Log.e("EXC", "Stack trace follows on the next line.");
				e.printStackTrace();
			}
		}
		
		recorder = DFI.recordAudio(_activity);
		recorder.Listener = this;
		
		Amplitude = (ProgressBar)_view.findViewById(R.id.VCAudioReporter_Amplitude);
	    Amplitude.setMax(Short.MAX_VALUE);
		
		segmentedControl = (UITabBar)_view.findViewById(R.id.VCAudioReporter_SegmentedControl); 
		// Listener is set before the buttons are added, so the start activation of index 1 reaches
		// tabBarSelectedButton. At that moment TabStop is still null, so no branch matches and the
		// button is only highlighted.
		segmentedControl.Listener = this;
		
		TabRecord	= __makeTabButton("Rec.");
		TabStop		= __makeTabButton("Stop");
		TabPlay		= __makeTabButton("Play");
		TabSend 	= __makeTabButton("Send");
		
		UINavigationBar navBar = (UINavigationBar)_view.findViewById(R.id.VCAudioReporter_NavigationBar);
		navBar.SetNavigationTitleString("AudioReporter");
		UINavigationBarButton	backButton = new UINavigationBarButton(_activity);
		backButton.setText(_activity.getString(R.string.NavigationButtonBack));
		backButton.setOnClickListener(this);
		// The id is set to the string resource id so onClick can switch on it.
		backButton.setId(R.string.NavigationButtonBack);
		navBar.SetLeftBarButton(backButton);
	}

	/**
	 * <pre>
	 * Wird aufgerufen, wenn die View nicht mehr sichtbar ist.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidDisappear()
	{
		try
		{
			recorder.stopAndSave();
			timeUpdater.cancel();
		}
		catch (Throwable _t)
		{
		}
		// The view is unloaded even if stopping the recording or the timer threw.
		UnloadView();
	}

	/**
	 * <pre>
	 * Wird aufgerufen, wenn die View wieder sichtbar wird
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */	
	@Override
	public void ViewDidAppear()
	{
	}
	
	/**
	 * <pre>
	 * Gibt an, ob die Ansicht entladen werden darf.
	 *
	 * Parameter:
	 *  (void)
	 *     
	 * Rückgabewert: 
	 *   boolean
	 * </pre>
	 */	
	@Override
	public boolean ViewWillUnload()
	{
		return (true);
	}

	
	/**
	 * <pre>
	 * Der (implementierte) Delegate-Callback des Protokolls OnClickListener
	 * 
	 * Parameter:
	 *   view (View)
	 *     Das Objekt, das den Klick-Abruf abgesetzt hat
	 *     
	 * Rückgabewert: 
	 *   void
	 * </pre>
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.string.NavigationButtonBack:
				// Going back restarts the stream and runs the popped controller after 50 ms.
				WNotificationCenter.PostNotification("StartStreamNotification", this, null);
				MenuShiftController msc = MenuShiftController.PopLast(this);
				Handler().postDelayed(msc, 50);
				break;
		}
	}
	
}
