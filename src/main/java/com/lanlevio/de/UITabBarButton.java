/*
 * A single tab: a RelativeLayout with a full-size background layer, an optional icon pinned
 * top-centre, and a bold label placed under the icon or centred vertically when the icon is
 * hidden. FontSize, ActiveResource, InactiveResource and HideImage are one-shot statics that
 * Init_UITabBarButton copies into the instance and resets, so the caller must set them right
 * before each construction. W, H, scale and _Context are shared by all instances, and the icon
 * size is worked out once from the display density. Every constructor gives the button
 * LinearLayout weight 1 so that UITabBar spreads its buttons evenly. setActive swaps the
 * background drawable only when the state actually changes.
 */
package com.lanlevio.de;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UITabBarButton extends RelativeLayout
{

	/**
	 * Shared; each constructor overwrites it, and setImage(int) uses it to load drawables.
	 */
	private static Context	_Context		= null;
	/**
	 * Icon edge in pixels, computed once; 0 means not computed yet.
	 */
	private static int		W				= 0;
	private static int		H				= 0;
	private static float	scale			= 1.0f;
	
	public static int		ActiveResource	= 0;
	public static int		InactiveResource = 0;
	/**
	 * One-shot flag, cleared at the point where the label is positioned.
	 */
	public static boolean	HideImage		= false;
	public static int		FontSize		= -1;
	
	private ImageView		Image			= null;
	private TextView		Label			= null;
	
	private Drawable		image			= null;
	private String			label			= "";
	private boolean			active			= false;
	private RelativeLayout	Background		= null;
	
	/**
	 * InactiveBgRes 0 means the inactive state has no background drawable.
	 */
	private int				ActiveBgRes		= R.drawable.tab_bar_button_active;
	private int				InactiveBgRes	= 0;
	private int				_FontSize		= 10;

	
	public UITabBarButton(Context context)
	{
		super(context);
		_Context = context;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		this.setLayoutParams(llp);
		this.Init_UITabBarButton(null);
	}

	public UITabBarButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_Context = context;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		this.setLayoutParams(llp);
		this.Init_UITabBarButton(attrs);
	}

	public UITabBarButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_Context = context;
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		llp.weight = 1;
		this.setLayoutParams(llp);
		this.Init_UITabBarButton(attrs);
	}

	private void Init_UITabBarButton(AttributeSet Attribs)
	{
		// Only positive sizes are taken, while the resources only need to be non-zero.
		if (UITabBarButton.FontSize > 0)
		{
			_FontSize = UITabBarButton.FontSize;
			UITabBarButton.FontSize = -1;
		}
		
		if (UITabBarButton.ActiveResource != 0)
		{
			ActiveBgRes = UITabBarButton.ActiveResource;
			UITabBarButton.ActiveResource = 0;
		}

		if (UITabBarButton.InactiveResource != 0)
		{
			InactiveBgRes = UITabBarButton.InactiveResource;
			UITabBarButton.InactiveResource = 0;
		}

		// 30 dp scaled by density, e.g. density 2.0 gives a 60 px square icon.
		if ((W == 0) || (H == 0))
		{
			WindowManager WM = (WindowManager)_Context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			WM.getDefaultDisplay().getMetrics(metrics);
			scale = metrics.density;
			W = (int)(30 * scale);
			H = W;
		}
		
		if (Attribs != null)
		{
			TypedArray typedArray	= _Context.obtainStyledAttributes(Attribs, R.styleable.UITabBarButton_XML);
			
			// index 0: label text, index 1: image
			CharSequence s = typedArray.getString(0);
			if (s != null)
				label = s.toString();
			
			Drawable drw = typedArray.getDrawable(1);
			if (drw != null)
				image = drw;

			// Returns the TypedArray to the framework, so it must come after both reads.
			typedArray.recycle();	
		}
		
		boolean addBackground = false;
		
		RelativeLayout.LayoutParams bp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		bp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		bp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		// The null checks on Background, Image and Label stop a repeat init from adding duplicate
		// child views.
		if (Background == null)
		{
			this.Background = new RelativeLayout(_Context);
			addBackground = true;
		}
		Background.setLayoutParams(bp);
		
		if (addBackground)
			this.addView(Background);
		
		
		
		if (!HideImage)
		{
			boolean addImage = false;
			
			RelativeLayout.LayoutParams ip = new LayoutParams(W, H);
			ip.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ip.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ip.topMargin = (int)(2 * scale);
			
			if (Image == null)
			{
				this.Image = new ImageView(_Context);
				addImage = true;
			}
			Image.setLayoutParams(ip);
			// The id lets the label below use a BELOW rule.
			Image.setId(R.id.UITabBarButtonImage);
			
			if (addImage)
				this.addView(Image);
			
		}
		
		
		boolean addLabel = false;

		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// When the icon is hidden, Image may be null, so the label is centred vertically instead
		// of placed below it.
		if (!HideImage)
			lp.addRule(RelativeLayout.BELOW, Image.getId());
		else
		{
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			HideImage = false;
		}
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		if (Label == null)
		{
			this.Label = new TextView(_Context);
			addLabel = true;
		}
		Label.setShadowLayer((float)0.5, 0, -1, Color.BLACK);
		Label.setGravity(Gravity.CENTER);
		Label.setTextColor(0xFFE0E0E0);
		// A float passed to setTextSize is read as scaled pixels (sp).
		Label.setTextSize(_FontSize);
		Label.setLayoutParams(lp);
		Label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		if (addLabel)
			this.addView(Label);
		
		// Pushes the XML values, or the defaults, into the views that now exist.
		setImage(image);
		setLabel(label);
	}
	
	/**
	 * If wrapping the bitmap throws, null is passed on and the icon is cleared.
	 */
	public void setImage(Bitmap _Image)
	{
		BitmapDrawable bmdr = null;
		try
		{
			bmdr = new BitmapDrawable(_Image);
		}
		catch (Throwable _t)
		{
		}
		setImage(bmdr);
	}
	
	public void setImage(Drawable _Image)
	{
		image = _Image;
		if (Image != null)
			Image.setImageDrawable(image);
	}
	
	/**
	 * If loading fails, the previous drawable stays in place.
	 */
	public void setImage(int _ImageRes)
	{
		try
		{
			image = _Context.getResources().getDrawable(_ImageRes);
		}
		catch (Throwable _t)
		{
		}
		if (Image != null)
			Image.setImageDrawable(image);
	}
	
	/**
	 * Null is stored as an empty string, so Label() never returns null.
	 */
	public void setLabel(String _Label)
	{
		label = _Label;
		if (label == null)
			label = "";
		if ((label != null) && (Label != null))
			Label.setText(label);
	}
	
	/**
	 * False when no drawable is set or the icon view was never created.
	 */
	public boolean Image()
	{
		return (image != null) && (Image != null);
	}
	
	public String Label()
	{
		return (label);
	}
	
	public boolean active()
	{
		return (active);
	}

	/**
	 * A new button starts inactive with no background set, so setActive(false) does nothing until
	 * it has been active once.
	 */
	public void setActive(boolean Flag)
	{
		if (active != Flag)
		{
			active = Flag;
			if (!active)
			{
				if (InactiveBgRes != 0)
					Background.setBackgroundResource(InactiveBgRes);
				else
					Background.setBackgroundDrawable(null);
			}
			else
			{
				if (ActiveBgRes != 0)
					Background.setBackgroundResource(ActiveBgRes);
				else
					Background.setBackgroundDrawable(null);
			}
		}
	}
	
}
