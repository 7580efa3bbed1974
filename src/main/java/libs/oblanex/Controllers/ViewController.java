/*
 * Abstract base for screen controllers that each own one ViewControllerView and build it lazily.
 * View() creates the view on its first call. If InitWithXmlId set a layout id, it inflates that
 * layout. If the id is 0, it creates an empty ViewControllerView and passes it to the subclass's
 * LoadView. Either way ViewDidLoad follows. The view reports window attach and detach back through
 * ViewDidAppear and ViewDidDisappear and keeps IsVisible current. Display metrics, the Handler,
 * the layout inflater and the symbols font are static, shared by every controller and filled from
 * whichever activity or thread first needs them.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Helpers.BitmapOption;
import libs.oblanex.Interop.WDisplayMetrics;

/**
 *
 * Klasse ViewController:
 * Stellt Funktionen und Eigenschaften zur Darstellung (z.b. in eine Activity) zur Verfügung...
 */
public abstract class ViewController {

    private static final String VIEW_CONTROLLER = "ViewController";
    private static final String EXCEPTION = "---EXCEPTION---";
    /**
     * The plain message is logged 22 times in View() when inflation fails, and this variant is
     * logged once more right before the stack trace.
     */
    private static final String FIX_XML_ERRORS_FIRST = "FIX XML ERRORS FIRST!!!";
    private static final String FIX_XML_ERRORS_FIRST_SEE_STACK_TRACE = "FIX XML ERRORS FIRST!!! see stack trace:";

    private static final String FONTS_OBLANEX_SYMBOLS_TTF = "fonts/oblanex_symbols.ttf";

    /**
     * When true, every XML-backed controller inflates through the single static __Inflater taken
     * from the first activity that needs it; when false, each inflation fetches an inflater from
     * this controller's own activity.
     */
    public static boolean useSharedLayoutInflater = true;
    /**
     * Gravity applied to every toast shown by either ShowToastMessage overload, with zero x and y
     * offsets.
     */
    public static int ToastGravity = Gravity.BOTTOM;

    // oft benutzte Variablen, die gleich fuer alle ViewController gelten:
	private static Typeface Symbols = null;
	/**
	 * Created once by Handler() and bound to the Looper of the thread that first builds a
	 * controller or calls Handler().
	 */
	protected static Handler _handler = null;
	/**
	 * Filled only once, from the default display of the first non-null activity passed to a
	 * constructor; later activities don't refresh it.
	 */
	protected static DisplayMetrics _displayMetrics = null;
	protected static LayoutInflater __Inflater = null;
    /**
     * Per-instance MATCH_PARENT params, built on demand by LayoutParams() and reused for this
     * controller's views.
     */
    protected RelativeLayout.LayoutParams _stdLayoutParams = null;

	/**
	 * Null until View(), SetView or InitWithViewControllerView sets it; UnloadView can set it back
	 * to null.
	 */
	protected ViewControllerView _view = null;
	/**
	 * Layout resource id; the value 0 selects the LoadView path in View().
	 */
	protected int _xmlId = 0;
	protected Activity _activity = null;
    protected Item _item = new Item();
    protected NavigationController _navigationController = null;
    /**
     * Set on the presented controller by PresentSubViewControllerWithNewActivity.
     */
    protected ViewController _presentingViewController = null;
    protected boolean _isVisible = false;

    public static enum PreferredAppearance {NoAnimation, AlphaAnimation, XYAnimation};
    /**
     * Klasse zum uebertragen zusaetzlicher Daten... Spezialisiert euch einfach von Item, wenn ihr zusaetzliche Daten benoetigt...
     */
    public static class Item {
        /** bestimmt die Animation beim Anzeigen:
         * NoAnimation - keine Animation
         * AlphaAnimation - Alpha Animation
         * XYAnimation - Slide Animation
         */
        public PreferredAppearance Appearance = PreferredAppearance.NoAnimation;
        public String Title = "";
        public BitmapOption IconOption = null;
        public Object Tag = null;
        public Object Data = null;
        public int ForegroundColorPrimary = Color.BLACK;
        /**
         * Colors are ARGB ints, and the 0xff prefix means fully opaque.
         */
        public int ForegroundColorSecondary = 0xffd9d9d9;
        public int BackgroundColorPrimary = 0xff303030;
        public int BackgroundColorSecondary = Color.BLACK;
    }

    /**
     * A controller only stores this through setNavigationController and hands it out; nothing in
     * this class calls its methods.
     */
    public static interface NavigationController {

        public void  PushViewController(ViewController ViewController);
        public void  PopViewController(ViewController ViewController);


    }

    /*
     * ViewController(Activity A)
     *   A - Activity, in die das ViewController dargestellt wird...
     */
    public ViewController(Activity A) {
        _activity = A;
        // Metrics are read once for all controllers, and a null activity skips the read, leaving
        // them null for a later constructor to fill.
        if ((_displayMetrics == null) && (_activity != null)) {
            _displayMetrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(_displayMetrics);
        }

        // Called only for its side effect of creating the shared Handler on the constructing
        // thread.
        Handler();
    }

    /** lazy init loading optimization */
    protected RelativeLayout.LayoutParams LayoutParams()
    {
        if (_stdLayoutParams == null)
            _stdLayoutParams = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        return _stdLayoutParams;
    }

    public Activity Activity()
    {
        return _activity;
    }
    public void SetActivity(Activity newActivity)
    {
        // A null argument is ignored, so the current activity stays.
        if (newActivity != null)
            _activity = newActivity;
    }

    /**
     * Setzt "vcv" als View dieses ViewControllers und ruft ViewDidLoad auf
     *
     * @param vcv
     */
    protected  void SetView(ViewControllerView vcv)
    {
        try {
        _view = vcv;
        _view.setViewController(this);
        // ViewDidLoad is called here and also from setViewController when vcv came from XML
        // inflation, so it may run twice for such a view.
        ViewDidLoad();
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Liefert das ViewControllerView-Objekt (XmlId Version oder ueber LoadView)
     */
    public ViewControllerView View()
    {
		 
		 
		// nur wenn noetig: Objekt Laden
		if (_view == null){


            // Inflation runs the view's onFinishInflate before any controller is attached, which
            // marks the view loaded; setViewController below then fires ViewDidLoad for this path.
            if (_xmlId != 0) {//XmlId Version:
                try {

                    // The inflater comes from the base context of the first activity that reaches
                    // this line and is then reused by all controllers.
                    if (useSharedLayoutInflater && __Inflater == null) {
                        __Inflater = (LayoutInflater) _activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    }

                    try {

                        // The layout root must be a ViewControllerView or the cast throws into the
                        // catch below; inflating with a null parent leaves the root without layout
                        // params, which is why they are checked afterwards.
                        if (useSharedLayoutInflater)
                            _view = (ViewControllerView) __Inflater.inflate(_xmlId, null);
                        else {
                            LayoutInflater myLI = (LayoutInflater) _activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            _view = (ViewControllerView) myLI.inflate(_xmlId, null);
                        }

                    }
                    catch (Throwable e) {
                        // The message repeats 22 times before the stack trace is printed.
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST);
                        Log.e(VIEW_CONTROLLER, FIX_XML_ERRORS_FIRST_SEE_STACK_TRACE);
                        e.printStackTrace();
                    }


                    /**
                     * xml set's set these params & so we dont have to...
                     */
                    if (_view.getLayoutParams() == null)
                        _view.setLayoutParams(LayoutParams());

                    // This is where ViewDidLoad fires for the XML path, through the loaded flag
                    // the view set during inflation.
                    _view.setViewController(this);
                }
                catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            else {//abstract Version:

                // Without an XML id the controller starts from an empty ViewControllerView that
                // fills its parent, and attaches itself before LoadView so the view already
                // reaches its controller.
                _view = new ViewControllerView(_activity);
                _view.setLayoutParams(LayoutParams());
                _view.setViewController(this);

                try {
                    // An exception from LoadView is logged and swallowed, and ViewDidLoad still
                    // runs on the partly built view.
                    LoadView(_view);
                } catch (Throwable e) {
                    Log.e(EXCEPTION, "EXC while executing ViewController.LoadView");
                    e.printStackTrace();
                }
                ViewDidLoad();
            }
        }
		
		return _view;
    }//View()


    /** hebt das ViewControllerView-Objekt vom derzeitigen ViewController auf (Speicher freigeben) */
    public void UnloadView()
    {
        if (_view != null) {
            // The subclass decides: false keeps the view, true drops it so the next View() call
            // builds a new one.
            if (ViewWillUnload()) {
                _view = null; //Speicher freigeben...
            }
        }
    }//UnloadView()

    /**
     * Unlike SetView, this doesn't call ViewDidLoad itself; it fires only if the given view
     * finished inflating. Returns this so calls can be chained.
     */
    public ViewController InitWithViewControllerView(ViewControllerView newRootView)
    {
		
       try
	   {
		_view = newRootView;
		_view.setViewController(this); }
		catch(Throwable e) 
		{Log.e("ViewController","exception in InitWithViewControllerView(), see StackTrace in next line");
		e.printStackTrace();}
		
        return this;
    }//InitWithViewController

    /**
     * Only stores the id; nothing is inflated until View() runs while _view is null, so a call
     * after the view exists takes effect only after UnloadView.
     */
    public ViewController InitWithXmlId(int xmlId)
    {
        _xmlId = xmlId;
        return this;
    }

    /**
     * Stores the item as given and returns this for chaining.
     */
    public ViewController SetItem(Item newItem)
    {
        _item = newItem;
        return this;
    }

    public Item Item()
    {
        return _item;
    }

    public boolean IsVisible()
    {
        return _isVisible;
    }

    public void setNavigationController(NavigationController NC)
    {
        _navigationController = NC;
    }

    public NavigationController NavigationController()
    {
        return _navigationController;
    }

    /**
     * Converts density-independent units to pixels with the shared WDisplayMetrics density; the
     * int cast truncates, e.g. 3 at density 1.5 gives 4.5, returned as 4.
     */
    public static int DPValue(int value)
    {
        return (int) (value * WDisplayMetrics.shared.density);
    }
    /**
     * Same scaling without truncation, e.g. 3f at density 1.5 gives 4.5f.
     */
    public static float DPValue(float value)
    {
        return value * WDisplayMetrics.shared.density;
    }

    /**
     * Hands this controller to ViewControllerActivity through its static DisplayViewController
     * field, so only the latest call's controller is held; start the returned intent before
     * calling this for another controller.
     */
    public Intent IntentForPresentingControllerWithActivity()
    {
        Intent i = new Intent(_activity, ViewControllerActivity.class);
        ViewControllerActivity.DisplayViewController = this;
        return i;
    }

    protected  void onDestroy()
{
    Log.e("VC", "destroy");
}

    public void ShowToastMessage(String Message)
    {
        try
        {
            Toast t = Toast.makeText(_activity, Message, Toast.LENGTH_LONG);
            t.setGravity(ToastGravity, 0, 0);
            t.show();
        }
        catch (Throwable t)
        {
            Log.e("VC", "Exc");
            t.printStackTrace();
        }
    }
    public void ShowToastMessage(int ResId)
    {
        try
        {
            Toast t = Toast.makeText(_activity, ResId, Toast.LENGTH_LONG);
            t.setGravity(ToastGravity, 0, 0);
            t.show();
        }
        catch (Throwable t)
        {
            Log.e("VC", "Exc");
            t.printStackTrace();
        }
    }

    /**
     * Uses _view directly, so the view must already exist. FOCUS_BEFORE_DESCENDANTS on a focusable
     * root lets the root take focus ahead of its children, so no child widget gets it
     * automatically when shown.
     */
    public void PreventSubviewsFromAutofocus()
    {
        _view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        _view.setFocusableInTouchMode(true);
        _view.setFocusable(true);
    }

    /** shared handler */
    public static Handler Handler()
    {
        // Not synchronized; the Handler belongs to the Looper of whichever thread gets here first.
        if (_handler == null)
            _handler = new Handler();

        return _handler;
    }

    /** does actually load our symbols.ttf
     * also caches the result */
    public Typeface SymbolsFont()
    {
        // Cached statically after the first load, so the assets of the first caller's activity
        // serve all controllers.
        if (Symbols == null)
            Symbols = Typeface.createFromAsset(_activity.getAssets(), FONTS_OBLANEX_SYMBOLS_TTF);

        return Symbols;
    }

    /**
     * The intent is started as given and isn't tied to subvc here;
     * IntentForPresentingControllerWithActivity called on subvc builds one that carries it.
     */
    public void PresentSubViewControllerWithNewActivity(ViewController subvc, Intent intent)
    {
        subvc._presentingViewController = this;
        _activity.startActivity(intent);
    }

    //die zwingend abstrakten Methoden...
    //werden automatisch "gerufen":
    public abstract void LoadView(ViewControllerView view);//LoadView
    /**
     * LoadView fills the empty view on the non-XML path; ViewDidLoad follows view creation;
     * ViewDidAppear and ViewDidDisappear come from the view's window attach and detach; the
     * ViewWillUnload result decides whether UnloadView frees the view.
     */
    public abstract void ViewDidLoad();//ViewDidLoad
    public abstract void ViewDidAppear();//onAttachedToWindow
    public abstract void ViewDidDisappear();//onDetachedFromWindow
    public abstract boolean ViewWillUnload();//UnloadView

}
