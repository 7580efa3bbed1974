/*
 * Drives the Mitmachen page from the menu to each reporter and checks what each one hands to
 * Android: the dial and mailto intents, the recorder's settings and playback, the pick and capture
 * requests, and the chooser that wraps the mail with its attachment. Every test starts from
 * openTheMitmachenPage, which resets the two static fakes and leaves VCReporter at page index 2.
 * openReporter then pushes a reporter to index 3, and tab clicks its segmented buttons by label.
 * Microphone replaces MediaRecorder where a test asks for it, and MediaStoreStandIn answers the
 * queries that map picked Uris to file paths.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Media.Streamer.StreamerStatus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Mitmachen: the audio, video, photo, live and text reporters, from their tap to what they send. */
@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

	private RadioPlayerActivity app;
	private ViewController player;

	@Before
	public void openTheMitmachenPage() throws Exception {
		// Both fakes are static and outlive a test, so they are cleared here; otherwise a recorder
		// or media item from an earlier test would satisfy this test's waits and lookups.
		Microphone.recording = null;
		MediaStoreStandIn.items.clear();
		app = TestApp.launch();
		// the player page the menu replaces: only the stream and WNotificationCenter's weak reference
		// keep it, so the test holds it for the start notification that back sends after a stop
		player = page(2);
		// Index 1 is the menu page; its TakePart entry replaces page 2, so the wait checks the
		// class at index 2 rather than the list size.
		app._pageController.ViewControllers().get(1).View().findViewById(R.id.VCMenu_TakePart).performClick();
		TestApp.until("the Mitmachen page", () -> page(2) instanceof VCReporter, 3000);
	}

	@Test
	public void liveDialsTheStudioAndTextWritesToTheReporterAddress() throws Exception {
		// Reading the next started activity consumes that intent, so the mail intent read after
		// the second click is not the dial one.
		page(2).View().findViewById(R.id.VCReporter_Livereporter).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+49301234567", dial.getDataString());

		page(2).View().findViewById(R.id.ReporterTextView5).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("reporter@stream-station.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Mitmach-Beitrag (Text) vom Android Phone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void theAudioReporterRecordsPlaysBackAndMailsTheRecording() throws Exception {
		// Every MediaPlayer source is reported as 60000 ms long so playback of the recording can
		// start, and the create listener keeps the shadow of the player the reporter makes so its
		// source and playing state can be checked.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> played[0] = shadow);
		VCAudioReporter audio = openReporter(R.id.VCReporter_Audioreporter, VCAudioReporter.class);
		TextView duration = (TextView) audio.View().findViewById(R.id.VCAudioReporter_DurationText);
		ProgressBar amplitude = (ProgressBar) audio.View().findViewById(R.id.VCAudioReporter_Amplitude);

		tab(audio, "Rec.");
		// Recording starts on the app's own schedule, so the test waits for Microphone.start to
		// publish the recorder before inspecting it.
		TestApp.until("the recording", () -> Microphone.recording != null, 2000);
		assertEquals("Aufnahme läuft…", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaRecorder.AudioSource.MIC, Microphone.recording.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.MPEG_4, Microphone.recording.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AAC, Microphone.recording.getAudioEncoder());
		// The bar reaches 12000 only after the reporter has read Microphone's fixed
		// getMaxAmplitude into the progress.
		TestApp.until("the amplitude bar", () -> amplitude.getProgress() == Microphone.LEVEL, 2000);
		// The duration text advances with real time, so about one second of looping is needed
		// before it reads 00:01.
		TestApp.until("the duration 00:01", () -> duration.getText().toString().equals("00:01"), 3000);

		tab(audio, "Stop");
		assertEquals("Gestoppt", ShadowToast.getTextOfLatestToast());
		// After Stop the shadow recorder must be back in its initial state, not still recording.
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, Microphone.recording.getState());

		tab(audio, "Play");
		assertEquals("Wiedergabe…", ShadowToast.getTextOfLatestToast());
		// The player must read the very file the recorder wrote, compared as the output path
		// string.
		assertEquals(Microphone.recording.getOutputPath(), played[0].getSourceUri().toString());
		assertTrue(played[0].isReallyPlaying());

		tab(audio, "Send");
		Intent mail = mailFromChooser();
		assertArrayEquals(new String[] { "reporter@beispielfunk.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mitmach-Beitrag (Audio) vom Android Phone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("audio/aac", mail.getType());
		// The attachment is a file Uri built from the recorder's output path, not a content Uri.
		assertEquals(Uri.parse("file://" + Microphone.recording.getOutputPath()), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sendingWithoutARecordingAsksForOne() throws Exception {
		// ReporterTextView1 opens the same audio reporter as VCReporter_Audioreporter, so both
		// entries on the page are exercised.
		VCAudioReporter audio = openReporter(R.id.ReporterTextView1, VCAudioReporter.class);
		tab(audio, "Send");
		assertEquals("Sie müssen zuerst etwas aufnehmen!", ShadowToast.getTextOfLatestToast());
		// Null means nothing, neither chooser nor other activity, was started after the toast.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void recordingStopsTheLiveStreamAndBackStartsItAgain() throws Exception {
		// The stream must be playing first, so that recording can be seen to stop it; streamer
		// becomes null once it has stopped.
		TestApp.until("the stream playing", () -> RadioPlayerActivity.streamer != null
				&& RadioPlayerActivity.streamer.StreamerStatus() == StreamerStatus.Playing, 10000);
		VCAudioReporter audio = openReporter(R.id.VCReporter_Audioreporter, VCAudioReporter.class);

		tab(audio, "Rec.");
		TestApp.until("the stream stopped", () -> RadioPlayerActivity.streamer == null, 3000);

		UINavigationBar bar = (UINavigationBar) audio.View().findViewById(R.id.VCAudioReporter_NavigationBar);
		assertEquals("Zurück", bar.LeftBarButton().Text());
		// Zurück must restart the stream and close the reporter page, leaving index 2 as the last
		// page scrolled to; the held player field keeps the page that this restart reaches.
		bar.LeftBarButton().performClick();
		TestApp.until("the stream playing again", () -> RadioPlayerActivity.streamer != null
				&& RadioPlayerActivity.streamer.StreamerStatus() == StreamerStatus.Playing, 10000);
		TestApp.until("the reporter page closed", () -> !app._pageController.ViewControllers().contains(audio), 3000);
		assertEquals(2, app._pageController.IndexOfLastScrolledToViewController());
	}


	@Test
	public void aPickedVideoIsMailed() throws Exception {
		// The item is added before the reporter opens, so the provider is registered and the
		// picked Uri resolves to a file.
		Uri clip = MediaStoreStandIn.add("clip.mp4");
		VCVideoReporter video = openReporter(R.id.VCReporter_Videoreporter, VCVideoReporter.class);

		tab(video, "Auswählen");
		ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("video/*", pick.intent.getType());
		// Delivers the pick result as if the gallery had returned the clip; the reporter turns it
		// into the mail checked below.
		shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));

		Intent mail = mailFromChooser();
		assertArrayEquals(new String[] { "reporter@stream-station.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mitmach-Beitrag (Video) vom Android Phone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("video/mp4", mail.getType());
		// The attachment is the file named by the provider's _data column, rebuilt as a file Uri,
		// so the reporter must resolve the content Uri by query.
		assertEquals(Uri.fromFile(MediaStoreStandIn.file(clip)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aVideoIsRecordedOnlyWithACameraAndThenMailed() throws Exception {
		Uri clip = MediaStoreStandIn.add("recorded.mp4");
		VCVideoReporter video = openReporter(R.id.ReporterTextView2, VCVideoReporter.class);

		tab(video, "Aufnehmen");
		// Robolectric reports no camera feature by default, so the first tap only toasts and
		// starts no capture.
		assertEquals("Diese Funktion ist auf Ihrem Gerät nicht verfügbar.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivityForResult());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tab(video, "Aufnehmen");
		ShadowActivity.IntentForResult capture = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
		// The capture request caps the clip at 30 seconds; the default of 0 makes a missing extra
		// fail.
		assertEquals(30, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		shadowOf(app).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(clip));

		Intent mail = mailFromChooser();
		assertEquals("video/mp4", mail.getType());
		assertEquals(Uri.fromFile(MediaStoreStandIn.file(clip)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aPhotoIsTakenOnlyWithACameraAndThenMailed() throws Exception {
		VCPictureReporter photo = openReporter(R.id.VCReporter_Bildreporter, VCPictureReporter.class);

		tab(photo, "Aufnehmen");
		// The reporter starts DFIActivity even without a camera; building it runs its setup, after
		// which the unavailable toast is the latest one.
		startedDfiActivity();
		assertEquals("Diese Funktion ist auf Ihrem Gerät nicht verfügbar.", ShadowToast.getTextOfLatestToast());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		tab(photo, "Aufnehmen");
		DFIActivity dfi = startedDfiActivity();
		ShadowActivity.IntentForResult capture = shadowOf(dfi).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A few bytes are written to the path the capture request named, since no camera writes
		// that file in the test.
		Files.write(new File(output.getPath()).toPath(), new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9 });
		// With EXTRA_OUTPUT set, image capture returns the photo at that path rather than in the
		// result intent, so null is passed and DFIActivity must finish and mail the output Uri
		// itself.
		shadowOf(dfi).receiveResult(capture.intent, Activity.RESULT_OK, null);
		assertTrue(dfi.isFinishing());

		Intent mail = mailFromChooser();
		assertArrayEquals(new String[] { "reporter@station.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Mitmach-Beitrag (Photo) vom Android Phone", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("image/jpeg", mail.getType());
		// The attachment is exactly the output Uri that was given to the camera.
		assertEquals(output, mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aPickedPhotoIsMailed() throws Exception {
		Uri picture = MediaStoreStandIn.add("picture.jpg");
		VCPictureReporter photo = openReporter(R.id.ReporterTextView3, VCPictureReporter.class);

		tab(photo, "Auswählen");
		DFIActivity dfi = startedDfiActivity();
		ShadowActivity.IntentForResult pick = shadowOf(dfi).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(dfi).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(dfi.isFinishing());

		Intent mail = mailFromChooser();
		assertEquals("image/jpeg", mail.getType());
		assertEquals(Uri.fromFile(MediaStoreStandIn.file(picture)), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// ---

	private ViewController page(int index) {
		// Returns null instead of throwing when the list is shorter, so until conditions can poll
		// a page that has not been pushed yet.
		return app._pageController.ViewControllers().size() > index ? app._pageController.ViewControllers().get(index) : null;
	}

	private <T extends ViewController> T openReporter(int id, Class<T> type) throws Exception {
		page(2).View().findViewById(id).performClick();
		// The wait covers both the reporter's class at index 3 and the controller having scrolled
		// to it, so the page returned is the one shown.
		TestApp.until("the reporter page", () -> type.isInstance(page(3)) && app._pageController.IndexOfLastScrolledToViewController() == 3, 3000);
		return type.cast(page(3));
	}

	private static void tab(ViewController reporter, String label) {
		// Every reporter is searched through the VCAudioReporter_SegmentedControl id, so the video
		// and picture layouts are expected to use that same id.
		UITabBar bar = (UITabBar) reporter.View().findViewById(R.id.VCAudioReporter_SegmentedControl);
		for (int i = 0; i < bar.Count(); i++)
			if (bar.ButtonAtIndex(i).Label().equals(label)) {
				bar.ButtonAtIndex(i).performClick();
				return;
			}
		// A label that no button carries fails the test instead of silently clicking nothing.
		throw new AssertionError("no tab " + label);
	}

	/**
	 * Takes the next started activity, which must be the Email: chooser, and returns the
	 * ACTION_SEND intent it wraps, so callers assert only the mail itself.
	 */
	private Intent mailFromChooser() {
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Email:", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		return mail;
	}

	/** Android starts the activity the reporter asked for. */
	private DFIActivity startedDfiActivity() {
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DFIActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started intent, so the activity is built and set up by hand
		// with that intent to run its creation.
		return Robolectric.buildActivity(DFIActivity.class, started).setup().get();
	}

	/** The MediaStore: the gallery's and the camera's items, and their files' paths (column _data). */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Keyed by the content Uris that add hands out; static, hence cleared in the test setup.
		 */
		private static final Map<Uri, File> items = new HashMap<>();

		static Uri add(String name) throws Exception {
			// An empty map means this test has not registered the provider yet, so the first add
			// registers it under the media authority and later adds reuse it.
			if (items.isEmpty())
				Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
			// Each file gets its own temp directory, so the given name is kept unchanged and never
			// clashes; its content is the name's bytes.
			File file = Files.createTempDirectory("media").resolve(name).toFile();
			Files.write(file.toPath(), name.getBytes());
			// Uris are numbered from the map size: the first item in a test ends in /1, the second
			// in /2.
			Uri uri = Uri.parse("content://media/external/file/" + (items.size() + 1));
			items.put(uri, file);
			return uri;
		}

		static File file(Uri uri) {
			return items.get(uri);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the _data column is offered, whatever projection is asked for; an unknown Uri
			// yields an empty cursor rather than null.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			if (items.containsKey(uri))
				cursor.addRow(new Object[] { items.get(uri).getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The microphone: a steady level; keeps the recorder it last started for the test to look at. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * The fixed amplitude the reporter's bar must reach.
		 */
		static final int LEVEL = 12000;
		static Microphone recording;

		@Implementation
		protected void start() {
			super.start();
			// Set after super.start, so the test sees the recorder only once it has started.
			recording = this;
		}

		@Implementation
		protected int getMaxAmplitude() {
			return LEVEL;
		}
	}
}
