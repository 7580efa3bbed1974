/*
 * Name-based publish/subscribe: observers register under a notification name, and each post is
 * delivered later, on the Handler's thread, to every live observer of that name. Each name maps to
 * a linked list whose head element holds no receiver, and receivers are held by weak reference, so
 * registering one never keeps it alive. References to collected receivers are unlinked while a
 * notification is delivered.
 */
package libs.oblanex.Interop;

import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import libs.oblanex.Data.WListElement;
import libs.oblanex.Data.WNotification;

public class WNotificationCenter {

	/**
	 * Created when the class is initialized, on that thread's Looper; all deliveries run there.
	 */
	protected static Handler myHandler = new Handler();
	protected static HashMap<String, WListElement<WeakReference<WNotificationReceiver>>> receivers = new  HashMap<String, WListElement<WeakReference<WNotificationReceiver>>>();


	public static int touch = 0;
	public static boolean DebugMessages = false;

	public static void AddObserver(WNotificationReceiver receiver, String name) {
		// Remove any occurances of receiver in notification-list for name
		RemoveObserver(receiver, name);

		// The RemoveObserver call above keeps one entry per receiver and name, even when
		// AddObserver is called repeatedly.
		try{
			WeakReference<WNotificationReceiver> wrReceiver = new WeakReference<WNotificationReceiver>(receiver);
			WListElement<WeakReference<WNotificationReceiver>> theArray = receivers.get(name);
			// The head element carries no receiver; real entries are linked after it.
			if (theArray==null){
				// add 1st receiver
				theArray = new WListElement<WeakReference<WNotificationReceiver>>();
				receivers.put(name, theArray);
			} 
			// put wrReceiver into list
			theArray.AddElement(new WListElement<WeakReference<WNotificationReceiver>>(wrReceiver));
		}catch (Exception e){
			if (DebugMessages){
				Log.e("WNotificationCenter", "EXC");
				e.printStackTrace();
			}
		}
	}

	public static void RemoveObserver(WNotificationReceiver receiver, String name) {
		
		if ( name!=null ) {
			try{
				// remove specific notification from receiver
				WListElement<WeakReference<WNotificationReceiver>> theArray = receivers.get(name);
				// Starts after the head; current moves on before the element is unlinked, so the
				// walk survives removal. A name with no list throws here, and the exception is
				// swallowed.
				WListElement<WeakReference<WNotificationReceiver>> current = theArray.NextElement;
				while (current != null) {
					if (current.Object.get() == receiver) {
						WListElement<WeakReference<WNotificationReceiver>> deletingElement = current;
						current = current.NextElement;
						deletingElement.RemoveElement();
					} else {
						current = current.NextElement;
					}
				}
			}catch (Exception e){
				if (DebugMessages){
					Log.e("WNotificationCenter", "EXC");
					e.printStackTrace();
				}
			}
		}
		else {
			try{
				// remove any occurrence of specific receiver
				String[] keys = receivers.keySet().toArray(new String[0]);
				for (String key : keys) {
					RemoveObserver(receiver, key);
				}
			}catch (Exception e){
				if (DebugMessages){
					Log.e("WNotificationCenter", "EXC");
					e.printStackTrace();
				}
			}
		}
	}

	public static void PostNotification( WNotification notification ) {
		// Always deferred, even when called on the handler's own thread, so observers run after
		// the current work finishes.
		myHandler.post( new PostNotification( notification ) );
	}

	public static void PostNotification(String name, Object sender, Object userInfo) {
		WNotification notification = new WNotification();
		notification.Name = name;
		notification.Sender = sender;
		notification.UserInfo = userInfo;
		PostNotification(notification);
	}

	protected static class PostNotification implements Runnable{
		private final WNotification notification;

		public PostNotification(WNotification n) {
			notification = n;
		}

		public synchronized void run() {
			try {
				// Drops any other queued post of this same runnable object.
				myHandler.removeCallbacks(this);
				WListElement<WeakReference<WNotificationReceiver>> theArray = receivers.get(notification.Name);
				if (theArray != null) {

					WListElement<WeakReference<WNotificationReceiver>> current = theArray.NextElement;
					while (current != null) {
						WNotificationReceiver rec = current.Object.get();
						WListElement<WeakReference<WNotificationReceiver>> temp = current;
						// The next element is read before delivery or unlinking, so removing temp
						// does not break the walk.
						current = current.NextElement;
						if (rec != null) {
							rec.receivedWNotification(notification);
						} else {
							temp.RemoveElement();
						}
					}
				} else {
					if (DebugMessages) {						
						Log.e("WNotificationCenter", "No receivers for notification <" + notification.Name + ">");
					}
				}
			} catch (Throwable e) {
				if (DebugMessages) {
					Log.e("WNotificationCenter", "EXC delivering notification <" + notification.Name + ">");
					e.printStackTrace();
				}
			}
		}
	}

	public interface WNotificationReceiver {
		public abstract void receivedWNotification(WNotification notification);
	}
}
