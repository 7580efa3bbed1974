/*
 * Exercises the library's media controls inside an activity: LockScreenHelper's metadata on the
 * RemoteControlClient, and HeadPlugReceiver turning key and noisy-audio intents into HeadsetAction
 * values. It also covers NotificationPoster's vibrate, sound and singleton options, and
 * CRLoadShoutcastTitleAndArtist filling two TextViews from a status page.
 */
package libs.oblanex.Interop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lanlevio.de.TestApp;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import libs.oblanex.ChainRunnables.CRLoadShoutcastTitleAndArtist;
import libs.oblanex.RadioCaller;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lock screen, the headset and media keys, the library's notifications and the Shoutcast title. */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {

	private Activity activity;

	@Before
	public void start() throws Exception {
		// Each test gets a fresh activity from RadioCaller.start.
		activity = RadioCaller.start();
	}

	@Test
	public void theLockScreenShowsArtistAndTitleAndTheKeysReachTheListener() throws Exception {
		LockScreenHelper.UpdateLockScreen(activity, null, "Mara Kessel", "Nachtzug nach Flensburg");
		// The shown metadata sits in a private field of the platform client, so it is read by
		// reflection; its keys are the integer constants written as strings.
		RemoteControlClient client = LockScreenHelper._remoteControlClientCompat._client;
		Field metadata = RemoteControlClient.class.getDeclaredField("mMetadata");
		metadata.setAccessible(true);
		Bundle shown = (Bundle) metadata.get(client);
		assertEquals("Mara Kessel", shown.getString("" + LockScreenHelper.kMediaMetadataRetriever_METADATA_KEY_ARTIST));
		assertEquals("Nachtzug nach Flensburg", shown.getString("" + LockScreenHelper.kMediaMetadataRetriever_METADATA_KEY_TITLE));

		List<HeadPlugReceiver.HeadsetAction> actions = new ArrayList<HeadPlugReceiver.HeadsetAction>();
		HeadPlugReceiver.HeadPlugListener listener = actions::add;
		HeadPlugReceiver.setHeadPlugListener(listener);
		HeadPlugReceiver receiver = new HeadPlugReceiver();
		// A press and a release of the hook key together yield one Toggle, not two.
		receiver.onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
		receiver.onReceive(activity, new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
		// Audio becoming noisy, as when a headset is pulled out, gives Unplugged.
		receiver.onReceive(activity, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		assertEquals(Arrays.asList(HeadPlugReceiver.HeadsetAction.Toggle, HeadPlugReceiver.HeadsetAction.Unplugged), actions);
	}

	@Test
	public void vibrateAndNoiseNotificationsVibrateAndSound() {
		NotificationPoster.setContext(activity, Activity.class);
		NotificationPoster.Vibrate = true;
		NotificationPoster.showNotification(7, "Beispielfunk", "Vibrate", android.R.drawable.ic_media_play);
		// Vibrate is still true here, yet the second notification is expected to sound and not
		// vibrate.
		NotificationPoster.Noise = true;
		NotificationPoster.showNotification(8, "Beispielfunk", "Noise", android.R.drawable.ic_media_play);
		NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		Notification vibrating = shadowOf(nm).getNotification(7);
		Notification sounding = shadowOf(nm).getNotification(8);
		assertTrue((vibrating.defaults & Notification.DEFAULT_VIBRATE) != 0 && (vibrating.defaults & Notification.DEFAULT_SOUND) == 0);
		assertTrue((sounding.defaults & Notification.DEFAULT_SOUND) != 0 && (sounding.defaults & Notification.DEFAULT_VIBRATE) == 0);
		// Neither notification may be ongoing or flash the lights.
		assertEquals(0, (vibrating.flags | sounding.flags) & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_SHOW_LIGHTS));
		NotificationPoster.removeAll();
	}

	@Test
	public void removeAllAlsoRemovesTheSingletonNotificationPostedUnderAnotherId() {
		NotificationPoster.setContext(activity, Activity.class);
		// With the singleton option, removeAll is expected to leave nothing behind from either id.
		// The flag is static, so finally resets it even when a post throws.
		NotificationPoster.useSingletonNotification = true;
		try {
			NotificationPoster.showNotification(7, "Beispielfunk", "Eins", android.R.drawable.ic_media_play);
			NotificationPoster.showNotification(8, "Beispielfunk", "Zwei", android.R.drawable.ic_media_play);
			NotificationPoster.removeAll();
		} finally {
			NotificationPoster.useSingletonNotification = false;
		}
		assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void theShoutcastStatusPageGivesArtistAndTitle() throws Exception {
		TextView artist = new TextView(activity);
		TextView title = new TextView(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(artist);
		layout.addView(title);
		activity.setContentView(layout);
		// The loader runs on its own thread and writes into TextViews that are attached to the
		// shown layout.
		CRLoadShoutcastTitleAndArtist loader = new CRLoadShoutcastTitleAndArtist("http://media-host.example/;", artist, title);
		new Thread(loader).start();
		try {
			List<String> titles = Files.readAllLines(Paths.get("stubs/station/www/streams/titles.txt"));
			// Polls for up to 10 s until the artist and title, joined by a dash, match a line of
			// titles.txt.
			TestApp.until("the current song", () -> titles.contains(artist.getText() + " - " + title.getText()), 10000);
		} finally {
			// Set in finally, so the loader is told to stop whether or not the wait succeeded.
			loader.Cancel = true;
		}
	}
}
