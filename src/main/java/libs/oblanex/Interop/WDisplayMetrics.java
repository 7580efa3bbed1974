package libs.oblanex.Interop;

import android.app.Activity;
import android.util.DisplayMetrics;

// global access to metrics of Display
// use these as global references to screen-size for example
public class WDisplayMetrics extends DisplayMetrics {
	public static int ScreenWidth = 0;
	public static int ScreenHeight = 0;
	public static WDisplayMetrics shared = null;

	/**
	 * The sizes are read once here. Later display changes show up only when another instance is
	 * built.
	 */
	public WDisplayMetrics(Activity act){
		shared = this;
		
		act.getWindowManager().getDefaultDisplay().getMetrics(this);
		ScreenWidth=widthPixels;
		ScreenHeight=heightPixels;
	}
}
