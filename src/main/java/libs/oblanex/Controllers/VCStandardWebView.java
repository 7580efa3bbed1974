/*
 * Hosts a WebView with back, forward, stop, reload and home buttons whose labels are drawn in a
 * symbol font. The inner WebViewControllerSettings both holds the options and acts as the
 * WebViewClient. ViewDidLoad applies its WebView options, and its page callbacks switch which
 * buttons are enabled and run the start and end runnables once per load. When
 * xmlIdForNavigationChildren is nonzero, a link followed after the first page start opens in a new
 * controller with copied settings instead of in place. The WebView options in webSettings take
 * effect only if they are set before ViewDidLoad, since that is where they are applied.
 */
package libs.oblanex.Controllers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import libs.oblanex.Activities.ViewControllerActivity;
import libs.oblanex.Interop.Reflection;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.R;

public class VCStandardWebView extends ViewController implements View.OnClickListener
{
/**
 * Static and loaded by the first constructor, then shared by every instance for the control
 * buttons and the back indicator.
 */
public static Typeface typefaceOblanexSymbols = null;

public VCStandardWebView(Activity activity, String homeUrl){
  super(activity);
  this.homeUrl = homeUrl;
  _xmlId = R.layout.libs_vc_standard_web_view;
  if(typefaceOblanexSymbols == null)
   typefaceOblanexSymbols = Typeface.createFromAsset(activity.getAssets(), "fonts/oblanex_symbols.ttf");
  webSettings = new WebViewControllerSettings();
  // Defaults: a WebChromeClient is attached and zoom is supported; the other flags are off, and
  // initialScale 0 leaves the WebView's own scale.
  webSettings.WebChromeClient = true;
}
private int xmlIdForNavigationChildren = 0;
@Override
public void LoadView(ViewControllerView contentView){}

@Override
public void ViewDidLoad(){

try{
  TextView tv = (TextView)_view.findViewById(R.id.XmlInitViewController_BackIndicatorView);
  tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
  tv.setTypeface(typefaceOblanexSymbols);
}catch(Throwable t){}
try{
  // Removed from the layout; reloading goes through the reload control button instead.
  _view.removeView(_view.findViewById(R.id.XmlInitViewController_RefreshView));
}catch(Throwable t){}

  
  try{
    // Before any page loads only Home is enabled; the page callbacks later switch the other four.
    ConfigWebControlButton(ControlButtonBack(), "<", false);
  }catch(Throwable t){}
  try{
    ConfigWebControlButton(ControlButtonForward(), ">", false);
  }catch(Throwable t){}
  try{
    ConfigWebControlButton(ControlButtonStop(), "X", false);
  }catch(Throwable t){}
  try{
    ConfigWebControlButton(ControlButtonReload(), "s", false);
  }catch(Throwable t){}
  try{
    ConfigWebControlButton(ControlButtonHome(), "H", true);
  }catch(Throwable t){}
  
    
  try{
    
    WebView HtmlView = WebView();
    // Focusable, but not focusable in touch mode, so touches do not give the WebView focus.
    if(webSettings.FocusablesAndMotionHack){
      HtmlView.setFocusable(true);
      HtmlView.setFocusableInTouchMode(false);
    }
    
    // The settings object is the client, so its callbacks below run for this WebView's page
    // events.
    HtmlView.setWebViewClient(webSettings);

    if(webSettings.WebChromeClient)
      HtmlView.setWebChromeClient(new WebChromeClient());

    WebSettings settings = HtmlView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(false);
    
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    
    CookieManager.getInstance().setAcceptCookie(true);
    
    settings.setSupportZoom(webSettings.SupportZoom);

    settings.setBuiltInZoomControls(true);
    
    if(webSettings.LongClickable)
      HtmlView.setLongClickable(true);

    if(webSettings.EnableScrollbars){
      HtmlView.setScrollbarFadingEnabled(true);
      HtmlView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }
    
    if(webSettings.UseCacheAndStorage){
      settings.setAppCacheEnabled(true);
      settings.setDatabaseEnabled(true);
      settings.setDomStorageEnabled(true);
    }
    
    // 0 keeps the WebView's default scale; any other value is passed through as a percentage.
    if(webSettings.initialScale != 0)HtmlView.setInitialScale(webSettings.initialScale);
  }
  catch(Throwable t){
    // A failure stops setup at that step, so the options after it are not applied.
    Log.e("VCWebView","EXC");
    t.printStackTrace();
  }

}

@Override
public void ViewDidAppear(){

  try{
    // Resolves the home address and loads it when the view appears; with LoadOnlyOnce set,
    // only while the WebView has not loaded anything yet.
    if(webSettings.LoadOnlyOnce && WebView().getUrl() != null)
      return;
    // Home uses the same ResolveAddress call, so both load the same address.
    WebView().loadUrl(WXmlAppInitInfo.ResolveAddress(homeUrl));
  }
  catch(Throwable t){}
}

@Override
public void ViewDidDisappear(){

}

@Override
public boolean ViewWillUnload(){
  // Detaching the client stops page callbacks from reaching the settings, and loading about:blank
  // clears the page. The activity's reference to this controller is dropped before returning true.
  WebView().getSettings().setJavaScriptEnabled(false);
  WebView().setWebViewClient(null);
  WebView().loadUrl("about:blank");
  ((ViewControllerActivity)_activity).MyViewController = null;
  return true;
}



@SuppressLint("NewApi")
private void ConfigWebControlButton(final TextView tv, String s, final boolean enabled){
  try{
    if(enabled){
      tv.setOnClickListener(VCStandardWebView.this);
      try{
        Reflection.PerformMethod(tv, "setAlpha", 1.0f);
      }
      catch(Throwable t){
        tv.setVisibility(View.VISIBLE);
      }

    }else{
      tv.setOnClickListener(null);
      try{
        Reflection.PerformMethod(tv, "setAlpha", 0.5f);
      }
      catch(Throwable t){
        tv.setVisibility(View.INVISIBLE);
      }

    }

    tv.setTypeface(typefaceOblanexSymbols);
    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45.0f);
    tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    if(s != null)
    tv.setText(s);
    
  }
  catch(Throwable t){}
}

public int getXmlIdForNavigationChildren(){
  return xmlIdForNavigationChildren;
}

public void setXmlIdForNavigationChildren(int xmlIdForNavigationChildren){
  this.xmlIdForNavigationChildren = xmlIdForNavigationChildren;
}

public class WebViewControllerSettings extends WebViewClient{
  /**
   * Onpagestarted can fire several times before one finish, so only the first start runs
   * StartedLoadingRunnable, and a finish or error resets the flag.
   */
  private boolean isLoading = false;
  public boolean
      WebChromeClient = false,
      LongClickable = false,
      FocusablesAndMotionHack = false,
      SupportZoom = true,
      EnableScrollbars = false,
      UseCacheAndStorage = false;  
  
  public String InstanceName = "";
  
  public boolean LoadOnlyOnce = false;
  public Runnable StartedLoadingRunnable = null,
                  EndedLoadingRunnable = null,
                  ViewDidDisappearRunnable = null,
                  ViewWillAppearRunnable = null;
  
  public int initialScale = 0;

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon){
    // Set at each page start, so links open in a new controller only after the first page has
    // started loading.
    nextLoadInNewController = xmlIdForNavigationChildren != 0;
    super.onPageStarted(view, url, favicon);
    try{
      ConfigWebControlButton(ControlButtonBack(), null, false);
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonForward(), null, false);
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonStop(), null, true);
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonReload(), null, false);
    }catch(Throwable t){}
    

    
    if(!isLoading){
    isLoading = true;
    // If the runnable throws, including when it is null, the flag is reset. That load's finish or
    // error then does not run EndedLoadingRunnable.
    try{StartedLoadingRunnable.run();}catch(Throwable t){isLoading = false; t.printStackTrace();}
    }
    
  }

  @Override
  public void onPageFinished(WebView view, String url){
    super.onPageFinished(view, url);
    try{
      // Back and forward follow the WebView's history, stop is disabled and reload is enabled.
      ConfigWebControlButton(ControlButtonBack(), null, view.canGoBack());
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonForward(), null, view.canGoForward());
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonStop(), null, false);
    }catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonReload(), null, true);
    }catch(Throwable t){}
    
    
    if(isLoading){
      isLoading = false;
      try{EndedLoadingRunnable.run();}catch(Throwable t){
        t.printStackTrace();
      }
  }

    try{
      // Removes the first-load placeholder from its parent. On later finishes it is no longer
      // found, and the resulting exception is ignored.
      View v = firstLoadInProgressView();
      ((ViewGroup)v.getParent()).removeView(v);
    }catch(Exception ee){}
  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
    super.onReceivedError(view, errorCode, description, failingUrl);
    try{
      ConfigWebControlButton(ControlButtonBack(), null, view.canGoBack());
    }
    catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonForward(), null, view.canGoForward());
    }
    catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonStop(), null, false);
    }
    catch(Throwable t){}
    try{
      ConfigWebControlButton(ControlButtonReload(), null, true);
    }
    catch(Throwable t){}

    // An error ends the load the same way a finish does.
    if(isLoading){
    isLoading = false;
    try{EndedLoadingRunnable.run();}catch(Throwable t){t.printStackTrace();}
    }
  }
  private boolean nextLoadInNewController = false;
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url){
    boolean r = false;
    Log.e("Should Override", "shouldOverrideUrlLoading");
    // Returning true keeps the WebView from loading the url itself. The new controller gets the
    // child layout id and copies of these settings, but its own xmlIdForNavigationChildren stays
    // 0, so links inside it load in place.
    if(nextLoadInNewController){
      VCStandardWebView newWeb = new VCStandardWebView(_activity, url);
      newWeb._xmlId = xmlIdForNavigationChildren;
      newWeb.webSettings = copyTo(newWeb.webSettings);
      _activity.startActivity(newWeb.IntentForPresentingControllerWithActivity());
      r = true;
    }
    
    return r;
  }
  
  /**
   * Copies every public option onto sett, with the runnables shared by reference; sett keeps its
   * own isLoading and nextLoadInNewController.
   */
  private WebViewControllerSettings copyTo(WebViewControllerSettings sett){
    sett.WebChromeClient = this.WebChromeClient;
    sett.LongClickable = this.LongClickable;
    sett.EnableScrollbars = this.EnableScrollbars;
    sett.FocusablesAndMotionHack = this.FocusablesAndMotionHack;
    sett.SupportZoom = this.SupportZoom;
    sett.UseCacheAndStorage = this.UseCacheAndStorage;
    sett.InstanceName = this.InstanceName;
    sett.LoadOnlyOnce = this.LoadOnlyOnce;
    sett.StartedLoadingRunnable = this.StartedLoadingRunnable;
    sett.EndedLoadingRunnable = this.EndedLoadingRunnable;
    sett.ViewDidDisappearRunnable = this.ViewDidDisappearRunnable;
    sett.ViewWillAppearRunnable = this.ViewWillAppearRunnable;
    sett.initialScale = this.initialScale;
    
    return sett;
    
  }
  
}
public WebViewControllerSettings webSettings = null;
/**
 * A click on any of these views calls onBackPressed on the activity.
 */
public View[] closeButtons = {};

/**
 * These helpers look the view up again on each call, so they return null once _view lacks that id;
 * their callers wrap the use in try blocks.
 */
public View firstLoadInProgressView(){return _view.findViewById(R.id.VCStandardWebView_FirstLoadInProgressView);}

protected TextView ControlButtonBack(){return (TextView) _view.findViewById(R.id.VCStandardWebView_ControlButtonBack);}
protected TextView ControlButtonForward(){return (TextView) _view.findViewById(R.id.VCStandardWebView_ControlButtonForward);}
protected TextView ControlButtonStop(){return (TextView) _view.findViewById(R.id.VCStandardWebView_ControlButtonStop);}
protected TextView ControlButtonReload(){return (TextView) _view.findViewById(R.id.VCStandardWebView_ControlButtonReload);}
protected TextView ControlButtonHome(){return (TextView) _view.findViewById(R.id.VCStandardWebView_ControlButtonHome);}
protected WebView WebView(){return (WebView) _view.findViewById(R.id.VCStandardWebView_WebView);}

@Override
public void onClick(View v){
  try{
    // Only reaches buttons that currently have this controller as listener, so disabled buttons
    // never get here.
    if(v == ControlButtonBack())WebView().goBack();
    else if(v == ControlButtonForward())WebView().goForward();
    else if(v == ControlButtonStop())WebView().stopLoading();
    else if(v == ControlButtonReload())WebView().reload();
    else if(v == ControlButtonHome())WebView().loadUrl(WXmlAppInitInfo.ResolveAddress(homeUrl));
    else{
      // Each entry is compared in turn, so a view listed twice calls onBackPressed twice.
      for(View b : closeButtons)
        if( v == b )
          _activity.onBackPressed();
    }
  }  
  catch(Throwable t){}
}
private String homeUrl = null;

}
