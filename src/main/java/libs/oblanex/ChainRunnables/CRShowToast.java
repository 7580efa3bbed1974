/*
 * Shows a long Toast with the given text on whichever Activity was last registered through
 * SetCurrentActivity, posting it to that activity's UI thread.
 */
package libs.oblanex.ChainRunnables;

import android.app.Activity;
import android.app.ActivityManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class CRShowToast extends ChainRunnable {
	/**
	 * Shared by every instance, so changing it affects all later toasts.
	 */
	public static int ToastGravity = Gravity.BOTTOM;
	private final String text;
	/**
	 * Static and weak, so one activity serves all instances and this class does not keep it alive.
	 */
	private static WeakReference<Activity> _currentActivity = new WeakReference<Activity>(null);
	private ActivityManager actManager;
			    
	public CRShowToast(String Text) {
		text = Text;
	}
	
	@Override
	public void run() {
		try {
		// If no activity is registered or it was collected, get() returns null, the call throws,
		// and only a log line results.
		_currentActivity.get().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast t = Toast.makeText(_currentActivity.get(), text, Toast.LENGTH_LONG);
	    	    t.setGravity(ToastGravity, 0, 0);
	    	    t.show();				
			}
			
		});
		} catch(Throwable t) { Log.e("CRShowToast", "CurrentActivity not set"); }
	}
	
	public static void SetCurrentActivity(Activity a) { _currentActivity = new WeakReference<Activity>(a); }

}
