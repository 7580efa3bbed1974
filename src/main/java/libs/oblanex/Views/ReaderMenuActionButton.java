/*
 * Shows one icon button made of an image, an optional badge and a caption, and builds the
 * background chain that loads its icon. The chain tries a cached thumbnail first. Failing that, it
 * scales a cached full image to the button's height and saves it as a thumbnail, and failing that,
 * it downloads the image over HTTP into the cache; a decoded bitmap is posted to the UI thread.
 * Until the first bitmap arrives, hideAll keeps every child invisible. Taps go to a weakly held
 * callback, together with the button's identifier.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import libs.oblanex.ChainRunnables.CRDecodeBytesToBitmap;
import libs.oblanex.ChainRunnables.CREncodeBitmapToBytes;
import libs.oblanex.ChainRunnables.CRHttpGet;
import libs.oblanex.ChainRunnables.CRReadFile;
import libs.oblanex.ChainRunnables.CRScaleBitmap;
import libs.oblanex.ChainRunnables.CRStartRunnablesIfObjectPresent;
import libs.oblanex.ChainRunnables.CRWriteFile;
import libs.oblanex.ChainRunnables.ChainRunnable;

public class ReaderMenuActionButton extends RelativeLayout implements View.OnClickListener
{
	// Inner functions and classes
	static class CR_SetIconForRMActionButton extends ChainRunnable
	{
		WeakReference<ReaderMenuActionButton> _actionButton = null;
		Bitmap bm = null;
		public CR_SetIconForRMActionButton(ReaderMenuActionButton btn)
		{
			_actionButton = new WeakReference<ReaderMenuActionButton>(btn);
		}
		public void run()
		{
			try
			{
				bm = (Bitmap)PreviousRunnable.Result;
			}
			catch(Exception e) { }
			try
			{
				if(bm != null)
				{
					ReaderMenuActionButton btn = _actionButton.get();
					btn._iconView.post(new Runnable()
					{
						public void run()
						{
							try
							{
								// Any exception here is swallowed, including one from a button
								// that has been garbage-collected, so a lost button simply gets no
								// icon.
								ReaderMenuActionButton rmab = _actionButton.get();
								rmab.hideAll = false;
								rmab._iconView.setImageBitmap(bm);
								rmab.badgeTop = (_actionButton.get()._iconView.getHeight() - bm.getHeight()) / 2;
								rmab.badgeLeft = (_actionButton.get()._iconView.getWidth() - bm.getWidth()) / 2;
								rmab.showBadge(rmab.currentBadge);
								rmab.updateVisibility();
							}
							catch(Exception e) { }
						}
					});
				}
			}
			catch(Exception e) { }
		}
	}
	/**
	 * Scales the previous bitmap to the button's current height by running a CRScaleBitmap inline.
	 * It succeeds only when that yields a bitmap, which then feeds both the display step and the
	 * PNG thumbnail written to the cache.
	 */
	private static class CR_GetSizeOfRMActionButtonAndScaleImage extends ChainRunnable
	{
		private WeakReference<ReaderMenuActionButton> _actionButton = null;
		public CR_GetSizeOfRMActionButtonAndScaleImage(ReaderMenuActionButton btn)
		{
			_actionButton = new WeakReference<ReaderMenuActionButton>(btn);
		}
		public void run()
		{
			try
			{
				int size = _actionButton.get().getHeight();
				CRScaleBitmap scale = new CRScaleBitmap();
				scale.Result = PreviousRunnable.Result;
				scale.setHeight(size);
				scale.run();
				Result = scale.Result;
				Success = Result != null;
			}
			catch(Exception e)
			{
				Log.e("EXC in ReaderMenuActionButton.java.run", "See stack trace on next line.");
				e.printStackTrace();
			}
			super.run();
		}
	}
	/**
	 * Clears the button's stored chain. Success is set whether or not the button still exists.
	 */
	private static class CR_RemoveRunnableFromButton extends ChainRunnable
	{
		private WeakReference<ReaderMenuActionButton> _actionButton = null;
		public CR_RemoveRunnableFromButton(ReaderMenuActionButton btn)
		{
			_actionButton = new WeakReference<ReaderMenuActionButton>(btn);
		}
		public void run()
		{
			try
			{
				_actionButton.get()._executeRunnable = null;
			}
			catch(Exception e) { }
			Success = true;
			super.run();
		}
	}
	public enum BadgeType { New, Download, None }
	public static interface Callback
	{
		public void rmActionButtonTapped(ReaderMenuActionButton sender, Object identifier);
	}
	
	// Data members
	private static Drawable badgeNew = null;
	private static Drawable badgeDownload = null;
	private boolean translucent = false;
	BadgeType currentBadge = BadgeType.None;
	/**
	 * Set by CR_SetIconForRMActionButton once a bitmap is shown; until then, a badge sits at 0,0.
	 */
	int badgeTop = 0, badgeLeft = 0;
	private Runnable _executeRunnable = null;
	private boolean madeRunnable = false;
	
	private String _cacheDirectory = null;
	private ImageView.ScaleType _scaleType = ImageView.ScaleType.CENTER_CROP;
	private String _iconUrl = null;
	private String _text = null;
	private Object _identifier = null;
	private int _textColor = 0xFFFFFFFF;
	private Drawable _textBg = null;
	ImageView _iconView = null;
	private ImageView _badgeView = null;
	private TextView _textView = null;
	private String _cachedFullSizeImageFile = null;
	private String _cachedIconSizeImageFile = null;
	/**
	 * True until the first bitmap is shown. Children created while it is set start invisible, and
	 * updateVisibility reveals them only once it is false.
	 */
	boolean hideAll = true;
	private int _iconSize = 74;
	/**
	 * The button does not keep its callback alive, so the owner must hold the callback elsewhere.
	 */
	private WeakReference<Callback> _callback = null;
	
	public ReaderMenuActionButton(Context context)
	{
		super(context);
		setOnClickListener(this);
	}
	public ReaderMenuActionButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnClickListener(this);
	}
	public ReaderMenuActionButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOnClickListener(this);
	}
	public boolean isTranslucent()
	{
		return translucent;
	}
	/**
	 * Animates only on a real change, between full and half opacity over 300 ms. Fill-after keeps
	 * the end opacity once the animation ends.
	 */
	public void showTranslucent(boolean flag)
	{
		if(flag != translucent)
		{
			translucent = flag;
			if(translucent)
			{
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, .5f);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setDuration(300);
				startAnimation(alphaAnimation);
			}
			else
			{
				AlphaAnimation alphaAnimation = new AlphaAnimation(.5f, 1.0f);
				alphaAnimation.setFillAfter(true);
				alphaAnimation.setDuration(300);
				startAnimation(alphaAnimation);
			}
		}
	}
	public Object getIdentifier()
	{
		return _identifier;
	}
	public void setIdentifier(Object identifier)
	{
		_identifier = identifier;
	}
	/**
	 * Call this after setCacheDirectory and setScaleType, whose values it reads, and before
	 * getExecutionRunnable, which captures the URL and the cache paths. Passing null removes the
	 * icon view.
	 */
	public void setIconUrl(String url)
	{
		_iconUrl = url;
		if(_iconUrl != null && _iconView == null)
		{
			_iconView = new ImageView(getContext());
			if(hideAll)
			{
				_iconView.setVisibility(INVISIBLE);
			}
			_iconView.setBackgroundColor(0);
			_iconView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			addView(_iconView);
		}
		else if(_iconUrl == null && _iconView != null)
		{
			removeView(_iconView);
			_iconView = null;
		}
		if(url != null)
		{
			// The extension runs from the last dot and includes it; with no dot, it is empty. For
			// a URL ending in pic.png under the cache directory /c, the full image is /c/<md5>.png
			// and the thumbnail is /c/<md5>.thumb74. Because the icon size is in that name, each
			// size gets its own cached file.
			int dot = url.lastIndexOf(".");
			String ext = "";
			if(dot > -1)
			{
				ext = url.substring(dot);
			}
			_executeRunnable = null;
			_iconView.setScaleType(_scaleType);
			if(url.startsWith("http://"))
			{
				_cachedFullSizeImageFile = _cacheDirectory + "/" + ChainRunnable.md5(_iconUrl) + ext;
				_cachedIconSizeImageFile = _cacheDirectory + "/" + ChainRunnable.md5(_iconUrl) + ".thumb" + _iconSize;
			}
		}
	}
	public String getIconUrl()
	{
		return _iconUrl;
	}
	/**
	 * Builds the caption once, pinned to the bottom centre, using the colour and text background
	 * held at that moment. Later setTextBackground calls do not reach an existing caption. Null
	 * removes the caption.
	 */
	public void setText(String text)
	{
		_text = text;
		if(_text != null && _textView == null)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(CENTER_HORIZONTAL);
			_textView = new TextView(getContext());
			if(hideAll)
			{
				_textView.setVisibility(INVISIBLE);
			}
			_textView.setTextColor(_textColor);
			try
			{
				_textView.setBackgroundDrawable(_textBg);
			}
			catch(Exception e) { }
			_textView.setGravity(Gravity.CENTER);
			_textView.setLayoutParams(lp);
			addView(_textView);
		}
		else if(_text == null && _textView != null)
		{
			removeView(_textView);
			_textView = null;
		}
		if(text != null)
		{
			_textView.setText(text);
		}
	}
	public String getText()
	{
		return _text;
	}
	public void setScaleType(ImageView.ScaleType type)
	{
		_scaleType = type;
	}
	public ImageView.ScaleType getScaleType()
	{
		return _scaleType;
	}
	public void setCacheDirectory(String cacheDir)
	{
		_cacheDirectory = cacheDir;
	}
	public String getCacheDirectory()
	{
		return _cacheDirectory;
	}
	/**
	 * Sets the callback for this object.
	 * Note: only weak references are held.
	 * @param callback Object to hold callback.
	 */
	public void setCallback(Callback callback)
	{
		_callback = new WeakReference<ReaderMenuActionButton.Callback>(callback);
	}
	public Callback getCallback()
	{
		Callback callback = null;
		try
		{
			callback = _callback.get();
		}
		catch(Exception e) { }
		return callback;
	}
	public void setTextBackground(Drawable drawable)
	{
		_textBg = drawable;
	}
	private ImageView makeBadgeView()
	{
		if(_badgeView == null)
		{
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlp.topMargin = badgeTop;
			rlp.leftMargin = badgeLeft;
			_badgeView = new ImageView(getContext());
			_badgeView.setLayoutParams(rlp);
			if(hideAll)
			{
				_badgeView.setVisibility(INVISIBLE);
			}
			addView(_badgeView);
		}
		return _badgeView;
	}
	/**
	 * The type is stored even before an icon arrives, so the loader step can re-apply it later.
	 * New and Download size the view to the drawable's bitmap. A drawable that is unset or is not
	 * a BitmapDrawable throws; the exception is logged, and the badge gets no new image.
	 */
	public void showBadge(BadgeType type)
	{
		currentBadge = type;
		switch(type)
		{
			case New:
				try
				{
					ImageView badge = makeBadgeView();
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)badge.getLayoutParams();
					rlp.topMargin = badgeTop;
					rlp.leftMargin = badgeLeft;
					rlp.width = ((BitmapDrawable)badgeNew).getBitmap().getWidth();
					rlp.height = ((BitmapDrawable)badgeNew).getBitmap().getHeight();
					badge.setImageDrawable(badgeNew);
					badge.setLayoutParams(rlp);
				}
				catch(Exception e)
				{
					Log.e("EXC in ReaderMenuActionButton.java.showBadge", "See stack trace on next line.");
					e.printStackTrace();
				}
				break;
			case Download:
				try
				{
					ImageView badge = makeBadgeView();
					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)badge.getLayoutParams();
					rlp.topMargin = badgeTop;
					rlp.leftMargin = badgeLeft;
					rlp.width = ((BitmapDrawable)badgeDownload).getBitmap().getWidth();
					rlp.height = ((BitmapDrawable)badgeDownload).getBitmap().getHeight();
					badge.setImageDrawable(badgeDownload);
					badge.setLayoutParams(rlp);
				}
				catch(Exception e)
				{
					Log.e("EXC in ReaderMenuActionButton.java.showBadge", "See stack trace on next line.");
					e.printStackTrace();
				}
				break;
			case None:
				if(_badgeView != null)
				{
					removeView(_badgeView);
					_badgeView = null;
				}
				break;
		}
	}
	public static void setBadgeNew(Drawable drawable)
	{
		badgeNew = drawable;
	}
	public static void setBadgeDownload(Drawable drawable)
	{
		badgeDownload = drawable;
	}
	/**
	 * Only ever reveals children. Each child has its own try, so a child that was never created
	 * does not stop the others.
	 */
	protected void updateVisibility()
	{
		if(!hideAll)
		{
			try
			{
				_iconView.setVisibility(VISIBLE);
			}
			catch(Exception e) { }
			try
			{
				_badgeView.setVisibility(VISIBLE);
			}
			catch(Exception e) { }
			try
			{
				_textView.setVisibility(VISIBLE);
			}
			catch(Exception e) { }
		}
	}
	/**
	 * Builds the chain at most once, because madeRunnable stays set, and returns the hook at its
	 * head. The chain captures the cache paths and the URL as they are now. After
	 * CR_RemoveRunnableFromButton has run, this returns null.
	 */
	public Runnable getExecutionRunnable()
	{
		if(!madeRunnable && _executeRunnable == null)
		{
			madeRunnable = true;
			// Try the cached thumbnail first, then the cached full image (scaled and cached as thumbnail), then download it.
			CRReadFile readIcon = new CRReadFile(_cachedIconSizeImageFile);
			CRDecodeBytesToBitmap makeIcon = new CRDecodeBytesToBitmap();
			CR_SetIconForRMActionButton setThumb = new CR_SetIconForRMActionButton(this);
			readIcon.addNextRunnable(makeIcon);
			makeIcon.addNextRunnable(setThumb);
			CRReadFile readImage = new CRReadFile(_cachedFullSizeImageFile);
			CRDecodeBytesToBitmap makeImage = new CRDecodeBytesToBitmap();
			CR_GetSizeOfRMActionButtonAndScaleImage scale = new CR_GetSizeOfRMActionButtonAndScaleImage(this);
			CREncodeBitmapToBytes thumbEncode = new CREncodeBitmapToBytes(Bitmap.CompressFormat.PNG, 100);
			CRWriteFile writeThumb = new CRWriteFile(_cachedIconSizeImageFile);
			readIcon.setFailRunnable(readImage);
			readImage.addNextRunnable(makeImage);
			makeImage.addNextRunnable(scale);
			scale.addNextRunnable(setThumb);
			scale.addNextRunnable(thumbEncode);
			thumbEncode.addNextRunnable(writeThumb);
			CRHttpGet http = new CRHttpGet(_iconUrl);
			CRWriteFile writeImage = new CRWriteFile(_cachedFullSizeImageFile);
			readImage.setFailRunnable(http);
			// A download is both saved as the full-size cache file and decoded through the same
			// scale-and-show path as a cached full image.
			http.addNextRunnable(writeImage);
			http.addNextRunnable(makeImage);
			CRStartRunnablesIfObjectPresent hook = new CRStartRunnablesIfObjectPresent(this);
			hook.addNextRunnable(new CR_RemoveRunnableFromButton(this));
			hook.addNextRunnable(readIcon);
			_executeRunnable = hook;
		}
		return _executeRunnable;
	}
	/**
	 * If the callback was never set or has been collected, the resulting exception is swallowed
	 * and the tap does nothing.
	 */
	public void onClick(View v)
	{
		try
		{
			_callback.get().rmActionButtonTapped(ReaderMenuActionButton.this, _identifier);
		}
		catch(Exception e) { }
	}
}
