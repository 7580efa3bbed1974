/*
 * Hosts the app's single portrait screen. onCreate publishes the activity through the static
 * shared field, builds the W* platform wrappers and checks connectivity. It then fills the
 * activity root with a page controller whose scroll view holds three view controllers, added in
 * the order help strip, menu, player. User scrolling is switched off, so pages change only from
 * code, and a delayed post scrolls to page index 2 once onCreate has returned. Back must be
 * pressed twice within three seconds to end the process, volume keys resync the audio seek bar,
 * and activity results are forwarded to the static DFI helper.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import libs.oblanex.Controllers.HorizontalPageController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Helpers.UnhandledExceptionHandler;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Interop.WPowerManager;
import libs.oblanex.Interop.WReachability;
import libs.oblanex.Interop.WTelephonyManager;
import libs.oblanex.Media.Streamer;
import libs.oblanex.Views.OblanexHorizontalScrollView;

public class RadioPlayerActivity extends Activity {
	
	private static final String TAG = null;
    
	public static Streamer streamer = null;
    /**
     * Assigned in onCreate, so it always refers to the most recently created instance of this
     * activity.
     */
    public static  RadioPlayerActivity shared = null;
    protected static String QuitMessage = "Doppel-Tap zum Beenden..."; 
    public static DeviceFeatureInteroperation DFI = null;
    
    
    public HorizontalPageController _pageController;
    public OblanexHorizontalScrollView _scrollView;
    /**
     * When non-null, onResume clicks it once with a null view and then clears it, so a queued
     * start/stop runs a single time on the next resume.
     */
    protected VCPlayer.StreamStartStop podcastStreamToggle=null;
	
	/**
	 * Created while the activity is constructed, so its posted runnables run on that same (UI)
	 * thread.
	 */
	public Handler delayed=new Handler();

	public RelativeLayout _ActivityRoot = null;
	public VCMenuHelp _menuHelper = null;
    
    /**
     * Time of the last back press that did not exit. Starting at 0 makes the first press always
     * fall into the toast branch, since the gap from 0 is far above 3000 ms.
     */
    private long lastBackPress = 0;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
		Action.isOnline=false;
		NotificationPoster.setContext(this, getClass());
		
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity);
        UnhandledExceptionHandler.SetupHandler(this, null, "http://crashreports.example/Android/crash.php");
	
		
		_ActivityRoot = (RelativeLayout)findViewById(R.id.Activity_Root);
        // Published before the wrappers and view controllers below are constructed.
        RadioPlayerActivity.shared=this;//inject correct reference to self; 

		// The instances are not kept; the width computation below reads WDisplayMetrics.shared
		// after these constructors have run.
		new WAudioManager(this);
		new WTelephonyManager(this);
		new WDisplayMetrics(this);
		new WPowerManager(this);
		new WReachability(this);

		// The menu gets the screen width minus 60 dp and the help strip gets the rest. For
		// example, at 720 px wide and density 2.0, menuWidth = 720 - 120 = 600 and helpWidth =
		// 120.
		int menuWidth=WDisplayMetrics.shared.widthPixels-(int)(60* WDisplayMetrics.shared.density);
		int helpWidth=WDisplayMetrics.shared.widthPixels-menuWidth;
		
		// A missing network only shows a dialog here, so the rest of onCreate still builds the
		// layout.
		checkNetworkStatus();
		
		_pageController = new HorizontalPageController(this);
		_scrollView=_pageController.ScrollView();
		_ActivityRoot.addView(_scrollView);
		_pageController.SetUserScrollingEnabled(false);
		_scrollView.addView(_pageController.View());

		_menuHelper = new VCMenuHelp(this);
		_menuHelper.View().setLayoutParams(new RelativeLayout.LayoutParams(helpWidth,RelativeLayout.LayoutParams.FILL_PARENT));
		_pageController.AddViewController(_menuHelper);

		final ViewController vc=new VCMenu(this);
		((VCMenu)vc).PlayerActivity = this;
		vc.View().setLayoutParams(new RelativeLayout.LayoutParams(menuWidth,RelativeLayout.LayoutParams.FILL_PARENT));
        _pageController.AddViewController(vc);


		final ViewController vsc=new VCPlayer(this);
		vsc.View().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
		_pageController.AddViewController(vsc);

		// Deferred by 30 ms instead of run inline, so the scroll to the player page happens after
		// onCreate has returned.
		delayed.postDelayed(new Runnable(){ 
			public void run(){
				_scrollView.invalidate();
				_pageController.ScrollViewControllerVisible(2, false);
         		
         	}}
		,30);

		
	
	}
    
    @Override
    protected void onResume(){
    	super.onResume();
    	if (this.podcastStreamToggle!=null){
    		this.podcastStreamToggle.onClick(null);
    	}
    	this.podcastStreamToggle=null;	
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are not consumed: after the seek bar sync they fall through to super, so the
        // system still changes the volume.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
        	WAudioManager.shared.SynchronizeSeekBar(); 
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			long curTime = System.currentTimeMillis();
			// A second press within 3000 ms of the previous one ends the process; otherwise the
			// time is recorded and a hint is shown.
			if((curTime - lastBackPress) < 3000){
				// Failures while clearing notifications are ignored so that the exit still
				// happens.
				try{NotificationPoster.removeAll();}catch(Throwable t){}
				System.exit(0);//exit app on double back key press
			}else{
				lastBackPress = curTime;
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(this, QuitMessage, 0).show();
			}
			// Returning true consumes Back, so the default finish never runs.
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The sync is repeated on key up, after the system has applied the volume step.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            WAudioManager.shared.SynchronizeSeekBar();
        }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Runs two independent checks: whether a Wi-Fi or mobile network type is available, and
     * whether any network is active. If there is no network at all, both can show an exit dialog.
     */
    public void checkNetworkStatus(){
    	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		
		try{
			// getNetworkInfo can return null for a network type the device lacks. The resulting
			// exception is swallowed by the catch and skips the remaining toasts and the dialog.
			if (wifi.isAvailable()) {
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(this, "Wifi verfügbar", 1).show();
			} else if (mobile.isAvailable()) {
				Toast.makeText(this, "Mobile 3G verfügbar", 1).show();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("Hinweis");
				alert.setMessage("Netzwerkverbindung nicht verfügbar, App wird beendet!");
				alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Pressing OK kills the whole process instead of finishing the activity.
						System.exit(0);
					}
				});
		 
				alert.show();
			} 
		}catch(Throwable t){}
    
		
		// isAvailable only says a network type could connect, while a null active network means
		// none is connected right now.
		NetworkInfo ni = connMgr.getActiveNetworkInfo();
		
		if (ni == null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Hinweis");
			alert.setMessage("Internet-Verbindung nicht verfügbar, App wird beendet!");
			alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
	 
			alert.show();
		}

    
    }
    
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// data can be null, for instance on a cancelled result. The NullPointerException is caught
		// and its stack trace printed.
		try{
			Log.d("DFI","mime:"+data.getType());
			Log.d("DFI","Uri:"+data.getData());
	
		}catch(Exception e)
		{
			Log.e("EXC","Stack trace follows on the next line.");
			e.printStackTrace();
		}
		try
		  {
		    // DFI is static and may still be null. Any exception here is logged and not rethrown.
		    DFI.onActivityResult(requestCode, resultCode, data);
		  } 
		  catch(Exception e) 
		  {
		    Log.e(TAG, "Exception: " + Log.getStackTraceString(e));
		  }
		}

 
}
