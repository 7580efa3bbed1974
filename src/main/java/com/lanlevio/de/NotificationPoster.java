/*
 * Posts ongoing notifications that reopen a launcher activity, keyed by an integer Identifier, and
 * tracks them in a static list so they can be cancelled singly or all at once. setContext must run
 * first, since showNotification builds its intent from the stored context and activity class. The
 * Vibrate, Flash and Noise switches are one-shot: each is reset to false after the next
 * notification reads it.
 */
package com.lanlevio.de;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NotificationPoster 
{
	public static boolean Vibrate = false;
	public static boolean Flash = false;
	public static boolean Noise = false;
	
	/**
	 * Notifications that were posted successfully; entries are matched by Identifier, not by
	 * object.
	 */
	private static ArrayList<OblanexNotification> updateNotifications = null;
	private static NotificationManager notificationManager = null;
	private static Context Cntx = null;
	private static Class clazz = null;

	public static void setContext(Context c, Class activityClass)
	{
		Cntx = c;
		clazz = activityClass;
		if (updateNotifications==null) updateNotifications = new ArrayList<OblanexNotification>();
		if (notificationManager==null)
			try	{ notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE); } 
			catch (Throwable e) {}
	}
	
	public static void showNotification(int Identifier, String notificationTitle, String notificationText, int IconResId)
	{
		if (updateNotifications==null) updateNotifications = new ArrayList<OblanexNotification>();
		if (notificationManager==null)
			try	{ notificationManager = (NotificationManager) Cntx.getSystemService(Context.NOTIFICATION_SERVICE); } 
			catch (Throwable e) {}
		
		OblanexNotification updateNotification = null;
	
		for (int i=0; i<updateNotifications.size(); i++)
		{
			if (updateNotifications.get(i).Identifier==Identifier) updateNotification = updateNotifications.get(i);
		}
		
		// Any earlier entry with the same Identifier is dropped and a new notification is always
		// built, so reposting an id replaces both the list entry and the shown notification.
		updateNotifications.remove(updateNotification);
		updateNotification = null;
		
		{
		if (updateNotification==null)
		{
			Intent notificationIntent = new Intent(Cntx, clazz);
			notificationIntent.setAction(Intent.ACTION_MAIN);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
			// PendingIntent, refreshed on each post.
			PendingIntent updateIntent = PendingIntent.getActivity(Cntx, 0, notificationIntent, 
				        android.app.PendingIntent.FLAG_UPDATE_CURRENT);
			
			updateNotification =  new OblanexNotification(IconResId, notificationText, System.currentTimeMillis());

			updateNotification.Identifier = Identifier;
			// FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep the user from clearing it;
			// removeNotification and removeAll cancel it.
			updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
			updateNotification.flags |= Notification.FLAG_NO_CLEAR;
			if (Vibrate) { updateNotification.flags |= Notification.FLAG_ONGOING_EVENT; Vibrate = false; }
			if (Flash) { updateNotification.flags |= Notification.FLAG_SHOW_LIGHTS; Flash = false; }
			if (Noise) { updateNotification.flags |= Notification.FLAG_SHOW_LIGHTS; Noise = false; }

			updateNotification.setLatestEventInfo(Cntx, notificationTitle, notificationText, updateIntent);
		}
		
		try {
			notificationManager.notify(Identifier, updateNotification); // send
			// Added only after notify succeeds, so a failed post leaves no tracked entry.
			if (updateNotifications.contains(updateNotification)==false) updateNotifications.add(updateNotification); 
		} catch (Exception e) {}
		}
	}
	
	public static void removeNotification(int Identifier)
	{
		// The shown notification is cancelled even without a tracked entry; only the first
		// matching entry is removed from the list.
		try { notificationManager.cancel(Identifier); } catch(Throwable e) {}
		OblanexNotification remNotification = null;
		
		try {
            for (int i=0; i<updateNotifications.size(); i++)
            {
                if (updateNotifications.get(i).Identifier==Identifier)
                {
                    remNotification = updateNotifications.get(i);
                    break;
                }
            }
        } catch (Exception e) {}
		
		if (remNotification!=null) try { updateNotifications.remove(remNotification); } catch(Exception e) {}
	}
	
	public static void removeAll()
	{
		try 
		{
			for (int i=0; i<updateNotifications.size(); i++)
			{
				OblanexNotification remNotification = updateNotifications.get(i);
				try { notificationManager.cancel(remNotification.Identifier); } catch(Throwable e){}
			}
		} catch (Exception e) {}
		// The list is replaced even if cancelling failed, so nothing is tracked afterwards.
		updateNotifications = new ArrayList<OblanexNotification>();
	}
	
	private static class OblanexNotification extends Notification
	{
		int Identifier = 0;

		public OblanexNotification(int iconResId, String notificationText, long currentTimeMillis)
		{
			super(iconResId, notificationText, currentTimeMillis);
		}
	}
}
