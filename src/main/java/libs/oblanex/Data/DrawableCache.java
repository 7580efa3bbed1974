package libs.oblanex.Data;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.WeakHashMap;

public class DrawableCache 
{
	/**
	 * Keys are held weakly; an entry can vanish once nothing else holds its key string.
	 */
	private static WeakHashMap<String, Drawable> _cache = new WeakHashMap<String,Drawable>();
	/**
	 * Posts to the UI thread. Bound to the main looper, because the class may first load on a
	 * worker thread.
	 */
	public final static Handler Handler = new Handler(Looper.getMainLooper());
	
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
