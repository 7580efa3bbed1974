/*
 * Produces a Drawable for an image URL, optionally shrunk to a width and given rounded corners.
 * The QuickCheck runnable looks in the in-memory DrawableCache first, then for a stored thumbnail,
 * then for the stored full image, which it resizes and saves as a thumbnail.
 * QuickCheckWithThreadControllerforNetworkAccess runs QuickCheck on WorkerDeamon. When nothing is
 * found locally, it queues this object's run() on the static NetTC or on WorkerDeamon. run()
 * repeats the local check, then downloads and stores the full image and the thumbnail. Thumbnail
 * keys come from _Url plus the width and rounding suffixes, so RoundImageCorners must be called
 * before loading.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import libs.oblanex.Controllers.ThreadController;
import libs.oblanex.Controllers.WorkerDeamon;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;
import libs.oblanex.Helpers.BitmapOption;
import libs.oblanex.Interop.WReachability;

public class CRDataBundleThumbnailImageRequest extends ChainRunnable {
	public static final boolean CRDataBundleThumbnailImageRequestDebug = false;

	// Statics
	protected static ThreadController TC = new ThreadController();
	/**
	 * Static, so a controller passed to any instance's quick check is used for network work by
	 * every instance.
	 */
	protected static ThreadController NetTC = null;
	
	// Variables
	private CRRoundBitmapCorners rounder = null;
	/**
	 * Defaults to true, so the chain continues with Success set even when no image was produced.
	 */
	public boolean TreatNullAsSuccess = true;
	protected String O_ThumbSavedUrl = null;
	protected String _ThumbSavedUrl = null;
	protected String _Url = null;
	protected DataBundle _DataBundle = null;
	protected boolean _DrawableCache = false;
	protected int _Width = 0;
	protected boolean _performingQuickCheck = false;
	public boolean IgnoreExistingThumbnail = false;
	protected Drawable img = null;
	
	// Options
	public boolean LoadNetworkDataUsingHighPriority = false;
	
	/**
	 * Without a width, _Width stays 0: nothing is resized and the thumbnail key equals the source
	 * URL.
	 */
	public CRDataBundleThumbnailImageRequest(String sourceUrl, DataBundle dataBundle, boolean useDrawableCache) {
		_Url = sourceUrl;
		_DataBundle = dataBundle;
		_DrawableCache = useDrawableCache;
		_ThumbSavedUrl = _Url;
	}
	public CRDataBundleThumbnailImageRequest(String sourceUrl, DataBundle dataBundle, boolean useDrawableCache, int width) {
		_Url = sourceUrl;
		_DataBundle = dataBundle;
		_DrawableCache = useDrawableCache;
		_Width = width;
		findThumbUrl();
	}
	
	// Available options (ChainRunnables)
	public CRSetBackgroundDrawable AddBackgroundView(View v, boolean ReplaceExistingDrawable) {
		CRSetBackgroundDrawable cr = new CRSetBackgroundDrawable(v);
		cr.ReplaceExistingDrawable = ReplaceExistingDrawable;
		addNextRunnable(cr);
		return cr;
	}
	public CRSetImageViewDrawable AddImageView(ImageView iv, boolean ReplaceExistingDrawable) {
		CRSetImageViewDrawable cr = new CRSetImageViewDrawable(iv);
		cr.ReplaceExistingDrawable = ReplaceExistingDrawable;
		addNextRunnable(cr);
		return cr;
	}
	public CRPostFinish AddSuccessReceiver(CRPostFinish.FinishReceiver receiver) {
		CRPostFinish cr = new CRPostFinish(receiver);
		addNextRunnable(cr);
		return cr;
	}
	
	/**
	 * Example: URL "img.png" with width 200 gives the key "img.png-t200". RoundImageCorners(8f)
	 * then makes it "img.png-t200R8.0".
	 */
	private void findThumbUrl() {
		if (_Width > 0) {
			_ThumbSavedUrl = _Url + "-t" + _Width;
		} else {
			_ThumbSavedUrl = _Url;
		}
	}
	
	// Checks cache/bundle on a worker thread; network loading is handed to the given thread controller
	public synchronized void QuickCheckWithThreadControllerforNetworkAccess(ThreadController tc) {
		// The flag makes QuickCheck queue the network load only for this path. run() finds it
		// already cleared and does the download itself.
		_performingQuickCheck = true;
		NetTC = tc;
		WorkerDeamon.addRunnable(QuickCheck, WorkerDeamon.kPriorityNormal);
		WorkerDeamon.finishedAddingJobs();
	}
	
	private Bitmap resizedBitmap(Bitmap bm) {
		try {
			// Only shrinks, and only when the bitmap is wider than _Width. If scaling throws, the
			// original bitmap is returned.
			return _Width > 0 && bm.getWidth() > _Width ? BitmapOption.ScaleWidthOfBitmapToSize(bm, _Width) : bm;
		} catch(Throwable e) { }
		return bm;
	}
	
	private final Runnable QuickCheck = new Runnable() { public void run() {
		byte[] data = null;
		boolean resize = false;
		// Get Drawable if already allocated
		if (_DrawableCache == true) {
			// A cache hit finishes the chain at once. If continuing the chain throws, it returns
			// silently.
			img = DrawableCache.DrawableForKey(_ThumbSavedUrl);
			try {
				if (img != null) {
					Result = img;
					Success = true;
					CRDataBundleThumbnailImageRequest.super.run();
					return;
				}
			} catch(Throwable e) { return; }
		}
		// Try to load from current cache/bundle
		if (_DataBundle != null) {
			try {
				// IgnoreExistingThumbnail skips both thumbnail lookups, so the thumbnail is
				// rebuilt from the full image. The bundle is checked before the cache at each
				// step.
				if (!IgnoreExistingThumbnail && _DataBundle.FileExistsInBundle(_ThumbSavedUrl)) {
					data = _DataBundle.ContentsOfBundleFile(_ThumbSavedUrl);
				} else if (!IgnoreExistingThumbnail && _DataBundle.FileExistsInCache(_ThumbSavedUrl)) {
					data = _DataBundle.ContentsOfCacheFile(_ThumbSavedUrl);
				} else if (_DataBundle.FileExistsInBundle(_Url)) {
					data = _DataBundle.ContentsOfBundleFile(_Url);
					resize = true;
				} else if (_DataBundle.FileExistsInCache(_Url)) {
					data = _DataBundle.ContentsOfCacheFile(_Url);
					resize = true;
				}
			} catch(Throwable e) { }
		}
		if (data != null) {
			try {
				// Convert bytes to bitmap
				CRDecodeBytesToBitmap d2i = new CRDecodeBytesToBitmap(data);
				d2i.run();
				Bitmap bm = (Bitmap)d2i.Result;
				// Resize if allowed and necessary
				if (resize) {
					bm = resizedBitmap(bm);
					// Round corners?
					try {
						// When RoundImageCorners was not called, rounder is null. The exception is
						// swallowed and the bitmap stays unrounded.
						rounder.src = bm;
						rounder.run();
						bm = (Bitmap)rounder.Result;
					} catch(Throwable e) { }
					// Encode as bytes to store thumbnail
					CREncodeBitmapToBytes enc = new CREncodeBitmapToBytes(bm, Bitmap.CompressFormat.PNG, 100);
					enc.run();
					if (enc.Success) {
						// Store thumbnail in database
						try {
							_DataBundle.SetContentsOfBundleFile(_ThumbSavedUrl, (byte[])enc.Result);
						} catch(Throwable e) { }
					}
				}
				// Convert bitmap to Drawable
				img = new BitmapDrawable(bm);
				Result = img;
				// Cache Drawable for later fast access
				if (_DrawableCache) {
					DrawableCache.AddDrawableForKey(img, _ThumbSavedUrl);
				}
				Success = true;
				// Continuing the chain here sets Success, which stops run() from loading again or
				// calling super.run() a second time.
				CRDataBundleThumbnailImageRequest.super.run();
			} catch(Throwable e) { }
		} else {
			// Outside a quick check nothing is queued, and the caller, run(), goes on to the
			// network itself.
			if (_performingQuickCheck) {
				// Data not found in current cache/bundle, check on network thread if we are doing a quick check
				_performingQuickCheck = false;
				if (LoadNetworkDataUsingHighPriority) {
					if (NetTC != null) {
						NetTC.AddRunnableHighPriority(CRDataBundleThumbnailImageRequest.this);
					} else {
						WorkerDeamon.addRunnable(CRDataBundleThumbnailImageRequest.this, WorkerDeamon.kPriorityHigh);
						WorkerDeamon.finishedAddingJobs();
					}
				} else {
					if (NetTC != null) {
						NetTC.AddRunnable(CRDataBundleThumbnailImageRequest.this);
					} else {
						WorkerDeamon.addRunnable(CRDataBundleThumbnailImageRequest.this, WorkerDeamon.kPriorityNormal);
						WorkerDeamon.finishedAddingJobs();
					}
				}
			}
		}
	}};

	/**
	 * If QuickCheck already succeeded it has continued the chain itself, and this method does
	 * nothing more.
	 */
	public void run() { // Load from other thread to allow better GUI response
		Success = false;
		// Try to load from current cache/bundle if not already done
		try {
			QuickCheck.run();
		} catch(Throwable e) { }
		// Try to load from network if not already done
		if (!Success) {
			if (!Success) {
				// The download is attempted only when the reported connection mode ranks above
				// Offline.
				if (WReachability.shared.ConnectionType().ModeValue() > WReachability.ReachabilityMode.Offline.ModeValue()) {
					try {
						CRHttpConnection get = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, _Url);
						CRDecodeBytesToBitmap d2i = new CRDecodeBytesToBitmap();
						get.addNextRunnable(d2i);
						get.run();
						// When the download or decode fails, bm is null. The size check then
						// throws and is swallowed, and the storing below is skipped.
						Bitmap bm = (Bitmap)d2i.Result;
						// Fix for android sizelimits in bitmaps, scales large images to within limits of android
						try {
							// Bitmaps over 2048 pixels in either dimension are scaled to a 2048
							// bound and re-encoded. Their PNG replaces the downloaded bytes, so
							// the stored full image is the scaled one.
							if (bm.getWidth() > 2048 || bm.getHeight() > 2048) {
								bm = BitmapOption.ScaleLongerBoundOfBitmapToSize(bm, 2048);
								// Encode as bytes to store fullscreen in cache location
								CREncodeBitmapToBytes enc = new CREncodeBitmapToBytes(bm, Bitmap.CompressFormat.PNG, 100);
								enc.run();
								if (enc.Success) {
									get.Result = enc.Result;
								}
							}
						} catch(Throwable e) { }
						// Cache all successfully loaded images
						if (bm != null) {
							try {
								// The full-size image goes into the bundle under the source URL.
								// This is the entry QuickCheck later resizes from when a thumbnail
								// is missing.
								_DataBundle.SetContentsOfBundleFile(_Url, (byte[])get.Result);
							} catch(Throwable e) { }
							// Resize if allowed and necessary
							if (_Width > 0 && bm.getWidth() > _Width) {
								try {
									bm = resizedBitmap(bm);
									// Round corners?
									try {
										rounder.src = bm;
										rounder.run();
										bm = (Bitmap)rounder.Result;
									} catch(Throwable e) { }
									CREncodeBitmapToBytes enc = new CREncodeBitmapToBytes(bm, Bitmap.CompressFormat.PNG, 100);
									enc.run();
									if (enc.Success) {
										_DataBundle.SetContentsOfBundleFile(_ThumbSavedUrl, (byte[])enc.Result);
									}
								} catch(Throwable e) { }
							} else {
								try {
									rounder.src = bm;
									rounder.run();
									bm = (Bitmap)rounder.Result;
								} catch(Throwable e) { }
							}
							img = new BitmapDrawable(bm);
							Result = img;
							if (_DrawableCache) {
								if (img != null) {
									DrawableCache.AddDrawableForKey(img, _ThumbSavedUrl);
								}
							}
						}
					} catch(Throwable e) { }
				}
			}
			// Determine if success
			if (TreatNullAsSuccess || img != null) {
				Success = true;
			}
			// Encourage garbage collection when possible (between runnables)
			new CRGarbageCollect().run();
			// Continue chain
			super.run();
		}
	}
	
	/**
	 * Call this before loading, since it changes the key used for every thumbnail and
	 * drawable-cache lookup. O_ThumbSavedUrl keeps the unrounded key so that a value of 0 or less
	 * restores it.
	 */
	public void RoundImageCorners(float round) {
		if (round > 0) {
			if (O_ThumbSavedUrl == null) {
				O_ThumbSavedUrl = _ThumbSavedUrl;
			}
			_ThumbSavedUrl = _ThumbSavedUrl + "R" + round;
			rounder = new CRRoundBitmapCorners(round);
		} else {
			if (O_ThumbSavedUrl != null) {
				_ThumbSavedUrl = O_ThumbSavedUrl;
			}
			rounder = null;
		}
	}
}
