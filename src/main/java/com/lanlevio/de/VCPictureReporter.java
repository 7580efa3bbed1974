/*
 * Picture submission screen. A two-tab segmented control offers picking an existing photo or
 * taking a new one; either choice stops the stream, records the action and starts DFIActivity.
 * When DFIActivity reports its launch, DFIActivityLaunched runs the matching pickPhoto or
 * takePhoto on RadioPlayerActivity.DFI and clears the action. deviceInteroperationFinished then
 * reads the resulting Uri and passes its file path to Action.sendMailWithAttachment as a JPEG. The
 * shared DFI is created in ViewDidAppear and cleared in ViewDidDisappear, and the back button
 * posts a start-stream notification and pops this screen.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WNotificationCenter;

public class VCPictureReporter extends ViewController 
	implements View.OnClickListener, UITabBar.UITabBarListener, DeviceFeatureInteroperation.DeviceFeatureInteroperationListener, DFIActivity.StartedDFIActivityListener {
		
 	private static final boolean debugEnabled = true;
	private static final String LOG = "VCPictureReporter";
	
	private UITabBar segmentedControl = null;
	private UITabBarButton TabSelect, TabSnap;
	/**
	 * Pending device action between a tab tap and DFIActivityLaunched. A value of -1 means none,
	 * and the field is reset to -1 after each launch callback.
	 */
	private int action = -1;
	
	private ViewController ParentViewController;
	
	
	private Activity hostActivity;
	public VCPictureReporter(Activity parent, ViewController bvc) {
		super(parent);
		hostActivity = parent;
		ParentViewController = bvc;
		_xmlId = R.layout.vc_bildreporter;
		
		// These are static fields on UITabBar, so they apply to every tab bar built after this
		// constructor runs, not just this screen's.
		UITabBar.ActivateIndexOnStart = 1;
		UITabBar.BackgroundResourceId = R.drawable.audio_reporter_segmented_control;
	}

	@Override
	public void LoadView(ViewControllerView _contentView) { }

	
	
	private UITabBarButton __makeTabButton(String Text) {
		
		// UITabBarButton styling is also static, so it is reapplied before each button is built.
		// segmentedControl must already be found, because the button is added to it.
		UITabBarButton.FontSize = 16;
		
		UITabBarButton.ActiveResource = R.drawable.transparent;
		UITabBarButton.HideImage = true;
			
		UITabBarButton btn = new UITabBarButton(_activity);
		btn.setLabel(Text);

		segmentedControl.AddButton(btn);
		
		return btn;
	}
	
	@Override
	public void ViewDidLoad() {
		
		segmentedControl = (UITabBar)_view.findViewById(R.id.VCAudioReporter_SegmentedControl);
		segmentedControl.Listener = this;
		
		// tabBarSelectedButton tells the tabs apart by comparing against these two fields by
		// identity.
		TabSelect = __makeTabButton("Ausw\u00e4hlen");
		TabSnap = __makeTabButton("Aufnehmen");
		
		final UINavigationBar navBar = (UINavigationBar)_view.findViewById(R.id.VCPictureReporter_NavigationBar);
		navBar.SetNavigationTitleString("BildReporter");

		final UINavigationBarButton backButton = new UINavigationBarButton(_activity);
		backButton.setText(_activity.getString(R.string.NavigationButtonBack));
		backButton.setOnClickListener(this);
		// The string resource id doubles as the view id, so onClick can match the back button in
		// its switch.
		backButton.setId(R.string.NavigationButtonBack);
		navBar.SetLeftBarButton(backButton);
	}

	@Override
	public void ViewDidDisappear() { 
	
		try
		{
			RadioPlayerActivity.DFI = null;
		}
		catch(Throwable t)
		{
			
		}
	}

	@Override
	public void ViewDidAppear() { 
		
		try
		{
			// A new DeviceFeatureInteroperation is created on every appearance, replacing whatever
			// RadioPlayerActivity.DFI held before.
			RadioPlayerActivity.DFI = new DeviceFeatureInteroperation();
		}
		catch(Throwable t)
		{
		}	
	}

	
	@Override
	public boolean ViewWillUnload() {
		
		return false;
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
			case R.string.NavigationButtonBack:
			{
				WNotificationCenter.PostNotification("StartStreamNotification", this, null);
				
				// PopLast builds the runnable that removes this controller. It is posted after 50
				// ms, the same delay the menu uses for its screen swaps.
				MenuShiftController msc = MenuShiftController.PopLast(this);
				Handler().postDelayed(msc, 50);
				
			} break;
		
		}
		
	}
	
	@Override
	public void tabBarSelectedButton(UITabBar bar, UITabBarButton btn) {
	
		try
		{
			if (btn == TabSelect) {
				
				WNotificationCenter.PostNotification("StopStreamNotification", this, null);
				
				// The action is recorded before startActivity because DFIActivityLaunched reads it
				// to choose between pickPhoto and takePhoto.
				action = DeviceFeatureInteroperation.kActionPickPhoto;
				// Listener and DFI are static handoffs read by DFIActivity once it starts.
				DFIActivity.Listener = this;
				DFIActivity.DFI = RadioPlayerActivity.DFI;
				Intent in = new Intent(_activity, DFIActivity.class);
				_activity.startActivity(in);					
				
			} else if (btn == TabSnap) {
				
				WNotificationCenter.PostNotification("StopStreamNotification", this, null);
					
				action = DeviceFeatureInteroperation.kActionTakePhoto;
				DFIActivity.Listener = this;
				DFIActivity.DFI = RadioPlayerActivity.DFI;
				Intent in = new Intent(_activity, DFIActivity.class);
				_activity.startActivity(in);					
			}
		} catch (Throwable t) {
		}		
	}
	
	@Override
	public void tabBarDeselectedButton(UITabBar bar, UITabBarButton btn) { }


	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	


	/**
	 * Every error code gets the same not-available toast.
	 */
	@Override
	public void deviceInteroperationError(int ErrorCode) {
		
		Toast.makeText(_activity, "Diese Funktion ist auf Ihrem Ger\u00e4t nicht verf\u00fcgbar.", Toast.LENGTH_LONG).show();
		
	}



	@Override
	public void deviceInteroperationFinished(int action) {
	
		try
		{
			Log.d(LOG, "deviceInteroperationFinished, action = " + action);
			
			switch(action)
			{
				// A taken photo's encoded Uri path is mailed as it is. A picked photo's content
				// Uri is first resolved to a file path through getRealPathFromURI.
				case DeviceFeatureInteroperation.kActionTakePhoto:
				{
					Log.d(LOG, "deviceInteroperationFinished, action = " + action);
					
					Uri hUri = RadioPlayerActivity.DFI.getLastResult();
					
					Log.d(LOG, "pic orig path = " + hUri.getEncodedPath());
					
					Action.sendMailWithAttachment("reporter@station.example", "Mitmach-Beitrag (Photo) vom Android Phone", "", hUri.getEncodedPath(), "image/jpeg", _activity);
	
				} break;
				
				case DeviceFeatureInteroperation.kActionPickPhoto:
				{
					Uri hUri = RadioPlayerActivity.DFI.getLastResult();
					
					Log.d(LOG, "pic orig path = " + hUri.getEncodedPath());
				
					Action.sendMailWithAttachment("reporter@station.example", "Mitmach-Beitrag (Photo) vom Android Phone", "", getRealPathFromURI(hUri), "image/jpeg", _activity);
	
				} break;
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	
	/**
	 * Queries the content resolver for the media DATA column of the Uri and returns the first
	 * row's value. A null cursor or an empty result throws, and the caller in
	 * deviceInteroperationFinished catches and prints it.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = hostActivity.getContentResolver().query(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

	@Override
	public void DFIActivityLaunched(DFIActivity dfiActivity) {

		if(action == DeviceFeatureInteroperation.kActionPickPhoto)
		{
			Log.d(LOG, "DFIActivityLaunched -- pickPhoto");
			
			RadioPlayerActivity.DFI.pickPhoto(this, dfiActivity);
		}
		else if(action == DeviceFeatureInteroperation.kActionTakePhoto)
		{
			Log.d(LOG, "DFIActivityLaunched -- takePhoto");
			
			RadioPlayerActivity.DFI.takePhoto(this, dfiActivity);
		}
		
		// Cleared after dispatch, so a second launch callback without a new tab tap starts
		// nothing.
		action = -1;
	}


}
