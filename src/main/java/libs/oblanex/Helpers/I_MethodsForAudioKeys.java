package libs.oblanex.Helpers;

import android.view.KeyEvent;

/**
 * Key handling methods to implement in an activity.
 */
public interface I_MethodsForAudioKeys {
    
    /**
     * Handles a key down event.
     * @return Whether or not the event was consumed (true means consumed)
     */
    public boolean onKeyDown(int keyCode, KeyEvent event);
    
    /**
     * Handles a key up event.
     * @return Whether or not the event was consumed (true means consumed)
     */
    public boolean onKeyUp(int keyCode, KeyEvent event);
    
}
