/*
 * Shows a web page inside a controller screen, with a row of text-glyph buttons for back, forward,
 * stop, reload and home. ViewDidLoad styles the buttons and sets up the WebView with the inner
 * WebViewClient subclass. ViewDidAppear reads an optional scroll offset and loads the address from
 * buildUrl, and ViewDidDisappear stops loading and blanks the page. The inner client enables or
 * dims buttons as pages start, finish or fail, and onClick turns taps on enabled buttons into
 * WebView navigation. Every button state change goes through ConfigWebControlButton.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

/**
 * Every view is looked up through _view on each access rather than cached, so none of these
 * helpers can be used before the layout is inflated by the base class.
 */
public class VCWebView extends XmlInitViewController implements View.OnClickListener {
    /**
     * Both keys are read from WXmlToc.customTocProperties: the first holds a SimpleDateFormat
     * pattern, the second a number of pixels.
     */
    private static final String VC_WEB_VIEW_DATE_FORMAT_STRING = "VCWebView.dateFormatString.Android";
    private static final String VC_WEB_VIEW_VERTICALSCROLLOFFSET = "VCWebView.VerticalScrollOffset";
    
    private static final boolean DEBUG = true;
    private static final String ENCODING = "UTF-8";
    private static final String MIME_HTML = "text/html";
    private static final String EMPTY_HTML = "<html></html>";
    private static final String SYM_BACK = "<";
    private static final String SYM_FWD = ">";
    private static final String SYM_STOP = "s";
    private static final String SYM_CANCEL = "X";
    private static final String SYM_HOUSE = "H";
    private static final String CS = "%@";
    private static final String EMPTY_STRING = "";
    
    /**
     * Static and shared by every instance; a nonzero value replaces the default layout only for
     * controllers constructed after it is set.
     */
    public static int preferredXmlId = 0;
    
    /**
     * Built lazily from the pattern on the first buildUrl call that needs it, then reused, so a
     * later change to the pattern property has no effect on this instance.
     */
    private SimpleDateFormat sdf = null;
    /**
     * Applied after every finished page load; zero or a negative value means no scrolling.
     */
    private int _verticalScrollOffset = 0;
    
    public VCWebView(Activity A) {
        super(A);
        _xmlId = (preferredXmlId != 0) ? preferredXmlId : R.layout.libs_vc_web_view;
    }
    
    @Override
    public void ViewDidLoad() {
        super.ViewDidLoad();
        try {
            // Each step has its own try so a missing view or colour skips only that step, not the
            // rest of the setup.
            _view.findViewById(R.id.VCWebView_ControlButtons).setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
        } catch (Throwable wtf) {}
        try {
            // Starting state: only Home has a click listener and full opacity; the others are
            // dimmed until the client callbacks update them.
            ConfigWebControlButton(ControlButtonBack(), SYM_BACK, false);
        } catch (Throwable wtf) {}
        try {
            ConfigWebControlButton(ControlButtonForward(), SYM_FWD, false);
        } catch (Throwable wtf) {}
        try {
            ConfigWebControlButton(ControlButtonStop(), SYM_CANCEL, false);
        } catch (Throwable wtf) {}
        try {
            ConfigWebControlButton(ControlButtonReload(), SYM_STOP, false);
        } catch (Throwable wtf) {}
        try {
            ConfigWebControlButton(ControlButtonHome(), SYM_HOUSE, true);
        } catch (Throwable wtf) {}
        try {
            // The settings object is both the WebViewClient and a bag of flags; only
            // WebChromeClient is changed from its field default here, so the focus, long-click,
            // scrollbar and cache blocks below are skipped and zoom stays on.
            final WebViewControllerSettings Settings = new WebViewControllerSettings();
            Settings.WebChromeClient = true;
            
            final WebView HtmlView = WebView();
            
            if (Settings.FocusablesAndMotionHack) {
                HtmlView.setFocusable(true);
                HtmlView.setFocusableInTouchMode(false);
            }
            
            HtmlView.setWebViewClient(Settings);
            
            if (Settings.WebChromeClient) {
                HtmlView.setWebChromeClient(new WebChromeClient());
            }
            
            final WebSettings settings = HtmlView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(false);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            // CookieManager is a process-wide singleton, so this turns on cookies for every
            // WebView in the app, not just this one.
            CookieManager.getInstance().setAcceptCookie(true);
            settings.setSupportZoom(Settings.SupportZoom);
            settings.setBuiltInZoomControls(true);

            if (Settings.LongClickable) {
                HtmlView.setLongClickable(true);
            }
             
            if (Settings.EnableScrollbars) {
                HtmlView.setScrollbarFadingEnabled(true);
                HtmlView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            }
            
            if (Settings.UseCacheAndStorage){
                settings.setAppCacheEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setDomStorageEnabled(true);
            }

        } catch (Throwable wtf) { if (DEBUG) { Log.e("VCWebView", "EXC"); wtf.printStackTrace(); } }
    }//======================================================================================
    
    /**
     * Returns the source address unchanged when no date pattern is configured or the address has
     * no %@; otherwise the formatted date is lowercased and String.replace substitutes every %@
     * occurrence, so month or day names from patterns like MMMM end up in lower case.
     */
    private String buildUrl() {
        final String WebViewUrlFormat = WXmlToc.customTocProperties.get(VC_WEB_VIEW_DATE_FORMAT_STRING);
        if (WebViewUrlFormat == null || !_xmlAppInitInfo._controllerUrlSource.contains(CS)) {
            if (DEBUG) { Log.e("VCWebView", "using URL: <" + _xmlAppInitInfo._controllerUrlSource + ">"); }
            return _xmlAppInitInfo._controllerUrlSource;
        }
        
        if (sdf == null) {
            // The default locale decides the language of month and day names in the formatted
            // text.
            sdf = new SimpleDateFormat(WebViewUrlFormat, Locale.getDefault());
        }
        
        // the placeholder in the source URL is replaced by the current date
        final String formattedDate = sdf.format(new Date()).toLowerCase();
        final String ret = _xmlAppInitInfo._controllerUrlSource.replace(CS, formattedDate);
        if (DEBUG) { Log.e("VCWebView", "created URL: <" + ret + ">"); }
        return ret;
    }//======================================================================================
    
    @Override
    public void ViewDidDisappear() {
        super.ViewDidDisappear();
        // Stopping and then loading an empty document blanks the page while hidden; ViewDidAppear
        // loads the address again on return.
        WebView().stopLoading();
        WebView().loadData(EMPTY_HTML, MIME_HTML, ENCODING);
    }//======================================================================================
    
    @Override
    public void ViewDidAppear() {
        super.ViewDidAppear();
        
        // Read on every appearance, so a changed property takes effect the next time the screen is
        // shown.
        final String ScrollOffset = WXmlToc.customTocProperties.get(VC_WEB_VIEW_VERTICALSCROLLOFFSET);
        if (ScrollOffset != null && ScrollOffset.length() > 0) {
            try {
                // Parsed as a float and truncated, so "120.9" gives 120; text that fails to parse
                // leaves the previous value in place.
                _verticalScrollOffset = (int)Float.parseFloat(ScrollOffset);
            } catch (Exception ign) {}
        }
        
        try {
            WebView().loadUrl(WXmlAppInitInfo.ResolveAddress(buildUrl()));
        } catch (Throwable wtf) {}
    }//======================================================================================
    
    /**
     * Active buttons get this controller as click listener and alpha 255; inactive ones lose the
     * listener and get alpha 128, so a dimmed button ignores taps. The alpha is set on the value
     * returned by Copy(), not on _controllerColorText itself.
     */
    private void ConfigWebControlButton(final TextView tv, final String text, final boolean isActive) {
        try {
            final WColor clr = _xmlAppInitInfo._controllerColorText.Copy();
        
            if (isActive) {
                tv.setOnClickListener(this);
                clr.Alpha = 255;
            } else {
                tv.setOnClickListener(null);
                clr.Alpha = 128;
            }
            
            tv.setTypeface(XmlInitViewController.typefaceOblanexSymbols);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
            tv.setGravity(android.view.Gravity.CENTER);
            tv.setTextColor(clr.ToIntColor());
            // Callers that only change enabled state pass null, which keeps the glyph set in
            // ViewDidLoad.
            if (text != null) tv.setText(text);
        } catch (Throwable wtf) {}
    }//======================================================================================
    
    protected TextView ControlButtonBack() {        
        return (TextView)_view.findViewById(R.id.VCWebView_ControlButtonBack);
    }//======================================================================================
    
    protected TextView ControlButtonForward() {        
        return (TextView)_view.findViewById(R.id.VCWebView_ControlButtonForward);
    }//======================================================================================
    
    protected TextView ControlButtonStop() {        
        return (TextView)_view.findViewById(R.id.VCWebView_ControlButtonStop);
    }//======================================================================================
    
    protected TextView ControlButtonReload() {        
        return (TextView)_view.findViewById(R.id.VCWebView_ControlButtonReload);
    }//======================================================================================
    
    protected TextView ControlButtonHome() {        
        return (TextView)_view.findViewById(R.id.VCWebView_ControlButtonHome);
    }//======================================================================================
    
    /**
     * Returns null until _view is set; callers rely on their try blocks in that case.
     */
    protected WebView WebView() {        
        return (WebView)_view.findViewById(R.id.VCWebView_WebView);
    }//======================================================================================
    
    @Override
    public void onClick(final View arg0) {
        try {
            if (arg0 == ControlButtonBack()) {
                WebView().goBack();
            } else if (arg0 == ControlButtonForward()) {
                WebView().goForward();
            } else if (arg0 == ControlButtonStop()) {
                WebView().stopLoading();
            } else if (arg0 == ControlButtonReload()) {
                WebView().reload();
            } else if (arg0 == ControlButtonHome()) {
                WebView().loadUrl(WXmlAppInitInfo.ResolveAddress(buildUrl()));
            }
        } catch (Throwable wtf) {}
    }//======================================================================================
    
    
    /**
     * An inner (non-static) class so its callbacks can reach the outer controller's buttons,
     * ConfigWebControlButton and _verticalScrollOffset.
     */
    public class WebViewControllerSettings extends WebViewClient {
        /**
         * Pairs the loading runnables: a second start callback before a finish does not run
         * StartedLoadingRunnable again, and EndedLoadingRunnable runs only if a start was
         * recorded.
         */
        private boolean isLoading = false;
        
        public boolean WebChromeClient = false;
        public boolean LongClickable = false;
        public boolean FocusablesAndMotionHack = false;
        public boolean SupportZoom = true;
        public boolean EnableScrollbars = false;
        public boolean UseCacheAndStorage = false;
        public String InstanceName = EMPTY_STRING;
        public boolean LoadOnlyOnce = false;
        
        /**
         * Both default to null; calling a null runnable throws, which the surrounding catch blocks
         * absorb.
         */
        public Runnable StartedLoadingRunnable = null;
        public Runnable EndedLoadingRunnable = null;
        public Runnable ViewDidDisappearRunnable = null;
        public Runnable ViewWillAppearRunnable = null;
        
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // While a page loads, Stop is the only enabled button; Back, Forward and Reload are
            // dimmed.
            try {
                ConfigWebControlButton(ControlButtonBack(), null, false);
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonForward(), null, false);
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonStop(), null, true);
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonReload(), null, false);
            } catch (Throwable wtf) {}
            if (!isLoading) {
                isLoading = true;
                // If the runnable throws, including when it is still null, isLoading returns to
                // false, so the matching finish or error callback will not run
                // EndedLoadingRunnable for this load.
                try { StartedLoadingRunnable.run(); } catch (Throwable t) {
                    isLoading = false;
                    t.printStackTrace();
                }
            }
        }//==========================================================================================
        
        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // Back and Forward are enabled only when the WebView history allows that move; Reload
            // becomes the active button instead of Stop.
            try {
                ConfigWebControlButton(ControlButtonBack(), null, view.canGoBack());
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonForward(), null, view.canGoForward());
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonStop(), null, false);
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonReload(), null, true);
            } catch (Throwable wtf) {}
            if (isLoading) {
                isLoading = false;
                try { EndedLoadingRunnable.run(); } catch (Throwable t) { t.printStackTrace(); }
            }
            
            // With an offset of 120 this loads "javascript:window.scrollTo(0,120)", which runs in
            // the current page and only works because JavaScript is enabled in ViewDidLoad.
            if (_verticalScrollOffset > 0) {
                view.loadUrl("javascript:window.scrollTo(0," + _verticalScrollOffset + ")");
            }
        }//==========================================================================================
        
        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            try {
                ConfigWebControlButton(ControlButtonBack(), null, view.canGoBack());
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonForward(), null, view.canGoForward());
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonStop(), null, false);
            } catch (Throwable wtf) {}
            try {
                ConfigWebControlButton(ControlButtonReload(), null, true);
            } catch (Throwable wtf) {}
            if (isLoading) {
                isLoading = false;
                try { EndedLoadingRunnable.run(); } catch (Throwable t) { t.printStackTrace(); }
            }
        }//==========================================================================================
    }

}
