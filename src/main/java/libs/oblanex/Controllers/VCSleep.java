/*
 * Shows a sleep timer screen. Two wheels pick hours and minutes, a start button schedules a timer
 * through MultiAlarmManager that stops the radio stream when it runs out, and a cancel button
 * stops that timer. Button texts and background images come from an "alert" XML:
 * _DownloadCompletedForUrl_Threaded fills the static _alertConfig map from it and then posts
 * SetImagesAndColors to the handler. UpdateUI shows the remaining time and reposts itself each
 * second while a timer runs. ViewDidLoad must bind the views before ViewDidAppear and the click
 * handlers use them.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.AlarmReceiver;
import libs.oblanex.MultiAlarm.MultiAlarmManager;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;

public class VCSleep extends XmlInitViewController implements View.OnClickListener
{
  public static Class<?> StartActivityClass = null;
  /**
   * Read only by the constructor that takes a delegate; 0 means the built-in sleep layout is used.
   */
  public static int preferredXmlId = 0;
  
  /**
   * Static, so every instance shares it and sees the values of the last parsed alert XML; it stays
   * null until the first download completes.
   */
  private static HashMap<String, String> _alertConfig = null;
  @Override
  public void _DownloadCompletedForUrl_Threaded(String afterDownloadUrlRequested, final byte[] afterDownloadPutUnderLocation, final ParserElement rootNode)
  {
    synchronized(this){
      if(_alertConfig == null)
        _alertConfig = new HashMap<String, String>();
    }
    
    try{
      Log.e("VCSleep", "parsing clock XML");
      String rootName = rootNode.name();
      if("alert".equals(rootName)){
        // Walks only the root's direct children. Each child with a non-empty name and non-empty
        // text becomes one entry, a repeated name overwrites the earlier value, and a child that
        // throws is skipped without ending the loop.
        for(ParserElement tmp = rootNode.child();tmp!=null;tmp = tmp.sibling()){
          String name = null, value = null;
          try{
          name = tmp.name();
          value = tmp.text();
          if(name.length() > 0 && value.length() > 0)
            _alertConfig.put(name, value);
          }catch(Throwable t){}
        }
      }
      try{
        // Runs after parsing even when the root is not "alert"; a failure here is swallowed.
        _dataBundle.MoveCacheFileToBundle(afterDownloadUrlRequested);
      }catch(Throwable t){}
    }catch(Throwable t){}
    
    // SetImagesAndColors touches views, so it runs through the handler rather than on the download
    // thread.
    _handler.post(new Runnable(){
    @Override
    public void run(){
      try{
        SetImagesAndColors();
      }catch(Throwable t){}
    }
  });
}
@Override
public void ViewDidDisappear(){
  
}
  // interface VCSleepDelegate for datasource and behaviour changing
  public interface VCSleepDelegate{
    public String StringForRemainingTime(long millis);
    public String StringForDisplayingNoTime();
  }
  // default implementation of the VCSleepDelegate
  private class VCSleepDelegateImpl implements VCSleepDelegate{
    public String StringForRemainingTime(long millis){
      // Splits the milliseconds by successive subtraction: 3725000 gives hours 1, leaving 125000,
      // then minutes 2, leaving 5000, then seconds 5, so "1:02:05". Hours are not padded and not
      // capped at 24.
      int hours = (int)(millis / (1000 * 60 * 60));
      millis -= hours * (1000 * 60 * 60);
      int minutes = (int)(millis / (1000 * 60));
      millis -= minutes * (1000 * 60);
      int seconds = (int)(millis / (1000));
      seconds = seconds % 60;
      return hours+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
    }
    public String StringForDisplayingNoTime(){
      // UpdateUI shows this whenever no timer time remains.
      return "  Aus  ";
    }
  }
  
  // data member variables
  private VCSleepDelegate Delegate;
  
/**
 * Always inflates the built-in layout and uses the default delegate, whatever preferredXmlId
 * holds.
 */
public VCSleep(Activity act){super(act);InitWithXmlId(R.layout.libs_vc_sleep);Delegate = new VCSleepDelegateImpl();}

public VCSleep(Activity act, VCSleepDelegate deleg){
  super(act);InitWithXmlId(preferredXmlId != 0 ? preferredXmlId : R.layout.libs_vc_sleep);Delegate = deleg;
}

@Override
public void ViewDidLoad(){
  super.ViewDidLoad();
  
  hoursWheel = (WheelView) _view.findViewById(R.id.hours);
  minutesWheel = (WheelView) _view.findViewById(R.id.minutes);
  _buttonStart = (TextView) _view.findViewById(R.id.VCSleep_SelectSleep);
  _buttonCancel = (TextView) _view.findViewById(R.id.VCSleep_CancelSleep);
  _textTime = (TextView) _view.findViewById(R.id.VCSleep_StreamSleepTime);
}

@Override
public void ViewDidAppear(){
  SetImagesAndColors();
  
  // The wheels show the sleep duration that onClick reads, at first 0:20 and then the last one set:
  // hours 1 and minutes 30 give 30*60000 + 1*3600000 = 5400000 ms.
  nowCal = Calendar.getInstance();
  nowCal.setTimeInMillis(System.currentTimeMillis());
  
  Now = nowCal.getTimeInMillis();
  
  // Both adapters start at 0, so a wheel's item index equals the number it shows. That lets
  // setHour and setMinute serve as indexes here and as values in onClick.
  hoursWheel.setViewAdapter(new NumericWheelAdapter(_activity, 0, 23));
  hoursWheel.setCyclic(true);  
  minutesWheel.setViewAdapter(new NumericWheelAdapter(_activity, 0, 59, "%02d"));
  minutesWheel.setCyclic(true); 
  
  // Restores the last values picked, which the changing listeners keep in the fields, so the same
  // instance reopens with the previous choice.
  hoursWheel.setCurrentItem(setHour);
  minutesWheel.setCurrentItem(setMinute);
  
  addChangingListener(minutesWheel, "min");
  addChangingListener(hoursWheel, "hour");

  try{
    // Results that are not positive are stored as 0. UpdateUI reads the remaining time from
    // MultiAlarmManager, not from this timestamp.
    StartTS = AlarmReceiver.ScheduledAlertTime(_activity);
    Calendar c = Calendar.getInstance();
    if(StartTS > 0)
      c.setTimeInMillis(StartTS);
    else StartTS = 0;
    UpdateUI();
  }catch(Throwable t){}
}

private Calendar nowCal;

protected Runnable UpdateUIInvoke = new Runnable(){ public void run(){ UpdateUI(); } };
public void UpdateUI(){
  try{
    long NowTS = 0;
    // NowTS stays 0 when no timer runs, so a stopped timer and an expired one both show the
    // no-time text.
    if(MultiAlarmManager.isTimerRunning())
      NowTS = MultiAlarmManager.timerRemainingMillis();
    if(NowTS > 0)
    _textTime.setText(Delegate.StringForRemainingTime(NowTS));
    else
    _textTime.setText(Delegate.StringForDisplayingNoTime());
    // While time remains, UpdateUIInvoke reposts itself every 1000 ms; once it reaches 0 the
    // pending post is removed, which ends the loop.
    if(NowTS > 0)
      ViewController.Handler().postDelayed(UpdateUIInvoke, 1000);
    else
    ViewController.Handler().removeCallbacks(UpdateUIInvoke);  
  }catch(Throwable t){}
}




private WheelView hoursWheel;
private WheelView minutesWheel;
private int setMinute = 20;
private int setHour = 0;


private void addChangingListener(WheelView wheel, final String label){
  wheel.addChangingListener(new OnWheelChangedListener(){
    public void onChanged(WheelView wheel, int oldValue, int newValue){
      // Compares the wheel passed in against the fields, so one listener class serves both wheels.
      if(wheel == minutesWheel){
        setMinute = newValue;
      }
      else if(wheel == hoursWheel){
        setHour = newValue;
      }
    }
  });
}

protected void SetImagesAndColors(){
  // Each step has its own try, so a missing view or config key skips only that step. Before the
  // first download _alertConfig is null and the get throws, but the click listener set just before
  // stays in place.
  try{
  _buttonStart.setOnClickListener(this);
  _buttonStart.setText(_alertConfig.get("schedule-text"));
  _buttonStart.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
  }catch(Throwable t){}
  try{
  String imageUrl = WXmlAppInitInfo.ResolveAddress(_alertConfig.get("schedule-image"));
  // An image request is made only for a non-empty resolved address; the loaded image becomes the
  // button's background.
  if(imageUrl != null && imageUrl.length() > 0 && _buttonStart != null){
    CRDataBundleThumbnailImageRequest tir = new CRDataBundleThumbnailImageRequest(imageUrl, DataBundle.SharedDataBundle(), true);
    tir.AddBackgroundView(_buttonStart, true);
    tir.QuickCheckWithThreadControllerforNetworkAccess(null);
  }
  }catch(Throwable t){}
  
  try{
    _buttonCancel.setOnClickListener(this);
    _buttonCancel.setText(_alertConfig.get("cancel-text"));
    _buttonCancel.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
  }catch(Throwable t){}
  try{
    String imageUrl = WXmlAppInitInfo.ResolveAddress(_alertConfig.get("cancel-image"));
    if(imageUrl != null && imageUrl.length() > 0 && _buttonCancel != null){
      CRDataBundleThumbnailImageRequest tir = new CRDataBundleThumbnailImageRequest(imageUrl, DataBundle.SharedDataBundle(), true);
      tir.AddBackgroundView(_buttonCancel, true);
      tir.QuickCheckWithThreadControllerforNetworkAccess(null);
    }
  }catch(Throwable t){}
  try{
    _textTime.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
  }catch(Throwable t){}
}

//The start and cancel buttons and the text view that displays the remaining time
protected TextView _buttonStart = null,
                   _buttonCancel = null,
                   _textTime = null;
private long Now = 0, StartTS = 0;

public void clickedOnViewWithId(int viewId){
  
}

@Override
public void onClick(View v){
  int id = v.getId();
  if(id == R.id.VCSleep_SelectSleep){
    
    // The runnable runs when the timer ends. The duration is computed in long milliseconds, so the
    // 0:20 default gives 20 * 60000 = 1200000.
    MultiAlarmManager.scheduleTimerWithCallback(new Runnable(){
      @Override
      public void run(){
        try{WXmlRadioChannelItem.StopStream();}catch(Throwable t){}
      }}, 
                                                setMinute * 1000l * 60 + setHour * 1000l * 60 * 60);
    // Starts the once-per-second refresh of the remaining-time text.
    UpdateUI();
  }
  else if(id == R.id.VCSleep_CancelSleep){
    // UpdateUI then finds no running timer, shows the no-time text and removes the pending
    // refresh.
    MultiAlarmManager.stopTimer();
    UpdateUI();
  }
}

}
