/*
 * Shows a row of page indicators centered in a RelativeLayout. The row is one LinearLayout content
 * view, located by a fixed id. setNumberOfPages rebuilds the row with square views that all start
 * with the inactive drawable. Each indicator's id equals its page index, so setActivePageIndex can
 * find it and swap drawables. Drawables and size are read only while the row is built, so set them
 * before setNumberOfPages.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import libs.oblanex.Controllers.ViewController;

public class PageIndicatorView extends RelativeLayout {
	/**
	 * Assigned by setContentView and looked up by ContentView to find the current layout among
	 * this view's children.
	 */
	protected static final int kViewId_ContentView = 31;
	
	private Drawable _inactivePageDrawable = null;
	private Drawable _activePageDrawable = null;
	private int _numberOfPages = 0;
	private int _activePageIndex = -1;
	/**
	 * Default of 7 dp, used as both width and height of each indicator and filler view.
	 */
	private int _indicatorSize = ViewController.DPValue(7);
	
	//Construction
	public PageIndicatorView(Context context) {
		super(context);
		
		this.setContentView(new LinearLayout(context));
	}
	
	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setContentView(new LinearLayout(context));
    }
	
	public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.setContentView(new LinearLayout(context));
    }
	
	//Element Access
	public void setContentView(LinearLayout newLinearLayout) {
		//Remove the old content view
		LinearLayout currentLinearLayout = this.ContentView();
		// Nothing is removed while no view carries the content id, as in the constructors' first
		// call.
		if (currentLinearLayout != null) {
			this.removeView(currentLinearLayout);
		}
				
		try {
			//Add the new content view
			newLinearLayout.setId(kViewId_ContentView);
			// Layout params are set before addView so the row is added centered and sized to wrap
			// its content.
			this._ConfigureContentView(newLinearLayout);
			this.addView(newLinearLayout);
		}
		catch (Throwable t) {}
	}
	
	 public LinearLayout ContentView() {
		 LinearLayout layout = null;
		 // Any lookup or cast failure is swallowed, leaving null.
		 try {layout = (LinearLayout) this.findViewById(kViewId_ContentView);}
		 catch (Throwable t) {}
		 return layout;
	 }
	 
	 protected void _ConfigureContentView(LinearLayout newContentView) {
		 RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);		
		//--- Add rules ---
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
		//Set the params
		newContentView.setLayoutParams(rlp);		 
	 }


	//Indicator Drawables
	public void setInactivePageDrawable(Drawable newInactivePageDrawable) {
		this._inactivePageDrawable = newInactivePageDrawable;
	}
	 
	public Drawable InactivePageDrawable() {
		return this._inactivePageDrawable;
	}
	 
	public void setActivePageDrawable(Drawable newActivePageDrawable) {
		this._activePageDrawable = newActivePageDrawable;	
	}
	 
	public Drawable ActivePageDrawable() {
		return this._activePageDrawable;
	}
	 
	//Number Of Pages
	public void setNumberOfPages(int newNumberOfPages) {
		// The count is stored before the rebuild, so it changes even if the rebuild throws and is
		// swallowed.
		this._numberOfPages = newNumberOfPages;
			
		try {
			LinearLayout cv = this.ContentView();
				
			//Remove any old views
			cv.removeAllViews();
				
			//Create the new views
			if (this._numberOfPages > 0) {
				for (int i = 0; i < this._numberOfPages; i++) {
					//Create the page indicator
					View v = new View(this.getContext());
					v.setBackgroundDrawable(this._inactivePageDrawable);
					// Example: 3 pages gives five children: indicator 0, filler, indicator 1,
					// filler, indicator 2.
					v.setId(i);
					//Configure the layout parameters
					LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(this._indicatorSize, this._indicatorSize);
					v.setLayoutParams(llp);
					//Add to linear layout
					cv.addView(v);
					
					//Add filler view if necessary
					if ((i + 1) < this._numberOfPages) {
						View v1 = new View(this.getContext());
						LinearLayout.LayoutParams llp1 = new LinearLayout.LayoutParams(this._indicatorSize, this._indicatorSize);
						v1.setLayoutParams(llp1);
						cv.addView(v1);
					}
				}
			}
		}
		catch (Exception e) {}
	}
	 
	public int NumberOfPages() {
		return this._numberOfPages;
	}
	
	//Active Page Index
	public void setActivePageIndex(int newActivePageIndex) {
		//Restore the old page to inactive
		try {
			// The previous index is reset without a range check; a missing view throws and the
			// exception is swallowed.
			if (this._activePageIndex > -1) {
				View v = this.ContentView().findViewById(this._activePageIndex);
				v.setBackgroundDrawable(this._inactivePageDrawable);
			}
		}
		catch (Exception e) {}
		
		//Set the new active page
		this._activePageIndex = newActivePageIndex;
			
		try {
			// An out-of-range index is still stored, but no view is highlighted.
			if (this._activePageIndex > -1 && this._activePageIndex < this._numberOfPages) {
				View v = this.ContentView().findViewById(this._activePageIndex);
				v.setBackgroundDrawable(this._activePageDrawable);
			}
		}
		catch (Exception e) {}
	}
	 
	public int ActivePageIndex() {
		return this._activePageIndex;
	}
	
	//Indicator Size
	public void setIndicatorSize(int newIndicatorSize) {
		// Views that already exist keep their size until the next setNumberOfPages call.
		this._indicatorSize = newIndicatorSize;
	}
	 
	public int IndicatorSize() {
		return this._indicatorSize;
	}
}
