/*
 * Holds one image source for an ImageView: a resource id, a drawable or a bitmap. Only the source
 * set last is kept, since every setter clears the other two. The source may be set before the view
 * exists, and setView then shows it. The static helpers scale both sides of a bitmap by one
 * factor, so the aspect ratio stays.
 */
package libs.oblanex.Helpers;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * The image of an ImageView, the twin of BackgroundOption: the source set last is kept and shown
 * once a view is set. Also holds static helpers to scale bitmaps keeping the aspect ratio.
 */
public class BitmapOption {
	
	/** The image view to manage the image for. */
	private ImageView _imageView = null;
	
	/** The resource id. */
	private int _resId = 0;
	
	/** The bitmap. */
	private Bitmap _bitmap = null;
	
	/** The drawable. */
	private Drawable _drawable = null;
	
	// shows whichever source was set last; with none set the view keeps its image
	private void apply() {
		// Each setter clears the other two sources, so at most one of these tests can match and
		// the order never has to choose between them.
		if (_resId!=0) {
			_imageView.setImageResource(_resId);
		} else if (_drawable!=null) {
			_imageView.setImageDrawable(_drawable);
		} else if (_bitmap!=null) {
			_imageView.setImageBitmap(_bitmap);
		}
	}
	
	/**
	 * Sets the image view to manage the image for.
	 */
	public void setView(ImageView v) {
		_imageView = v;
		// A null view only detaches; later setters then just store their source.
		if (v!=null) {
			apply();
		}
	}
	
	/**
	 * Sets the bitmap.
	 */
	public void setBitmap(Bitmap bm) {
		_resId = 0;
		_drawable = null;
		_bitmap = bm;
		// The view is updated at once, so apply() is needed only when the view itself changes.
		if (_imageView!=null) _imageView.setImageBitmap(_bitmap);
	}
	
	/**
	 * Gets the bitmap.
	 * @return the bitmap
	 */
	public Bitmap Bitmap() {
		return _bitmap;
	}
	
	/**
	 * Sets the drawable.
	 */
	public void setDrawable(Drawable dr) {
		_resId = 0;
		_bitmap = null;
		_drawable = dr;
		if (_imageView!=null) _imageView.setImageDrawable(_drawable);
	}
	
	/**
	 * Gets the drawable.
	 * @return the drawable
	 */
	public Drawable Drawable() {
		return _drawable;
	}
	
	/**
	 * Sets the resource.
	 */
	public void setResource(int ResId) {
		_bitmap = null;
		_drawable = null;
		// An id of 0 counts as no source in apply(), so after setResource(0) a later setView
		// leaves the new view's image as it is.
		_resId = ResId;
		if (_imageView!=null) _imageView.setImageResource(_resId);
	}
	
	/**
	 * Gets the resource.
	 * @return the resource
	 */
	public int Resource() {
		return _resId;
	}
	
	// scales bm by factor, at least 1 px on each side
	private static Bitmap scale(Bitmap bm, float factor) {
		// Math.round and the floor of 1 keep a tiny factor from giving a zero side, which
		// createScaledBitmap rejects. Example: 640x480 by 0.001 gives 0.64 and 0.48, which round
		// to 1 and 0, so the result is 1x1.
		int width = Math.max(1, Math.round(bm.getWidth() * factor));
		int height = Math.max(1, Math.round(bm.getHeight() * factor));
		return Bitmap.createScaledBitmap(bm, width, height, true);
	}
	
	/**
	 * The width becomes size, 640x480 at 320 gives 320x240. A null bitmap or a size <= 0 (a view
	 * before layout) returns bm as it is.
	 */
	public static Bitmap ScaleWidthOfBitmapToSize(Bitmap bm, int size) {
		if (bm==null || size<=0) return bm;
		// The float cast keeps the division from being done in integers, which would truncate the
		// factor to 0 or a whole number.
		return scale(bm, (float)size / bm.getWidth());
	}
	
	/**
	 * Caps the longer side at size, 4096x1024 at 2048 gives 2048x512. Never enlarges: a bitmap
	 * within the size, a null bitmap or a size <= 0 returns bm as it is.
	 */
	public static Bitmap ScaleLongerBoundOfBitmapToSize(Bitmap bm, int size) {
		if (bm==null || size<=0) return bm;
		int longer = Math.max(bm.getWidth(), bm.getHeight());
		if (longer<=size) return bm;
		return scale(bm, (float)size / longer);
	}
	
	/**
	 * The shorter side becomes size, 640x480 at 48 gives 64x48; smaller bitmaps are enlarged. A
	 * null bitmap or a size <= 0 returns bm as it is.
	 */
	public static Bitmap ScaleShorterBoundOfBitmapToSize(Bitmap bm, int size) {
		if (bm==null || size<=0) return bm;
		int shorter = Math.min(bm.getWidth(), bm.getHeight());
		// Traced: the shorter side is 480, the factor is 48/480 = 0.1, so 640 becomes 64.
		return scale(bm, (float)size / shorter);
	}
}
