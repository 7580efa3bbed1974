/*
 * Carries a notification's name, sender and user info as public fields; OblanexPublicVariableStore
 * sets Name to the variable name before posting.
 */
package libs.oblanex.Data;

public class WNotification 
{
	public String Name   = null;
	public Object Sender = null;
	public Object UserInfo = null;
	
	public WNotification()
	{
		
	}
	
	public WNotification(String name, Object sender, Object userInfo)
	{
		this.Name = name;
		this.Sender = sender;
		this.UserInfo = userInfo;
	}
}
