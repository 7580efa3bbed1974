package libs.oblanex.Controllers.XmlInitViewControllerActions;

import libs.oblanex.Controllers.XmlInitViewController;
import libs.oblanex.Interop.WNotificationCenter;

public class Action_XmlInitViewController_PostNotification implements XmlInitViewController.XmlInitViewControllerAction {

	private XmlInitViewController.XmlInitViewControllerActionParameters Parameters = null;
	
	/**
	 * Posts a notification to the WNotificationCenter with the
	 * value of href and the associated control.
	 * @param params the parameters needed for running the action.
	 */
	public Action_XmlInitViewController_PostNotification(XmlInitViewController.XmlInitViewControllerActionParameters params){
		// These parameters can be replaced later through SetActionParameters.
		Parameters = params;
	}
	
	@Override
	public void run() {
		XmlInitViewController.HrefAssoc assoc = Parameters.HrefAssoc;
		// Href is the first argument and the associated control the second. The third argument is
		// always an empty string.
		WNotificationCenter.PostNotification(assoc.Href, assoc.Control, "");
	}

	@Override
	public void SetActionParameters(XmlInitViewController.XmlInitViewControllerActionParameters Params) {
		Parameters = Params;
	}
	
}
