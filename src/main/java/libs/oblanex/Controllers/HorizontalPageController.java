/*
 * Lays out child view controllers side by side as horizontal pages inside its own view and scrolls
 * a horizontal scroll view to them. Adding or removing a page recomputes every page's left margin
 * as the running sum of the earlier widths and sets the container width to the total.
 * _scrolledToViewController tracks the current page index; it is set by the scroll calls and
 * adjusted on removal. PushViewController adds a page, sends the "will" callbacks to the current
 * and new pages, scrolls after 100 ms and sends the "did" callbacks after 350 ms.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;

import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Views.OblanexHorizontalScrollView;

public class HorizontalPageController
	extends ViewController
	implements ViewController.NavigationController
{

	
	/**
	 * Optional page callbacks: the controller casts to this interface inside try blocks, so pages
	 * that do not implement it are skipped silently.
	 */
	public static interface HorizontalPageControllerPushListener
	{
		public void HorizontalPageControllerWillPopViewController();
		
		public void HorizontalPageControllerWillPushViewController();
		
		public void HorizontalPageControllerDidPopViewController();
		
		public void HorizontalPageControllerDidPushViewController();
	}
	
	
	
	private OblanexHorizontalScrollView _hScroll = null;
	private ArrayList<ViewController> _viewControllers = null;
	private boolean _scrollEnabled = true;
	/**
	 * Holds -1 while there are no pages; the first AddViewController sets it to 0, and every
	 * scroll call records the page it scrolled to.
	 */
	private int _scrolledToViewController = -1;
	

	public HorizontalPageController(Activity A) 
	{
		super(A);
		new WDisplayMetrics(A);
		
		_viewControllers = new ArrayList<ViewController>();
	}
	
	/**
	 * Adopts an existing view as this controller's content view and registers itself with it;
	 * returns this so calls can be chained.
	 */
	public HorizontalPageController InitWithView(ViewControllerView v)
	{
		_view = v;
		_view.setViewController(this);
		return this;
	}
	
	public HorizontalPageController InitWithScrollView(OblanexHorizontalScrollView v)
	{
		_hScroll = v;
		return this;
	}
	
	@Override
	public void LoadView(ViewControllerView _contentView) 
	{
		
	}
	
	@Override
	public void ViewDidLoad() 
	{
		View().setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View().setLayoutParams(flp);
	}
	
	@Override
	public void ViewDidDisappear() 
	{
		
	}
	
	@Override
	public void ViewDidAppear() 
	{
		
	}
	
	@Override
	public boolean ViewWillUnload() 
	{
		return true;
	}
	
	/**
	 * Returns false for a controller that is already present, or when any step throws, for example
	 * when a page's layout params are not RelativeLayout ones.
	 */
	public boolean AddViewController(ViewController VC)
	{
		try
		{
			if ( !_viewControllers.contains(VC) )
			{
				// Forces the page's view to exist so its layout params can be read below.
				VC.View();
				_viewControllers.add(VC);
				
				
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)VC._view.getLayoutParams();
				// A full-width page is given the screen width as a fixed width, because a row
				// positioned by summed margins cannot add up MATCH_PARENT widths.
				if ( lp.width == RelativeLayout.LayoutParams.MATCH_PARENT )
				{
					lp.width = WDisplayMetrics.shared.widthPixels;
					VC._view.setLayoutParams(lp);
				}
				
				View().addView(VC.View());
				int x = 0;
				int i;
				
				
				// Pages of width 720, 720 and 300 get left margins 0, 720 and 1440, and the
				// container width becomes 1740.
				for ( i=0; i<_viewControllers.size(); ++i)
				{
					ViewController controller = _viewControllers.get(i);
					lp = (RelativeLayout.LayoutParams)controller._view.getLayoutParams();
					lp.leftMargin = x;
					x += lp.width;
					controller._view.setLayoutParams(lp);
				}
				
				if ( _view != null )
				{
					android.view.ViewGroup.LayoutParams vglp = View().getLayoutParams();
					vglp.width = x;
					_view.setLayoutParams(vglp);
					_view.invalidate();
				}
				
				// The first page added becomes the current page.
				if ( _viewControllers.size() == 1 )
				{
					_scrolledToViewController = 0;	
				}
				return true;
			}
		}
		catch(Throwable t){}
		return false;
	}
	
	public boolean RemoveViewController(ViewController VC)
	{
		try
		{
			if ( _viewControllers.contains(VC) )
			{
				VC.View();
				if ( _view != null )
				{
					_view.removeView(VC._view);
				}
				
				int removedIndex = _viewControllers.indexOf(VC);
				_viewControllers.remove(VC);
				// Keeps the index on the same page: removing page 1 while on page 3 moves the
				// index to 2. Removing the current page leaves the index on the page that followed
				// it. If the current page was the last one, the index is clamped to the new last
				// index, which is -1 when no pages remain.
				if ( removedIndex < _scrolledToViewController )
				{
					_scrolledToViewController--;
				}
				else if ( _scrolledToViewController >= _viewControllers.size() )
				{
					_scrolledToViewController = _viewControllers.size() - 1;
				}
				// The view is unloaded only after it has been detached and the index fixed.
				VC.UnloadView();
				
				int x = 0;
				int i;
				RelativeLayout.LayoutParams lp = null;
				
				
				for ( i=0; i<_viewControllers.size(); ++i)
				{
					ViewController controller = _viewControllers.get(i);
					lp = (RelativeLayout.LayoutParams)controller._view.getLayoutParams();
					lp.leftMargin = x;
					x += lp.width;
					controller.View().setLayoutParams(lp);
				}
				
				if ( _view != null )
				{
					android.view.ViewGroup.LayoutParams vglp = _view.getLayoutParams();
					vglp.width = x;
					_view.setLayoutParams(vglp);
					_view.invalidate();
				}
				
				return true;
			}
		}
		catch(Throwable t){}
		return false;
	}
	
	public ArrayList<ViewController> ViewControllers()
	{
		return _viewControllers;
	}
	
	/**
	 * Reads the leftMargin that the add and remove methods store as each page's x position.
	 */
	public int XPositionOfViewController(ViewController VC)
	{
		return ((RelativeLayout.LayoutParams)VC.View().getLayoutParams()).leftMargin;
	}
	
	
	/**
	 * Scrolls so the page's left edge is at the scroll view's left edge, then records the page's
	 * index, which is -1 if VC is not a page here.
	 */
	public void ScrollViewControllerVisible(ViewController VC, HorizontalScrollView SV, boolean smooth) 
	{
		int IndexOf = _viewControllers.indexOf(VC);
		int x = ((RelativeLayout.LayoutParams)VC.View().getLayoutParams()).leftMargin;

		if ( smooth )
		{
			SV.smoothScrollTo( x, 0);
		}
		else
		{
			SV.scrollTo( x, 0);
		}
		_scrolledToViewController = IndexOf;
	}
	
	public void ScrollViewControllerVisible(int VCIndex, HorizontalScrollView SV, boolean smooth) 
	{
		ViewController VC = _viewControllers.get(VCIndex);
		ScrollViewControllerVisible(VC, SV, smooth);
	}
	
	/**
	 * Same as the overload above, but uses the controller's own _hScroll, which has to be set by
	 * InitWithScrollView or ScrollView() first.
	 */
	public void ScrollViewControllerVisible(ViewController VC, boolean smooth) 
	{
		int IndexOf = _viewControllers.indexOf(VC);
		int x = ((RelativeLayout.LayoutParams)VC.View().getLayoutParams()).leftMargin;

		if ( smooth )
		{
			_hScroll.smoothScrollTo( x, 0);
		}
		else
		{
			_hScroll.scrollTo( x, 0);
		}
		_scrolledToViewController = IndexOf;
	}
	
	public void ScrollViewControllerVisible(int VCIndex, boolean smooth) 
	{
		ViewController VC = _viewControllers.get(VCIndex);
		ScrollViewControllerVisible(VC, smooth);
	}
	
	
	/**
	 * Has no effect, and does not even store the flag, until a scroll view exists.
	 */
	public void SetUserScrollingEnabled(boolean enabled)
	{
		if ( _hScroll != null )
		{
			_scrollEnabled = enabled;
			_hScroll.setScrollingEnabled(enabled);
		}
	}
	
	public int IndexOfLastScrolledToViewController()
	{
		return _scrolledToViewController;
	}
	
	
	/**
	 * Adding a page that is already present does nothing, so pushing an existing page only scrolls
	 * to it. The "old" page is whichever was current before the scroll, so pushing the first page
	 * into an empty controller makes old and new the same page.
	 */
	@Override
	public void PushViewController(ViewController VC) 
	{
		AddViewController(VC);
		
		ControllerPusherHelper help = new ControllerPusherHelper();
		try
		{
			help.oldController = _viewControllers.get(_scrolledToViewController);
			((HorizontalPageControllerPushListener)help.oldController).HorizontalPageControllerWillPopViewController();
		}
		catch(Throwable t){}
		
		
		try
		{
			help.newController = VC;
			((HorizontalPageControllerPushListener)help.newController).HorizontalPageControllerWillPushViewController();
		}
		catch(Throwable t){}
		
		
		// new Handler() binds to the calling thread's Looper, so this call needs a thread that has
		// one, such as the UI thread.
		Handler h = new Handler();
		ControllerPusher p = new ControllerPusher();
		p._controller = VC;
		h.postDelayed(p, 100);
		h.postDelayed(help, 350);
	}
	
	public void PushViewController(int index) 
	{
		try
		{
			ViewController vc = _viewControllers.get(index);
			PushViewController(vc);
		}
		catch(Throwable t){}
	}
	
	@Override
	public void PopViewController(ViewController VC) 
	{
		RemoveViewController(VC);
	}
	
	/**
	 * Lazily creates the scroll view with scroll bars and fading edges turned off;
	 * setOverScrollMode is called by reflection, and if the lookup fails the default mode is kept.
	 */
	public OblanexHorizontalScrollView ScrollView()
	{
		if ( _hScroll == null )
		{
			_hScroll = new OblanexHorizontalScrollView(_activity);
			_hScroll.setBackgroundColor(Color.TRANSPARENT);
			_hScroll.setHorizontalScrollBarEnabled(false);
			_hScroll.setVerticalScrollBarEnabled(false);
			_hScroll.setHorizontalFadingEdgeEnabled(false);
			_hScroll.setVerticalFadingEdgeEnabled(false);
			_hScroll.setFadingEdgeLength(0);
			_hScroll.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			try
			{
				Class<HorizontalScrollView> myObjectClass = HorizontalScrollView.class;
				Method method = myObjectClass.getMethod("setOverScrollMode", Integer.TYPE);
				method.invoke(_hScroll, View.OVER_SCROLL_NEVER);
			}	
			catch(Throwable t){}
		}
		return _hScroll;
	}


	/**
	 * Runs 100 ms after a push and smooth-scrolls to the pushed page; it does nothing when no
	 * scroll view is set.
	 */
	private class ControllerPusher
		implements Runnable
	{

		public ViewController _controller = null;
		
		@Override
		public void run() 
		{
			if ( _hScroll != null )
			{
				try
				{
					ScrollViewControllerVisible(_controller, true);
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * Runs 350 ms after a push and delivers the "did" callbacks to the pages captured at push
	 * time.
	 */
	private class ControllerPusherHelper
		implements Runnable
	{

		ViewController newController = null;
		ViewController oldController = null;
		
		@Override
		public void run() 
		{
			try
			{
				((HorizontalPageControllerPushListener)oldController).HorizontalPageControllerDidPopViewController();
			}catch(Throwable t){}
			
			try
			{
				((HorizontalPageControllerPushListener)newController).HorizontalPageControllerDidPushViewController();
			}catch(Throwable t){}
		}
		
	}

}
