/*
 * Returns the package of the first activity, in the caller's preference order, that accepts the
 * MIME type and matches one of the given package-name prefixes.
 */
package libs.oblanex.Interop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class SystemInfo {
	public static String FindFirstInstalledPackageName(Activity activity, String[] PackageNames, String MimeType){
		if (MimeType==null)
			MimeType = "text/plain";
		Intent Int = new Intent();
		Int.setType(MimeType);
		
		PackageManager pm = activity.getPackageManager();
		// No action is set, so only the type filters the candidates.
		List<ResolveInfo> lst = pm.queryIntentActivities(Int, PackageManager.MATCH_DEFAULT_ONLY);
		
		// The outer loop sets priority: with prefixes {"a.b", "c"}, a match for "a.b" wins even if
		// a "c" package comes first in lst; null is returned when nothing matches.
		for (int i=0;i<PackageNames.length;i++)
			for (ResolveInfo resI: lst){
				String p = resI.activityInfo.packageName;
				if (p!=null && p.startsWith(PackageNames[i]))
					return p;
			}
		
		return null;
	}
}
