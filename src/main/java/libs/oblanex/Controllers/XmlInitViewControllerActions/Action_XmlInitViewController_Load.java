/*
 * Action that loads another XML layout into the current view. When run, it takes the href of the
 * triggering association from its parameters and passes it to LoadXml.
 */
package libs.oblanex.Controllers.XmlInitViewControllerActions;

import libs.oblanex.Controllers.XmlInitViewController;

public class Action_XmlInitViewController_Load implements XmlInitViewController.XmlInitViewControllerAction {

	/**
	 * Stays null until SetActionParameters is called, and run dereferences it, so the parameters
	 * must be set before the action runs.
	 */
	private XmlInitViewController.XmlInitViewControllerActionParameters Parameters = null;
	
	/**
	 * Loads the XML file given in href into the current view.
	 */
	@Override
	public void run() {
		XmlInitViewController.HrefAssoc assoc = Parameters.HrefAssoc;
		Parameters.LoadXml(assoc.Href);
	}

	@Override
	public void SetActionParameters(XmlInitViewController.XmlInitViewControllerActionParameters Params) {
		Parameters = Params;
	}
	
}
