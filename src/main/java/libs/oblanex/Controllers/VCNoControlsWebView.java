/*
 * Web view controller that loads a layout without controls, or preferredXmlId when that is
 * non-zero.
 */
package libs.oblanex.Controllers;

import android.app.Activity;

import libs.oblanex.R;

public class VCNoControlsWebView extends VCWebView
{
	public static int preferredXmlId = 0;

	public VCNoControlsWebView(Activity activity)
	{
		super(activity);
		_xmlId = preferredXmlId != 0 ? preferredXmlId : R.layout.libs_vc_no_controls_web_view;
	}
}
