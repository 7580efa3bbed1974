/*
 * Robolectric tests that drive the launched player activity to the imprint page through the menu,
 * check its text and navigation buttons, follow the privacy button into TOS_TIR_Activity, and
 * check that stream-start measurements reach the stats host only after consent. The @Before method
 * clears the "Apptimizr" preferences and the static APPTIMIZR, so consent and timestamps never
 * carry over from one test to the next. Pages are read from the page controller by index: 1 is the
 * menu and 2 is the current content page.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.TextView;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import libs.oblanex.Apptimizr.Apptimizr;
import libs.oblanex.Apptimizr.TOS_TIR_Activity;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Media.Streamer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import station.StationServer;

/** The imprint page, the listening-statistics opt-in and the measurements it allows. */
@RunWith(RobolectricTestRunner.class)
public class ImprintTest {

	/**
	 * Application context, set again before each test and used for preferences, strings and fresh
	 * Apptimizr instances.
	 */
	private Context app;

	@Before
	public void noConsentYet() {
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the consent flag and the "start"/"end" timestamps are
		// gone before any activity launches and reads them.
		app.getSharedPreferences("Apptimizr", Context.MODE_PRIVATE).edit().clear().commit();
		// Without this reset, a helper left by an earlier test would be seen by the next one; the
		// fail-note test depends on it being null.
		TOS_TIR_Activity.APPTIMIZR = null;
	}

	/**
	 * Taps the menu's imprint item, then waits up to 5000 ms until page 2 is a VCImprint and its
	 * navigation title already reads "Impressum", so callers never see a half-built page.
	 */
	private static ViewController openImprint(RadioPlayerActivity activity) throws Exception {
		ViewController menu = activity._pageController.ViewControllers().get(1);
		assertTrue(menu.View().findViewById(R.id.VCMenu_Impressum).performClick());
		TestApp.until("the imprint page", () -> activity._pageController.ViewControllers().get(2) instanceof VCImprint
				&& "Impressum".equals(((TextView) activity._pageController.ViewControllers().get(2).View().findViewById(R.id.Nav_Title)).getText().toString()), 5000);
		return activity._pageController.ViewControllers().get(2);
	}

	@Test
	public void theMenuOpensTheImprint() throws Exception {
		RadioPlayerActivity activity = TestApp.launch();
		ViewController imprint = openImprint(activity);
		String text = ((TextView) imprint.View().findViewById(R.id.TVImprint)).getText().toString();
		// The page shows the string resource unchanged, and that resource opens with the heading
		// and the company line.
		assertEquals(app.getString(R.string.VCImprint), text);
		assertTrue(text.startsWith("Impressum\n\nBeispielfunk GmbH"));
		assertTrue(imprint.View().findViewById(R.id.Nav_MenuButton).isShown());
		assertTrue(imprint.View().findViewById(R.id.Nav_PrivacyButton).isShown());
	}

	@Test
	public void thePrivacyButtonOpensTheOptInWhoseCheckboxIsKept() throws Exception {
		RadioPlayerActivity activity = TestApp.launch();
		ViewController imprint = openImprint(activity);
		assertTrue(imprint.View().findViewById(R.id.Nav_PrivacyButton).performClick());
		// Robolectric only records the started activity, so the opt-in screen is built by hand
		// from the recorded intent to keep the extras the button set.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TOS_TIR_Activity.class.getName(), started.getComponent().getClassName());

		TOS_TIR_Activity optIn = Robolectric.buildActivity(TOS_TIR_Activity.class, started).setup().visible().get();
		CheckBox box = (CheckBox) optIn.findViewById(R.id.optInActivity_checkBox);
		assertFalse(box.isChecked());
		// A freshly built Apptimizr already reports consent, so the checkbox stores it on tap and
		// not only when the screen closes.
		box.performClick();
		assertTrue(new Apptimizr(app).isOptedIn());
		assertTrue(optIn.findViewById(R.id.optInActivity_closeButton).performClick());
		assertTrue(optIn.isFinishing());

		// Opened again, it shows the consent and takes it back.
		TOS_TIR_Activity again = Robolectric.buildActivity(TOS_TIR_Activity.class, started).setup().visible().get();
		CheckBox box2 = (CheckBox) again.findViewById(R.id.optInActivity_checkBox);
		assertTrue(box2.isChecked());
		box2.performClick();
		assertFalse(new Apptimizr(app).isOptedIn());
	}

	@Test
	public void openedWithoutAnApptimizrItShowsTheFailNote() throws Exception {
		// Built with no intent while APPTIMIZR is null, the screen has no checkbox and shows the
		// programmer fail text instead.
		TOS_TIR_Activity optIn = Robolectric.buildActivity(TOS_TIR_Activity.class).setup().visible().get();
		assertNull(optIn.findViewById(R.id.optInActivity_checkBox));
		assertTrue(shownTexts(optIn.findViewById(android.R.id.content)).contains(app.getString(R.string.optInProgrammerFailText)));
	}

	/**
	 * Depth-first walk that collects the text of every TextView, including subclasses such as
	 * buttons and checkboxes; visibility is not checked.
	 */
	private static List<String> shownTexts(android.view.View v) {
		List<String> texts = new ArrayList<>();
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				texts.addAll(shownTexts(((android.view.ViewGroup) v).getChildAt(i)));
		return texts;
	}

	/**
	 * Copies the POST requests whose Host starts with the stats host name, so a host with a port
	 * suffix still matches. It holds the shared list's lock so the copy is never taken while the
	 * list changes.
	 */
	private static List<StationServer.Request> statsPosts() {
		List<StationServer.Request> posts = new ArrayList<>();
		synchronized (StationServer.Received) {
			for (StationServer.Request r : StationServer.Received)
				if ("POST".equals(r.Method) && r.Host != null && r.Host.startsWith("stats.station.example"))
					posts.add(r);
		}
		return posts;
	}

	/**
	 * Splits a form body on "&" and each pair at its first "=", URL-decoding the value; for
	 * example "a=1&b=x%20y" gives a=1 and b="x y". Every pair must contain "=".
	 */
	private static Map<String, String> fields(String body) {
		Map<String, String> m = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			m.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return m;
	}

	@Test
	public void aStreamStartSendsItsMeasurementOnlyWithConsent() throws Exception {
		// Requests from earlier tests are dropped so that the count of posts below covers only
		// this test.
		StationServer.Received.clear();
		SharedPreferences prefs = app.getSharedPreferences("Apptimizr", Context.MODE_PRIVATE);
		RadioPlayerActivity activity = TestApp.launch();
		// The autostarted stream is measured but, without consent, not sent.
		TestApp.until("the start recorded", () -> prefs.getLong("start", 0) > 0, 10000);
		Streamer first = RadioPlayerActivity.streamer;
		VCPlayer player = (VCPlayer) activity._pageController.ViewControllers().get(2);
		player.View().findViewById(R.id.VCPlayer_PlayStop).performClick();
		TestApp.until("the stream stopped", () -> first.StreamerStatus() == Streamer.StreamerStatus.Stopped, 10000);
		// Stopping records the end time; no post has been made up to this point.
		long end = prefs.getLong("end", 0);
		assertTrue(end >= prefs.getLong("start", 0));

		// Consent is given before the second start, so this start is the first one that is sent.
		new Apptimizr(app).setOptIn(true);
		player.View().findViewById(R.id.VCPlayer_PlayStop).performClick();
		TestApp.until("the measurement posted", () -> !statsPosts().isEmpty(), 10000);
		// The extra 200 ms gives a second, unexpected post time to arrive before the count is
		// checked.
		TestApp.idle(200);
		List<StationServer.Request> posts = statsPosts();
		assertEquals(1, posts.size());
		assertEquals("/", posts.get(0).Path);
		Map<String, String> f = fields(posts.get(0).Body);
		assertEquals("com.lanlevio.de", f.get("package"));
		assertEquals(app.getString(R.string.tuneInSecurityNumber), f.get("key"));
		// The posted measurement pairs the previous stop's end with the new start, which is why
		// start is at least end.
		assertEquals(String.valueOf(end), f.get("end"));
		assertEquals(String.valueOf(prefs.getLong("start", 0)), f.get("start"));
		assertTrue(Long.parseLong(f.get("start")) >= end);
		assertEquals("-1", f.get("category"));

		// Back on Live-Stream from another page, the stream plays on: no new start, no measurement.
		long start = prefs.getLong("start", 0);
		openImprint(activity);
		activity._pageController.ViewControllers().get(1).View().findViewById(R.id.VCMenu_Stream).performClick();
		TestApp.until("the player page", () -> activity._pageController.ViewControllers().get(2) instanceof VCPlayer, 5000);
		TestApp.idle(300);
		assertEquals(Streamer.StreamerStatus.Playing, RadioPlayerActivity.streamer.StreamerStatus());
		assertEquals(start, prefs.getLong("start", 0));
		assertEquals(1, statsPosts().size());
	}
}
