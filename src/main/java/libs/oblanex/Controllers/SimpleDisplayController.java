/*
 * A view controller whose lifecycle hooks all do nothing and whose ViewWillUnload returns false,
 * used to host a view with no behaviour of its own.
 */
package libs.oblanex.Controllers;

import android.app.Activity;

public class SimpleDisplayController 
	extends ViewController
{

	public SimpleDisplayController(Activity A) 
	{
		super(A);
	}

	@Override
	public void LoadView(ViewControllerView _contentView) 
	{
		
	}

	@Override
	public void ViewDidLoad() 
	{
	
	}

	@Override
	public void ViewDidDisappear() 
	{
		
	}
	
	@Override
	public void ViewDidAppear() 
	{
		
	}

	@Override
	public boolean ViewWillUnload() 
	{
		return false;
	}

}
