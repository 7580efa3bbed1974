/*
 * A WebView that loads a stored web address, optionally swapping every "%@" in it for the current
 * date formatted with a configurable pattern, which can also be lowercased. After each page
 * finishes loading, it scrolls to a stored vertical offset by running JavaScript. Callers set the
 * address and format, then call reloadWebAddress. JavaScript and the page-finished client are
 * installed only when the view is attached to a window, so the scroll applies only to loads made
 * after attachment.
 */
package libs.oblanex.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OblanexWebView extends WebView {

	private boolean useDateFormatString = false;
	private boolean formattedDateIsLowerCase = false;
	private String dateFormatString = null; 
	private String webAddress = null;
	private int verticalScrollOffset = 0;
	private SimpleDateFormat sdf = null; // created lazily from dateFormatString and reused
	
	public OblanexWebView(Context context) {
		super(context);
	}

	public OblanexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public OblanexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OblanexWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}
	
	public boolean usesDateFormatString() {
		return useDateFormatString;
	}

	public void setUseDateFormatString(boolean useDateFormatString) {
		// The flag can only change while a pattern is set; with no pattern the call is ignored and
		// the flag stays false.
		if (this.dateFormatString != null)
			this.useDateFormatString = useDateFormatString;
	}

	public String getDateFormatString() {
		return dateFormatString;
	}

	public void setDateFormatString(String dateFormatString) {
		this.dateFormatString = dateFormatString;
		// Clearing the cached formatter makes createUrl rebuild it from the new pattern on its
		// next use.
		this.sdf = null;
		if (this.dateFormatString != null) {
			this.useDateFormatString = true;
		} else {
			this.useDateFormatString = false;
		}
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}
	
	public int getVerticalScrollOffset() {
		return verticalScrollOffset;
	}

	public void setVerticalScrollOffset(int verticalScrollOffset) {
		// Negative offsets are clamped to 0, so -5 becomes 0 while 120 stays 120.
		this.verticalScrollOffset = (verticalScrollOffset <= -1) ? 0 : verticalScrollOffset;
	}

	     
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // JavaScript must be enabled for the scrollTo call injected after each page load.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new OblanexPWebViewClient());
    }
    
    public void reloadWebAddress() {
    	String address = createUrl();
    	// createUrl returns null only when no web address has been set, so nothing is loaded then.
    	if (address != null) {
    		Log.e("OblanexWebView", "loading <" + address + ">");
    		loadUrl(address);
    	}
    }
	
	@SuppressLint("DefaultLocale")
	private String createUrl() {
		String webAddressString = null;
		if (webAddress != null) {
			webAddressString = webAddress;
			// Without a "%@" placeholder, or with date formatting turned off, the address is used
			// unchanged.
			if (webAddress.contains("%@")) {
				if ((dateFormatString != null) && useDateFormatString) {
					// The default locale is captured when the formatter is built and stays in use
					// until the pattern is set again.
					if (sdf == null)
						sdf = new SimpleDateFormat(dateFormatString, Locale.getDefault());
					
					String formattedDate;
					formattedDate = sdf.format(new Date()); 
					
					if (formattedDateIsLowerCase)
						formattedDate = formattedDate.toLowerCase();
					// String.replace substitutes every "%@" occurrence, not only the first.
					webAddressString = webAddressString.replace("%@", formattedDate);
				}
			}
		}
		return webAddressString;
	}



	public boolean isFormattedDateIsLowerCase() {
		return formattedDateIsLowerCase;
	}

	public void setFormattedDateIsLowerCase(boolean formattedDateIsLowerCase) {
		this.formattedDateIsLowerCase = formattedDateIsLowerCase;
	}
	
	private class OblanexPWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished( WebView view, String url ) {
			super.onPageFinished( view, url );
            Log.e("OblanexScrollView", "finished page load - scrolling");
	        // The offset is read when each load finishes, so the latest value set before that
	        // moment is used; horizontal scroll is always reset to 0.
	        view.loadUrl("javascript:window.scrollTo(0," + verticalScrollOffset + ")");
		}
	}     
	
}
