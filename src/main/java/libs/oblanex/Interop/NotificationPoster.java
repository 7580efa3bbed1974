/*
 * Posts and cancels status-bar notifications keyed by an integer identifier; tapping one opens the
 * class given to setContext as a launcher entry. Static state holds the context, the
 * NotificationManager, the list of posted notifications, one-shot vibrate, light and sound
 * switches, and an optional reused singleton. setContext must run before showNotification, because
 * the tap intent and the manager lookup need its context.
 */
package libs.oblanex.Interop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NotificationPoster{


	public static boolean useSingletonNotification = false;
	public static boolean Permanent = false;
	public static boolean Vibrate = false;
	public static boolean Flash = false;
	public static boolean Noise = false;
	/**
	 * Notifications shown and not yet removed, searched by Identifier.
	 */
	private static ArrayList<OblanexNotification> updateNotifications = null;
	private static NotificationManager notificationManager = null;
	private static Context Cntx = null;
	@SuppressWarnings("rawtypes")
	private static Class clazz = null;
	public static OblanexNotification singletonNotification = null;

	@SuppressWarnings("rawtypes")
	public static void setContext(Context Context, Class Clazz) {
		Cntx = Context;
		clazz = Clazz;

		// Also created lazily in showNotification, so either call order leaves a list in place.
		if (updateNotifications == null)
			updateNotifications = new ArrayList<OblanexNotification>();

		if (notificationManager == null)
			try{
				notificationManager = (NotificationManager) Context.getSystemService(Context.NOTIFICATION_SERVICE);

			}
		catch (Throwable e){}
	}


	public static void showNotification(int Identifier, String notificationTitle, String notificationText, int IconResId){
		OblanexNotification notification = null;

		if (updateNotifications == null)
			updateNotifications = new ArrayList<OblanexNotification>();

		if (notificationManager == null)
			try{
				notificationManager = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE);

			}
		catch (Throwable e){}


		OblanexNotification updateNotification = null;
		// Keeps the last entry with this Identifier and drops it from the list; remove(null) does
		// nothing when none matched. The notification is re-added after a successful notify.
		for (int i = 0;i<updateNotifications.size(); i++){
			if (updateNotifications.get(i).Identifier == Identifier)
				updateNotification = updateNotifications.get(i);
		}
		updateNotifications.remove(updateNotification);

		// In singleton mode the stored notification is reused for the same Identifier and only its
		// text is refreshed. Otherwise a new one is built on each call.
		if (useSingletonNotification && singletonNotification != null && singletonNotification.Identifier == Identifier)
			updateNotification = singletonNotification;
		else
			updateNotification = null;

		Intent notificationIntent = new Intent(Cntx, clazz);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent has its
		// extras refreshed instead of a new one being made.
		PendingIntent updateIntent = PendingIntent.getActivity(Cntx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (updateNotification == null){
			updateNotification = new OblanexNotification(IconResId, notificationText, System.currentTimeMillis());
			updateNotification.Identifier = Identifier;

			// Permanent stays set across calls, so every new notification is ongoing until the
			// flag is cleared.
			if (Permanent){
				updateNotification.flags |= Notification.FLAG_NO_CLEAR;
				updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			}

			// Vibrate, Flash and Noise are one-shot: each is cleared after being applied to one
			// new notification, so the next call starts without it.
			if (Vibrate){
				updateNotification.defaults |= Notification.DEFAULT_VIBRATE;
				Vibrate = false;
			}

			if (Flash){
				updateNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
				Flash = false;
			}

			if (Noise){
				updateNotification.defaults |= Notification.DEFAULT_SOUND;
				Noise = false;
			}

			if (useSingletonNotification)
				singletonNotification = updateNotification;
			else
				singletonNotification = notification;
		}


		// Title, text and tap intent are refreshed on both new and reused notifications.
		updateNotification.setLatestEventInfo(
				Cntx,
				notificationTitle,
				notificationText,
				updateIntent);
		try{
			notificationManager.notify(Identifier, updateNotification);

			// The contains check prevents a reused singleton from being listed twice; if notify
			// throws, the list is left unchanged.
			if (!updateNotifications.contains(updateNotification))
				updateNotifications.add(updateNotification);
		}catch(Exception e){}
	}

	/**
	 * Cancels first, then drops the first tracked entry with this Identifier; failures in either
	 * step are swallowed.
	 */
	public static void removeNotification(int Identifier){
		try{
			notificationManager.cancel(Identifier);
		}catch(Throwable t){}

		OblanexNotification remNotification = null;

		try{
			for (int i = 0;i<updateNotifications.size(); i++){
				if (updateNotifications.get(i).Identifier == Identifier){
					remNotification = updateNotifications.get(i);
					break;
				}
			}
		}catch(Exception e){}

		if (remNotification != null)
			try{
				updateNotifications.remove(remNotification);
			}catch(Exception e){}
	}

	public static void removeAll(){
		try{
			for (int i= 0; i<updateNotifications.size(); i++){
				OblanexNotification remNotification = updateNotifications.get(i);
				try{
					notificationManager.cancel(remNotification.Identifier);
				}catch(Throwable t){}
			}
		}
		catch(Exception e){}

		// Replaced rather than cleared, so a list exists afterwards even if it was null before.
		updateNotifications = new ArrayList<OblanexNotification>();

	}

	private static class OblanexNotification extends Notification
	{
		/**
		 * Id passed to notify and cancel; 0 until set.
		 */
		int Identifier = 0;

		public OblanexNotification(int iconResId, String notificationText,
				long currentTimeMillis) {
			super(iconResId, notificationText, currentTimeMillis);
		}
	}
}
