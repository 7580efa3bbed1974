/*
 * Blank host activity through which a DeviceFeatureInteroperation launches activities for results:
 * the one-shot Listener receives the new instance on creation, and onActivityResult logs the
 * returned data, forwards the result to DFI and closes itself.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import libs.oblanex.Interop.DeviceFeatureInteroperation;

public class DFIActivity extends Activity
{
	public static DeviceFeatureInteroperation DFI = null;
	
	public static StartedDFIActivityListener Listener = null;
	public interface StartedDFIActivityListener 
	{ 
		void DFIActivityLaunched(DFIActivity newlyCreatedActivity);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if (Listener!=null)
		{
			Listener.DFIActivityLaunched(this);
			// Cleared after one call so a later launch of this activity does not notify the same
			// listener again.
			Listener = null;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			Log.d("DFI", "mime:"+data.getType());
			Log.d("DFI", "Uri:"+data.getData());
		}
		catch (Exception e)
		{
			Log.e("EXC", "Stack trace follows on the next line.");
			e.printStackTrace();
		}
		
		try { DFI.onActivityResult(requestCode, resultCode, data); } catch (Throwable e) {}
		
		finish();
	}
}
