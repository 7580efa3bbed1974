/*
 * Runs a queue of precache jobs one at a time on background threads inside a service, with toasts
 * and an optional notification at start and end. A static reference to the live instance lets
 * callers reach it. startServiceWithCallback either starts the service and leaves the callback for
 * onStartCommand to post, or posts it at once when an instance exists. Each finished job is
 * removed, and then the next one starts on the activity's UI thread, or the end notice shows and
 * the service stops.
 */
package libs.oblanex.Services;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.Toast;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRPrecacheFiles;
import libs.oblanex.R;

public class PrecacheService extends Service implements CRPrecacheFiles.Listener {
  
  protected static PrecacheService _shared = null;
  protected static PrecacheServiceStartedListener _createListener = null;
  
  public static abstract class PrecacheServiceStartedListener implements Runnable {
    @Override
    public void run() {
      // The shared instance is read when the posted callback runs, not when it was registered.
      PrecacheServiceFinishedStarting(_shared);
    }  
    
    public abstract void PrecacheServiceFinishedStarting(PrecacheService P);
    
  }
  
  public static void startServiceWithCallback(Activity A, PrecacheServiceStartedListener startedCallback) {
    
    if (_shared == null) {
      _createListener = startedCallback;      
      A.startService(new Intent(A, PrecacheService.class));      
    } else {
      // In both branches the callback runs later on the calling thread's looper, after a 50 ms
      // delay.
      new Handler().postDelayed(startedCallback, 50);
    }
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    _shared = this;
  }
  
  @Override
  public int onStartCommand(Intent i, int flags, int id) {
    _shared = this;
    
    try {
      if (_createListener != null) {
        new Handler().postDelayed(_createListener, 50);
        // Clearing the stored callback means it is posted once, on the first start command after
        // it was set.
        _createListener = null;
      }
    } catch (Exception e) {
      
    }
    
    return Service.START_NOT_STICKY;
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    _shared = null;
  }
  
  private final IBinder _serviceBinder = new LocalBinder();
  public class LocalBinder extends Binder {
    
    PrecacheService getService() {
      return PrecacheService.this;
    }
  }

  @Override
  public IBinder onBind(Intent intent) {     
    return _serviceBinder;
  }
  
  public static PrecacheService sharedService() {
    return _shared;
  }
  
  protected ArrayList<CRPrecacheFiles> _precacheFiles = new ArrayList<CRPrecacheFiles>();
  
  protected Activity _a = null;
  
  public static NotificationManager _NotificationManager = null;
  
  public NotificationManager Manager() {
    if (_NotificationManager == null) {
      // The manager is cached statically and fetched through the stored activity, so
      // StartPrecacher must have supplied an activity first.
      _NotificationManager = (NotificationManager) _a.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    return _NotificationManager;
  }
    
  public void CancelNotifications() { 
    
    try {
      Manager().cancel(R.string.PrecacheServiceStarted);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
  
  /**
   * Start and end notices share one notification id, so the end notice replaces the start notice.
   * Tapping either reopens the activity's class with its parent stack and the optional "data"
   * extra.
   */
  public void ShowNotificationWithText(int IconId, int StringResId, String intentData) {
    
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(this)
    .setSmallIcon(IconId)
    .setContentTitle("Precache Service")    
    .setContentText(_a.getString(StringResId));
    
    Intent resultIntent = new Intent(this, _a.getClass());
    
    if (intentData != null)
      resultIntent.putExtra("data", intentData);
    
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    
    stackBuilder.addParentStack(_a.getClass());    
    stackBuilder.addNextIntent(resultIntent);
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_UPDATE_CURRENT
            );
    mBuilder.setContentIntent(resultPendingIntent);
    Manager().notify(R.string.PrecacheServiceStarted, mBuilder.build());
    
  }
  
  protected String lastIntentData = null;
  
  public void StartPrecacher(CRPrecacheFiles cr, Activity A, String intentData) {
    
    lastIntentData = intentData;
    
    if (A != null)
      _a = A;
    
    if (cr != null) {
      // A thread starts here only when the queue was empty. Later jobs wait in the list until
      // CRPrecacheFilesFinished starts them from the front.
      boolean runningAnother = _precacheFiles.size() > 0;

      _precacheFiles.add(cr);
      cr.SetListener(this);

      if (!runningAnother) {
        
        try {
          Toast.makeText(_a, R.string.precache_starting, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
          
        }
        

        Thread t = new Thread(cr);
        cr.Result = t;
        t.start();
        
        try {
          // A notification appears only after SetIconId has set a nonzero icon.
          if (_iconId != 0)
            ShowNotificationWithText(_iconId, R.string.PrecacheServiceStarted, lastIntentData);        
        } catch (Exception e) {
          e.printStackTrace();
        }

      }      
    }    
  }
  
  protected static int _iconId = 0;
  
  public static void SetIconId(int id) {
    _iconId = id;
  }
  
  public static int IconId() {
    return _iconId;
  }
  
  @Override
  public void CRPrecacheFilesLoadedFile(CRPrecacheFiles runnable, int CurrentIndex, int MaxIndex) { }

  @Override
  synchronized public void CRPrecacheFilesFinished(CRPrecacheFiles runnable) {
    // Removing the finished job moves the next queued one to index 0, which the else branch
    // starts.
    _precacheFiles.remove(runnable);

    if (_precacheFiles.size() == 0) {

      Runnable r = new Runnable() {
        public void run() {
          
          try {
            if (_iconId != 0)
              ShowNotificationWithText(_iconId, R.string.PrecacheServiceEnded, lastIntentData);
          } catch (Exception e) {
            
          }
          
          try {
            Toast.makeText(_a, R.string.precache_finished, Toast.LENGTH_LONG).show();
          } catch (Exception e) {
            
          }
                   
          // stopSelf runs only after the queue empties, ending the service once the last job is
          // done.
          stopSelf();
        }
      };

      // Both branches run on the activity's UI thread rather than on the thread that called this
      // method.
      _a.runOnUiThread(r);

    } else {

      Runnable r = new Runnable() {
        public void run() {

          Thread t = new Thread(_precacheFiles.get(0));
          _precacheFiles.get(0).Result = t;
          t.start();
        }
      };

      _a.runOnUiThread(r);

    }
  }
}
