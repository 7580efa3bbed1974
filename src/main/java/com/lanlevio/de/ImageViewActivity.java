/*
 * Shows one image through a VCImageView, preferring the instance the starting activity left in
 * _preparedInstance and otherwise building one for the static Url.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import libs.oblanex.Controllers.VCImageView;

public class ImageViewActivity extends Activity implements VCImageView.Listener
{
	public static String Url = null;
	
	public static VCImageView _preparedInstance = null;
	private VCImageView _vc = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // turn off title bar
		
		if (_vc==null)
		{
			if (_preparedInstance!=null)
			{
				_vc = _preparedInstance;
				// Taken once and cleared, so a later launch builds a fresh controller unless a new
				// one is prepared.
				_preparedInstance = null;
			}
			else
			{
				_vc = new VCImageView(this, Url);
				_vc.InitWithXmlId(R.layout.vc_image_view);
			}
			
			_vc.SetListener(this);
			_vc.SetIcon(R.drawable.ic_launcher);
		}
		
		super.setContentView(_vc.View());
		
		getWindow().setBackgroundDrawableResource(R.drawable.libs_window_background);
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Also cleared here in case an instance was prepared but never taken.
		_preparedInstance = null;
		Log.e("System", "GC");
		System.gc();
	}

	@Override
	public void VCImageViewShouldClose() 
	{
		finish();
	}
}
