/*
 * Launches the app as the launcher would: it resolves the manifest's MAIN/LAUNCHER activity,
 * builds it with that intent, and lets the main looper and the stream's own threads run for about
 * four seconds. It then prints the visible view tree with ids, texts and bounds and saves a PNG of
 * the window. show is public and static, so other tests can dump and capture any screen the same
 * way.
 */
package com.lanlevio.de;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as Android would: the MAIN/LAUNCHER activity of the manifest, against the
 * station stand-in; prints what the screen shows and writes target/screenshots/start.png.
 * Run with: mvn -B -ntp test -Dtest=LaunchApp (plain "mvn test" skips it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		station.StationServer.start(80, "stubs/station/www");
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		// The first matching activity is taken, which requires the manifest to declare at least
		// one launcher activity.
		String name = launchers.get(0).activityInfo.name;
		main.setClassName(app, name);
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().visible().get();
		// the delayed page switch, then the stream's start on its own threads
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
		System.out.println("Started " + name);
		show(activity.getWindow().getDecorView(), "start.png");
	}

	/** Prints the views on screen with their texts and writes the screenshot target/screenshots/file. */
	public static void show(View root, String file) throws Exception {
		dump(root, "  ");
		// The bitmap is sized to the laid-out root, which must therefore have a non-zero width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + file);
		// Creates target/screenshots on the first run.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void dump(View v, String indent) {
		// Views that are hidden or lie wholly outside the visible area are skipped, together with
		// their children.
		if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect()))
			return;
		// the library's XmlLayout numbers its views from 1, which names no resource
		String id = v.getId() > 0xffffff ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// One line per view, for example "  TextView Nav_Title "Impressum" [0,0 360x56]", indented
		// two more spaces for each level of depth.
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
