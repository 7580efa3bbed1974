package libs.oblanex.Data;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.WeakHashMap;

public class DrawableCache 
{
	/**
	 * Keys are held weakly; an entry can vanish once nothing else holds its key string.
	 */
	private static WeakHashMap<String, Drawable> _cache = new WeakHashMap<String,Drawable>();
	/**
	 * Created when the class loads, on whichever thread first touches it; that thread needs a
	 * Looper.
	 */
	public final static Handler Handler = new Handler();
	
	synchronized public static void AddDrawableForKey(Drawable _addDrawable, String _key)
	{
		_cache.put(_key,  _addDrawable);
	}
	synchronized public static Drawable DrawableForKey(String _key)
	{
		Drawable v = null;
		try
		{
			v = _cache.get(_key);
		}
		catch (Exception exc)
		{
		}
		return v;
	}
}
