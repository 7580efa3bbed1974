package libs.oblanex.Helpers;

/**
 * The Class Strings.
 */
public class Strings {
	
	/**
	 * Removes the html encoded entities.
	 *
	 * @param str the str
	 * @return the string
	 */
	public static String removeHtmlEncodedEntities(String str) {
		// This strips only four-digit numeric entities: "&#8217;" is removed, "&#39;" stays. A
		// null str throws.
		return str.replaceAll("&\\#(?:[0-9]{4});","");
	}

}
