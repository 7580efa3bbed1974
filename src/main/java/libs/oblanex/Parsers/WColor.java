/*
 * Holds an RGBA color as four public ints, convertible to and from a packed ARGB int and to and
 * from a "R+G+B+A" string, and blends two colors by percentage. The shared constants are locked so
 * FromIntColor and Decode leave them unchanged, while the copy constructor and Copy produce
 * unlocked instances.
 */
package libs.oblanex.Parsers;

import android.util.Log;

public class WColor implements WSerializableEntity
{
	/**
	 * Locked by the private constructors, so FromIntColor and Decode on these log an error and
	 * return.
	 */
	public static final WColor RedColor = new WColor (255,0,0,true);
	public static final WColor GreenColor = new WColor (0,255,0,true);
	public static final WColor BlueColor = new WColor (0,0,255,true);
	public static final WColor YellowColor = new WColor (255,255,0,true);
	public static final WColor AquamarinColor = new WColor (0,255,255,true);
	public static final WColor PurpleColor = new WColor (255,0,255,true);
	public static final WColor WhiteColor = new WColor (255,255,255,true);
	public static final WColor BlackColor = new WColor (0,0,0,true);
	public static final WColor ClearColor = new WColor (0,0,0,0,true);
	public boolean lock = false;
	public int Red;
	public int Green;
	public int Blue;
	public int Alpha;

	public WColor ()
	{
		Red = Green = Blue = 0;
		Alpha = 255;
	}
	
	public WColor (int r, int g, int b)
	{
		Red = r;
		Green = g;
		Blue = b;
		Alpha = 255;
	}

	public WColor (int r, int g, int b, int a)
	{
		Red = r;
		Green = g;
		Blue = b;
		Alpha = a;
	}

	private WColor (int r, int g, int b, int a, boolean Lock)
	{
		Red = r;
		Green = g;
		Blue = b;
		Alpha = a;
		lock = Lock;
	}

	private WColor (int r, int g, int b, boolean Lock)
	{
		Red = r;
		Green = g;
		Blue = b;
		Alpha = 255;
		lock = Lock;
	}
	
	public WColor (WColor color)
	{
		Red = color.Red;
		Green = color.Green;
		Blue = color.Blue;
		Alpha = color.Alpha;
	}

	/**
	 * Packs alpha, red, green and blue into bits 24-31, 16-23, 8-15 and 0-7; opaque red
	 * (255,0,0,255) gives 0xFFFF0000, which is -65536 as an int.
	 */
	public int ToIntColor ()
	{
		int a = Alpha << 24;
		int r = Red << 16;
		int g = Green << 8;
		int b = Blue ;
		return a + r + g + b;
	}
	
	public void FromIntColor (int intColor)
	{
		if (lock)
		{
			Log.e ("WColor", "this instance is locked for modifications.");
			return;
		}
		int tmp = intColor;
		// The arithmetic shift sign-extends, so adding 256 maps -128..-1 back to 128..255.
		tmp >>= 24;
		if (tmp < 0) tmp += 256; 
		Alpha = tmp;
		
		tmp = intColor;
		// Shifting left moves the wanted byte to the top, and shifting right by 24 brings it down;
		// for 0xFF102030 red is 0x10, that is 16.
		tmp = tmp << 8 >> 24;
		if (tmp < 0) tmp += 256;
		Red = tmp;
		
		tmp = intColor;
		tmp = tmp << 16 >> 24;
		if (tmp < 0) tmp += 256;
		Green = tmp;

		tmp = intColor;
		tmp = tmp << 24 >> 24;
		if (tmp < 0) tmp += 256;
		Blue = tmp;
	}
		
	/* (non-Javadoc)
	 * @see libs.oblanex.Parsers.WSerializableEntity#Encode()
	 */
	@Override
	public String Encode ()
	{
		// Opaque red encodes as "255+0+0+255", the format Decode splits on '+'.
		return String.format ("%d+%d+%d+%d",
			Red, Green, Blue, Alpha);
	}

	/* (non-Javadoc)
	 * @see libs.oblanex.Parsers.WSerializableEntity#Decode(java.lang.String)
	 */
	@Override
	public void Decode (String s)
	{
		if (lock)
		{
			Log.e ("WColor", "this instance is locked for modifications.");
			return;
		}
		// Resets to opaque black first, so with "10+20" Red and Green are set, Blue stays 0, Alpha
		// stays 255, and the missing parts are skipped by the catch.
		Red = Green = Blue = 0;
		Alpha = 255;
		try
		{
			String[] values = s.split("\\+");
			Red = Integer.parseInt (values[0]);
			Green = Integer.parseInt (values[1]);
			Blue = Integer.parseInt (values[2]);
			Alpha = Integer.parseInt (values[3]);
		} catch (Throwable e) {}
	}
	
	/**
	 * The copy is unlocked even when this instance is locked.
	 */
	public WColor Copy ()
	{
		WColor clr = new WColor ();
		clr.Alpha = Alpha;
		clr.Red = Red;
		clr.Green = Green;
		clr.Blue = Blue;
		clr.lock = false;
		return clr;
	}

	/**
	 * This method adds a color to the current instance. The second value discribes a percentage which the added color affects the original color value
	 * in the meaning of opacity.
	 * @param clr The Color to add
	 * @param percentage The percentage to add
	 * @return A new Color
	 */
	public WColor AddColor (WColor clr, int percentage)
	{
		// The blend weights this color by 1 - percentage/100 and clr by percentage/100, truncating
		// each product; red 200 plus red 100 at 25 gives 150 + 25 = 175.
		float op = percentage / (float) 100;
		float mp = (float) 1 - op;
		int mr = Red, mg = Green, mb = Blue, ma = Alpha,
			or = clr.Red, og = clr.Green, ob = clr.Blue, oa = clr.Alpha;

		mr = (int) (mr * mp);
		mg = (int) (mg * mp);
		mb = (int) (mb * mp);
		ma = (int) (ma * mp);
		or = (int) (or * op);
		og = (int) (og * op);
		ob = (int) (ob * op);
		oa = (int) (oa * op);
		
		return new WColor (mr + or, mg + og, mb + ob, ma + oa);
	}
}
