/*
 * Tests the capture modals opened from form screens (image chooser, video chooser and audio
 * recorder), the "Mehr" menu and the web screens, all through the example launched with toc.xml.
 * open taps one of a form's media buttons and waits for the modal it opens. useAndClose accepts
 * that modal and waits for it to go, and posted taps send and returns the body of the next POST
 * that StationServer records. buttonsActOnTheWebView calls the web view client's callbacks
 * directly and checks which buttons have click listeners at each step.
 */
package libs.oblanex.Controllers;

import static com.lanlevio.de.TestApp.until;
import static libs.oblanex.example.TestLibrary.LIB;
import static libs.oblanex.example.TestLibrary.controller;
import static libs.oblanex.example.TestLibrary.find;
import static libs.oblanex.example.TestLibrary.follow;
import static libs.oblanex.example.TestLibrary.layout;
import static libs.oblanex.example.TestLibrary.openTab;
import static libs.oblanex.example.TestLibrary.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Activities.XmlInitViewController_Activity;
import libs.oblanex.R;
import libs.oblanex.Views.AudioRecorderView;
import libs.oblanex.Views.UserInteractionModalView;
import libs.oblanex.example.LibraryExampleActivity;
import libs.oblanex.example.TestLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import station.StationServer;

/** The library's capture modals, menu screen and web screens through its example caller. */
@RunWith(RobolectricTestRunner.class)
public class XmlModalsMenuWebTest {

	@Test
	public void theImageChooserTakesAPictureFromTheGalleryShowsItAndSendGoesWithIt() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Grüße");
		// The "Grüße" form has 11 children once its document is laid out; children 2 and 4 are the
		// text fields filled in below.
		until("the form", () -> layout(screen).getChildCount() == 11, 10000);
		UserInteractionModalView chooser = open(screen, "foto");
		// The shadow content resolver serves a PNG file from disk for this content URI, so the
		// chooser has real image bytes to decode.
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStream(picture,
				new ByteArrayInputStream(Files.readAllBytes(Paths.get("stubs/station/www/lib/img/studio.png"))));
		tap(chooser, "Galerie");
		// The gallery tap starts an activity, reached here through follow, and that activity
		// starts the pick for a result.
		Activity gallery = follow(screen);
		ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		// Delivers the picked URI as the gallery's result; the activity finishes when it receives
		// it.
		shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(gallery.isFinishing());
		until("the picture shown", () -> chooser.LargeImageView().getDrawable() instanceof BitmapDrawable, 10000);

		useAndClose(chooser);
		((EditText) layout(screen).getChildAt(2)).setText("Jörg");
		((EditText) layout(screen).getChildAt(4)).setText("Ein Foto aus dem Garten");
		// (?s) lets . match line breaks, and \r followed by a newline matches the CRLF after the
		// part header; IHDR, a chunk every PNG has, shows that the picked picture's bytes are in
		// the part named foto.jpg.
		assertTrue(posted(screen, "Absenden").matches("(?s).*filename=\"foto.jpg\"\\r\nContent-Type: image/jpeg.*IHDR.*"));
	}

	@Test
	public void theRecorderRecordsPlaysAndTimesAndSendGoesWithTheRecording() throws Exception {
		// Reports every source as 60000 ms long so the recorder's playback can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Mitmachen");
		// The "Mitmachen" form has 7 children once laid out; child 1 is the name field filled in
		// below.
		until("the form", () -> layout(screen).getChildCount() == 7, 10000);
		UserInteractionModalView video = open(screen, "video");
		assertEquals("Noch kein Video", ((TextView) video.findViewById(R.id.ImageAndVideoChooseView_IconDisplay)).getText().toString());
		// Tapping the video chooser's title closes it without choosing, within 3000 ms.
		video.TitleView().performClick();
		until("the video chooser closed", () -> video.getParent() == null, 3000);

		// The modal behind the "sprachnachricht" button is the AudioRecorderView.
		AudioRecorderView recorder = (AudioRecorderView) open(screen, "sprachnachricht");
		TextView record = recorder.findViewById(R.id.AudioRecorderView_Record);
		TextView play = recorder.findViewById(R.id.AudioRecorderView_PlayStop);
		TextView duration = recorder.findViewById(R.id.AudioRecorderView_DurationDisplay);
		assertEquals("0:00", duration.getText().toString());
		record.performClick();
		assertEquals("Aufnahme läuft…", ShadowToast.getTextOfLatestToast());
		// what the microphone records
		Files.write(new File(recorder.MediaPath()).toPath(), "#!AMR\nSprachnachricht".getBytes());
		// The duration display counts up while recording runs; after play and stop it still reads
		// 0:01, so playback does not reset it.
		until("a second recorded", () -> duration.getText().toString().equals("0:01"), 3000);
		record.performClick();
		assertEquals("Gestoppt", ShadowToast.getTextOfLatestToast());
		play.performClick();
		assertEquals("Wiedergabe…", ShadowToast.getTextOfLatestToast());
		play.performClick();
		assertEquals("Gestoppt", ShadowToast.getTextOfLatestToast());
		assertEquals("0:01", duration.getText().toString());

		useAndClose(recorder);
		((EditText) layout(screen).getChildAt(1)).setText("Jörg");
		// The recording goes out as sprachnachricht.amr with type audio/amr and holds the text
		// written to its file.
		assertTrue(posted(screen, "Absenden").matches("(?s).*filename=\"sprachnachricht.amr\"\\r\nContent-Type: audio/amr.*Sprachnachricht.*"));
	}

	@Test
	public void withoutACameraOrAGalleryTheChooserSaysSo() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Grüße");
		until("the form", () -> layout(screen).getChildCount() == 11, 10000);
		UserInteractionModalView chooser = open(screen, "foto");
		// With the default Robolectric device the camera tap ends in the no-camera toast, shown
		// from the activity that follow reaches.
		tap(chooser, "Kamera");
		follow(screen);
		assertEquals("Dieses Gerät hat keine Kamera.", ShadowToast.getTextOfLatestToast());

		// no app that picks an image
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(chooser, "Galerie");
		follow(screen);
		assertEquals("Auf die Galerie kann nicht zugegriffen werden.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreListsTheTabsBeyondTheBarAndAMenuOpensItsControllers() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		// A tab's icon is the first child of the cell that holds its title; it loads later, so the
		// test polls until it is a BitmapDrawable.
		ImageView moreIcon = (ImageView) ((ViewGroup) find(example.TabBar._TabBar, "Mehr").getParent()).getChildAt(0);
		until("the more icon", () -> moreIcon.getDrawable() instanceof BitmapDrawable, 10000);
		tap(example.TabBar._TabBar, "Mehr");
		XmlInitViewController_Activity more = follow(example);
		assertEquals(VCMenu.class, controller(more).getClass());
		ViewGroup cells = more.findViewById(R.id.VCMenu_ContentView);
		// This title belongs to a TOC entry beyond the bar, so it appears only in the "Mehr" menu.
		assertTrue(find(cells, "Sprachnachricht oder Video ins Studio").isShown());
		// Climbs two parents from the cell's title to the cell, then finds the cell's icon by id.
		ImageView icon = (ImageView) ((View) find(cells, "Service").getParent().getParent()).findViewById(R.id.VCMenu_ViewControllerCell_Icon);
		until("the cell's icon", () -> icon.getDrawable() instanceof BitmapDrawable, 10000);

		tap(cells, "Service");
		XmlInitViewController_Activity service = follow(more);
		assertEquals("Service", ((TextView) service.findViewById(R.id.XmlInitViewController_TitleTextView)).getText().toString());
		ViewGroup items = service.findViewById(R.id.VCMenu_ContentView);
		assertTrue(find(items, "Die Sendungen der Woche").isShown());
		// The description view of the "Impressum" cell is not shown, while its title is.
		assertFalse(((View) find(items, "Impressum").getParent()).findViewById(R.id.VCMenu_ViewControllerCell_Description).isShown());
		tap(items, "Impressum");
		assertEquals(VCNoControlsWebView.class, controller(follow(service)).getClass());
	}

	@Test
	public void theWebScreensLoadTheStandInsPagesAndTheirButtonsActOnTheWebView() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		XmlInitViewController_Activity service = openTab(example, "Service");
		ViewGroup items = service.findViewById(R.id.VCMenu_ContentView);
		// Each row holds the text to tap, the simple name of the controller class expected and the
		// page expected, relative to LIB.
		String[][] screens = { { "Programm", "VCWebView", "programm.html" }, { "Videos", "VCSilentWebView", "videos.html" },
				{ "Impressum", "VCNoControlsWebView", "impressum.html" } };
		Activity[] opened = new Activity[3];
		for (int i = 0; i < 3; i++) {
			tap(items, screens[i][0]);
			opened[i] = follow(service);
			assertEquals(screens[i][1], controller(opened[i]).getClass().getSimpleName());
			assertEquals(LIB + screens[i][2], shadowOf((WebView) opened[i].findViewById(R.id.VCWebView_WebView)).getLastLoadedUrl());
		}
		// The screen without controls has no button container, so only the first web screen's
		// buttons are driven.
		assertNull(opened[2].findViewById(R.id.VCWebView_ControlButtons));
		buttonsActOnTheWebView(opened[0], R.id.VCWebView_WebView, R.id.VCWebView_ControlButtonBack, R.id.VCWebView_ControlButtonForward,
				R.id.VCWebView_ControlButtonStop, R.id.VCWebView_ControlButtonReload, R.id.VCWebView_ControlButtonHome);

		// built by a caller with its address
		example.startActivity(new VCStandardWebView(example, "bundle:programm.html").IntentForPresentingControllerWithActivity());
		ViewControllerActivity standard = follow(example);
		// The address "bundle:programm.html" that the caller passed loads as LIB + programm.html.
		assertEquals(LIB + "programm.html", shadowOf((WebView) standard.findViewById(R.id.VCStandardWebView_WebView)).getLastLoadedUrl());
		View firstLoad = standard.findViewById(R.id.VCStandardWebView_FirstLoadInProgressView);
		buttonsActOnTheWebView(standard, R.id.VCStandardWebView_WebView, R.id.VCStandardWebView_ControlButtonBack, R.id.VCStandardWebView_ControlButtonForward,
				R.id.VCStandardWebView_ControlButtonStop, R.id.VCStandardWebView_ControlButtonReload, R.id.VCStandardWebView_ControlButtonHome);
		// Once the page has finished loading, the first-load view has been detached.
		assertNull(firstLoad.getParent());
	}

	/**
	 * The web view and its back, forward, stop, reload and home buttons on the page programm.html:
	 * stop is active while a page loads, back and forward as the history allows once it has loaded.
	 */
	private static void buttonsActOnTheWebView(Activity screen, int... ids) {
		// ids come in this order: web view, back, forward, stop, reload, home.
		WebView page = screen.findViewById(ids[0]);
		ShadowWebView web = shadowOf(page);
		WebViewClient client = web.getWebViewClient();
		View back = screen.findViewById(ids[1]), forward = screen.findViewById(ids[2]), stop = screen.findViewById(ids[3]),
				reload = screen.findViewById(ids[4]), home = screen.findViewById(ids[5]);
		// the page's link to the imprint followed
		page.loadUrl(LIB + "impressum.html");
		// The shadow web view runs no loading callbacks itself, so the test calls the client's;
		// while a page loads only stop has a listener.
		client.onPageStarted(page, LIB + "impressum.html", null);
		assertTrue(stop.hasOnClickListeners());
		assertFalse(reload.hasOnClickListeners() || back.hasOnClickListeners());
		// With programm.html and then impressum.html in the history, back becomes possible once
		// loading finishes, and forward does not.
		web.pushEntryToHistory(LIB + "programm.html");
		web.pushEntryToHistory(LIB + "impressum.html");
		client.onPageFinished(page, LIB + "impressum.html");
		assertFalse(stop.hasOnClickListeners() || forward.hasOnClickListeners());
		back.performClick();
		assertEquals(1, web.getGoBackInvocations());
		// After going back, the finish callback is run again for programm.html so the buttons are
		// updated; forward then has a listener.
		client.onPageFinished(page, LIB + "programm.html");
		forward.performClick();
		assertEquals(1, web.getGoForwardInvocations());
		reload.performClick();
		assertEquals(1, web.getReloadInvocations());
		// Home loads programm.html again, the page these screens start on.
		home.performClick();
		assertEquals(LIB + "programm.html", web.getLastLoadedUrl());
	}

	/** Taps the form's mediabutton of that name and returns the modal it opens, once on screen. */
	private static UserInteractionModalView open(XmlInitViewController_Activity screen, String name) throws Exception {
		XmlInitViewController form = (XmlInitViewController) controller(screen);
		// Clicks the control of every association with that name; the modal is read from ModalView
		// only after the clicks.
		for (XmlInitViewController.HrefAssoc a : form._Associations_Href)
			if (name.equals(a.Name))
				a.Control.performClick();
		UserInteractionModalView modal = form.ModalView;
		// Waits up to 3000 ms until the modal is attached and shown.
		until("the modal", () -> modal.getParent() != null && modal.isShown(), 3000);
		return modal;
	}

	/** Taps the modal's use-and-close symbol and waits until it has gone. */
	private static void useAndClose(UserInteractionModalView modal) throws Exception {
		modal.findViewById(R.id.UserInteractionModalView_UseAndDismiss).performClick();
		until("the modal closed", () -> modal.getParent() == null, 3000);
	}

	/** Taps the send button with that text and returns the body of the POST it sends. */
	private static String posted(Activity screen, String send) throws Exception {
		// Counts the requests received before the tap, so a POST left over from an earlier test is
		// skipped.
		int before = StationServer.Received.size();
		tap(layout(screen), send);
		until("the POST", () -> post(before) != null, 10000);
		return post(before).Body;
	}

	private static StationServer.Request post(int after) {
		// Reads the list while holding its lock, the same lock posts() in XmlScreensTest takes.
		synchronized (StationServer.Received) {
			// Returns the first POST after the given index, or null while none has arrived, which
			// keeps the poll in posted going.
			return StationServer.Received.stream().skip(after).filter(r -> "POST".equals(r.Method)).findFirst().orElse(null);
		}
	}
}
