/*
 * Abstract base activity whose onCreate reads static launch settings set before the activity
 * starts: orientation, title hiding and a pending notification. It registers the instance for
 * toasts and stores it in a static field. The orientation flags and the notification are reset
 * afterwards, so each of them affects only the next created instance. It also offers connectivity
 * checks and forwards activity results to the current DeviceFeatureInteroperation.
 */
package libs.oblanex.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import libs.oblanex.ChainRunnables.CRShowToast;
import libs.oblanex.Data.WNotification;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Interop.WNotificationCenter;

public abstract class OblanexActivity extends Activity implements DeviceFeatureInteroperation.DFIEnabledActivity
{
	public static final String kBackgroundImageFile = "BACKGROUND_IMAGE";
	public int screenWidth=0, screenHeight=0;
    public ViewGroup view=null;
    public static boolean ForcePortraitMode = true;
    public static boolean ForceLandscapeMode = false;
    public static OblanexActivity oblanexActivity = null;
    public static WNotification PostNotificationWhenStarted = null; 
    public static boolean HideWindowTitle = true;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
 		WNotificationCenter.touch = 1;
        CRShowToast.SetCurrentActivity(this);
        // Portrait takes precedence: with both flags true only portrait is requested, and with
        // both false no orientation is requested.
        if (ForcePortraitMode)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (ForceLandscapeMode)
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ForcePortraitMode = true;
        ForceLandscapeMode = false;
        // requestWindowFeature must run before any content view is set, so it stays here ahead of
        // the subclasses' setContentView calls.
        if (HideWindowTitle)
        	requestWindowFeature(Window.FEATURE_NO_TITLE);
        new WDisplayMetrics(this);
        oblanexActivity = this;
        // A notification queued before launch is posted once with this activity as sender, then
        // cleared so later instances do not post it again.
        if (PostNotificationWhenStarted!=null)
        {
        	PostNotificationWhenStarted.Sender = this;
        	WNotificationCenter.PostNotification(PostNotificationWhenStarted);
        	PostNotificationWhenStarted = null;
        }
    }
    public boolean shouldQuitOnResume = false;
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// With shouldQuitOnResume set, returning to this activity triggers back navigation instead
    	// of registering it again for toasts.
    	if (!shouldQuitOnResume)
    	{
    		CRShowToast.SetCurrentActivity(this);
    	}
    	else
    	{
    		this.onBackPressed();
    	}
    }
    public void deb(String debString)
    {
    }
    public abstract void networkReconnected();
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connState = false;
        try
        {
        	// getActiveNetworkInfo returns null when no network is active; the resulting
        	// NullPointerException is caught, so the method reports false.
        	connState = cm.getActiveNetworkInfo().isConnected();
        }catch(RuntimeException e) {}
        return connState;
    }
    public boolean isWifiOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connState = false;
        try
        {
        	connState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }catch(RuntimeException e) {}
        return connState;
    }
    
    private static final String DFI_ACTIVITY = "DFIActivity";
    private static final String EXC = "EXC";
    public DeviceFeatureInteroperation CurrentDFI = null;
    public boolean AutoFinishOnDFIReturn = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	try
    	{
    		// Results are ignored unless a DFI was set through SetDFI, and AutoFinishOnDFIReturn
    		// closes the activity after the DFI has handled one; any exception is logged and
    		// swallowed.
    		if (CurrentDFI != null)
    		{
    			CurrentDFI.onActivityResult(requestCode, resultCode, data);
    			if (AutoFinishOnDFIReturn)
    				this.finish();
    		}
    	}
    	catch(Throwable t)
    	{
    		Log.e(DFI_ACTIVITY, EXC);
    		t.printStackTrace();
    	}
    }
	@Override
	public void SetDFI(DeviceFeatureInteroperation dfiInstance)
	{
		CurrentDFI = dfiInstance;
	}
	@Override
	public DeviceFeatureInteroperation DFI()
	{
		return CurrentDFI;
	}
	
	protected boolean debugMessages = false;
}
