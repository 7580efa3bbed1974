/*
 * Provides a bar button that shows either a text label or an image, never both. Setting one
 * removes the other's child view, and an existing child of the same kind is reused. Button and
 * image heights are computed from display density once per process and kept in static fields. The
 * public static FontSize works as a one-shot override: a positive value set before construction is
 * taken by the next button built and then reset to -1.
 */
package com.lanlevio.de;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UINavigationBarButton extends RelativeLayout {

	/**
	 * 0 means the density-based sizes are not computed yet.
	 */
	private static int ButtonHeight = 0;
	private static float scale = 1.0f;
	private static int ImageHeight = 0;
	private Context _Context = null;
	private ImageView Image = null;
	private TextView Text = null;
	
	public static int FontSize = -1;
	/**
	 * Text size in sp, used when the label view is first created.
	 */
	private int _FontSize = 10; 
	
			
	public UINavigationBarButton(Context context) {
		super(context);
		_Context = context;
		Init_UINavigationBarButton();
	}

	public UINavigationBarButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		_Context = context;
		Init_UINavigationBarButton();
	}

	public UINavigationBarButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		_Context = context;
		Init_UINavigationBarButton();
	}
	
	private void Init_UINavigationBarButton(){
		
		// Consumes the override, so only the next button built gets it.
		if(FontSize >0){
			this._FontSize = FontSize;
			FontSize =-1;
		}
		
		// Computed once per process. At density 1.5, ButtonHeight = 45 px and ImageHeight =
		// (int) 25.5 = 25 px.
		if(ButtonHeight == 0){
			WindowManager WM = (WindowManager) _Context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			WM.getDefaultDisplay().getMetrics(metrics);
			scale = metrics.density;
			ButtonHeight = (int) (30 * scale);
			ImageHeight = (int) (17 * scale);
		}
		
		// When the button is placed in a UINavigationBar slot, these params are replaced with the
		// bar's own ones.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ButtonHeight);
		lp.addRule(CENTER_VERTICAL);
		this.setLayoutParams(lp);
		
		this.setBackgroundResource(R.drawable.navigation_button);
	}
	
	
	/**
	 * The label view is created lazily on the first call, and later calls only change its text.
	 * The size captured at construction therefore fixes the font for good.
	 */
	public void setText(String Str){
		try{
			if(this.Image != null){
				this.removeView(Image);
				this.Image = null;
			}
		}catch(Exception e){};
		
		if(Text == null){
			int Padding = (int) (5f * scale);
			
			TextView title = new TextView(_Context);
			title.setTextColor(Color.WHITE);
			title.setGravity(Gravity.CENTER);
			title.setShadowLayer(0.5f, 0.0f, -1.0f ,0xFF000000);
			title.setTextSize(this._FontSize);
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			title.setPadding(Padding, 0, Padding, 0);
			
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(CENTER_VERTICAL);
			title.setLayoutParams(lp);
			
			this.addView(title);
			
			this.Text = title;
			this.invalidate();
		}
		
		if(this.Text != null){
			Text.setText(Str);
		}
		
	}
	/**
	 * Returns null when no label exists. The resulting exception is swallowed.
	 */
	public String Text(){
		String text=null;
		try{
			text = Text.getText().toString();
		}catch(Exception e){};
		return text;
	}
	
	public void setImage(Drawable _Image){
		try{
			if(this.Text != null){
				this.removeView(Text);
				this.Text= null;
			}
		}catch(Exception e){};

		if(Image == null){				
			ImageView imageView = new ImageView(_Context);
		
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ImageHeight);
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(CENTER_VERTICAL);
			imageView.setLayoutParams(lp);
			
			this.addView(imageView);
			
			this.Image = imageView;
		}
		
		if(this.Image != null){
			Image.setImageDrawable(_Image);
		}
	}
	
	/**
	 * If the drawable cannot be built, _Image stays null and the existing image view is cleared
	 * instead.
	 */
	public void setImage(Bitmap _ImageBitmap){
		Drawable _Image = null;
		try{
			_Image = new BitmapDrawable(_ImageBitmap);
		}catch(Throwable t){}
		try{
			if(this.Text != null){
				this.removeView(Text);
				this.Text= null;
			}
		}catch(Exception e){};

		if(Image == null){				
			ImageView imageView = new ImageView(_Context);
		
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, ImageHeight);
			lp.addRule(CENTER_HORIZONTAL);
			lp.addRule(CENTER_VERTICAL);
			imageView.setLayoutParams(lp);
			
			this.addView(imageView);
			
			this.Image = imageView;
		}
		
		if(this.Image != null){
			Image.setImageDrawable(_Image);
		}
	}
	
	/**
	 * Reports whether an image child currently exists, not the image itself.
	 */
	public boolean Image(){
		return (Image != null)? true:false;
	}
	
	/**
	 * Resolves the resource and delegates to the Drawable overload.
	 */
	public void setImage(int resourceID){
		setImage(_Context.getResources().getDrawable(resourceID));
	}
	

}
