/*
 * Tests the XML-driven screens through the example caller launched with a TOC document. It covers
 * the tab bar the TOC builds, the terms dialog that gates the start, and building a tab's
 * controller by class name or opening a page in the browser instead. It also covers laying out a
 * form document, the actions whose element names choose what a tap does, and sending a form as a
 * multipart POST or as a mail. Asynchronous loads are awaited with until, new activities are
 * reached through follow, and posts() counts the form POSTs that StationServer has received.
 */
package libs.oblanex.Controllers;

import static com.lanlevio.de.TestApp.until;
import static libs.oblanex.example.TestLibrary.LIB;
import static libs.oblanex.example.TestLibrary.find;
import static libs.oblanex.example.TestLibrary.follow;
import static libs.oblanex.example.TestLibrary.layout;
import static libs.oblanex.example.TestLibrary.openTab;
import static libs.oblanex.example.TestLibrary.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.lanlevio.de.TestApp;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import libs.oblanex.Activities.XmlInitViewController_Activity;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.WNotificationCenter;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;
import libs.oblanex.Views.XmlLayout;
import libs.oblanex.example.LibraryExampleActivity;
import libs.oblanex.example.TestLibrary;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import station.StationServer;

/** The library's XML-driven screens through its example caller: TOC, tab bar, form screens, actions, send. */
@RunWith(RobolectricTestRunner.class)
public class XmlScreensTest {

	@Test
	public void theTocPutsItsTabsOnTheTabBarWithTitlesIconsAndColours() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		ViewGroup bar = example.TabBar._TabBar;
		TextView forms = find(bar, "Grüße");
		assertNotNull(find(bar, "Aktionen"));
		assertNotNull(find(bar, "Website"));
		// A tab's icon is the first child of the cell that holds its title, and it is polled for
		// because it loads later.
		ImageView icon = (ImageView) ((ViewGroup) forms.getParent()).getChildAt(0);
		until("the tab icons", () -> icon.getDrawable() instanceof BitmapDrawable, 10000);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// The bar's background, the tab's text colour and, below, the title's background are
		// compared as ARGB values with the colours the TOC sets.
		assertEquals(0xFF102027, ((ColorDrawable) example.TabBar.View().getBackground()).getColor());
		assertEquals(0xFFFFC107, forms.getCurrentTextColor());
		// the first item fills the screen above the buttons, its title in the navigation colours
		TextView title = example.findViewById(R.id.XmlInitViewController_TitleTextView);
		assertEquals("Beispielfunk", title.getText().toString());
		assertEquals(0xFF2E6DB4, ((ColorDrawable) title.getBackground()).getColor());
		// The start page's text shows up only after the first item's document has loaded.
		until("the start page", () -> find(example.TabBar.View(), "Willkommen beim Beispielfunk!") != null, 10000);
		// The TOC's name, as passed to launch, is resolved against LIB.
		assertEquals(LIB + "toc.xml", example.TocLoader.TocUrl());
	}

	@Test
	public void theTermsGateShowsItsDialogUntilAcceptedAndKeepsTheChoice() throws Exception {
		// start, unlike launch, is used in the tests where the dialog has to be answered before
		// the tab bar exists.
		LibraryExampleActivity example = TestLibrary.start("toc-accept.xml");
		until("the terms", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Mit der Nutzung dieser App stimmen Sie unseren Nutzungsbedingungen zu.", shadowOf(terms).getMessage().toString());
		assertEquals("Ablehnen", terms.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// Idling for a second without an answer shows that the tab bar is not built while the
		// dialog is waiting.
		TestApp.idle(1000);
		assertNull(example.TabBar);
		terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the tab bar", () -> example.TabBar != null, 10000);

		// After reset, a second launch with the same TOC shows no dialog, so the earlier
		// acceptance was kept.
		ShadowAlertDialog.reset();
		TestLibrary.launch("toc-accept.xml");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anAcceptWithoutMessageShowsItsNoticeOnceAndStarts() throws Exception {
		LibraryExampleActivity example = TestLibrary.start("toc-accept-incomplete.xml");
		until("the notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(notice).getMessage().toString().endsWith("Die App wird jetzt starten."));
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("the tab bar", () -> example.TabBar != null, 10000);
		// The latest dialog is still the notice, so no second dialog came up after the start; the
		// notice is shown once.
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aTabTapBuildsItsControllerByClassnameAndShowsIt() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		XmlInitViewController_Activity screen = openTab(example, "Grüße");
		XmlInitViewController forms = (XmlInitViewController) TestLibrary.controller(screen);
		assertEquals(XmlInitViewController.class, forms.getClass());
		// The form's document address is resolved against LIB.
		assertEquals(LIB + "form.xml", forms.ControllerXmlMetaInfo()._controllerUrlSource);
		assertEquals("Grüße", ((TextView) screen.findViewById(R.id.XmlInitViewController_TitleTextView)).getText().toString());
		// the back symbol in the symbols font
		TextView back = screen.findViewById(R.id.XmlInitViewController_BackIndicatorView);
		assertEquals(" L", back.getText().toString());
		assertNotNull(XmlInitViewController.typefaceOblanexSymbols);
		// The back indicator uses typefaceOblanexSymbols, which must be loaded by the time the
		// screen exists.
		assertEquals(XmlInitViewController.typefaceOblanexSymbols, back.getTypeface());
	}

	@Test
	public void aTabWhoseControllerCantBeBuiltSaysSoAndAnExternalPageOpensTheBrowser() throws Exception {
		LibraryExampleActivity example = TestLibrary.launch("toc.xml");
		// TabBarItems is static, and item 2 is the "Aktionen" tab tapped next; an unknown class
		// name makes building its controller fail, so only the toast appears and no activity
		// starts.
		WXmlToc.TabBarItems.get(2)._controllerClass = "VCGibtEsNicht";
		tap(example.TabBar._TabBar, "Aktionen");
		assertEquals("Dieser Bereich ist vorübergehend nicht verfügbar.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(example).getNextStartedActivity());

		// Clears the toasts so that the null check below sees only what the "Website" tap
		// produced.
		ShadowToast.reset();
		tap(example.TabBar._TabBar, "Website");
		Intent browser = shadowOf(example).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.station.example/"), browser.getData());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFormScreenLaysOutItsUiDocument() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Grüße");
		XmlLayout form = layout(screen);
		// The form has 11 children once its document is laid out.
		until("the form", () -> form.getChildCount() == 11, 10000);
		assertEquals("Grüße ins Studio", form.Title());
		ImageView studio = (ImageView) form.getChildAt(0);
		until("the image", () -> studio.getDrawable() instanceof BitmapDrawable, 10000);
		// Compares the top-left pixel of the loaded image with the colour the image file has
		// there.
		assertEquals(0xFF339944, ((BitmapDrawable) studio.getDrawable()).getBitmap().getPixel(0, 0));
		TextView name = (TextView) form.getChildAt(1);
		assertEquals("Ihr Name", name.getText().toString());
		assertEquals(0xFFFFFFFF, name.getCurrentTextColor());
		assertTrue(form.getChildAt(2) instanceof EditText);
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so variation and flags do not
		// affect the comparison.
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) form.getChildAt(6)).getInputType() & InputType.TYPE_MASK_CLASS);
		assertTrue(find(form, "Absenden").getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void theActionsRunByTheirElementNames() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Aktionen");
		XmlLayout actions = layout(screen);
		// The actions document lays out five children.
		until("the actions", () -> actions.getChildCount() == 5, 10000);

		tap(actions, "Grüße schreiben");
		XmlInitViewController_Activity form = follow(screen);
		until("_nav's form", () -> find(layout(form), "Ihr Name") != null, 10000);

		tap(actions, "Sendeplan");
		// This start is not at once, so the test polls with peek, which leaves the intent for
		// follow to consume.
		until("_push's controller", () -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
		XmlInitViewController_Activity schedule = follow(screen);
		assertEquals("Sendeplan", ((TextView) schedule.findViewById(R.id.XmlInitViewController_TitleTextView)).getText().toString());
		until("its source", () -> find(layout(schedule), "6 Uhr: Morgenshow") != null, 10000);

		tap(actions, "Website");
		assertEquals(Uri.parse("http://www.station.example/"), shadowOf(screen).getNextStartedActivity().getData());

		List<String> posted = new ArrayList<String>();
		WNotificationCenter.WNotificationReceiver receiver = n -> posted.add(n.Name);
		// The receiver records each notification name; it is removed afterwards so it does not
		// keep receiving once this test is over.
		WNotificationCenter.AddObserver(receiver, "LibraryExample.Hallo");
		tap(actions, "Hallo sagen");
		TestApp.idle(100);
		assertEquals(List.of("LibraryExample.Hallo"), posted);
		WNotificationCenter.RemoveObserver(receiver, "LibraryExample.Hallo");

		// _load with a selector: the picker's _return hands back the document to load
		tap(actions, "Sendung wählen");
		XmlInitViewController_Activity picker = follow(screen);
		until("the picker", () -> find(layout(picker), "Morgenshow") != null, 10000);
		tap(layout(picker), "Morgenshow");
		// A pick finishes the picker, and the document it hands back is loaded into the actions
		// screen itself.
		assertTrue(picker.isFinishing());
		until("the loaded show", () -> find(actions, "Die Morgenshow: werktags 6 bis 10 Uhr") != null, 10000);

		tap(actions, "Schließen");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendPostsTheFilledInputsAndTheMediumToItsHref() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Grüße");
		XmlLayout form = layout(screen);
		until("the form", () -> form.getChildCount() == 11, 10000);
		((EditText) form.getChildAt(2)).setText("Jörg");
		((EditText) form.getChildAt(4)).setText("Schöne Grüße an alle!");
		// the medium as the image chooser hands it over
		File photo = new File(DataBundle.SharedDataBundle().FileNameOfCacheFile("picture.jpg"));
		// The file goes where the shared DataBundle keeps cache files, and SetMediumData points
		// the "foto" association at it.
		Files.write(photo.toPath(), "JPEG-Daten".getBytes());
		XmlInitViewController forms = (XmlInitViewController) TestLibrary.controller(screen);
		for (XmlInitViewController.HrefAssoc a : forms._Associations_Href)
			if ("foto".equals(a.Name))
				a.SetMediumData(photo.getPath());
		int before = posts();
		tap(form, "Absenden");
		until("the POST", () -> posts() > before, 10000);
		// Takes the newest request as the form's POST, which the count above has just shown to
		// have arrived.
		String body = StationServer.Received.get(StationServer.Received.size() - 1).Body;
		// Each filled field is a multipart part: its name line, a blank line, the value, then
		// CRLF.
		assertTrue(body, body.matches("(?s).*name=\"absender\"\\r\n\\r\nJörg\\r\n.*"));
		assertTrue(body, body.matches("(?s).*name=\"gruss\"\\r\n\\r\nSchöne Grüße an alle!\\r\n.*"));
		assertTrue(body, body.matches("(?s).*name=\"foto.jpg\"; filename=\"foto.jpg\"\\r\n.*JPEG-Daten.*"));
		// The telefon field was left empty and is not sent at all.
		assertFalse(body.contains("telefon"));
		until("the toast", () -> "Dateiübertragung beendet.".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(screen.isFinishing());
		// After a successful send the screen finishes, and the sent medium's file is deleted
		// later.
		until("the sent medium's removal", () -> !photo.exists(), 10000);
	}

	@Test
	public void sendWantsTheMandatoryInputsAndANetworkAndMailsAMailtoHref() throws Exception {
		XmlInitViewController_Activity screen = openTab(TestLibrary.launch("toc.xml"), "Grüße");
		XmlLayout form = layout(screen);
		until("the form", () -> form.getChildCount() == 11, 10000);
		((EditText) form.getChildAt(2)).setText("Jörg");
		int before = posts();
		tap(form, "Absenden");
		// The gruss field is still empty, so send stops at the mandatory check with a toast.
		assertEquals("Bitte füllen Sie alle Pflichtfelder aus.", ShadowToast.getTextOfLatestToast());

		((EditText) form.getChildAt(4)).setText("Hallo");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network counts as offline; the original is kept so it can be restored
		// below.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(form, "Absenden");
		assertEquals("Das Gerät ist offline. Bitte versuchen Sie es später noch einmal.", ShadowToast.getTextOfLatestToast());
		// Waits 500 ms so that any POST sent by mistake would have arrived before the count is
		// compared.
		TestApp.idle(500);
		assertEquals(before, posts());
		assertFalse(screen.isFinishing());

		shadowOf(cm).setActiveNetworkInfo(online);
		tap(form, "Per E-Mail senden");
		// The started intent wraps the ACTION_SEND mail in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("studio@station.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The mail body lists the filled fields as name: value lines, in the form's order.
		assertEquals("absender: Jörg\ngruss: Hallo\n", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(before, posts());
	}

	/**
	 * Counts only POSTs to /lib/gruss, while holding the list's lock.
	 */
	private static int posts() {
		synchronized (StationServer.Received) {
			return (int) StationServer.Received.stream().filter(r -> "POST".equals(r.Method) && "/lib/gruss".equals(r.Path)).count();
		}
	}
}
