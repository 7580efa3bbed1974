/*
 * Takes a Drawable or Bitmap passed on by the previous runnable in the chain, or otherwise its own
 * Result, and sets it as a View's background through ChainRunnable.Handler. The posted task reads
 * the view and drawable fields and then clears them, so one run sets the background at most once
 * and keeps no reference afterwards.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

public class CRSetBackgroundDrawable extends ChainRunnable {

	protected Drawable drawable = null;
	protected View view;
	public boolean ReplaceExistingDrawable = true;
	
	public CRSetBackgroundDrawable(View theView) {
		view = theView;
	}
	
	public synchronized void RemoveView() {
		view = null;
	}
	
	@Override
	public void run() {
		
		Success = false;
		
		drawable = null;
		// A Bitmap is wrapped in a BitmapDrawable. A null previous Result casts without error and
		// leaves drawable null.
		try { drawable = (Drawable)PreviousRunnable.Result; } catch (Throwable t) { try { Bitmap bm = (Bitmap)PreviousRunnable.Result; drawable = new BitmapDrawable(bm);} catch(Throwable t2) { try { drawable = (Drawable)Result; } catch(Throwable t3) { try { Bitmap bm = (Bitmap)Result; drawable = new BitmapDrawable(bm);} catch (Throwable t4) { } Log.e("CRSetBackgroundDrawable", "Could not retrieve a drawable to set on the ImageView");  } } }
		
		
		ChainRunnable.Handler.post(new Runnable() {

			@Override
			public void run() {
				Drawable drw = drawable;
				View v = view;
				// Clearing the fields lets the view and drawable be collected once this task has
				// run.
				view = null;
				drawable = null;
				try {
					// (Only) if we are supposed to replace existing view Drawables or background is not yet set. 
					if (v != null && (ReplaceExistingDrawable || v.getBackground() == null)) 
						v.setBackgroundDrawable(drw);
				} catch (Throwable t) { 
					Log.e("CRSetBackgroundDrawable", "EXC while setting the drawable on the View"); 	
					t.printStackTrace();
				}
				
			}
			
	});

	// Success only means the task was posted, not that a background was actually set.
	Success = true;

	
	
	super.run();	
	}
}
