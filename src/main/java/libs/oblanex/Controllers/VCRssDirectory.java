/*
 * Shows a list of feed URLs kept in UserDefaults under consecutive keys made of a prefix and an
 * index ("k0", "k1", ...), and acts as its own list adapter and its own click and drawer listener.
 * Whenever the ListView asks for the count, as it does when the adapter is set, getCount rereads
 * the keys from index 0 up to the first missing or empty value into _strings and _count. getView,
 * item clicks and the add button all use that cached state, so the adapter must have been set
 * before they run. Tapping a row hands its URL to the Listener, or in edit mode deletes it and
 * rewrites the remaining keys without gaps. A right-hand drawer menu toggles edit mode and
 * switches between two separate key prefixes, and the reload icon opens or closes that drawer.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlevio.de.R;

import java.util.ArrayList;

import libs.oblanex.Data.UserDefaults;

public class VCRssDirectory extends ViewController implements ListAdapter,AdapterView.OnItemClickListener, View.OnClickListener, DrawerLayout.DrawerListener{
	
	/**
	 * Callbacks to the owner: a tapped row's URL, and a tap on the head back area.
	 */
	public static interface Listener{
		public void VCRssDirectorySelectedUrl(String url);
		public void VCRssDirectoryShouldClose();
	}

	/**
	 * Static, so each instance created later replaces the shared store reference set by the
	 * constructor.
	 */
	protected static UserDefaults _ud				= null;
	
	protected int _editBackgroundColor				= -R.attr.label;
	
	protected ImageView _iconViewBack				= null;
	protected ImageView _iconView					= null;
	protected ImageView _iconViewReload				= null;
	protected TextView _textViewTitle				= null;
	
	protected int _iconIdBack						= libs.oblanex.R.drawable.libs_vc_rss_feed_Head_IconBack;
	protected Drawable _iconDrawable				= null;
	protected Drawable _iconReloadDrawable			= null;
	protected String _stringTitle					= "Rss Directory";
	
	protected boolean _iconViewVisible				= true;
	protected boolean _iconViewBackVisible			= false;
	protected boolean _iconViewReloadVisible		= true;
	protected boolean _textViewTitleVisible			= true;
	/**
	 * True while the drawer is closed, so the next reload tap opens it; the drawer callbacks keep
	 * it in step.
	 */
	protected boolean _openMenu						= true;

	
	protected ListView _listView					= null;
	/**
	 * Cache of the stored URLs in index order, rebuilt by getCount; getView and onItemClick index
	 * into it by list position.
	 */
	protected ArrayList<String> _strings			= null;
	protected Listener _listener					= null;
	protected int _headHeight						= 0;
	protected int _textColor						= Color.WHITE;
	
	protected EditText _urlEntry					= null;
	protected View _addButton						= null;
	
	/**
	 * Number of stored entries under the current prefix, which is also the next free index the add
	 * button writes to. Example: with "k0" and "k1" set and "k2" empty, it is 2.
	 */
	protected int _count							= 0;
	
	/**
	 * Key prefix of the active list; the switch menu item flips it between "k" and "h", so each
	 * prefix has its own independent list.
	 */
	protected String _prefix						= "k";
	
	protected boolean _editMode						= false;
	protected View _menuEditMode					= null;
	protected View _menuSwitchMode					= null;
	
	protected Drawable _listBgDrawable				= null;
	
	protected View _headBackTapReceiver				= null;
	protected int _tapColor							= Color.BLACK;
	
	public VCRssDirectory(Activity a) {
		super(a);
		_ud = UserDefaults.sharedUserDefaults(_activity);
		_tapColor = _activity.getResources().getColor(libs.oblanex.R.color.ActionBarFeedbackColor);
	}

	@Override
	public void LoadView(ViewControllerView contentView) {
	}
	
	@Override
	public ViewControllerView View(){
		// Falls back to the built-in layout only when no layout id was set through InitWithXmlId
		// beforehand.
		if(_xmlId==0){
			InitWithXmlId(libs.oblanex.R.layout.libs_vc_rss_directory);
		}
		return super.View();
	}

	@Override
	public void ViewDidLoad() {
		// Each lookup has its own try, so a layout lacking one view still wires up all the others.
		try{
			_headBackTapReceiver = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head_BackTapReceiver);
			_headBackTapReceiver.setOnClickListener(this);
		}catch(Throwable t){//Ignore
		}
		
		try{
			_menuEditMode = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Menu_ItemEdit);
			_menuEditMode.setOnClickListener(this);
		}catch(Throwable t){
		}
		
		try{
			_menuSwitchMode = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Menu_ItemSwitch);
			_menuSwitchMode.setOnClickListener(this);
		}catch(Throwable t){
		}
		
		try{
			_iconView =  (ImageView)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head_Icon);
			_iconView.setVisibility(_iconViewVisible ? View.VISIBLE : View.GONE);
			if(_iconDrawable!=null)_iconView.setImageDrawable(_iconDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_iconViewBack =  (ImageView)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head_IconBack);
			_iconViewBack.setVisibility(_iconViewBackVisible ? View.VISIBLE : View.INVISIBLE);
			if(_iconIdBack!=0)_iconViewBack.setImageResource(_iconIdBack);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_iconViewReload =  (ImageView)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head_Reload);
			_iconViewReload.setVisibility(_iconViewReloadVisible ? View.VISIBLE : View.GONE);
			if(_iconReloadDrawable!=null)_iconViewReload.setImageDrawable(_iconReloadDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_textViewTitle = (TextView)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head_Title);
			_textViewTitle.setVisibility(_textViewTitleVisible ? View.VISIBLE : View.INVISIBLE);
			if(_stringTitle!=null)_textViewTitle.setText(_stringTitle);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_urlEntry = (EditText)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Url);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_addButton = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Add);
			_addButton.setOnClickListener(this);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		
		try{
			_iconViewReload.setOnClickListener(this);
		}catch(Throwable t){//Ignore
		}
		
		try{
			// The head's layout height is kept so getView can add it as extra top padding to the
			// first row.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_Head).getLayoutParams();
			_headHeight = lp.height;
		}catch(Throwable t){//Ignore
		}
		
		try{
			_listView = (ListView)_view.findViewById(libs.oblanex.R.id.VCRssDirectory_ListView);
			// The list's own background is saved so leaving edit mode can restore it after
			// SetEditMode has replaced it with a plain colour.
			_listBgDrawable = _listView.getBackground();
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
	}

	@Override
	public void ViewDidDisappear() {
	}
	
	@Override
	public void ViewDidAppear() {
		try{
			// Setting the adapter makes the list call getCount, which loads _strings before any
			// getView call.
			_listView.setOnItemClickListener(this);
			_listView.setAdapter(this);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
	}
	
	@Override
	public boolean ViewWillUnload() {
		return false;
	}
	
	public VCRssDirectory SetTextColor(int id){
		_textColor = id;
		return this;
	}
	
	public int TextColor(){
		return _textColor;
	}
	
	public VCRssDirectory SetIcon(int id){
		try{
			_iconDrawable = _activity.getResources().getDrawable(id);
		}catch(Throwable t){//Ignore
		}
		
		// The drawable is stored even when the view does not exist yet; ViewDidLoad applies it
		// later.
		if(_iconView==null || _iconDrawable==null)return this;
		
		try{
			_iconView.setImageDrawable(_iconDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetIcon(Bitmap bm){
		try{
			_iconDrawable = new BitmapDrawable(bm);
		}catch(Throwable t){//Ignore
		}
		
		if(_iconView==null || _iconDrawable==null)return this;
		
		try{
			_iconView.setImageDrawable(_iconDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetIcon(Drawable dr){
		try{
			_iconDrawable = dr;
		}catch(Throwable t){//Ignore
		}
		
		if(_iconView==null || _iconDrawable==null)return this;
		
		try{
			_iconView.setImageDrawable(_iconDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public Drawable Icon(){
		return _iconDrawable;
	}
	

	public VCRssDirectory SetBackIcon(int id){
		_iconIdBack = id;
		
		// An id of 0 keeps the current image; the id is still stored for ViewDidLoad.
		if(_iconIdBack==0 || _iconViewBack==null)return this;
		
		try{
			_iconViewBack.setImageResource(_iconIdBack);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public int BackIcon(){
		return _iconIdBack;
	}
	
	public VCRssDirectory SetTitle(String t){
		_stringTitle = t;
		
		if(_stringTitle==null || _textViewTitle==null)return this;
		
		try{
			_textViewTitle.setText(_stringTitle);
		}catch(Throwable tt){//Ignore
			tt.printStackTrace();
		}
		return this;
	}
	
	public String Title(){
		return _stringTitle;
	}
	
	public VCRssDirectory SetReloadIcon(int id){
		try{
			_iconReloadDrawable = _activity.getResources().getDrawable(id);
		}catch(Throwable t){//Ignore
		}
		
		if(_iconViewReload==null || _iconReloadDrawable==null)return this;
		
		try{
			_iconViewReload.setImageDrawable(_iconReloadDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetReloadIcon(Bitmap bm){
		try{
			_iconReloadDrawable = new BitmapDrawable(bm);
		}catch(Throwable t){//Ignore
		}
		
		if(_iconViewReload==null || _iconReloadDrawable==null)return this;
		
		try{
			_iconViewReload.setImageDrawable(_iconReloadDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetReloadIcon(Drawable dr){
		try{
			_iconReloadDrawable = dr;
		}catch(Throwable t){//Ignore
		}
		
		if(_iconViewReload==null || _iconReloadDrawable==null)return this;
		
		try{
			_iconViewReload.setImageDrawable(_iconReloadDrawable);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public Drawable ReloadIcon(){
		return _iconReloadDrawable;
	}
	
	public VCRssDirectory SetIconVisible(boolean  flag){
		_iconViewVisible = flag;
		
		try{
			// Before ViewDidLoad the view is null and the resulting exception is caught and
			// printed; the stored flag is applied when the view loads. Icon and reload use GONE,
			// while back and title use INVISIBLE and keep their space.
			_iconView.setVisibility(flag ? View.VISIBLE : View.GONE);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetBackIconVisible(boolean  flag){
		_iconViewBackVisible = flag;
		
		try{
			_iconViewBack.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetReloadIconVisible(boolean  flag){
		_iconViewReloadVisible = flag;
		
		try{
			_iconViewReload.setVisibility(flag ? View.VISIBLE : View.GONE);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	
	public VCRssDirectory SetTitleVisible(boolean  flag){
		_textViewTitleVisible = flag;
		
		try{
			_textViewTitle.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		}catch(Throwable t){//Ignore
			t.printStackTrace();
		}
		return this;
	}
	 
	public VCRssDirectory SetEditBackgroundColor(int color){
		_editBackgroundColor = color;
		return this;
	}
	
	public int EditBackgroundColor(){
		return _editBackgroundColor;
	}
	
	public void AddFeedUrl(String url){
		try{
			// Walks the stored entries from 0 until it reaches the first free index.
			_strings = new ArrayList<String>();
			_count = 0;
			String str = _ud.StringValueForKey(_prefix + (_count));
			while(str!=null && str.length()>0){
				// Duplicates are only checked against the current prefix's list; an exact match
				// writes nothing.
				if(str.equals(url)){
					_strings = null;
					return; //Avoid duplicate entries
				}
				_count++;
				_strings.add(str);
				str = _ud.StringValueForKey(_prefix + (_count));
			}
		}catch(Throwable t){
		}
		// Writes at the index where the walk stopped, that is the first missing or empty key.
		// Clearing _strings makes isEmpty report true until the next getCount.
		_ud.SetValueForKey(url,_prefix + (_count));
		_strings = null;
	}

	@Override
	public int getCount() {
		// The count is recomputed on every call instead of being kept in memory, so edits made
		// through UserDefaults elsewhere show up once the list asks again.
		_strings = new ArrayList<String>();
		_count = 0;
		try{
			String str = _ud.StringValueForKey(_prefix + (_count));
			// An empty string ends the walk just like a missing key, which is what lets deletion
			// mark the old tail with "".
			while(str!=null && str.length()>0){
				_count++;
				_strings.add(str);
				str = _ud.StringValueForKey(_prefix + (_count));
			}
		}catch(Throwable t){
		}
		return _count;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public int getItemViewType(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Relies on _strings having been filled by the most recent getCount call.
		String str = _strings.get(pos);
		int padding = DPValue(15);
		View retView = convertView;
		// Size, gravity and text colour are set only on newly created rows; recycled rows keep the
		// colour they were built with.
		if(retView==null){
			retView = new TextView(_activity);
			((TextView)retView).setMinHeight(DPValue(64));
			((TextView)retView).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			((TextView)retView).setTextColor(_textColor);
		}

		try{
			((TextView)retView).setText(str);
		}catch(Throwable t){//Ignore
		}
		
		// Padding is reset on every call because a recycled row can move between position 0 and
		// the other positions. With a 50-pixel head, the first row gets 15dp plus 50 pixels on
		// top.
		if(pos==0){
			retView.setPadding(padding, padding + _headHeight, padding, padding);
		}else{
			retView.setPadding(padding, padding, padding, padding);
		}

		return retView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return (_strings==null) || (_strings.size()==0);
	}

	/**
	 * No observers are kept. This class refreshes the list by setting itself as adapter again instead.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int arg0) {
		return true;
	}

	@Override
	public void onClick(View view) {
		if(view==_headBackTapReceiver){
			// The highlight is drawn only when a listener exists and the back icon is shown; a
			// null listener makes the close call throw, which is caught.
			if(_listener!=null && _iconViewBackVisible) _headBackTapReceiver.setBackgroundColor(_tapColor);
			try{_listener.VCRssDirectoryShouldClose();}catch(Throwable t){}
		}else if(view==_addButton){
			try{
				String str = _urlEntry.getText().toString();
				if(str.startsWith("http://") && str.length()>7){
					// Uses _count from the last getCount, which is the first free index of the
					// current prefix.
					_ud.SetValueForKey(str, _prefix + (_count));
					_ud.Synchronize();
				}
				// The field is cleared and the adapter is reset whether or not anything was
				// stored; resetting reruns getCount so the new row appears.
				_urlEntry.setText("");
				_listView.setAdapter(this);
			}catch(Throwable t){}
		}else if(view==_iconViewReload){
			_iconViewReload.setBackgroundColor(_tapColor);
			// The tap colour is shown for 500 ms and then cleared to fully transparent.
			_iconViewReload.postDelayed(new Runnable(){
				public void run() {
					_iconViewReload.setBackgroundColor(0x00000000);
				}
			}, 500);
			try{
				if(_openMenu){
					getDrawer().openDrawer(Gravity.RIGHT);
				}else{
					getDrawer().closeDrawer(Gravity.RIGHT);
				}
			}catch(Throwable t){//ignore
			}
		}else if(view==_menuSwitchMode){
			try{getDrawer().closeDrawer(Gravity.RIGHT);}catch(Throwable t){}
			// Any prefix other than "k" switches back to "k". Resetting the adapter afterwards
			// reloads the list for the new prefix.
			if("k".equals(_prefix)){
				_prefix = "h";
			}else{
				_prefix = "k";
			}
			_listView.setAdapter(this);
		}else if(view==_menuEditMode){
			SetEditMode(!_editMode);
		}
	}
	
	public VCRssDirectory SetListener(Listener l){
		_listener = l;
		return this;
	}
	
	public Listener Listener(){
		return _listener;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		try{
			if(_editMode){
					// Deletion first blanks every stored key of this prefix, from index 0 until
					// the first empty one.
					int c = 0;
					String str = _ud.StringValueForKey(_prefix + (c));
					while(str!=null && str.length()>0){
						_ud.SetValueForKey("", _prefix + (c++));
						str = _ud.StringValueForKey(_prefix + (c));
					}
					// The cached list is then rewritten from index 0 without the tapped entry.
					// Example: [a, b, c] with position 1 becomes "k0"=a and "k1"=c, and "k2" stays
					// "" to end the list.
					_strings.remove(position);
					c = 0;
					for(String str2 : _strings){
						_ud.SetValueForKey(str2, _prefix + (c++));
					}
				_listView.setAdapter(this);
			    _ud.Synchronize();
				return;
			}
			// Outside edit mode the URL goes to the listener; a null listener throws and is
			// silently caught.
			String str = _strings.get(position);
			_listener.VCRssDirectorySelectedUrl(str);
		}catch(Throwable t){//ignore
		}
	}
	
	public VCRssDirectory SetEditMode(boolean flag){
		_editMode = flag;
		try{getDrawer().closeDrawer(Gravity.RIGHT);}catch(Throwable t){}
		if(_editMode){
			try{_urlEntry.setVisibility(View.VISIBLE);}catch(Throwable t){}
			try{_addButton.setVisibility(View.VISIBLE);}catch(Throwable t){}
			// The saved background drawable is replaced by a plain colour here and restored when
			// edit mode ends.
			_listView.setBackgroundColor(_editBackgroundColor);
		}else{
			try{_urlEntry.setVisibility(View.GONE);}catch(Throwable t){}
			try{_addButton.setVisibility(View.GONE);}catch(Throwable t){}
			_listView.setBackgroundDrawable(_listBgDrawable);
		}
		return this;
	}
	
	public boolean EditMode(){
		return _editMode;
	}
	
	public DrawerLayout getDrawer(){
		try{
			DrawerLayout drawer = (DrawerLayout)_view.findViewById(libs.oblanex.R.id.drawer_layout);
			// The listener is attached again on every call, so any caller of getDrawer keeps
			// _openMenu in step. Returns null when the layout has no drawer, and callers wrap
			// their use in try.
			drawer.setDrawerListener(this);
			return drawer;
		}catch(Throwable t){//ignore
			return null;
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		_openMenu = true;
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Reversing the flag makes the next reload tap close the drawer.
		_openMenu = false;
		try{
			// Looks up the menu items again and attaches the listener, so menu taps are handled
			// even if the lookup in ViewDidLoad found nothing.
			_menuEditMode = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Menu_ItemEdit);
			_menuEditMode.setOnClickListener(this);
		}catch(Throwable t){
		}
		
		try{
			_menuSwitchMode = _view.findViewById(libs.oblanex.R.id.VCRssDirectory_Menu_ItemSwitch);
			_menuSwitchMode.setOnClickListener(this);
		}catch(Throwable t){
		}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Shifts the reload icon by up to half its width as the drawer slides, using a negative
		// right margin. Example: width 48 and offset 0.5 give a margin of -12, and offset 1.0
		// gives -24.
		int ml = (int)(_iconViewReload.getWidth() * (slideOffset*-0.5f));
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_iconViewReload.getLayoutParams();
		lp.rightMargin = ml;
		_iconViewReload.setLayoutParams(lp);
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
