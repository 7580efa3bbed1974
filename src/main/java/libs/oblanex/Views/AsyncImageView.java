/*
 * Shows a remote image in an ImageView, loading and scaling it off the UI thread and then handing
 * the bitmap back to the UI thread. SetImageUrl records the wanted URL and starts a
 * LoadResizedImage job, either on the shared ThreadController or on a fresh thread when fast load
 * is set. When resizing is on, the job first tries a per-width cache entry; otherwise it loads the
 * full image, scales it, optionally writes it back to that cache, posts it through SetBitmap and
 * finally calls chainRunnableFinished to fix the height. The job's URL is checked against _url on
 * the UI thread, so a finished load only lands if it is still the current request.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import libs.oblanex.ChainRunnables.CRDecodeBytesToBitmap;
import libs.oblanex.ChainRunnables.CREncodeBitmapToBytes;
import libs.oblanex.ChainRunnables.CRLoadCachedImage;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.CRReadCache;
import libs.oblanex.ChainRunnables.CRWriteCache;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ThreadController;
import libs.oblanex.Helpers.BitmapOption;

public class AsyncImageView extends ImageView implements CRPostFinish.FinishReceiver
{
	protected boolean _adjustHeight;
	protected boolean _runGc;
	protected boolean _fastLoad;
	protected boolean _resize;
	/**
	 * The URL most recently requested; each finished load compares its own URL with this before
	 * showing its bitmap.
	 */
	protected String _url;
	protected int __width;
	protected ImageLoaded _listener;

	public AsyncImageView(Context context)
	{
		super(context);
		this._adjustHeight = true;
		this._runGc = false;
		this._fastLoad = false;
		this._resize = false;
		this._url = "";
		this.__width = 0;
		this._listener = null;

		// Placeholder shown until the first loaded bitmap replaces it; all three constructors set
		// the same defaults.
		this.setImageResource(android.R.drawable.ic_popup_sync);
	}

	public AsyncImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this._adjustHeight = true;
		this._runGc = false;
		this._fastLoad = false;
		this._resize = false;
		this._url = "";
		this.__width = 0;
		this._listener = null;

		this.setImageResource(android.R.drawable.ic_popup_sync);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		this._adjustHeight = true;
		this._runGc = false;
		this._fastLoad = false;
		this._resize = false;
		this._url = "";
		this.__width = 0;
		this._listener = null;

		this.setImageResource(android.R.drawable.ic_popup_sync);
	}

	public String ImageUrl()
	{
		return this._url;
	}

	public void SetImageUrl(String Url)
	{
		this._url = Url;
		this.__width = this.getWidth();
		this.ForceStartLoading();
	}

	/**
	 * The shared controller queues the job behind other work, while fast load gives it a dedicated
	 * thread that starts at once; both run the same LoadResizedImage for the current _url.
	 */
	public void ForceStartLoading()
	{
		if (!this._fastLoad)
		{
			ThreadController.SharedThreadController().AddRunnable(new LoadResizedImage(this._url));
		}
		else
		{
			Thread t = new Thread(new LoadResizedImage(this._url));
			t.start();
		}
	}

	@Override
	public void chainRunnableFinished(ChainRunnable rn)
	{
		// Called from the worker thread, so the layout change is posted. It is queued after the
		// bitmap post made by postIfCurrent, so the drawable read below is normally the new
		// bitmap.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if (AsyncImageView.this._adjustHeight)
					{
						ViewGroup.LayoutParams lp = AsyncImageView.this.getLayoutParams();
						// Sets the view height to the bitmap's pixel height; if the drawable is
						// not a BitmapDrawable, such as the placeholder after a failed load, the
						// cast throws and the catch leaves the layout as it was.
						lp.height = ((BitmapDrawable) AsyncImageView.this.getDrawable()).getBitmap().getHeight();
						AsyncImageView.this.setLayoutParams(lp);
						AsyncImageView.this.invalidate();
					}
					else
					{
						// Without the height change, the view is redrawn once more 100 ms later
						// instead.
						AsyncImageView.this.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								AsyncImageView.this.invalidate();
							}
						}, 100);
					}

					if (AsyncImageView.this._runGc)
					{
						System.gc();
					}
				}
				catch (Throwable e)
				{
				}
			}
		});
	}

	public AsyncImageView SetFastLoad(boolean flag)
	{
		this._fastLoad = flag;
		return this;
	}

	public boolean FastLoad()
	{
		return this._fastLoad;
	}

	public AsyncImageView SetAdjustHeight(boolean flag)
	{
		this._adjustHeight = flag;
		return this;
	}

	public boolean AdjustHeight()
	{
		return this._adjustHeight;
	}

	public AsyncImageView SetRunGarbageCollector(boolean flag)
	{
		this._runGc = flag;
		return this;
	}

	public boolean RunGarbageCollector()
	{
		return this._runGc;
	}

	public AsyncImageView SetResizeImage(boolean flag)
	{
		this._resize = flag;
		return this;
	}

	public boolean ResizeImage()
	{
		return this._resize;
	}

	public AsyncImageView SetLoadedImageListener(ImageLoaded l)
	{
		this._listener = l;
		return this;
	}

	public ImageLoaded LoadedImageListener()
	{
		return this._listener;
	}

	public interface ImageLoaded
	{
		public void AsyncImageViewLoadedImage(AsyncImageView img);

	}

	/**
	 * Applies a decoded bitmap on the UI thread, then tells the listener; with no listener set,
	 * the call throws after the bitmap is already shown, and the catch absorbs it.
	 */
	protected class SetBitmap implements Runnable
	{
		Bitmap bm;

		public SetBitmap(Bitmap BM)
		{
			this.bm = BM;
		}

		@Override
		public void run()
		{
			try
			{
				AsyncImageView.this.setImageBitmap(this.bm);
				AsyncImageView.this.invalidate();
				AsyncImageView.this.invalidateDrawable(AsyncImageView.this.getDrawable());
				AsyncImageView.this._listener.AsyncImageViewLoadedImage(AsyncImageView.this);
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Encodes a scaled bitmap as JPEG at quality 85 and stores the bytes in the cache; nothing is
	 * written if encoding reports failure.
	 */
	protected class SaveBitmap implements Runnable
	{
		private final Bitmap bm;
		private final int width;
		private final String __url;

		public SaveBitmap(Bitmap BM, int Width, String Url)
		{
			this.bm = BM;
			this.width = Width;
			this.__url = Url;
		}

		@Override
		public void run()
		{
			try
			{
				CREncodeBitmapToBytes ebm = new CREncodeBitmapToBytes(Bitmap.CompressFormat.JPEG, 85);
				ebm.Result = this.bm;
				ebm.run();
				
				if (ebm.Success())
				{
					// The cache key is the URL with the width appended, so "img" at width 480
					// becomes "img480" and each view width has its own entry.
					CRWriteCache wr = new CRWriteCache(AsyncImageView.this.getContext(), this.__url + width);
					wr.Result = ebm.Result;
					wr.run();
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	protected class LoadResizedImage implements Runnable
	{

		private final String __url;

		public LoadResizedImage(String Url)
		{
			this.__url = Url;
		}

		/**
		 * The URL check runs on the UI thread, where _url is set, so a slow load for an old URL is
		 * dropped when SetImageUrl has since been called with another one.
		 */
		private void postIfCurrent(final Bitmap bm)
		{
			AsyncImageView.this.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (TextUtils.equals(LoadResizedImage.this.__url, AsyncImageView.this._url))
					{
						new SetBitmap(bm).run();
					}
				}
			});
		}

		@Override
		public void run()
		{
			if (AsyncImageView.this._resize)
			{
				try
				{
					// The lookup uses the view's width at run time, the same width SaveBitmap
					// appends, so a view that has changed size misses and reloads.
					CRReadCache read = new CRReadCache(AsyncImageView.this.getContext(), this.__url + AsyncImageView.this.getWidth());
					read.run();
					
					if (read.Success())
					{
						CRDecodeBytesToBitmap dec = new CRDecodeBytesToBitmap();
						dec.Result = read.Result;
						dec.run();
						Bitmap bm = (Bitmap) dec.Result;
						
						postIfCurrent(bm);
						
						// A cache hit skips the full load and also skips chainRunnableFinished, so
						// the height is not adjusted on this path; any failure here falls through
						// to the full load.
						return;
					}
				}
				catch (Throwable e)
				{
				}
			}

			try
			{
				CRLoadCachedImage _lci = new CRLoadCachedImage(AsyncImageView.this.getContext(), this.__url);

				try
				{
					_lci.run();

					Bitmap BM;
					if (AsyncImageView.this._adjustHeight)
					{
						// Height-adjusting views get the bitmap scaled to the view's width; others
						// only have their longer side scaled to 2048 pixels.
						BM = BitmapOption.ScaleWidthOfBitmapToSize(_lci.ResultingBitmap, AsyncImageView.this.getWidth());
					}
					else
					{
						BM = BitmapOption.ScaleLongerBoundOfBitmapToSize(_lci.ResultingBitmap, 2048);
					}
					

					// The cache write runs on this worker thread before the bitmap is posted, so
					// the view waits for encoding and writing.
					if (AsyncImageView.this._resize)
					{
						(new SaveBitmap(BM, AsyncImageView.this.getWidth(), this.__url)).run();
					}

					postIfCurrent(BM);
				}
				catch (Throwable t)
				{
					Log.e("AsyncImageView", "EXC");
					t.printStackTrace();
				}

				// Runs whether or not the load above threw, since that inner catch only logs.
				AsyncImageView.this.chainRunnableFinished(_lci);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

		}

	};

}
