/*
 * Runnable that switches pages in the shared RadioPlayerActivity's page controller in two steps:
 * Push first scrolls the scroll view to the top and reschedules itself 350 ms later, while PushNew
 * and PopLast start at the second step. That step replaces, adds or removes a controller, pushes
 * page 2 or 3 and marks the menu closed. RadioPlayerActivity.shared and its handler must be set
 * before run is called.
 */
package com.lanlevio.de;

import libs.oblanex.Controllers.ViewController;

public class MenuShiftController implements Runnable
{
	/**
	 * action is compared by reference, which works because it only ever holds one of these
	 * constants; a null action therefore means replace.
	 */
	private static final String actionReplace = null;
	private static final String actionNew = "new";
	private static final String actionRemove = "rem";

	public ViewController popVC = null;
	public ViewController pushVC = null;

	private int state = 0;
	private String action = null;

	public static MenuShiftController Push(ViewController PushVC, ViewController PopVC)
	{
		MenuShiftController msc = new MenuShiftController();
		msc.pushVC = PushVC;
        msc.action = actionReplace;
		msc.popVC = PopVC;
		return msc;
	}

	public static MenuShiftController PushNew(ViewController PushVC)
	{
		MenuShiftController msc = new MenuShiftController();
		msc.pushVC = PushVC;
		msc.action = actionNew;
        msc.state = 1;
		return msc;
	}
	
	public static MenuShiftController PopLast(ViewController PopVC)
	{
		MenuShiftController msc = new MenuShiftController();
        msc.popVC = PopVC;
        msc.action = actionRemove;
        msc.state = 1;
        return msc;
	}

	@Override
	public void run()
	{
		if (state==0)
		{
			state++;
			RadioPlayerActivity.shared._scrollView.smoothScrollTo(0, 0);
			RadioPlayerActivity.shared.delayed.postDelayed(this, 350);
		}
		else if (state==1)
		{
			if (action==actionReplace)
			{
				RadioPlayerActivity.shared._pageController.RemoveViewController(popVC);
				RadioPlayerActivity.shared._pageController.AddViewController(pushVC);
				RadioPlayerActivity.shared._pageController.PushViewController(2);
				RadioPlayerActivity.shared._menuHelper.MenuIsOpen = false;
			}
			else if (action==actionNew)
			{
				RadioPlayerActivity.shared._pageController.AddViewController(pushVC);
				RadioPlayerActivity.shared._pageController.PushViewController(3);
				RadioPlayerActivity.shared._menuHelper.MenuIsOpen = false;
			}
			else if (action==actionRemove)
			{
				// remove the popped controller after a short delay
                RadioPlayerActivity.shared.delayed.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RadioPlayerActivity.shared._pageController.RemoveViewController(popVC);
                    }
                }, 400);

				// Page 2 is pushed at once, while the popped controller is removed only 400 ms
				// later.
				RadioPlayerActivity.shared._pageController.PushViewController(2);
				RadioPlayerActivity.shared._menuHelper.MenuIsOpen = false;
			}
		}
	}
}
