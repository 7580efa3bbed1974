/*
 * A horizontal tab bar: a full-size background layer sits under a horizontal LinearLayout that
 * holds the added buttons. The static fields are one-shot settings: the caller sets them before
 * building a bar, and Init_UITabBar copies each into the instance and resets the static, so it
 * affects only the next bar built. AddButton sets the bar as each button's click listener, so a
 * click goes through onClick and IndexOfButton to SetActiveIndex. SetActiveIndex turns the old
 * button off and the new one on, then tells the Listener, which hears about the deselect before
 * the select.
 */
package com.lanlevio.de;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class UITabBar extends RelativeLayout implements View.OnClickListener
{
	
	/**
	 * One-shot start index, read by the next constructor; -1 means keep the instance default of 0.
	 */
	public static int					ActivateIndexOnStart		= -1;
	/**
	 * One-shot background drawable; 0 keeps the default.
	 */
	public static int					BackgroundResourceId		= 0;
	/**
	 * One-shot inner margin in dp; -1 keeps the default of 2.
	 */
	public static int					InternalPadding				= -1;

	public interface UITabBarListener
	{
		public void tabBarSelectedButton(UITabBar tabBar, UITabBarButton btn);
		public void tabBarDeselectedButton(UITabBar tabBar, UITabBarButton btn);
	}
	
	/**
	 * May stay null; __sendDelegate then skips all notifications.
	 */
	public 	UITabBarListener		Listener					= null;
	
	private RelativeLayout			BackgroundView				= null;		
	private LinearLayout			Content						= null;

	private Context					_Context					= null;
	private int						ActiveIndex					= -1;
	/**
	 * Index to activate once the button at that index is added, then -1. With the default 0, the
	 * first added button becomes active.
	 */
	private int						__ActivateIndexOnStart		= 0;
	private int						BgResource					= R.drawable.tab_bar;
	private int						_InternalPadding			= 2;

	public UITabBar(Context context)
	{
		super(context);
		_Context = context;
		this.Init_UITabBar();
	}
	
	public UITabBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_Context = context;
		this.Init_UITabBar();
	}
	
	public UITabBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_Context = context;
		this.Init_UITabBar();
	}
	
	private void Init_UITabBar()
	{
		if (UITabBar.InternalPadding > -1)
		{
			_InternalPadding = UITabBar.InternalPadding;
			UITabBar.InternalPadding = -1;
		}
		
		WindowManager	WM = (WindowManager)_Context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics	metrics = new DisplayMetrics();
		WM.getDefaultDisplay().getMetrics(metrics);
		float	scale = metrics.density;

		
		if (UITabBar.ActivateIndexOnStart > -1)
		{
			__ActivateIndexOnStart = UITabBar.ActivateIndexOnStart;
			UITabBar.ActivateIndexOnStart = -1;
		}

		if (UITabBar.BackgroundResourceId != 0)
		{
			BgResource = UITabBar.BackgroundResourceId;
			UITabBar.BackgroundResourceId = 0;
		}

		RelativeLayout.LayoutParams		lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The null checks keep a second init pass from adding duplicate layers.
		if (BackgroundView == null)
		{
			BackgroundView = new RelativeLayout(_Context);
			BackgroundView.setBackgroundResource(BgResource);
			BackgroundView.setLayoutParams(lp);
			// Index 0 keeps the background behind Content.
			this.addView(BackgroundView, 0);
		}
		
		if (Content == null)
		{
			int padding = 0;

			if (_InternalPadding != 0)
			{
				// Converts dp to pixels, e.g. 2 dp at density 1.5 gives a 3 px margin on every
				// side.
				padding = (int)(_InternalPadding * scale);
			}
			
			RelativeLayout.LayoutParams		lp1 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp1.setMargins(padding, padding, padding, padding);
		
			Content = new LinearLayout(_Context);
			Content.setOrientation(LinearLayout.HORIZONTAL);
			Content.setLayoutParams(lp1);
			this.addView(Content);
		}
	}
	
	public boolean AddButton(UITabBarButton btn)
	{
		boolean Ok = false;
		
		try
		{
			// Each button has weight 1, so weightSum tracks the button count, e.g. adding a third
			// button to two gives weightSum 3 and a third of the width each.
			if (btn != null)
				Content.setWeightSum(this.Count() + 1);
			Content.addView(btn);
			btn.setOnClickListener(this);
			Content.invalidate();
			// After the add, Count()-1 is the new button's index, so activation fires only when
			// the pending index is reached, e.g. a pending index of 1 fires on the second add.
			if (__ActivateIndexOnStart > -1)
			{
				if (__ActivateIndexOnStart == (this.Count() - 1))
				{
					SetActiveIndex(__ActivateIndexOnStart);
					__ActivateIndexOnStart = -1;
				}
			}
			Ok = true;
		}
		catch (Throwable _t)
		{
		}
		
		return (Ok);
	}
	
	/**
	 * Returns 0 if reading the child count throws.
	 */
	public int Count()
	{
		int count = 0;
		try
		{
			count = Content.getChildCount();
		}
		catch (Throwable _t)
		{
		}
		
		return (count);
	}
	
	/**
	 * Returns null when the lookup or the cast throws.
	 */
	public UITabBarButton ButtonAtIndex(int Index)
	{
		UITabBarButton btn = null;
		try
		{
			btn = (UITabBarButton)Content.getChildAt(Index);
		}
		catch (Throwable _t)
		{
		}
		return (btn);
	}
	
	/**
	 * Reports false instead of throwing when removal fails.
	 */
	public boolean RemoveButtonAtIndex(int Index)
	{
		boolean Ok = false;
		
		try
		{
			Content.removeViewAt(Index);	
			Ok = true;
		}
		catch (Throwable _t)
		{
		}		
		return (Ok);
	}

	public boolean RemoveButton(UITabBarButton btn)
	{
		boolean Ok = false;
		
		try
		{
			Content.removeView(btn);	
			Ok = true;
		}
		catch (Throwable _t)
		{
		}		
		return (Ok);
	}

	
	/**
	 * Matches by identity, not equality, and returns -1 if the button is absent.
	 */
	public int IndexOfButton(UITabBarButton btn)
	{
		int ii;
		for (ii = 0; ii < this.Count(); ii++)
			if (ButtonAtIndex(ii) == btn)
				return (ii);
		return (-1);
	}

	public void	setListener(UITabBarListener listener)
	{
		this.Listener = listener;
	}

	public	int ActiveIndex()
	{
		return (ActiveIndex);
	}
	
	/**
	 * Re-selecting the current index turns the same button off and on again, and the listener gets
	 * a deselect followed by a select for it.
	 */
	public void SetActiveIndex(int index)
	{
		UITabBarButton oldButton = null;
		int	CurrentIndex = ActiveIndex;
		if (CurrentIndex > -1)
			oldButton = ButtonAtIndex	(CurrentIndex);
		
		if (oldButton != null)
		{
			oldButton.setActive(false);
		}
		
		ActiveIndex = index;
		
		UITabBarButton btn = ButtonAtIndex(index);
		btn.setActive(true);
		
		__sendDelegate(btn, oldButton);
	}
	
	public void	SetActiveButton(UITabBarButton btn)
	{
		int TheIndex = this.IndexOfButton(btn);
		SetActiveIndex(TheIndex);
	}
	
	/**
	 * Skips the deselect call when no button was active before.
	 */
	private void __sendDelegate(UITabBarButton btn, UITabBarButton oldButton)
	{
		if (Listener != null)
		{
			if (oldButton != null)
				Listener.tabBarDeselectedButton(this, oldButton);
			Listener.tabBarSelectedButton(this, btn);
		}
	}


	/**
	 * Exceptions from the cast or selection are printed, not passed to the caller.
	 */
	@Override
	public void onClick(View view)
	{
		try
		{
			UITabBarButton btn = (UITabBarButton)view;
			SetActiveIndex(	IndexOfButton(btn) );
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	public	View BackgroundView()
	{
		return (BackgroundView);
	}

}
