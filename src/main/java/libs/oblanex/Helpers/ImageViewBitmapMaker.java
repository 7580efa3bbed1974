/*
 * Shows an image for a URL in an ImageView, using a drawable from DrawableCache when present.
 * Otherwise bytes come from a file DataBundle already holds, read on a new thread, or from a
 * DataBundle download whose callback runs on another thread. Either way the bitmap is decoded and
 * cached under the URL, and this object is posted again so run() sets it on the view.
 */
package libs.oblanex.Helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;

/**
 * The Class ImageViewBitmapMaker.
 */
public class ImageViewBitmapMaker implements Runnable, DataBundle.DownloadListener {

	/** The my drawable. */
	Drawable myDrawable = null;

	/** The step. */
	int step = 0;

	/** The my image url. */
	String myImageUrl;

	/** The my image view. */
	ImageView myImageView;

	/** The load from cache. */
	boolean loadFromCache;

	/**
	 * Instantiates a new image view bitmap maker.
	 *
	 * @param IV          the iV
	 * @param url         the url
	 * @param inCache the in cache
	 */
	public ImageViewBitmapMaker(ImageView IV, String url, boolean inCache) {
		// On a cache hit the drawable is applied at once, no fields are set and run() is not used.
		Drawable d = DrawableCache.DrawableForKey(url);
		if (d != null) {
			try {
				IV.setImageDrawable(d);
			} catch (Throwable t) {
			}
		} else {
			DataBundle b = DataBundle.SharedDataBundle();
			boolean exists;
			if (inCache) {
					exists = b.FileExistsInCache(url);
			} else {
				exists = b.FileExistsInBundle(url);
			}
			// Both branches set the fields before work starts, because run() and the download
			// callback read them.
			if (exists) {
				loadFromCache = inCache;
				myImageUrl = url;
				myImageView = IV;
				new Thread(this).start();
			} else {
				loadFromCache = inCache;
				myImageUrl = url;
				myImageView = IV;
				if (inCache) {
					b.DownloadCacheFileFromUrl(url, this);
				} else {
					b.DownloadBundleFileFromUrl(url, this);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The step field selects the phase: at 0, load and decode; at 1, set the drawable. It is
		// raised before the post, so the posted run takes the second branch.
		if (step == 0) {
			try {
				step++;
				byte[] bs;
				DataBundle b = DataBundle.SharedDataBundle();
				if (loadFromCache) {
					bs = b.ContentsOfCacheFile(myImageUrl);
				} else {
					bs = b.ContentsOfBundleFile(myImageUrl);
				}
				// If the bytes are null, the exception is caught and the view is left unchanged.
				Bitmap BM = BitmapFactory.decodeByteArray(bs, 0, bs.length);
				myDrawable = new BitmapDrawable(BM);
				DrawableCache.AddDrawableForKey(myDrawable, myImageUrl);
				DrawableCache.Handler.post(this);
			} catch (Throwable t) {
			}
		} else if (step == 1) {
			try {
				myImageView.setImageDrawable(myDrawable);
			} catch (Throwable t) {
			}
		}
	}

	/* (non-Javadoc)
	 * @see libs.oblanex.Data.DataBundle.DownloadListener#DownloadCompletedForUrl_Threaded(java.lang.String, byte[])
	 */
	public void DownloadCompletedForUrl_Threaded(String theUrl, byte[] data) {
		try {
			// Raising the step field from 0 to 1 makes the run() posted to the view go straight to
			// setting the drawable.
			step++;
			Bitmap BM = BitmapFactory.decodeByteArray(data, 0, data.length);
			myDrawable = new BitmapDrawable(BM);
			DrawableCache.AddDrawableForKey(myDrawable, myImageUrl);
			myImageView.post(this);
		} catch (Throwable t) {
		}
	}

}
