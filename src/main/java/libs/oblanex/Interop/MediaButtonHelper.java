/*
 * Registers a component as the receiver of media button events through the AudioManager; the
 * platform call is deprecated, so its warning is suppressed.
 */
package libs.oblanex.Interop;

import android.content.ComponentName;
import android.media.AudioManager;

// makes a receiver component get the media button events
public class MediaButtonHelper {
	@SuppressWarnings("deprecation")
	public static void registerMediaButtonEventReceiverCompat(AudioManager am, ComponentName receiver) {
		am.registerMediaButtonEventReceiver(receiver);
	}
}
