/*
 * Builds a bottom tab bar from TabBarItems: item 0 becomes the full content view stacked above the
 * bar, and later items become equal-width CellTabBarButton cells. With more than five items, the
 * fifth slot becomes a "more" button whose VCMenu lists every item from index 4 onward.
 * TabBarItems must be set before ViewDidLoad runs. A listener set through SetTabBarListener sees
 * each button before it is added. Modal view controllers are kept in a list and laid over the
 * content when the view appears, or at once when added while the view exists.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

/**
 * Needed for the unchecked cast of the cloned TabBarItems list in ViewDidLoad.
 */
@SuppressWarnings("unchecked")
public class VCTabBar extends ViewController {

	/**
	 * Only gates error logging; caught exceptions are swallowed either way.
	 */
	public static boolean DEBUG = false;
	
	final static private String VC_TAB_BAR = "VCTabBar";
	final static private String CONTROLLER = "controller";
	// Named fully: MakeViewController tries the app's package before this one, and an app may have a VCMenu of its own
	final static private String VC_MENU = "libs.oblanex.Controllers.VCMenu";
	/**
	 * Icon address and title given to the generated "more" menu entry.
	 */
	final static private String IMAGE_NAV_MORE_PNG = "image:nav_more.png";
	final static private String MEHR = "Mehr";

	/**
	 * Overlays drawn above the content; addModalViewController and removeModalViewController keep
	 * this list and the view in step, and ViewDidAppear re-attaches them.
	 */
	protected ArrayList<ViewController> modalViewControllers = new ArrayList<ViewController>();

	public VCTabBar(Activity parentActivity) {
		super(parentActivity);
		this.InitWithXmlId(R.layout.libs_vc_tabbar);
	}

	public void LoadView(ViewControllerView _contentView) {

	}
	
	/**
	 * Re-attaches every stored modal. addView throws for a view that already has a parent; that
	 * exception ends the loop and is logged only when DEBUG is set.
	 */
	public void ViewDidAppear()
	{
		if(this.modalViewControllers.size() > 0)
		{
			try
			{
				for(ViewController vc : this.modalViewControllers)
				{
					this._view.addView(vc.View());
				}
			}
			catch(Throwable e)
			{
				if(DEBUG)
				{
					Log.e("VCTabBar","EXC while showing modal ViewController");
					e.printStackTrace();
				}
			}
		}
	}

	public void ViewDidDisappear() {

	}

	public void ViewDidLoad() {

		CellTabBarButton.color = WXmlToc.tabBarFgColor;
		this._view.setBackgroundColor(WXmlToc.tabBarBgColor);

		// With more than five items, slot 4 becomes the "more" button; otherwise
		// moreControllerIndex equals the size, so the loop never reaches the "more" branch.
		// Example: 7 items give moreControllerIndex 4 and itemsInTabBar 5.
		int itemsInTabBar = this.TabBarItems.size();

		int moreControllerIndex = (itemsInTabBar > 5) ? 4 : itemsInTabBar;

		itemsInTabBar = (itemsInTabBar > 5) ? 5 : itemsInTabBar;

		int TabBarItemWidth = WDisplayMetrics.ScreenWidth;

		// Index 0 is the content view, not a button, so the bar holds itemsInTabBar - 1 buttons; 5
		// items on a 1080 px wide screen give 270 px each.
		int tabBarDivisor = itemsInTabBar - 1;
		
		// With one item the divisor is 0; the ArithmeticException is caught and the width stays
		// the full screen width, and the bar is hidden at the end anyway.
		try
		{
			TabBarItemWidth = TabBarItemWidth / tabBarDivisor;
		}
		catch(Throwable e)
		{
			// Do nothing
		}

		this._TabBar = (LinearLayout) this._view.findViewById(R.id.VCTabBar_TabBar);

		ArrayList<WXmlAppInitInfo> TabBarItemsCopy = (ArrayList<WXmlAppInitInfo>) this.TabBarItems.clone();

		// Removing from index 3 down keeps each pending index pointing at the right item, dropping
		// the content item and the three leading buttons; 7 items leave items 4, 5 and 6 for the
		// menu.
		if (TabBarItemsCopy.size() > 5) {
			TabBarItemsCopy.remove(3);
			TabBarItemsCopy.remove(2);
			TabBarItemsCopy.remove(1);
			TabBarItemsCopy.remove(0);
		}

		int index = 0;
		while (index < this.TabBarItems.size()) {
			
			final WXmlAppInitInfo aii = this.TabBarItems.get(index);

			if (index == 0) {
				// Any failure while making or placing the content controller leaves the content
				// area empty but does not stop the buttons from being built.
				try {
					final ViewController vc = aii.MakeViewController(this._activity);
					// Controllers that are not XmlInitViewController fail the cast and keep their
					// back indicator.
					try
					{
						((XmlInitViewController) vc).SetHasBackIndicator(false);
					}
					catch(Throwable e)
					{
						// do nothing
					}
					vc.View();
					
					// Fill the parent above the tab bar
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vc.View().getLayoutParams();
					lp.addRule(RelativeLayout.ABOVE,R.id.VCTabBar_TabBar);
					lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
					lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
					vc.View().setLayoutParams(lp);
					// Add the view to the navigation view
					this._view.addView(vc.View());
				} 
				catch (Exception e) 
				{
				}
			} 
			else if (index > 0 && index < moreControllerIndex) 
			{
				CellTabBarButton tbb = new CellTabBarButton(this._activity, aii);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(TabBarItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				tbb.View();
				tbb.View().setLayoutParams(lp);
				
				// TabBarListener is null until SetTabBarListener is called; the resulting
				// exception is caught, so the button is still added.
				try
				{
					if(this.TabBarListener.get() != null)
					{
						this.TabBarListener.get().VCTabBarCreatedTabBarButton(tbb);
					}
				}
				catch(Throwable e)
				{
					if( DEBUG )
					{
						Log.e("EXC","wile accessing TabBarListener");
					}
				}
				
				this._TabBar.addView(tbb.View());
				
			}
			else if( index == moreControllerIndex )
			{
				
				WXmlAppInitInfo[] subControllers = new WXmlAppInitInfo[TabBarItemsCopy.size()];
				TabBarItemsCopy.toArray(subControllers);
				
				WXmlAppInitInfo aiiMenu = new WXmlAppInitInfo();
				aiiMenu._controllerChildren = subControllers;
				aiiMenu._Android_suppressTitleView = true;
				aiiMenu._controllerClass = VC_MENU;
				aiiMenu._controllerColorBg = WColor.WhiteColor;
				aiiMenu._controllerColorText = WColor.BlackColor;
				aiiMenu._controllerUrlIcon = WXmlAppInitInfo.ResolveAddress(IMAGE_NAV_MORE_PNG);
				aiiMenu._strTitle = MEHR;
				aiiMenu._Type = CONTROLLER;
				aiiMenu._hasBackIndicator = false;
				
				// Marked as the "more" button before the listener sees it.
				CellTabBarButton tbb = new CellTabBarButton(this._activity, aiiMenu);
				tbb.isMoreMenu = true;
				
				try
				{
					if(this.TabBarListener.get() != null)
					{
						this.TabBarListener.get().VCTabBarCreatedTabBarButton(tbb);
					}
				}
				catch(Throwable e)
				{
					if( DEBUG )
					{
						Log.e("EXC","wile accessing TabBarListener");
					}
				}
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(TabBarItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				tbb.View();
				tbb.View().setLayoutParams(lp);
				this._TabBar.addView(tbb.View());
				
				// The remaining items are reached through the "more" menu
				break;
			}
			
			index++;
		}

		// A single item means content only, so the empty bar is taken out of the layout.
		if (this.TabBarItems.size() == 1) {
			this._TabBar.setVisibility(View.GONE);
		}

	}

	public boolean ViewWillUnload() {

		return true;
	}

	/**
	 * Index 0 is the content controller and the rest are tab entries; must be set before
	 * ViewDidLoad.
	 */
	public ArrayList<WXmlAppInitInfo> TabBarItems = null;
	public LinearLayout _TabBar = null;
	
	/**
	 * Held weakly so the tab bar does not keep the listener alive; get() returns null once the
	 * listener is collected.
	 */
	private WeakReference<VCTabBarListener> TabBarListener = null;
	
	public void SetTabBarListener(VCTabBarListener newTabBarListener)
	{
		TabBarListener = new WeakReference<VCTabBarListener>(newTabBarListener);
	}
	
	/**
	 * The field starts null, so this needs SetTabBarListener to have been called first.
	 */
	public VCTabBarListener TabBarListener()
	{
		return TabBarListener.get();
	}
	
	public void addModalViewController(ViewController vc)
	{
		if(vc != null)
		{
			vc.SetActivity(this._activity);
			// Full-size params so the modal covers the whole tab bar view.
			vc.View().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			this.modalViewControllers.add(vc);
			
			// Before the view exists the controller is only stored; ViewDidAppear attaches it
			// later.
			if(this._view != null)
			{
				try
				{
					this._view.addView(vc.View());					
				}
				catch(Throwable t)
				{
					if( DEBUG )
					{
						Log.e("VCTabBar","EXC while showing modal ViewController");
						t.printStackTrace();
					}
				}
			}
		}
	}
	
	public void removeModalViewController(ViewController vc)
	{
		// Controllers not in the list are ignored, so a second removal does nothing.
		if(vc != null && this.modalViewControllers.contains(vc))
		{
			this.modalViewControllers.remove(vc);
			
			if(this._view != null)
			{
				try
				{
					this._view.removeView(vc.View());					
				}
				catch(Throwable t)
				{
					if( DEBUG )
					{
						Log.e("VCTabBar","EXC while removing modal ViewController");
						t.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Tells the owner of the tab bar about each button, including the "more" button, before that
	 * button joins the bar.
	 */
	public static interface VCTabBarListener
	{
		public void VCTabBarCreatedTabBarButton(CellTabBarButton tabBarButton);
	}
	
}
