/*
 * Holds a name and a text that can be chained through NextItem. The two-argument constructor turns
 * HTML into plain text, changing newlines to <br/> first so that line breaks survive.
 */
package libs.oblanex.Data;

import android.text.Html;

public class NamedString 
{
	public NamedString NextItem = null;
	public String Name = null;
	public String String = null;

	
	public NamedString()
	{
		this.Name = null;
		this.String = null;
	}
	
	public NamedString(String name, String string)
	{
		// replace newlines with breaks before the html conversion
		string = string.replace("\n", "<br/>");
		this.Name = name;
		this.String = Html.fromHtml(string).toString();
	}	
	
	public NamedString SetName(String name)
	{
		this.Name = name;
		return this;
	}
	public NamedString SetString(String string)
	{
		this.String = string;
		return this;
	}
	
	public String Name()
	{
		return this.Name;
	}
	public String String()
	{
		return this.String;
	}
	
	public boolean IsValid()
	{
		// An empty string still counts as valid; only the name must be non-empty.
		return (this.Name != null && this.Name.length() > 0 && this.String != null);
	}
	
}
