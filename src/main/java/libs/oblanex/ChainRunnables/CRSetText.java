/*
 * Sets text on a TextView held only through a weak reference, so the chain does not keep the view
 * alive. The text comes from the constructor or, failing that, from the previous runnable's Result
 * as a String or a byte array. It is applied through the view's post.
 */
package libs.oblanex.ChainRunnables;

import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CRSetText extends ChainRunnable {

	private TextView textViewToSet = null;
	private String textToSet = null;
	private String text = null;
	private final WeakReference<TextView> textView;
	
	public CRSetText(TextView tv) {
		textView = new WeakReference<TextView>(tv);
		text = null;
	}
	
	public CRSetText(TextView tv, String s) {
		textView = new WeakReference<TextView>(tv);
		text = s;
	}
	
	
	
	@Override
	public void run() {
		try { 
				textViewToSet = textView.get();
				// Result passes the TextView, or null if it was collected, to the next runnable.
				Result = textViewToSet;
		} catch(Throwable t) { }
		 
		if (textViewToSet != null) {
			textToSet = text;
			
			if (textToSet == null)
				try { textToSet = (String)PreviousRunnable.Result; } catch (Throwable t) { }
				
			if (textToSet == null)
			try {
				// The bytes are decoded with the platform default charset.
				textToSet = new String((byte[])PreviousRunnable.Result);
			} catch (Throwable t) {

			}

			
			textViewToSet.post(new Runnable() {

				@Override
				public void run() {
					textViewToSet.setText(textToSet);
				}
				
		});
		}
		
		// Success is true even when the view was gone and nothing was posted.
		Success = true;
		
		super.run();
	}
	

}
