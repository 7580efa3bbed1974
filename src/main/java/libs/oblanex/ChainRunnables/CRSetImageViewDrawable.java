/*
 * Sets a Drawable or Bitmap on an ImageView, taken from the previous runnable's Result or from
 * this runnable's own. It can optionally resize the view to the bitmap's pixel size. run copies
 * the view, drawable and flags into a SetOnImageView task and posts it through
 * ChainRunnable.Handler, which does the actual work. The outer fields are then cleared, so each
 * run hands the view over once.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CRSetImageViewDrawable extends ChainRunnable {

	protected Drawable drawable = null;
	protected ImageView iv;
	/**
	 * When false, the image is only set if the ImageView has no drawable yet.
	 */
	public boolean ReplaceExistingDrawable = true;
	public boolean ResizeImageView = false;
	public boolean Debug = false;
	
	public CRSetImageViewDrawable(ImageView imageView) {
		iv = imageView;
	}
	
	/**
	 * Takes the same lock as the copy step in run, so the view cannot be cleared halfway through
	 * that copy.
	 */
	public synchronized void RemoveView() {
		iv = null;
	}
	
	@Override
	public void run() {
		
		Success = false;
		
		drawable = null;
		try { drawable = (Drawable)PreviousRunnable.Result; } catch (Throwable t) { try { Bitmap bm = (Bitmap)PreviousRunnable.Result; drawable = new BitmapDrawable(bm);} catch(Throwable t2) { try { drawable = (Drawable)Result; } catch(Throwable t3) { try { Bitmap bm = (Bitmap)Result; drawable = new BitmapDrawable(bm);} catch (Throwable t4) { } Log.e("CRSetImageViewImage", "Could not retrieve a drawable to set on the ImageView");  } } }
		
		if (iv != null) {
			// Copying and clearing under the lock hands the view over to the task. Later runs see
			// iv as null and post nothing.
			synchronized(this) {
				SetOnImageView soiv = new SetOnImageView();
				soiv.Debug = Debug;
				soiv.piv = iv;
				soiv.pdrw = drawable;
				soiv.ResizeImageView = ResizeImageView;
				soiv.ReplaceExisting = ReplaceExistingDrawable;
				iv = null;
				drawable = null;
				ChainRunnable.Handler.post(soiv);
			}
		}

	// Set even when no task was posted.
	Success = true;
	
	super.run();	
	}

	

	

	
	/**
	 * Holds its own copies of the settings, so after posting it no longer depends on the outer
	 * runnable's fields.
	 */
	private static class SetOnImageView implements Runnable {
			boolean Debug = false;
			ImageView piv = null;
			Drawable pdrw = null;
			boolean ResizeImageView = false;
			boolean ReplaceExisting = false;
			
			@Override
			public void run() {
				try {
					 
					if (ReplaceExisting
							|| (piv.getDrawable() == null )
							) {
						if (ResizeImageView) {
							// CENTER_INSIDE with adjusted bounds keeps the whole image visible
							// without scaling it up while the layout size is changed below.
							piv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							piv.setAdjustViewBounds(true);
						}		
	
						piv.setImageDrawable(pdrw);
						
						if (ResizeImageView) {
							// A drawable that is not a BitmapDrawable leaves both sizes at 0. For
							// a bitmap 200 pixels wide and 100 high, the layout becomes 200 by
							// 100.
							int height = 0, width = 0;
	
							try {
								height = ((BitmapDrawable)pdrw).getBitmap().getHeight();
								width = ((BitmapDrawable)pdrw).getBitmap().getWidth();
								if(Debug)
								Log.e("CRSetImageViewDrawable", "width:" + width + " height:" + height );
							} catch(Throwable t) { 
							
							}

							// Null layout params throw here, and the outer catch drops the error.
							ViewGroup.LayoutParams lp = piv.getLayoutParams();
							lp.height = height;
							lp.width = width;
							piv.setLayoutParams(lp);

							if(Debug)
							Log.e("CRSetImageViewDrawable", "width and height applied." );
																
						}
						
					}
				} catch(Throwable t) {
				}
			} // RUN	
	}
}
