/*
 * Drives one list cell: it keeps the row map, builds its view on first request and tells a
 * per-cell proxy and a static proxy shared by every controller about loads and data changes.
 * getView either builds a plain ContentView or inflates the layout named by xmlId, then links the
 * view back to this controller. ContentView forwards window attach and detach to the controller,
 * which updates isVisible and calls the appear and disappear hooks. cellViewDidLoad needs both a
 * finished view and a linked controller, so it runs from whichever of those steps comes last.
 */
package libs.oblanex.Cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ListViewCellController {
	private Proxy CellDelegate = null;
	/**
	 * Static, so one proxy serves every controller; setting it again replaces the earlier one.
	 */
	private static Proxy GlobalCellProxy = null;

	public ListViewCellController() {
	}

	public ListViewCellController(Context c) {
		// Held weakly, so getContext returns null once the context is collected.
		this.context = new WeakReference<Context>(c);
	}

	/**
	 * Zero means no layout resource; any other value is inflated in getView, and that layout's
	 * root must be a ContentView or the cast there fails.
	 */
	protected int xmlId = 0;
	public int getXmlId() {
		return xmlId;
	}
	public ListViewCellController setXmlId(int xmlId) {
		this.xmlId = xmlId;
		return this;
	}
	public ListViewCellController initWithXmlId(int xmlId) {
		this.xmlId = xmlId;
		return this;
	}

	protected int cellType = 0;
	public int getCellType() {
		return cellType;
	}
	public ListViewCellController setCellType(int cellType) {
		this.cellType = cellType;
		return this;
	}

	/**
	 * Changed only by ContentView when it is attached to or detached from a window.
	 */
	protected boolean isVisible = false;
	public boolean isVisible() {
		return isVisible;
	}

	protected Object storeObject = null;

	public Object getStoreObject() {
		return storeObject;
	}
	public ListViewCellController setStoreObject(Object storeObject) {
		this.storeObject = storeObject;
		return this;
	}

	private HashMap<String, Object> objectData = null;
	public HashMap<String, Object> getCellData() {
		return objectData;
	}
	public ListViewCellController	setCellData(HashMap<String,Object>objectData) {
		// Compared by identity, so passing the same map again, even with changed contents,
		// notifies no proxy.
		if (this.objectData != objectData){
			this.objectData = objectData;
			if (CellDelegate!=null)CellDelegate.replacedCellData(this, objectData);
			if (GlobalCellProxy!=null)GlobalCellProxy.replacedCellData(this, objectData);
		}
		return this;
	}

	//-----------------------------------------------------------------------------------------------------------------
	protected ContentView view = null;

	protected boolean createView(){
		if (view == null){
			view = new ContentView(getContext());
			// android:layout_width="match_parent" android:layout_height="wrap_content"
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lp);
			view.setCellController(this);
		}
		return view != null;
	}
	/**
	 * Drops only the reference; the next getView builds a fresh view and fires the load callbacks
	 * again.
	 */
	public boolean unloadView(){
		view = null;
		return true;
	}
	
	protected void cellViewDidLoad(){
		// Default implementation, kann überschrieben werden, muss aber nicht...
	}
	protected void cellDidDisappear() {
	}
	protected void cellDidAppear() {
	}

	//-----------------------------------------------------------------------------------------------------------------

	public ContentView getView() {
		// The view is built at most once until unloadView clears it.
		if (view == null){
			switch (xmlId) {
			case 0: // Default View ohne XmlId
				createView();
				// Called here directly because a ContentView built in code never runs
				// onFinishInflate, so setCellController will not call it.
				cellViewDidLoad();
				if (CellDelegate!=null)CellDelegate.cellDidLoad(this);
				if (GlobalCellProxy!=null)GlobalCellProxy.cellDidLoad(this);
				break;
			default: // Eigen definierte Views
				// Benötigt Context
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// onFinishInflate runs inside this call while the view has no controller yet, so
				// cellViewDidLoad comes from setCellController below instead.
				view = (ContentView)inflater.inflate(xmlId, null);
				
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(lp);
				
				view.setCellController(this);
				if (CellDelegate!=null)CellDelegate.cellDidLoad(this);
				if (GlobalCellProxy!=null)GlobalCellProxy.cellDidLoad(this);
				break;
			}
		}
		return view;
	}

	//-----------------------------------------------------------------------------------------------------------------
	private WeakReference<Context> context = null;

	public Context getContext() {
		Context context = null;
		// Also covers the no-argument constructor, where the reference itself is null and the get
		// call throws.
		try{context = this.context.get();}
		catch(Throwable t){}

		return context;
	}
	public ListViewCellController setContext(Context c) {
		this.context =  new WeakReference<Context>(c);
		return this;
	}

	//-----------------------------------------------------------------------------------------------------------------
	public interface Proxy{
		void cellDidLoad(ListViewCellController cell);
		void replacedCellData(ListViewCellController cell, HashMap<String, Object>map);		
	}
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * Das Container Layout für einen {@link ListViewCellController}. 
	 *
	 */
	public static class ContentView extends RelativeLayout{
		private ListViewCellController cell = null;
		private boolean loaded = false;

		public ContentView(Context context) {
			super(context);
		}

		public ContentView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public ContentView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		protected void onFinishInflate() {
			// Wird nur aufgerufen, wenn das LayoutDefinition existiert..
			super.onFinishInflate();
			// Records that inflation is done, so a controller linked later still gets
			// cellViewDidLoad.
			loaded = true;
			if (cell!=null)cell.cellViewDidLoad();
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if (cell != null){
				cell.isVisible = false;
				cell.cellDidDisappear();
			}
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			if (cell != null){
				cell.isVisible = true;
				cell.cellDidAppear();
			}
		}

		protected void setCellController(ListViewCellController controller) {
			this.cell = controller;

			// Skipped for views built in code, where loaded stays false; getView already made that
			// call for them.
			if (loaded && cell!=null)cell.cellViewDidLoad();
		}

		public ListViewCellController getCellController() {
			return this.cell;
		}
	}

	public static Proxy getGlobalCellProxy() {
		return GlobalCellProxy;
	}
	
	public static void setGlobalCellProxy(Proxy globalCellProxy) {
		GlobalCellProxy = globalCellProxy;
	}
	
	/**
	 * 
	 * @return Ein local definierter Proxy oder null. 
	 */
	public Proxy getCellDelegate() {
		return CellDelegate;
	}
	
	/**
	 * Setzt einen local definierten Proxy. 
	 * @param cellDelegate
	 */
	public void setCellDelegate(Proxy cellDelegate) {
		this.CellDelegate = cellDelegate;
	}
		
	//-----------------------------------------------------------------------------------------------------------------
}
