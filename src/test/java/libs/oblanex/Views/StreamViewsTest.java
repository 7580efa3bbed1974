/*
 * Puts three player widgets on screen the way a caller would and drives them with clicks. Before
 * every test RadioCaller.start builds a fresh activity and sets the streamer statics. The mini
 * player plays the first entry of VCMultipageRadio.channels, and a second tap stops it. A stream
 * button plays a given AAC address through OblanexStreamerManager and stops on the next tap. The
 * podcast player starts by itself once shown, with Robolectric's MediaPlayer told the episode's
 * length. Playback states are reached asynchronously, so each one is awaited with TestApp.until
 * and a 10 s limit.
 */
package libs.oblanex.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.lanlevio.de.TestApp;
import libs.oblanex.Controllers.VCMultipageRadio;
import libs.oblanex.Data.OblanexStreamerManager;
import libs.oblanex.Media.Streamer.StreamerStatus;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;
import libs.oblanex.RadioCaller;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The mini player, the stream buttons and the podcast player as a caller puts them on screen. */
@RunWith(RobolectricTestRunner.class)
public class StreamViewsTest {

	private Activity activity;
	/**
	 * Used to compare the volume sliders with the music stream's maximum and current volume.
	 */
	private AudioManager am;

	@Before
	public void start() throws Exception {
		activity = RadioCaller.start();
		am = (AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE);
	}

	@Test
	public void theMiniPlayerPlaysAndStopsTheFirstChannel() throws Exception {
		// The mini player reads this static list, so it is set before the view is inflated.
		VCMultipageRadio.channels = RadioCaller.channels();
		WXmlRadioChannelItem_SimplePlaybackControlView mini = (WXmlRadioChannelItem_SimplePlaybackControlView)
				LayoutInflater.from(activity).inflate(R.layout.templ_simple_playback_control_view, null);
		activity.setContentView(mini);
		// ViewDidAppear is called by hand, as the caller would after showing the view.
		mini.ViewDidAppear(activity);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), mini.getVolumeSlider().getMax());
		// The icon is identified by the resource id it was created from, read through image().
		assertEquals(R.drawable.libs_button_play, image(mini.getPlayButton()));

		mini.getPlayButton().performClick();
		// The playing channel and the stop icon change at once on the tap; the streamer reaches
		// Playing only later, hence the wait below.
		assertSame(VCMultipageRadio.channels.get(0), WXmlRadioChannelItem.PlayingChannel());
		assertEquals(R.drawable.libs_button_stop, image(mini.getPlayButton()));
		TestApp.until("Playing", () -> WXmlRadioChannelItem._playingStreamer.StreamerStatus() == StreamerStatus.Playing, 10000);

		mini.getPlayButton().performClick();
		// A second tap clears the playing channel and restores the play icon.
		assertNull(WXmlRadioChannelItem.PlayingChannel());
		assertEquals(R.drawable.libs_button_play, image(mini.getPlayButton()));
	}

	@Test
	public void aStreamButtonTapPlaysAndTheNextStops() throws Exception {
		OblanexStreamButton button = (OblanexStreamButton) LayoutInflater.from(activity).inflate(R.layout.libs_warptecstreambutton, null);
		activity.setContentView(button);
		button.setTapDelay(0);
		button.SetAudioUrl(RadioCaller.LIVE, OblanexStreamerManager.StreamerClass.AAC);
		// ">" is the play symbol and "S" the stop symbol.
		assertEquals(">", button.PlayStopView().getText().toString());

		button.performClick();
		// Waits for both the Playing status and the stop symbol, since they may not change
		// together.
		TestApp.until("Playing with the stop symbol", () -> OblanexStreamerManager.CurrentPlayer().StreamerStatus() == StreamerStatus.Playing
				&& "S".equals(button.PlayStopView().getText().toString()), 10000);

		// Holds the player, because CurrentPlayer() is null after the stop and the status is
		// checked on this reference.
		libs.oblanex.Media.Streamer playing = OblanexStreamerManager.CurrentPlayer();
		button.performClick();
		TestApp.until("Stopped with the play symbol", () -> playing.StreamerStatus() == StreamerStatus.Stopped
				&& ">".equals(button.PlayStopView().getText().toString()), 10000);
		assertNull(OblanexStreamerManager.CurrentPlayer());
	}

	@Test
	public void thePodcastPlayerPlaysWithPositionDurationAndVolume() throws Exception {
		String episode = "http://www.station.example/podcast/folge-12.mp3";
		// Robolectric's MediaPlayer plays what it is told of: a 2:05 episode
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode), new ShadowMediaPlayer.MediaInfo(125000, 0));
		PodcastPlayerView player = PodcastPlayerView.FromXml(activity, R.layout.libs_podcast_player_view);
		player.SetMp3Address(episode);
		player.SetPodcastTitle("Folge 12: Wattenmeer");
		activity.setContentView(player);

		TextView playStop = player.findViewById(R.id.PodcastPlayerView_PlayStop);
		// Playback starts without a tap once the view is attached.
		TestApp.until("Playing", () -> "S".equals(playStop.getText().toString()), 10000);
		assertEquals("Folge 12: Wattenmeer", text(player, R.id.PodcastPlayerView_PodcastTitle));
		TestApp.until("the duration", () -> "2:05".equals(text(player, R.id.PodcastPlayerView_Duration)), 10000);
		// Waits until the shown position has advanced to two seconds.
		TestApp.until("the position", () -> "0:02".equals(text(player, R.id.PodcastPlayerView_CurrentPosition)), 10000);
		// The position bar counts milliseconds, so its maximum is the episode length of 125000.
		assertEquals(125000, ((SeekBar) player.findViewById(R.id.PodcastPlayerView_Position)).getMax());
		SeekBar volume = player.findViewById(R.id.PodcastPlayerView_Volume);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		// The volume bar starts at the music stream's current volume.
		assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), volume.getProgress());

		playStop.performClick();
		TestApp.until("stopped", () -> ">".equals(playStop.getText().toString()), 10000);
		// closed and shown again, it plays anew and a tap stops that
		player.DismissModalView();
		activity.setContentView(player);
		TestApp.until("Playing again", () -> "S".equals(playStop.getText().toString()), 10000);
		playStop.performClick();
		TestApp.until("stopped again", () -> ">".equals(playStop.getText().toString()), 10000);
	}

	/**
	 * getCreatedFromResId gives the drawable's resource id, or 0 when it wasn't loaded from a
	 * resource.
	 */
	private static int image(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Reads the text of a TextView found by id under parent.
	 */
	private static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
