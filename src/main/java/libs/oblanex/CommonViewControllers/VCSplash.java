package libs.oblanex.CommonViewControllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

/**
 * Ein einfacher Splash-Screen, der ein Bild bildschirmfüllend anzeigt.
 * Zum Beenden entweder EndSplashScreen oder EndSplashScreenAfterDelay(MS) aufrufen,
 * beides beendet die Activity.
 */
public class VCSplash extends ViewController
{
	private Drawable splashImage = null;

	// die Runnable in der ViewController queue, die den Splash-Screen ausschaltet
	private final Runnable EndSplashRunnable = new Runnable() { @Override public void run() { _activity.finish(); } };

	//! Create a VCSplash with a resource id for a splash image.
	public VCSplash(Activity activity, int splashImageId)
	{
		super(activity);
		splashImage = activity.getResources().getDrawable(splashImageId);
		// No layout resource id is set; LoadView builds the image view in code.
		_xmlId = 0;
	}

	//! Create a VCSplash with a bitmap splash image. No resource id needed.
	public VCSplash(Activity activity,Bitmap splashBitmap)
	{
		super(activity);
		splashImage = new BitmapDrawable(splashBitmap);
		_xmlId = 0;
	}

	//! Create a VCSplash with a drawable.
	public VCSplash(Activity activity, Drawable splash)
	{
		super(activity);
		splashImage = splash;
		_xmlId = 0;
	}

	@Override
	public void LoadView(ViewControllerView _contentView)
	{
		ImageView iv = new ImageView(_activity);
		iv.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		// CENTER_CROP fills the whole view and keeps the aspect ratio, so edges of the image are
		// cut off when the screen ratio differs.
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageDrawable(splashImage);
		_view.addView(iv);
	}

	@Override public void ViewDidLoad() { }
	@Override public void ViewDidDisappear() { }
	@Override public void ViewDidAppear() { }
	@Override public boolean ViewWillUnload() { return true; }

	//! Call this, to end the splashscreen immediately.
	public void EndSplashScreen()
	{
		// A pending delayed end would otherwise call finish a second time after this one.
		ViewController.Handler().removeCallbacks(EndSplashRunnable); // eventuelle Runnables zum Beenden der Activity aus der QUEUE entfernen
		_activity.finish(); // And FINISH for last
	}

	//! Call this, to end the splashscreen later by given ms.
	public void EndSplashScreenAfterDelay( long millis )
	{ Handler().postDelayed( EndSplashRunnable, millis ); }
}; // EOC VCSplash
