/*
 * Publishes now-playing metadata and playback state to a remote control client that sends
 * media-button presses to HeadPlugReceiver. RemoteControlClient builds and registers that client
 * once and caches it in static fields, and UpdateLockScreen and EndLockScreen both go through it.
 * WAudioManager.shared must exist before the first call.
 */
package libs.oblanex.Interop;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

public class LockScreenHelper {
	public final static int kMediaMetadataRetriever_METADATA_KEY_TITLE = 7;
	public final static int kMediaMetadataRetriever_METADATA_KEY_ALBUM = 1;
	public final static int kMediaMetadataRetriever_METADATA_KEY_ARTIST = 2;
	public final static int kMediaMetadataRetriever_METADATA_KEY_DURATION = 9;

	protected static RemoteControlClientCompat _remoteControlClientCompat = null;
	protected static ComponentName _mediaButtonReceiverComponent = null;

	public final static int kRemoteControlClient_FLAG_KEY_MEDIA_PAUSE = 16;
	public final static int kRemoteControlClient_FLAG_KEY_MEDIA_PLAY = 4;
	public final static int kRemoteControlClient_PLAYSTATE_PLAYING = 3;
	public final static int kRemoteControlClient_PLAYSTATE_STOPPED = 1;

	public static void EndLockScreen(Context c) {
		try {
			// Any failure here, including a missing WAudioManager, is caught and printed.
			LockScreenHelper.RemoteControlClient(c).setPlaybackState(kRemoteControlClient_PLAYSTATE_STOPPED);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void UpdateLockScreen(Context c, Bitmap BM, String Artist,
			String Title) {
		try {
			// Both branches write artist and title under the retriever keys; only a non-null
			// bitmap is also written, under key 100.
			if (BM!=null)
				LockScreenHelper
					.RemoteControlClient(c)
					.editMetadata(true)
					.putString(kMediaMetadataRetriever_METADATA_KEY_ARTIST,
							Artist) 
					.putString(kMediaMetadataRetriever_METADATA_KEY_TITLE,
							Title)
					.putBitmap(
							100, // artwork bitmap key
							BM).apply();
			else
				LockScreenHelper
				.RemoteControlClient(c)
				.editMetadata(true)
				.putString(kMediaMetadataRetriever_METADATA_KEY_ARTIST,
						Artist) 
				.putString(kMediaMetadataRetriever_METADATA_KEY_TITLE,
						Title)
				.apply();

			// Set to playing after the metadata is applied, on every update.
			LockScreenHelper.RemoteControlClient(c).setPlaybackState(
					kRemoteControlClient_PLAYSTATE_PLAYING);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static RemoteControlClientCompat RemoteControlClient(Context c) {
		// First call only: registers HeadPlugReceiver as the media-button receiver with the shared
		// AudioManager, wraps a MEDIA_BUTTON broadcast aimed at it in a PendingIntent, and
		// registers a client built from that intent. Later calls reuse the cached client.
		if (_remoteControlClientCompat == null) {

			if (_mediaButtonReceiverComponent == null)
				_mediaButtonReceiverComponent = new ComponentName(c,
						HeadPlugReceiver.class);
			MediaButtonHelper.registerMediaButtonEventReceiverCompat(
					WAudioManager.shared.audioManager(),
					_mediaButtonReceiverComponent);
			Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			mediaButtonIntent.setComponent(_mediaButtonReceiverComponent);
			PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(c, 0,
					mediaButtonIntent, 0);
			_remoteControlClientCompat = new RemoteControlClientCompat(
					mediaPendingIntent);
			RemoteControlHelper.registerRemoteControlClient(
					WAudioManager.shared.audioManager(),
					_remoteControlClientCompat);
		}
		
		// Reapplied on every call; the flags combine to 4 | 16 = 20, enabling play and pause
		// controls.
		_remoteControlClientCompat
				.setTransportControlFlags(kRemoteControlClient_FLAG_KEY_MEDIA_PLAY | kRemoteControlClient_FLAG_KEY_MEDIA_PAUSE );

		return _remoteControlClientCompat;
	}
}
