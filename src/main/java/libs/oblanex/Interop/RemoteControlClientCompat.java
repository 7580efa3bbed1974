/*
 * Wraps the framework RemoteControlClient, which is built around the PendingIntent that media
 * buttons send. Playback state and transport flags go straight to the client. Metadata goes
 * through MetadataEditorCompat, which wraps the framework editor; its values take effect only once
 * apply() is called.
 */
package libs.oblanex.Interop;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.media.RemoteControlClient;

/**
 * The lock-screen media client that LockScreenHelper drives. Every call is handed on to the
 * framework's RemoteControlClient, which RemoteControlHelper registers with the AudioManager.
 */
@SuppressWarnings("deprecation")
public class RemoteControlClientCompat {
	/**
	 * Package-private, so RemoteControlHelper can register the wrapped client directly.
	 */
	final RemoteControlClient _client;

	public RemoteControlClientCompat(PendingIntent mediaButtonIntent) {
		_client = new RemoteControlClient(mediaButtonIntent);
	}

	public void setPlaybackState(int state) {
		_client.setPlaybackState(state);
	}

	public void setTransportControlFlags(int flags) {
		_client.setTransportControlFlags(flags);
	}

	public MetadataEditorCompat editMetadata(boolean startEmpty) {
		// startEmpty true starts from no metadata; false edits on top of what the client already
		// has.
		return new MetadataEditorCompat(_client.editMetadata(startEmpty));
	}

	// collects metadata for the client; the puts chain, apply() hands them on
	public static class MetadataEditorCompat {
		private final RemoteControlClient.MetadataEditor _editor;

		MetadataEditorCompat(RemoteControlClient.MetadataEditor editor) {
			_editor = editor;
		}

		public MetadataEditorCompat putString(int key, String value) {
			_editor.putString(key, value);
			return this;
		}

		public MetadataEditorCompat putBitmap(int key, Bitmap bitmap) {
			_editor.putBitmap(key, bitmap);
			return this;
		}

		public void apply() {
			_editor.apply();
		}
	}
}
