/*
 * Shows a horizontally scrolling row of equal-width cells from a data source, building views only
 * for the visible span. A RelativeLayout content view is sized to count times cell width, and each
 * cell sits at a leftMargin of index times width. reloadData runs on attach unless autoload is
 * off, and it rebuilds the row. Each scroll then drops cells outside the span and fills empty
 * visible slots from the data source. Taps reach the delegate only for cells the data source
 * allows.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

public class HorizontalListView extends HorizontalScrollView
{
	/**
	 * Supplies the cell count, a controller per index and whether that cell's taps go to the
	 * delegate; reloadData calls it without a null check, so it must be set first.
	 */
	public interface HorizontalListViewDataSource
	{
		public int countOfCells(HorizontalListView hlv);
		public ViewController cellForIndex(HorizontalListView hlv,int index);
		public boolean horizontalListViewShouldHandleTapsOnCell(HorizontalListView hlv, int index);
	}
	public interface HorizontalListViewDelegate
	{
		public void horizontalListViewTappedCell(ViewController vc);
	}
	/**
	 * One listener is shared by every tappable cell; it casts the clicked view to
	 * ViewControllerView, so only such views should get it, and forwards that view's controller to
	 * the delegate if one is set.
	 */
	private final OnClickListener cellTapListener = new OnClickListener() 
	{
		@Override
		public void onClick(View arg0) 
		{
			ViewControllerView vcv = (ViewControllerView)arg0;
			if(_delegate != null)
					_delegate.horizontalListViewTappedCell(vcv.ViewController());
		}
	};
	
	private HorizontalListViewDataSource _dataSource = null;
	private HorizontalListViewDelegate _delegate = null;
	private RelativeLayout _contentView = null;
	/**
	 * When true, reloadData replaces the cell list, so cells made before the reload are no longer
	 * offered by reusableCell.
	 */
	private boolean discardCellsOnReload = true;
	private boolean autoloadOnAppear = true;
	private boolean reuseCells = true;
	
	private int _xPos = 0;
	private int _maxWidth = 0;
	/**
	 * Cell width in pixels and the step between positions; also the divisor in the index math.
	 */
	private int _viewsWidth = 100;
	private int _countOfViews = 0;
	
	private ArrayList<ViewController> _cells = new ArrayList<ViewController>();
	
	
	public HorizontalListView(Context context, AttributeSet attrs,
			int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public HorizontalListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public HorizontalListView(Context context)
	{
		super(context);
	}
	
	/**
	 * Both onFinishInflate and onAttachedToWindow call this, and the null check keeps a second
	 * content view from being added; its width is 0 until reloadData sets it.
	 */
	private void _initEverything()
	{
		if(_contentView == null)
		{
			_contentView = new RelativeLayout(getContext());
			LayoutParams lp = new FrameLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
			_contentView.setLayoutParams(lp);
			
			addView(_contentView);
		}
	}
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
		_initEverything();
	}
	

	@Override
	protected void onAttachedToWindow() 
	{
		super.onAttachedToWindow();
		_initEverything();
		if(autoloadOnAppear)
		postDelayed(new Runnable() {
			@Override
			public void run() {reloadData();}
		}, 10);
	}
	
	public int getViewsWidth()
	{
		return _viewsWidth;
	}

	public void setViewsWidth(int viewsWidth) 
	{
		this._viewsWidth = viewsWidth;
	}
	
	public void setViewsWidthDp(int viewsWidth,DisplayMetrics dm)
	{
		setViewsWidth((int)(viewsWidth * dm.density));
	}

	public HorizontalListViewDataSource getDataSource() 
	{
		return _dataSource;
	}

	public void setDataSource(HorizontalListViewDataSource dataSource) 
	{
		this._dataSource = dataSource;
	}
	
	public HorizontalListViewDelegate getDelegate() 
	{
		return _delegate;
	}

	public void setDelegate(HorizontalListViewDelegate delegate) 
	{
		this._delegate = delegate;
	}
	
	/**
	 * Returns the first recorded cell whose view has no parent, meaning it was removed by a scroll
	 * or reload, or null if there is none; a data source can call this from cellForIndex to
	 * recycle a controller.
	 */
	public ViewController reusableCell()
	{
		ViewController vc = null;
		for(ViewController vc2 : _cells)
		{
			if(vc2.View().getParent() == null)
			{
				vc = vc2;
				break;
			}
		}
		return vc;
	}
	
	private void _addCell(ViewController vc)
	{
		if(reuseCells && !_cells.contains(vc))
		{
			_cells.add(vc);
		}
	}
	
	/**
	 * Sizes the content, e.g. 12 cells of 100 px give 1200 px, then removes every child; with no
	 * children, _viewsAreUpToDate returns false, so the visible cells are always rebuilt here.
	 */
	public void reloadData()
	{
		_countOfViews = _dataSource.countOfCells(this);
		ViewGroup.LayoutParams lp = _contentView.getLayoutParams();
		_maxWidth = _countOfViews * _viewsWidth;
		lp.width = _maxWidth;
		lp.height = LayoutParams.WRAP_CONTENT;
		_contentView.setLayoutParams(lp);
		_contentView.removeAllViews();
		if(discardCellsOnReload)
			_cells = new ArrayList<ViewController>();
		if(!_viewsAreUpToDate())
			_addMissingCells();
	}
	
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) 
	{
		_xPos = l;
		if(!_viewsAreUpToDate())
			_addMissingCells();
	}
	/**
	 * Removes Out-Of-Bounds Cells from view and returns true if no cell is out of bounds
	 */
	private boolean _viewsAreUpToDate()
	{
				
		boolean viewCountOk = true;
		int _myXEnd = _xEnd();
		boolean hasCellLeft = false;
		boolean hasCellRight = false;
		int maxChild = _contentView.getChildCount() - 1;
		// Views are collected first and removed after the loop, since removing inside the index
		// loop would shift later children.
		View[] removeViews = new View[maxChild + 1];
		for(int i = 0; i <= maxChild;i++)
		{
			View v = _contentView.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			int rightBorder = lp.leftMargin + lp.width;
			// A cell overlapping the span from _xPos to _myXEnd, borders included, is kept by
			// clearing its slot.
			if(_myXEnd >= lp.leftMargin && _xPos <= rightBorder)
				v = null;
			
			removeViews[i] = v;
			
			if(_xPos > lp.leftMargin)
				hasCellLeft = true;
			
			if(_myXEnd < rightBorder)
				hasCellRight = true;
			
			if(rightBorder >= _maxWidth)
				hasCellRight = true;
		}
		
		for(View v : removeViews)
		{
			if(v != null)
			{
				_contentView.removeView(v);
				viewCountOk = false;
			}
		}
		
		// True only with no removals, at least one child and coverage past both edges; at offset 0
		// no cell starts left of _xPos, so scrolling there always reruns _addMissingCells, which
		// skips occupied slots.
		return (viewCountOk && maxChild >=0) && hasCellLeft && hasCellRight; 
	}
	
	private boolean _addMissingCells()
	{
		// Positions of all cells in the visible range
		int _myXEnd = _xEnd();
		// Visible indices come from integer division, e.g. _xPos 250, _myXEnd 550 and width 100
		// give indices 2 to 5, at positions 200, 300, 400 and 500.
		int minIndex = _xPos / _viewsWidth;
		int maxIndex = _myXEnd / _viewsWidth;
		int maxChild = _contentView.getChildCount() - 1;
		int xPositions[] = new int[maxIndex - minIndex + 1];
		int ptr = -1;
		
		
		for(int index = minIndex;index <= maxIndex;index++)
		{
			ptr++;
			xPositions[ptr] = _viewsWidth * index;
		}
		// Mark positions already occupied by a child cell
		for(int i = 0; i <= maxChild;i++)
		{
			View v = _contentView.getChildAt(i);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			ptr = -1;
			int viewXPos = lp.leftMargin;
			for(int xpos : xPositions)
			{
				ptr++;
				if(xpos == viewXPos)
				{
					// -1 marks a slot as taken; children match slots by exact leftMargin.
					xPositions[ptr] = -1;
					break;
				}
			}
		}
		
		for(int xpos : xPositions)
		{
			if(xpos>-1)
			{
				int indx = xpos / _viewsWidth;
				// Slots beyond the last cell, possible when the span is wider than the row, are
				// skipped.
				if(indx < _countOfViews)
				{
					ViewController vc = _dataSource.cellForIndex(this, indx);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(_viewsWidth,LayoutParams.WRAP_CONTENT);
					lp.leftMargin = xpos;
					vc.View().setLayoutParams(lp);
					
					if(_dataSource.horizontalListViewShouldHandleTapsOnCell(this, indx))
					vc.View().setOnClickListener(cellTapListener);
					
					_contentView.addView(vc.View());
					
					_addCell(vc);
				}
			}
		}
		
		return true;
	}
	private int _xEnd()
	{
		// Right edge of the visible span in content coordinates: the offset plus the width inside
		// the padding.
		return _xPos + (getWidth() - (getPaddingLeft()+getPaddingRight()));
	}
	
	private int _cellLeft(int index)
	{
		return _viewsWidth * index;
	}
	
	private int _cellRight(int index)
	{
		return (_viewsWidth * index) + _viewsWidth;
	}

	public boolean isReusingCells() {
		return reuseCells;
	}

	public void setReuseCells(boolean reuseCells) {
		this.reuseCells = reuseCells;
	}

	public boolean willAutoloadOnAppear() {
		return autoloadOnAppear;
	}

	public void setAutoloadOnAppear(boolean autoloadOnAppear) {
		this.autoloadOnAppear = autoloadOnAppear;
	}

	public boolean getDiscardCellsOnReload() {
		return discardCellsOnReload;
	}

	public void setDiscardCellsOnReload(boolean discardCellsOnReload) {
		this.discardCellsOnReload = discardCellsOnReload;
	}
}
