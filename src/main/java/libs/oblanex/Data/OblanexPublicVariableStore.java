/*
 * Keeps a process-wide map of named values and posts a WNotification through WNotificationCenter
 * on each set, with Name set to the variable name. A null value removes the key, so VariableValue
 * then returns null. The UserInfo overload wraps its argument in a new notification and delegates
 * to the other overload.
 */
package libs.oblanex.Data;

import java.util.HashMap;

import libs.oblanex.Interop.WNotificationCenter;

public class OblanexPublicVariableStore
{
	protected static HashMap<String, Object> variables = new HashMap<String, Object>();	
	
	
	public static void SetVariable(String varname, Object value, Object UserInfo)
	{
		try
		{
			WNotification n = new WNotification();
			n.Name = varname;
			n.Sender = null;
			n.UserInfo = UserInfo;
			// n is typed as WNotification, so this call goes to the notification overload and does
			// not recurse.
			OblanexPublicVariableStore.SetVariable(varname, value, n);		
		}
		catch (Exception exc)
		{
			android.util.Log.e("OblanexPublicVariableStore", "EXC");
			exc.printStackTrace();
		}
	}
	
	
	
	public static void SetVariable(String varname, Object value, WNotification notification)
	{
		try
		{
			if (notification == null)
			{
				notification = new WNotification();				
			}
			// Name is overwritten even on a notification the caller passed in.
			notification.Name = varname;
			
			if (value == null)
			{
				OblanexPublicVariableStore.variables.remove(varname);
			}
			else
			{
				OblanexPublicVariableStore.variables.put(varname, value);
			}				
			WNotificationCenter.PostNotification(notification);
		}
		catch (Exception exc)
		{
			android.util.Log.e("OblanexPublicVariableStore", "EXC");
			exc.printStackTrace();
		}
	}
	public static Object VariableValue(String varname)
	{
		return OblanexPublicVariableStore.variables.get(varname);
	}	
}
