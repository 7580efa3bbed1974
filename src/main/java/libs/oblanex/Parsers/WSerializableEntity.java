/*
 * Turns an object's values into a String with Encode and restores them with Decode.
 */
package libs.oblanex.Parsers;

public interface WSerializableEntity
{
	public String Encode ();
	public void Decode (String s);
}
