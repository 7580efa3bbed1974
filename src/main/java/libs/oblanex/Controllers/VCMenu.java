/*
 * Builds a vertical menu with one cell per child controller description; the children come from
 * the setters or, if none were set, from the XML init info at load. Each rebuild clears the
 * container first. Tapping a cell creates that child's controller, hands it the data bundle and
 * starts the activity that presents it. The view is unloaded when it disappears and rebuilt by
 * UpdateUI when it appears again.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class VCMenu extends XmlInitViewController implements View.OnClickListener {
	private static final boolean VCMenuDebug = false;
	/**
	 * Static; a nonzero value replaces the default layout for every menu built afterwards.
	 */
	public static int preferredXmlId = 0;
	
	public boolean avoidAlternateColors = false;
    
	protected WXmlAppInitInfo[] _childControllers = new WXmlAppInitInfo[]{};
	
	
	protected LinearLayout _ContentView = null;
	
	public VCMenu(Activity _activity) {		
		super(_activity);
		
		if (preferredXmlId != 0) {
			_xmlId = preferredXmlId;
		} else {
			_xmlId = R.layout.libs_vc_menu;
		}
	}

	@Override public void LoadView(ViewControllerView _contentView) {
		
	}
	
	@Override public void _ViewDidLoad() {
		// Keeps children already given through a setter; the XML children fill only an empty list.
		try {if (_childControllers.length == 0) _childControllers = _xmlAppInitInfo._controllerChildren;} catch(Throwable t) {}
		try {_ContentView = (LinearLayout)_view.findViewById(R.id.VCMenu_ContentView);} catch(Throwable t) {}
		
		UpdateUI();
	}
	
	@Override public void ViewDidDisappear() {
		UnloadView();
		
	}
	
	@Override public void ViewDidAppear() {
		UpdateUI();
	}
	
	@Override public boolean ViewWillUnload() {
		_ContentView = null;
		return true;
	}

	public void _DownloadCompletedForUrl_Threaded(String _url, byte[] _data) {
		
	}
	
	public void UpdateUI() {
		
		try {
			
			View _v = null;
			int _c = 0;
			int j = 0;
			// Needs both a data bundle and a loaded container; with a null container the throw is
			// caught and nothing is built.
			if (_dataBundle != null) {
				_ContentView.removeAllViews();
				
				LinearLayout.LayoutParams _lpSmall = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
                    1);
				LinearLayout.LayoutParams _lpTall = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
                    ViewController.DPValue(56));
				
				
				
				for(WXmlAppInitInfo aii : _childControllers) {
					
					// Puts a 1-pixel separator before every cell but the first when alternate row
					// colours are off or avoided; three children give cell, line, cell, line,
					// cell.
					if (_c > 0 && (avoidAlternateColors || !WXmlToc.useAlternateRow1Colors)) {
						_v = new View(_activity);
						_v.setBackgroundColor(_xmlAppInitInfo._controllerColorSeparator.ToIntColor());
						_v.setLayoutParams(_lpSmall);
						_ContentView.addView(_v);
					}
					++_c;
					
			
					VCMenu_ViewControllerCell _cell = new VCMenu_ViewControllerCell(_activity, _dataBundle, aii, _xmlAppInitInfo);
					// Row type 0 matches no palette case in the cell, so those rows keep the style
					// colours.
					_cell.rowTypeId = avoidAlternateColors ? 0 : 1; 
					// j counts from 0, so rows alternate false, true, false and so on.
					_cell.isAlternateRow = ((j++) % 2) > 0;
					_cell.View().setLayoutParams(_lpTall);
					_ContentView.addView(_cell.View());
					_cell.View().setOnClickListener(this);
				
				}
				
			}
			
		}catch(Throwable t) {t.printStackTrace();}
	}
	
	public void SetChildControllers(WXmlAppInitInfo[] _v) {
		_childControllers = _v;
		UpdateUI();
	}
		
	public void SetChildControllers(ArrayList<WXmlAppInitInfo> _v) {
		_childControllers = new WXmlAppInitInfo[_v.size()];
		for(int k = 0; k < _v.size(); ++k) {
			_childControllers[k] = _v.get(k);
		}
		UpdateUI();
	}
	
	public ArrayList<WXmlAppInitInfo> ChildControllers() {
		ArrayList<WXmlAppInitInfo> _v = new ArrayList<WXmlAppInitInfo>();
		for(WXmlAppInitInfo i : _childControllers) {
			_v.add(i);
		}
		return _v;
	}

	@Override
	public void onClick(View v) {
		ViewControllerView vcv = null;
		// v is the cell's root view, which links back to the cell controller that built it.
		try {vcv = (ViewControllerView)v;} catch(Throwable t) {if (VCMenuDebug) t.printStackTrace();}
		
		try {
			VCMenu_ViewControllerCell vcc = (VCMenu_ViewControllerCell) vcv.ViewController();
			
			
			XmlInitViewController vc = vcc
					.ViewControllerChildInitInfo()
					.MakeViewController(_activity);
			vc.SetDataBundle(_dataBundle);
            // The new controller is handed over through this static field rather than through the
            // intent, and it is set before the activity starts.
            ViewControllerActivity.DisplayViewController = vc;
			
			
			
            Intent i = vc.IntentForPresentingControllerWithActivity();
            _activity.startActivity(i);
			
		} catch(Throwable t) {if (VCMenuDebug) t.printStackTrace();}
	}
}
