package libs.oblanex.Helpers;

import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

/** 
 * Example:<br>
 * EditTextInputListener InputFilter = new EditTextInputListener(this, 250);
 * someEditText.setFilters(new InputFilter[] { InputFilter });
 */
public class EditTextInputListener implements InputFilter {
	/** The h. */
	public final static Handler h = new Handler();
	
	/**
	 * The Interface EditTextInputListenerCallback.
	 */
	public static interface EditTextInputListenerCallback {
		void EditTextChangedContent(EditTextInputListener sender);
	}
	
	/** The _callback. */
	private EditTextInputListenerCallback Callback;
	
	/** The _post delay. */
	private int postDelay;
	
	/** The post change. */
	private Runnable postChange = new Runnable() {
		public void run() {
			// This drops any duplicate post of this runnable before notifying the callback.
			h.removeCallbacks(this);
			try { Callback.EditTextChangedContent(EditTextInputListener.this); } catch (Exception e) {
				Log.e("EXC", "Stack trace on next line"); e.printStackTrace();
			}
		}
	};
	
	/** 
	 * Instantiates a new editText input listener.
	 * @param callback The callback.
	 * @param delayMillisecs Ignore changes happening within this amount of time.
	 */
	public EditTextInputListener(EditTextInputListenerCallback callback, int delayMillisecs) {
		postDelay = delayMillisecs;
		Callback = callback;
	}
	
	/**
	 * This debounces edits. Each edit cancels the pending callback and schedules it again, so it
	 * fires once after postDelay ms with no further edits. Returning null keeps the input
	 * unchanged.
	 */
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try { h.removeCallbacks(postChange); } catch (Exception e) {}
		try { h.postDelayed(postChange, postDelay); } catch (Exception e) {}
		return null;
	}
	
}
