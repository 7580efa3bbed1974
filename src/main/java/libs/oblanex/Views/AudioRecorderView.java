/*
 * Presents a modal panel for recording a single audio clip and playing it back, built on
 * UserInteractionModalView. SetDfiActivity creates the recorder through
 * DeviceFeatureInteroperation and SetMediaPath picks its output file; either may be called first,
 * since each applies the path once both are present. Clicks on the play and record buttons stop
 * whatever is running, then start the other action and a 500-interval periodic update. Every tick
 * of UpdateTimerFired shows the elapsed time and flips one button's label so the active control
 * blinks; once nothing is playing or recording it resets the labels and stops the updates. Nearly
 * every step is wrapped in its own try, so a missing view or recorder leaves the panel in its
 * reset look instead of crashing.
 */
package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.R;

public class AudioRecorderView extends UserInteractionModalView
{
	private DeviceFeatureInteroperation.AudioMediaRecorder _recorder;
	private DeviceFeatureInteroperation.DFIEnabledActivity _dfiActivity;
	private String _mediaPath;

	public AudioRecorderView(Context context)
	{
		super(context);
		_recorder = null;
		_dfiActivity = null;
		_mediaPath = null;
	}

	public AudioRecorderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_recorder = null;
		_dfiActivity = null;
		_mediaPath = null;
	}

	public AudioRecorderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_recorder = null;
		_dfiActivity = null;
		_mediaPath = null;
	}

	/**
	 * Inflates the given layout, whose root must be an AudioRecorderView, and stores the activity
	 * in the base class field; returns null if inflation or the cast fails.
	 */
	public static AudioRecorderView FromXml(Activity _activity, int LayoutId)
	{
		AudioRecorderView arv = null;
		try
		{
			LayoutInflater layoutInflater = (LayoutInflater) _activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arv = (AudioRecorderView) layoutInflater.inflate(LayoutId, null);
			arv._activity = _activity;
		}
		catch (Exception e)
		{
			Log.e("AudioRecorderView", "EXC");
			e.printStackTrace();
		}
		return arv;
	}

	/**
	 * Playback alternates the play label between ">" and "S" on each tick; recording alternates
	 * the record label between "C" and "S" and, with colors applied, swaps red and the style's
	 * text color.
	 */
	@Override
	protected void UpdateTimerFired()
	{
		try
		{
			if (_recorder.isPlaying())
			{
				UpdateTimeDisplay(_recorder.currentPositionAsSecond());

				if (_PlayButton().getText().equals(">"))
				{
					_PlayButton().setText("S");
				}
				else
				{
					_PlayButton().setText(">");
				}
			}
			else if (_recorder.isRecording())
			{
				UpdateTimeDisplay(_recorder.currentPositionAsSecond());

				if (_RecordButton().getText().equals("C"))
				{
					_RecordButton().setText("S");

					if (applyColors)
					{
						_RecordButton().setTextColor(this._styleInfo._controllerColorText.ToIntColor());
					}
				}
				else
				{
					_RecordButton().setText("C");

					if (applyColors)
					{
						_RecordButton().setTextColor(Color.RED);
					}
				}
			}
			else
			{
				_RecordButton().setText("C");
				_PlayButton().setText(">");

				if (applyColors)
				{
					_RecordButton().setTextColor(Color.RED);
				}

				// Idle means playback or recording has ended by itself, so the ticks stop here and
				// the display shows the full recorded length.
				StopPeriodicUpdates();

				UpdateTimeDisplay(_recorder.currentRecordingDuration());
			}
		}
		catch (Exception e)
		{
			// Reached when the recorder is null or a call on it throws; the labels are reset and
			// the duration call, which may throw again, is left to the inner catch.
			try
			{
				_RecordButton().setText("C");
				_PlayButton().setText(">");

				if (applyColors)
				{
					_RecordButton().setTextColor(Color.RED);
					_PlayButton().setTextColor(this._styleInfo._controllerColorText.ToIntColor());
				}

				UpdateTimeDisplay(_recorder.currentRecordingDuration());
			}
			catch (Exception e2)
			{
			}
		}
	}

	/**
	 * Formats whole seconds as minutes and zero-padded seconds, so 125 shows "2:05" and 59 shows
	 * "0:59".
	 */
	protected void UpdateTimeDisplay(int seconds)
	{
		try
		{
			String mins = "" + (seconds / 60);
			String secs = String.format("%02d", seconds % 60);
			_TimeDisplay().setText(mins + ":" + secs);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected void LoadView()
	{
		// donothing
	}

	@Override
	protected void ViewDidLoad()
	{
		// donothing
	}

	@Override
	protected void ViewDidAppear()
	{
		try
		{
			// A non-empty audio file from an earlier recording marks the panel as having a value
			// to return; an empty or missing file marks the opposite.
			if (_recorder.audioFile.exists() && _recorder.audioFile.length() > 0)
			{
				_returnValueAvailable = false;
				this.SetHasReturnValue(true);
			}
			else
			{
				_returnValueAvailable = true;
				this.SetHasReturnValue(false);
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			TextView b = _PlayButton();
			b.setText(">");
			// Both controls use the symbol button setup at size 55 and route clicks to onClick
			// here.
			ConfigureOblanexSymbolsButton(b, 55);
			b.setOnClickListener(this);
		}
		catch (Exception e)
		{
		}
		
		try
		{
			TextView b = _RecordButton();
			b.setText("R");
			ConfigureOblanexSymbolsButton(b, 55);		
			b.setOnClickListener(this);
		}
		catch (Exception e)
		{
		}

		try
		{
			TextView txt = _TimeDisplay();
			txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29);
			
			if (applyColors)
			{
				txt.setTextColor(this._styleInfo._controllerColorText.ToIntColor());
			}
		}
		catch (Exception e)
		{
		}

		// Runs one tick at once so the labels and time match the recorder's state, and an idle
		// recorder stops any periodic updates.
		this.UpdateTimerFired();
	}

	@Override
	protected boolean ViewShouldDisappear()
	{
		try
		{
			// Any running playback or recording is stopped and saved first; true is always
			// returned, so leaving is never refused.
			if (_recorder.isPlaying() || _recorder.isRecording())
			{
				_recorder.stopAndSave();
			}
		}
		catch (Exception e)
		{
		}

		return true;
	}

	public void SetDfiActivity(DeviceFeatureInteroperation.DFIEnabledActivity newdfiActivity)
	{
		_dfiActivity = newdfiActivity;

		if (_dfiActivity != null)
		{
			// A new DeviceFeatureInteroperation is registered with the activity for each call; the
			// cast requires the DFIEnabledActivity to be an Activity, and a failed cast is not
			// caught here.
			DeviceFeatureInteroperation dfi = new DeviceFeatureInteroperation();
			_dfiActivity.SetDFI(dfi);
			_recorder = dfi.recordAudio((Activity) _dfiActivity);

			// Applies a path stored by an earlier SetMediaPath, creating its parent directories
			// first.
			if (_mediaPath != null)
			{
				File f = new File(_mediaPath);
				try
				{
					f.getParentFile().mkdirs();
				}
				catch (Exception e)
				{
				}
				_recorder.audioFile = f;
			}
		}
	}

	public DeviceFeatureInteroperation.DFIEnabledActivity DfiActivity()
	{
		return _dfiActivity;
	}

	public void SetMediaPath(String newMediaPath)
	{
		_mediaPath = newMediaPath;

		// Only takes effect once a recorder exists; otherwise the path waits for SetDfiActivity.
		if (_recorder != null && _mediaPath != null)
		{
			_recorder.audioFile = new File(_mediaPath);
			try
			{
				_recorder.audioFile.getParentFile().mkdirs();
			}
			catch (Exception e)
			{
			}
		}
	}

	public String MediaPath()
	{
		return this._mediaPath;
	}

	/**
	 * A null path makes the File constructor throw, which returns false; as a side effect the
	 * parent directories of a valid path are created.
	 */
	public boolean MediaExists()
	{
		boolean mediaExists = false;
		try
		{
			File f = new File(_mediaPath);
			try
			{
				f.getParentFile().mkdirs();
			}
			catch (Exception e)
			{
			}
			mediaExists = (f.exists() && f.length() > 0);
		}
		catch (Exception e)
		{
		}

		return mediaExists;
	}

	@Override
	protected View ButtonUseAndDismiss()
	{
		return this.findViewById(R.id.UserInteractionModalView_UseAndDismiss);
	}

	@Override
	protected View ButtonDismiss()
	{
		// The title view acts as the dismiss control, so tapping the title closes the panel.
		return this.TitleView();
	}

	@Override
	public void onClick(View v)
	{
		// clicks on other views, or a failure while telling them apart, go to the base class
		boolean callSuper = false;
		try
		{
			if (v == _PlayButton())
			{
				boolean isPlaying = false;
				try
				{
					isPlaying = _recorder.isPlaying();
				}
				catch (Exception e)
				{
				}
				
				// A second tap while playing stops playback and refreshes the display, which also
				// resets the labels.
				if (isPlaying)
				{
					try
					{
						this.StopPeriodicUpdates();
					}
					catch (Exception e)
					{
					}
	
					try
					{
						_recorder.stopAndSave();
					}
					catch (Exception e)
					{
					}
	
					try
					{
						this.UpdateTimerFired();
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					// Starting playback first stops and saves any recording still running, then
					// refreshes the display before play begins, so the periodic ticks start from a
					// reset state.
					try
					{
						_recorder.stopAndSave();
					}
					catch (Exception e)
					{
					}
					
					try
					{
						this.UpdateTimerFired();
					}
					catch (Exception e)
					{
					}
	
					try
					{
						_recorder.playRecording();
					}
					catch (Exception e)
					{
					}
					
					try
					{
						this.StartPeriodicUpdates(500);
					}
					catch (Exception e)
					{
					}
				}
			}
			else if (v == _RecordButton())
			{
				// Any tap on record marks the panel as having a return value, whether it starts or
				// stops recording.
				this.SetHasReturnValue(true);

				boolean isRecording = false;
				try
				{
					isRecording = _recorder.isRecording();
				}
				catch (Exception e)
				{
				}
				
				if (isRecording)
				{
					try
					{
						this.StopPeriodicUpdates();
					}
					catch (Exception e)
					{
					}
					
					try
					{
						_recorder.stopAndSave();
					}
					catch (Exception e)
					{
					}

					try
					{
						this.UpdateTimerFired();
					}
					catch (Exception e)
					{
					}
				}
				else
				{
					// Same order as playback: stop and save whatever is active, refresh, start
					// recording, then begin the ticks; each step's failure is isolated so the rest
					// still run.
					try
					{
						_recorder.stopAndSave();
					}
					catch (Exception e)
					{
					}
					
					try
					{
						this.UpdateTimerFired();
					}
					catch (Exception e)
					{
					}
	
					try
					{
						this._recorder.startRecording();
					}
					catch (Exception e)
					{
					}
					
					try
					{
						this.StartPeriodicUpdates(500);
					}
					catch (Exception e)
					{
					}
				}
			}
			else
			{
				callSuper = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			callSuper = true;
		}

		if (callSuper)
		{
			super.onClick(v);
		}
	}

	protected TextView _PlayButton()
	{
		return (TextView) this.findViewById(R.id.AudioRecorderView_PlayStop);
	}

	protected TextView _RecordButton()
	{
		return (TextView) this.findViewById(R.id.AudioRecorderView_Record);
	}

	protected TextView _TimeDisplay()
	{
		return (TextView) this.findViewById(R.id.AudioRecorderView_DurationDisplay);
	}

}
