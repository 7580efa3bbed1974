package libs.oblanex.Helpers;

import android.util.Log;

/**
 * The Class WLog.
 */
public final class WLog {
    
    /** Set this to true while developing, and when build as a release, set this to false. */
    public static boolean 
        ENABLE = false;
    
    /**
     * Log as error if ENABLE is true.
     * 
     * @param tag The tag
     * @param message The message
     */
    public static void e(String tag, String message) {
        // ENABLE is static and mutable, so changing it affects every caller at once.
        if (ENABLE) 
            Log.e(tag, message);
    }
}
