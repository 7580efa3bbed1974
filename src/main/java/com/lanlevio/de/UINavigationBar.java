/*
 * Builds a title bar of fixed 44 dp height pinned to the top of a parent RelativeLayout, with a
 * centered title and optional left and right buttons. Density and height are computed once and
 * kept in static fields shared by every instance. Each constructor stores its context statically
 * and builds a bold white default title and the bar background. The three Set methods remove the
 * view they replace before adding the new one, so each slot holds at most one view.
 */
package com.lanlevio.de;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UINavigationBar extends RelativeLayout{
	
	/**
	 * Overwritten by every constructor before Init reads it, so each bar is built with the context
	 * it was just given.
	 */
	private static Context _Context = null;
	/**
	 * 0 means not yet computed. At density 2.0 it becomes 88 px and then stays fixed.
	 */
	private static int H = 0;
	private static float scale = 1.0f;
	
	private UINavigationBarButton LeftBarButton = null;
	private UINavigationBarButton RightBarButton = null;
	private View NavigationTitle = null;
	
	
	public UINavigationBar(Context context) {
		super(context);
		_Context = context;
		Init_UINavigationBar();
	}

	public UINavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		_Context = context;
		Init_UINavigationBar();
		
	}

	public UINavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_Context = context;
		Init_UINavigationBar();
		
	}
	
	
	private void Init_UINavigationBar(){
		
		if(H == 0){
			WindowManager WM = (WindowManager) _Context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			WM.getDefaultDisplay().getMetrics(metrics);
			
			scale = metrics.density;
			
			H = (int) (44 * scale);
		}
		
		TextView title = new TextView(_Context);
		title.setTextColor(Color.WHITE);
		title.setGravity(Gravity.CENTER);
		title.setText("TextView");
		title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		title.setTextSize(17.0f);
		// A black shadow 1 px above the text.
		title.setShadowLayer(0.5f, 0.0f, -1.0f ,0xFF000000);
		
		this.SetNavigationTitle(title);
		
		
		// These params only take effect in a RelativeLayout parent, where they pin the bar to the
		// top at full width.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, H);
		lp.addRule(CENTER_VERTICAL);
		lp.addRule(ALIGN_PARENT_TOP);
		this.setLayoutParams(lp);
		
		this.setBackgroundDrawable(_Context.getResources().getDrawable(R.drawable.navigation_bar));

	}
	
	/**
	 * Passing null just clears the slot. This replaces the button's own layout params with a slot
	 * H wide, inset 5 dp from the left edge, e.g. 10 px at density 2.0.
	 */
	public void SetLeftBarButton(UINavigationBarButton btn){
		if(LeftBarButton != null){
			this.removeView(LeftBarButton);
		}
		
		this.LeftBarButton = btn;
		
		if(LeftBarButton != null){
			LayoutParams lp = new LayoutParams(H, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_LEFT);
			lp.addRule(CENTER_VERTICAL);
			lp.leftMargin = (int) (5f * scale) ;
			
			LeftBarButton.setLayoutParams(lp);
			
			this.addView(LeftBarButton);
		}
	}
	
	public UINavigationBarButton LeftBarButton(){
		return LeftBarButton;
	}
	
	
	/**
	 * Same as the left slot, mirrored to the right edge.
	 */
	public void SetRightBarButton(UINavigationBarButton btn){
		if(RightBarButton != null){
			this.removeView(RightBarButton);
		}
		
		this.RightBarButton = btn;
		
		if(RightBarButton != null){
			LayoutParams lp = new LayoutParams(H, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_RIGHT);
			lp.addRule(CENTER_VERTICAL);
			lp.rightMargin = (int) (5f * scale) ;
			
			RightBarButton.setLayoutParams(lp);
			
			this.addView(RightBarButton);
		}
	}
	
	public UINavigationBarButton RightBarButton(){
		return RightBarButton;
	}
	
	
	/**
	 * The title is centered in both directions independently of the buttons, so a long title can
	 * overlap them.
	 */
	public void SetNavigationTitle(View V){
		if(NavigationTitle != null){
			this.removeView(NavigationTitle);
		}
		
		this.NavigationTitle = V;
		
		if(NavigationTitle != null){
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(CENTER_VERTICAL);
			
			NavigationTitle.setLayoutParams(lp);
			
			this.addView(NavigationTitle);
		}
	}
	
	public View NavigationTitle(){
		return NavigationTitle;
	}

	/**
	 * Precondition: the current title must be a TextView. A custom view set through
	 * SetNavigationTitle fails the cast, and a null title throws.
	 */
	public void SetNavigationTitleString(String Str) {
		
		((TextView)this.NavigationTitle()).setText(Str);
		
	}
	
}
