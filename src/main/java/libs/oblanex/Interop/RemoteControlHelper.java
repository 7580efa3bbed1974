/*
 * Registers the wrapped framework client with the AudioManager. It reads the package-private
 * field, so this class must stay in the same package as RemoteControlClientCompat.
 */
package libs.oblanex.Interop;

import android.media.AudioManager;

// registers a RemoteControlClientCompat's framework client with the AudioManager
public class RemoteControlHelper {
	@SuppressWarnings("deprecation")
	public static void registerRemoteControlClient(AudioManager am, RemoteControlClientCompat client) {
		am.registerRemoteControlClient(client._client);
	}
}
