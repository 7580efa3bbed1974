/*
 * Sets a Drawable on a View, either as its background or, for an ImageView, as its image drawable.
 * The drawable is given up front or taken from the previous runnable's Result. It is stored in
 * Result for the next runnable, and the actual set is posted to the view's own message queue.
 */
package libs.oblanex.ChainRunnables;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class CRSetDrawable extends ChainRunnable {

	
	public Drawable DRW = null;
	public View SetOnView = null;
	public boolean SetAsImageDrawable = false;
	
	public CRSetDrawable(View targetView, Drawable drawable) {
		DRW = drawable;
		SetOnView = targetView;
	}
	
	public CRSetDrawable(ImageView targetImageView, Drawable drawable, boolean setAsImageDrawable) {
		DRW = drawable;
		SetOnView = targetImageView;
		SetAsImageDrawable = setAsImageDrawable;		
	}
	
	
	
	@Override
	public void run() {

		Success = false;
		
		// Check whether the drawable is already set
		if (DRW == null)
			try { DRW = (Drawable)PreviousRunnable.Result; } catch (Throwable t) {
					try { DRW = (Drawable)Result; } catch (Throwable t2) {
					}	
			}
		try {
			
			// Result carries the drawable on even when it is null.
			Result = DRW;
			
			if (DRW != null) {
			
					if (SetAsImageDrawable) {
						SetOnView.post(new Runnable() {
							public void run() {
								try {((ImageView)SetOnView).setImageDrawable(DRW); } catch (Throwable t) { }
							}
						});
						// Success is set once the task is queued. A failing setter inside the task
						// is swallowed and does not change Success. If SetOnView is null, post
						// throws and this line is skipped.
						Success = true;						
					}
					else {
						SetOnView.post(new Runnable() {
							public void run() {
								try {SetOnView.setBackgroundDrawable(DRW); } catch (Throwable t) { }
							}
						});						
						Success = true;
					}
			}
			
				
		} catch (Throwable t) { }
		
		
		super.run();
	}
}
