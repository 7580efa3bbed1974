package libs.oblanex.Helpers;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The Class BackgroundOption.
 */
public class BackgroundOption implements Runnable {
	
	/** The _view to manage background for. */
	private View _viewToManageBackgroundFor;
	
	/** The _bg res id. */
	private int _bgResId = 0;
	
	/** The _bg color. */
	private int _bgColor = 0xFF000000;
	
	/** The _bg dr. */
	private Drawable _bgDr = null;
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Applies whichever source was set last. A nonzero resource id wins, then a non-null
		// drawable, otherwise the color. Any exception is swallowed, including the one from a null
		// view.
		try {
			if (_bgResId!=0) {
				_viewToManageBackgroundFor.setBackgroundResource(_bgResId);
			} else if (_bgDr!=null) {
				_viewToManageBackgroundFor.setBackgroundDrawable(_bgDr);
				
			} else {
				_viewToManageBackgroundFor.setBackgroundColor(_bgColor);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sets the _view to manage background for.
	 */
	public void setView(View v) {
		_viewToManageBackgroundFor = v;
		if (v!=null) {
			run();
		}
	}
	
	/**
	 * Gets the view to manage this background for.
	 * @return the view
	 */
	public View View() {
		return _viewToManageBackgroundFor;
	}
	
	/**
	 * Sets the background color.
	 */
	public void setBackgroundColor(int HexColor) {
		_bgColor = HexColor;
		_bgResId = 0;
		_bgDr = null;
		if (_viewToManageBackgroundFor!=null) _viewToManageBackgroundFor.setBackgroundColor(_bgColor);
	}
	
	/**
	 * Gets the background color.
	 * @return the background color
	 */
	public int BackgroundColor() {
		return _bgColor;
	}
	
	/**
	 * Sets the background resource.
	 */
	public void setBackgroundResource(int ResId) {
		// The color is zeroed too, so setting resource id 0 leaves no source, and a later run()
		// applies color 0.
		_bgColor = 0;
		_bgResId = ResId;
		_bgDr = null;
		if (_viewToManageBackgroundFor!=null && _bgResId!=0) _viewToManageBackgroundFor.setBackgroundResource(_bgResId);
	}
	
	/**
	 * Gets the background resource.
	 * @return the background resource
	 */
	public int BackgroundResource() {
		return _bgResId;
	}
	
	/**
	 * Sets the background drawable.
	 */
	public void setBackgroundDrawable(Drawable dr) {
		// The same happens here: a null drawable leaves color 0 as the fallback for run().
		_bgColor = 0;
		_bgResId = 0;
		_bgDr = dr;
		if (_viewToManageBackgroundFor!=null && _bgDr!=null) _viewToManageBackgroundFor.setBackgroundDrawable(_bgDr);
	}
	
	/**
	 * Gets the background drawable..
	 * @return the background drawable
	 */
	public Drawable BackgroundDrawable() {
		return _bgDr;
	}
}
