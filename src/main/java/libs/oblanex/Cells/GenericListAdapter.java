package libs.oblanex.Cells;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;

//-----------------------------------------------------------------------------------------------------------------
/**
 * 
 * This adapter uses the {@link ListViewCellController}s as cells for List- and GridViews. He creates cells from a
 * custom constructor if the attribute ".adapter.cellClass" of a row dictionary contains a string naming this cell class.
 * The cell class can also be inherited from this base class and the String only names the cell, in addition to the
 * inherited version of the base classe. The names a written in the classes full qualified (incl. package) or with the
 * package of the application context´s packege name or from the libs.oblanex.Cells package (in this order).
 *
 */
public class GenericListAdapter  implements ListAdapter {

    private String defaultCellControllerClass ="libs.oblanex.Cells.ListViewCellController";

    public String getDefaultCellControllerClass() {
		return defaultCellControllerClass;
	}

	public GenericListAdapter setDefaultCellControllerClass(
			String fullQualifiedClassName) {
		// A null name is ignored, so the default class name never becomes null.
		if (fullQualifiedClassName != null)defaultCellControllerClass = fullQualifiedClassName;
		return this;
	}

	//-----------------------------------------------------------------------------------------------------------------
	protected ListViewCellController makeNewCell(String targetClassOrNull,Context c){
		// The class name is resolved in three steps, and the first step that finds a class wins:
		// the name as given, then the name with the application package in front, then the name
		// with this package in front. For example, "MyCell" in app package "com.example" tries
		// "MyCell", then "com.example.MyCell", then "libs.oblanex.Cells.MyCell".
		Class<?>theClass = null;
		String classAsString = defaultCellControllerClass;
		// A null target falls back to the default class name.
		if (targetClassOrNull != null)classAsString = targetClassOrNull;
		ListViewCellController cell = null;
		
		//-- 1. Klasse ohne zusätzlichen "Pfad-Anteil"
		try{
			// Führt nur hier zum Erfolg, wenn ein Klassen Name mit "absoluten" Pfad angegeben bewendet wird.
			theClass = Class.forName(classAsString);
		}catch(Throwable ex){
			theClass = null;
		}

		//-- 2. Alternative ableiten und ggf. neuen Pfad versuchen...
		if (theClass == null)
			try{
				String classPath = c.getApplicationContext().getPackageName() + "." + classAsString;
				theClass = Class.forName(classPath);
			}catch(Throwable ex){
				theClass = null;
			}
		
		//-- 3. Versuch aus dem eigenen Package immer Versuchen...
		if (theClass == null)
			try{
				String classPath = ListViewCellController.class.getPackage().getName() + "." + classAsString;
				theClass = Class.forName(classPath);
			}catch(Throwable ex){
				theClass = null;
			}

		if (theClass != null){
			try{
				// Only a public constructor that takes exactly one Context is used. A missing
				// constructor or a class that is not a ListViewCellController is only logged, and
				// the method returns null.
				Constructor<?> constr = theClass.getConstructor(new Class[]{Context.class });
				cell = (ListViewCellController)constr.newInstance(c);
			}catch(Throwable ex){
				Log.e("AppInfo", "Exception " + ex);
				ex.printStackTrace();
			}
		}
		return cell;
	}
	//-----------------------------------------------------------------------------------------------------------------
	private boolean allItemsEnabled = true;
	
	public void setAllItemsEnabled(boolean allItemsEnabled) {
		this.allItemsEnabled = allItemsEnabled;
	}

//-----------------------------------------------------------------------------------------------------------------

	private final ArrayList<HashMap<String, Object>> listData;

	//-----------------------------------------------------------------------------------------------------------------
	public static class DataIdentifiers{
		/**
		 * Keys start with ".adapter." so they stay apart from the row's own data keys. The typed
		 * getters unbox their value, so a missing entry or a value of another type throws instead
		 * of returning a default.
		 */
		public static final String CustomCellClass = ".adapter.cellClass";	

		public static void setCustomCellClass(HashMap<String, Object>data, String clazz){
			data.put(CustomCellClass, clazz);
		}
		public static String getCustomCellClass(HashMap<String, Object>data){
			String rVal = (String)data.get(CustomCellClass);
			return rVal;
		}
		public static void removeCustomCellClass(HashMap<String, Object>data){
			data.remove(CustomCellClass);
		}

		/**
		 * Eine (nicht positsionsabhängige) Wertelänsige ID für die Zeile-/Item der ListView. Wird für den INteger-Rückgabewert von {@link GenericListAdapter#getItemId(int)} verwendet.  
		 */
		public static final String CustomDataItemId = ".adapter.dataId";

		public static void setCustomDataItemId(HashMap<String, Object>data, long dataId){
			data.put(CustomDataItemId, dataId);
		}
		public static long getCustomDataItemId(HashMap<String, Object>data){
			// An absent id throws a NullPointerException when the value is unboxed, and getItemId
			// relies on that to fall back to the position.
			long rVal = (Long)data.get(CustomDataItemId);
			return rVal;
		}
		public static void removeCustomDataItemId(HashMap<String, Object>data){
			data.remove(CustomDataItemId);
		}

		/**
		 * Eine (nicht positsionsabhängige) Geräte-lokale ID für das Layout (View Klasse) der einzelnen Zeile ListView Items. Wird für den INteger-Rückgabewert von {@link GenericListAdapter#getItemViewType(int)} verwendet.  
		 */
		public static final String CustomViewTypeId = ".adapter.viewId";

		public static void setCustomViewTypeId(HashMap<String, Object>data, int typeId){
			data.put(CustomViewTypeId, typeId);
		}
		public static int getCustomViewTypeId(HashMap<String, Object>data){
			int rVal = (Integer)data.get(CustomViewTypeId);
			return rVal;
		}
		public static void removeCustomViewTypeId(HashMap<String, Object>data){
			data.remove(CustomViewTypeId);
		}

		public static final String Disabled = ".adapter.disabled";
		public static void setDisabled(HashMap<String, Object>data, boolean disable){
			data.put(Disabled, disable);
		}
		public static boolean getDisabled(HashMap<String, Object>data){
			boolean rVal = (Boolean)data.get(Disabled);
			return rVal;
		}
		public static void removeDisabled(HashMap<String, Object>data){
			data.remove(Disabled);
		}

		/**
		 * Setzt einen Wert über einen Schlüssel. 
		 */
		public static void setString(HashMap<String, Object>data, String key, String value){
			data.put(key, value);
		}
		
		/**
		 * Returns a value by specified key or null if not found.  
		 */
		public static String getString(HashMap<String, Object>data, String key){
			String rVal = (String)data.get(key);
			return rVal;
		}

		/**
		 * Setzt einen Wert über einen Schlüssel. 
		 */
		public static void setInteger(HashMap<String, Object>data, String key, int value){
			data.put(key, value);
		}
		
		/**
		 * Returns a value by specified key.  
		 */
		public static int getInteger(HashMap<String, Object>data, String key){
			int rVal = (Integer)data.get(key);
			return rVal;
		}

		/**
		 * Setzt einen Wert über einen Schlüssel. 
		 */
		public static void setBoolean(HashMap<String, Object>data, String key, boolean value){
			data.put(key, value);
		}
		
		/**
		 * Returns a value by specified key.  
		 */
		public static boolean getBoolean(HashMap<String, Object>data, String key){
			boolean rVal = (Boolean)data.get(key);
			return rVal;
		}

		/**
		 * Setzt einen Wert über einen Schlüssel. 
		 */
		public static void setLong(HashMap<String, Object>data, String key, long value){
			data.put(key, value);
		}
		
		/**
		 * Returns a value by specified key.  
		 */
		public static long getLong(HashMap<String, Object>data, String key){
			long rVal = (Long)data.get(key);
			return rVal;
		}

		/**
		 * Setzt einen Wert über einen Schlüssel. 
		 */
		public static void setFloat(HashMap<String, Object>data, String key, float value){
			data.put(key, value);
		}
		
		/**
		 * Returns a value by specified key.  
		 */
		public static float getFloat(HashMap<String, Object>data, String key){
			float rVal = (Float)data.get(key);
			return rVal;
		}
		/**
		 * Removes the value for specified Key.  
		 */
		public static void remove(HashMap<String, Object>data, String key){
			data.remove(key);
		}

	}
	//-----------------------------------------------------------------------------------------------------------------
	private static final String APP_INFO = "AppInfo";
	private static final String EXCEPTION = "Exception ";

	public GenericListAdapter() {
		listData = new ArrayList<HashMap<String, Object>>();
	}

	/**
	 * The rows, one map each; a caller fills this list before handing the adapter to a view.
	 */
	public ArrayList<HashMap<String, Object>> getListData() {
		return listData;
	}

	public int getCount() {
		return listData.size();
	}

	public Object getItem(int position) {
		return listData.get(position);
	}

	/**
	 * Standardmässig wird die Position als ID verwendet. Kann aber intern Geändert werden.
	 * Die ListeId kann durch einen Eintrag in der Row-Map verändert werden. Über eine Konstante {@link DataIdentifiers#CustomDataItemId}
	 * kann hierzu eine Wert hinterlegt werden (Getter/Setter in {@link DataIdentifiers} Klasse) .
	 */
	public long getItemId(int position) {
		// Without a Long under CustomDataItemId, or when the position is out of range, the
		// exception is swallowed and the position itself is the id.
		long rVal = position;
		HashMap<String, Object> data;
		try{
			 data = listData.get(position);
			rVal = DataIdentifiers.getCustomDataItemId(data);
		}catch(Throwable t){
		}
		return rVal;
	}

	public int getItemViewType(int position) {
		// Rows without an Integer under CustomViewTypeId report view type 0.
		int rVal = 0;
		HashMap<String, Object> data;
		try{
			 data = listData.get(position);
			rVal = DataIdentifiers.getCustomViewTypeId(data);
		}catch(Throwable t){
		}
		// The id is returned as its index among the distinct ids, so it stays below getViewTypeCount.
		return viewTypeIds().indexOf(rVal);
	}

	private ArrayList<Integer> viewTypeIds() {
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(0);  // Standard Zelle ohne Typ Id

		for (HashMap<String, Object>map:listData){
			try{
				Integer viewTypeId = (Integer)map.get(DataIdentifiers.CustomViewTypeId);
				// The instanceof check skips rows with no entry, and a non-Integer value throws in
				// the cast and is skipped by the catch.
				if (viewTypeId instanceof Integer && !types.contains(viewTypeId))types.add(viewTypeId);
			}catch(Throwable t){}
		}
		return types;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		//-----------------------------------------------------------------------------------------------------------------
		HashMap<String, Object> data = listData.get(position);
		ListViewCellController.ContentView v;
		ListViewCellController cell;

		try{
			// A null convertView or one of another class makes the cast or the call throw, and the
			// catch then builds a fresh cell from the row's cell class. A recycled ContentView
			// reuses the controller it already carries.
			v = (ListViewCellController.ContentView)convertView;
			cell = v.getCellController();
		}catch(Throwable t){
			String clazz = DataIdentifiers.getCustomCellClass(data);
			cell = makeNewCell(clazz, parent.getContext());
		}
		// This notifies the proxies only when the map is not the one the cell already holds.
		cell.setCellData(data);

		return cell.getView();
	}

	public int getViewTypeCount() {
		// This counts the distinct view type ids plus 0, which is always present. For example,
		// rows with ids 3, 3 and none give [0, 3], so the count is 2.
		return viewTypeIds().size();
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isEmpty() {
		return listData.size() == 0;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	public boolean areAllItemsEnabled() {
		return allItemsEnabled;
	}

	public boolean isEnabled(int position) {
		boolean enabled = true;
		// Per-row disabled flags are read only when allItemsEnabled is false. A row without a
		// Boolean under Disabled counts as enabled.
		if (!allItemsEnabled)try{
			HashMap<String, Object> data = listData.get(position);
			enabled = !DataIdentifiers.getDisabled(data);
		}catch(Throwable t){
		}
		return enabled;
	}
}
