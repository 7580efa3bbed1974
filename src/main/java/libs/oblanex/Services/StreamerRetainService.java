/*
 * Keeps one streamer playing inside a service, on a dedicated looper thread at urgent audio
 * priority. onCreate publishes the instance through a weak static reference. The static
 * startStream and stopStream use that reference to switch foreground mode and to queue play or
 * stop messages. The handler runs these messages one at a time: it stops the current streamer,
 * then starts the new one with the URL stored on the service.
 */
package libs.oblanex.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.lang.ref.WeakReference;

import libs.oblanex.Media.Streamer;

public class StreamerRetainService extends Service {
  private boolean isForeground = false;
    
  /**
   * The reference is weak, and startServiceIfNeeded starts the service when it is unset or has
   * been cleared.
   */
  public static WeakReference<StreamerRetainService> sharedService = null;
  
  public Streamer currentStreamer = null;
  public String StreamUrl = null;
  
  public static void startServiceIfNeeded(Context c) {
    if(sharedService == null || sharedService.get() == null) {
      c.startService(new Intent(c,StreamerRetainService.class));
    }
  }

    private Looper mServiceLooper;
    private ServiceHandler mServiceHandler;

    // Handler that receives messages from the thread
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
          // play
          case MSG_Play:
            try {
              Log.e("SRS","receiving Message with new Streamer object");              
              if(currentStreamer != null) {
                currentStreamer.Stop();
                currentStreamer = null;
              }
              // The cast expects a Streamer; any other type throws here and is logged, leaving no
              // streamer set.
              currentStreamer = (Streamer) msg.obj;
              // StreamUrl is read when the message runs, so it holds the URL from the most recent
              // startStream call.
              currentStreamer.Start(StreamUrl);
            } catch(Exception e) {
              Log.e("SRS","error while handling message");
              e.printStackTrace();
            }
            break;
          // stop
          case MSG_Stop:
            try {
              Log.e("SRS","receiving Message with stop signal");
              if(currentStreamer != null) {
                currentStreamer.Stop();
                currentStreamer = null;
              }          
            } catch(Exception e) {
              e.printStackTrace();
            }
            break;
          }
        }
    }

    @Override
    public void onCreate() {
      sharedService = new WeakReference<StreamerRetainService>(this);
      // All Start and Stop calls happen on this thread, off the main thread.
      HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_URGENT_AUDIO);
      thread.start();
        
      mServiceLooper = thread.getLooper();
      mServiceHandler = new ServiceHandler(mServiceLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
      // This message carries only the start id and leaves what at zero, so it matches neither case
      // in handleMessage.
      Message msg = mServiceHandler.obtainMessage();
      msg.arg1 = startId;
      mServiceHandler.sendMessage(msg);
      return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.e("SRS","killed");
    }
    
    public static void startStream(Streamer s, String url) {
      StreamerRetainService srs = null;
      try {
        // When no instance exists, this throws and the request is dropped and logged.
        srs = sharedService.get();
        
        // The flag stops startForeground from being called again while already in foreground;
        // stopStream clears it.
        if(!srs.isForeground) {
          srs.isForeground = true;
          srs.startForeground(0, null);
          Log.e("SRS","FG mode started");
        }
        // The handler processes messages in order, so the old streamer is stopped
        // before the play message arrives.
        srs.mServiceHandler.sendEmptyMessage(MSG_Stop);
        Message m = srs.mServiceHandler.obtainMessage();
        m.what = MSG_Play;
        m.obj = s;
        // The URL is stored before the play message is queued, so the handler thread finds it set
        // when the message runs.
        srs.StreamUrl = url;
        srs.mServiceHandler.sendMessage(m);
      } catch(Exception e) {
        Log.e("SRS","error while starting stream", e);
      }
    }
    
    public static void stopStream() {
      StreamerRetainService srs = null;
      try {
        // As in startStream, a missing instance throws here, but this catch drops the exception
        // without logging.
        srs = sharedService.get();
        
        if(srs.isForeground) {
          srs.isForeground = false;
          srs.stopForeground(true);
          Log.e("SRS","FG mode stopped");
        }
          srs.mServiceHandler.sendEmptyMessage(MSG_Stop);
      } catch(Exception e) {
      }
    }
    
    private static final int MSG_Play = 1;
    private static final int MSG_Stop = 2;
}
