package libs.oblanex.Services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.util.ArrayList;

/**
 * Base class for service with messageing
 * @category remoteservice
 *
 */
public abstract class RemoteServiceBase extends Service {
  
  private final static String LOGTAG = "RemoteServiceBase";

  /**
   * base interface for single service components 
   */
  public interface ServiceComponent {
		/**
     * this method is called when a message is received
		 *
     * @param msg message to check
		 * @return true if you want to handle this message with this component
     */
    boolean handlesMessage(Message msg);
		
		/**
		 * this method performs the actions for the given message
     *
     * @param msg message to handle
		 */
		Object performMessageActions(Message msg);
  }
  
  protected ArrayList<ServiceComponent> components = new ArrayList<ServiceComponent>(); 
  /**
   * Each message goes to the first component whose handlesMessage returns true, and no other
   * component sees it. Unmatched messages are dropped, and the result of performMessageActions is
   * ignored.
   */
  private class IncomingHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
      Log.e(LOGTAG,"Receiving message...");
      for(ServiceComponent comp : components) {
        if(comp.handlesMessage(msg)) {
          comp.performMessageActions(msg);
          break;
        }
      }
    }
  }
  
  /**
   * Clients bind to this messenger, so every message is handled on the thread that created the
   * service.
   */
  final Messenger myMessenger = new Messenger(new IncomingHandler());
  
  protected abstract void addServiceComponents(ArrayList<RemoteServiceBase.ServiceComponent> comps);
  
  @Override
  public void onCreate() {
    super.onCreate();
    Log.e(LOGTAG,"!!! --- Starting --- !!!");
    // Components are registered once, when the service is created, before any bound client can
    // deliver messages.
    addServiceComponents(components);
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e(LOGTAG,"!!! starting permanent !!!");
    return START_STICKY;
  }
  
  @Override
  public IBinder onBind(Intent arg) {
    Log.e(LOGTAG,"Binding...");
    return myMessenger.getBinder();
  }
  
  /**
   * to keep connection alive when activity is turned off 
   */
  protected static RemoteServiceConnection serviceConn = null;
  
  /**
   * There is one connection per process. Later calls return it unchanged, whatever context or
   * class path they pass.
   */
  public static RemoteServiceConnection openConnectionIfNeeded(Context c, String serviceClassPath) {
    if(serviceConn == null) {
      serviceConn = new RemoteServiceConnection(c, serviceClassPath);
    }
    return serviceConn;
  }
  
  public static void resetRemoteServiceConnection() {
    serviceConn = null;
  }
  
  /**
   * class for connection handling
   * you can take this as attribute in your activity and handle the service connection with this object
   */
  public static class RemoteServiceConnection implements ServiceConnection {
		
		private boolean connecting = false;
		private boolean isBound = false;
		private Messenger myService = null;
		private ArrayList<Message> unsentMessages = new ArrayList<Message>();
		private Context ctx = null;
		private String classPath = null;
		private final ArrayList<ServiceResponseHandler> responseHandlers = new ArrayList<ServiceResponseHandler>();
		
		/**
		 * constructor
		 *
		 * @param c a activity context
		 * @param serviceClassPath the full class path of your service 
		 */
		private RemoteServiceConnection(Context c, String serviceClassPath) {
			ctx = c;
			classPath = serviceClassPath;
      
      // The start intent uses classPath as its action, so the service must declare that action.
      if (! isMyServiceRunning(classPath)) {
        ctx.startService(new Intent(classPath));
      }
		}
		
		/**
		 * send a message to service
		 *
		 * @param msg the message
		 */
		public void sendMessage(Message msg) {
			// Messages are queued first so they wait until the binding exists. They are sent in
			// the order they were queued.
			unsentMessages.add(msg);
			connect();
			sendUnsentMessages();
		}
		
		/**
		 * send a message to service and get a reply
		 *
		 * @param msg the message
		 * @param replyHandler handler to process the responded answer
		 */
		public void sendMessageWithReply(Message msg, ServiceResponseHandler replyHandler) {
			// The handler remembers the request and the shared list, which keeps it reachable
			// until a reply arrives and it removes itself.
			if(replyHandler != null) {
				replyHandler.originalMessage = msg;
				replyHandler.handlers = responseHandlers;
				
				// The service answers through replyTo, which delivers the reply to replyHandler on
				// its own looper.
				msg.replyTo = new Messenger(replyHandler);
				responseHandlers.add(replyHandler);
			 }
		
			unsentMessages.add(msg);
			connect();
			sendUnsentMessages();
		}
		
		/**
		 * simple abstract class to process responsed messages
		 */
		abstract static public class ServiceResponseHandler extends Handler {
			private Message originalMessage = null;
			private ArrayList<ServiceResponseHandler> handlers = null;
			public Message originalMessage() {
			  return originalMessage;
			}
			
			@Override
      public void handleMessage(Message msg) {
        handlers.remove(this);
        try {
          receivedServiceReply(msg);
        } catch(Exception e) {
          Log.e("ServiceResponseHandler", "EXC while processing service reply");
          e.printStackTrace();
        }
        
      }
			
			public abstract void receivedServiceReply(Message msg);
		}
		
		@Override
    public void onServiceConnected(ComponentName className, IBinder service) {
			myService = new Messenger(service);
			isBound = true;
			connecting = false;
			
			// Flushes messages queued while the bind was pending.
			sendUnsentMessages();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			myService = null;
			isBound = false;
			connecting = false;
		}
		
		/**
		 * to check if the connection is Bound. please use this in your acivity on resume as get the each event on resume/pause
		 * 
		 * @return true if bound
		 */
		public boolean isBound() {
			return isBound;
		}
		
		/**
		 * try to send the unsent messages
		 */
		private void sendUnsentMessages() {
			if(!isBound || myService == null) return;
			// Snapshot, then clear, before sending. A message whose send fails is logged and not
			// queued again.
			Message[] m = unsentMessages.toArray(new Message[]{});
			unsentMessages.removeAll(unsentMessages);
			for(Message msg : m) {
				try {
          myService.send(msg);
        } catch (Exception e) {
          Log.e(LOGTAG,"EXC while sending message");
          e.printStackTrace();
        }
			}
		}
		
		/**
		 * bind the service connection, retrying later while the service is not running
		 */
		@SuppressLint("InlinedApi")
    final void connect() {
		  boolean isRunning = isMyServiceRunning(classPath);
		  
			// connecting blocks a second bindService while one is pending. If the service is not
			// running yet, a retry runs every 1000 ms until it is.
			if(!isBound && !connecting && isRunning) {
			  Intent intent = new Intent(classPath);
		    connecting = true;
		    
		    int flagAutoCreate = Context.BIND_AUTO_CREATE;
        
        flagAutoCreate |= Context.BIND_ABOVE_CLIENT;
        
		    ctx.bindService(intent , this, flagAutoCreate);
			} else if(!isRunning) {
			  new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            connect();
          }
        }, 1000);
			}
		}
		
		/**
		 * unbind service connection
		 */
		public void disconnect() {
			if(isBound) {
				ctx.unbindService(this);
				isBound = false;
				myService = null;
				connecting = false;
			}
		}
		
		/**
		 * check if service is running
		 * 
		 * @param classPath the class name
		 * @return true if service is running
		 */		
		private boolean isMyServiceRunning(String classPath) {
		  ActivityManager manager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		  // Matches the exact class name of each running service, so classPath must be the fully
		  // qualified name.
		  for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
		    String name = service.service.getClassName();
		      if (classPath.equals(name)) {
		          return true;
		      }
		  }
		  return false;
		}
  }
}
