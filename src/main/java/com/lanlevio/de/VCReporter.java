/*
 * Menu screen with five reporter options, each reachable through an icon view and a text view
 * bound to one click handler. Three options push a new reporter controller through
 * MenuShiftController with this screen as parent. One opens the dialer and one starts composing an
 * email. instance() keeps a single lazily created object.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

public class VCReporter extends ViewController implements View.OnClickListener
{
	public static VCReporter __shared = null;
	
	/**
	 * Creates the object on the first call only. Later calls return the same object and ignore
	 * their argument.
	 */
	public static VCReporter instance(Activity A)
	{
		if (__shared == null)
			__shared = new VCReporter(A);
		
		return __shared;
	}
	
	public VCReporter(Activity C)
	{
		super(C);
		
		// Only the layout id is stored here. Views are bound in ViewDidLoad.
		_xmlId = R.layout.vc_reporter;
	}
	
	public void LoadView(ViewControllerView _contentView)
	{
		
	}
	
	public void ViewDidLoad()
	{
		
		
		_view.findViewById(R.id.VCReporter_Audioreporter).setOnClickListener(this);
		_view.findViewById(R.id.ReporterTextView1).setOnClickListener(this);
		
		_view.findViewById(R.id.VCReporter_Videoreporter).setOnClickListener(this);
		_view.findViewById(R.id.ReporterTextView2).setOnClickListener(this);
		
		_view.findViewById(R.id.VCReporter_Bildreporter).setOnClickListener(this);
		_view.findViewById(R.id.ReporterTextView3).setOnClickListener(this);
		
		_view.findViewById(R.id.VCReporter_Livereporter).setOnClickListener(this);
		_view.findViewById(R.id.ReporterTextView4).setOnClickListener(this);
		
		_view.findViewById(R.id.VCReporter_Textreporter).setOnClickListener(this);
		_view.findViewById(R.id.ReporterTextView5).setOnClickListener(this);
		
		
		// Title
		try {
			((TextView)_view.findViewById(R.id.Nav_Title)).setText("Mitmachen");
		} catch(Exception e) {}
		
		// Menu
		try
		{
		_view.findViewById(R.id.Nav_MenuButton).setOnClickListener(RadioPlayerActivity.shared._menuHelper);
		} catch(Exception e) {
			Log.e("VCReporter", "EXC");
			e.printStackTrace();
		}
	}
	
	public void ViewDidDisappear()
	{
		
	}
	
	public void ViewDidAppear()
	{
		
	}
	
	public boolean ViewWillUnload()
	{
		return false;
	}
	
	public void onClick(View v) 
	{
		// Built on every click, but used only by the live-reporter case.
		Intent i = new Intent("android.intent.action.DIAL");
		
		switch (v.getId()) 
		{
			case R.id.VCReporter_Audioreporter:
			case R.id.ReporterTextView1:
			
				// Passing this as parent gives the pushed controller a screen to return to.
				ViewController vc = new VCAudioReporter(_activity, this);
				MenuShiftController.PushNew(vc).run();
				break;
				
			case R.id.VCReporter_Videoreporter:
			case R.id.ReporterTextView2:
				
				ViewController vc2 = new VCVideoReporter(_activity, this);
				MenuShiftController.PushNew(vc2).run();
				break;
				
			case R.id.VCReporter_Bildreporter:
			case R.id.ReporterTextView3:
				
				ViewController vc3 = new VCPictureReporter(_activity, this);
				MenuShiftController.PushNew(vc3).run();
				break;
				
			case R.id.VCReporter_Livereporter:
			case R.id.ReporterTextView4:
				// The DIAL action opens the dialer with the number filled in. It does not place
				// the call.
				i.setData(Uri.parse("tel:+49301234567"));
				_activity.startActivity(i);
				break;
				
			case R.id.VCReporter_Textreporter:
			case R.id.ReporterTextView5:
				Action.sendMail("reporter@stream-station.example", "Mitmach-Beitrag (Text) vom Android Phone", "", _activity);
				break;
			
			
			
			default:
				break;
		}
	}
}
