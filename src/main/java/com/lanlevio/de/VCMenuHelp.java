/*
 * Holds the open/closed state of the main menu and switches the shared page controller between
 * index 1 (open) and index 2 (close). onClick toggles between the two, and VCMenu calls
 * CloseMainMenu directly.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.view.View;

import libs.oblanex.Controllers.HorizontalPageController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

public class VCMenuHelp extends ViewController implements View.OnClickListener
{
	public VCMenuHelp(Activity parent) {
		super(parent);
		InitWithXmlId(R.layout.vc_menu_help);
	}

	/**
	 * Changed only by OpenMainMenu and CloseMainMenu, so it reflects the last push made through
	 * this helper, not pushes made on the page controller elsewhere.
	 */
	public boolean MenuIsOpen = false;
	
	@Override
	public void LoadView(ViewControllerView _contentView) { }

	@Override
	public void ViewDidLoad() { }

	@Override
	public void ViewDidDisappear() { }

	@Override
	public void ViewDidAppear() { }
	
	@Override
	public boolean ViewWillUnload() {
		return false;
	}

	public void OpenMainMenu()
	{
		MenuIsOpen = true;
		HorizontalPageController ctrl = RadioPlayerActivity.shared._pageController;
		
		ctrl.PushViewController(1);
	}
	
	public void CloseMainMenu()
	{	
		MenuIsOpen = false;
		HorizontalPageController ctrl = RadioPlayerActivity.shared._pageController;
		
		ctrl.PushViewController(2);	
	}
	
	@Override
	public void onClick(View view) 
	{
		if(MenuIsOpen == true)
			CloseMainMenu();
		else
			OpenMainMenu();
	}
}
