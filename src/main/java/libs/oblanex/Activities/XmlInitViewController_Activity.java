/*
 * Activity that hosts an XmlInitViewController and keeps a static stack of controllers, so an
 * activity recreated from saved state can take the most recent one back. A fresh launch takes
 * StartController and pushes it, and finish removes this activity's controller from the stack.
 * When the activity is destroyed while it is navigating to another activity, the view is detached
 * and the controller is unloaded if ViewWillUnload allows it.
 */
package libs.oblanex.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;

import libs.oblanex.Controllers.XmlInitViewController;

public class XmlInitViewController_Activity extends OblanexActivity
{
	private static final String XML_INIT_VIEW_CONTROLLER_ACTIVITY = "XmlInitViewController_Activity";
	public static boolean DEBUG = false;
	public static XmlInitViewController StartController = null;
	private XmlInitViewController myViewController;
	protected static final ArrayList<XmlInitViewController> previousControllers = new ArrayList<XmlInitViewController>();
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A pending StartController or a launch without saved state counts as new. Otherwise the
		// activity is being recreated and takes the last stacked controller, which stays null if
		// the stack is empty.
		if (StartController!=null || savedInstanceState==null)
		{
			if (DEBUG)
				Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, "new instance from scratch");
			previousControllers.add(StartController);
			myViewController = StartController;
			StartController = null;
		}
		else
		{
			try
			{
				myViewController = previousControllers.get(previousControllers.size()-1);
				if (DEBUG)
					Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, "restoring one previous controller");
			}
			catch(Throwable t)
			{
			}
		}
		try
		{
			if (DEBUG)
				if (myViewController==null)
					Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, "restoration failed");
				else
					Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, "restoration successful");
			// Any failure here, including a controller that is still null after restoration,
			// finishes the activity.
			myViewController.SetActivity(this);
			myViewController.View();
    		try
    		{
    			((ViewGroup)myViewController.View().getParent()).removeView(myViewController.View());
    		}catch(Throwable t){}
    		this.setContentView(myViewController.View());
		}catch(Throwable t)
		{
			if (DEBUG)
				Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, "error on launch");
			t.printStackTrace();
			this.finish();
		}
	}
	@Override
	public void onBackPressed()
	{
		if (myViewController.ViewWillUnload())
		{
			super.onBackPressed();
		}
	}
	private boolean isInNavigation = false;
	@Override
	protected void onDestroy()
	{
		// startActivity sets isInNavigation and onResume clears it, so the unload runs only when
		// this activity is destroyed after launching another one without coming back.
		if (isInNavigation)
		{
			try
			{
				((ViewGroup)myViewController.View().getParent()).removeView(myViewController.View());
			}catch(Throwable t){}
			try
			{
				if (myViewController.ViewWillUnload())
					myViewController.UnloadView();
			}catch(Throwable t){}
		}
		super.onDestroy();
	}
	@Override
	public void networkReconnected() {}
	private static final String RESTORATION_FAILED = "restoration failed";
	private static final String RESTORATION_SUCCESSFUL = "restoration successful";
	private static final String ERROR_ON_LAUNCH = "error on launch";
	@Override
	public void startActivity(Intent intent)
	{
		isInNavigation = true;
		super.startActivity(intent);
	}
	@Override
	protected void onResume()
	{
		isInNavigation = false;
		super.onResume();
	}
	private static final String RESTORING_ONE_PREVIOUS_CONTROLLER = "restoring one previous controller";
	private static final String NEW_INSTANCE_FROM_SCRATCH = "new instance from scratch";
	private static final String FINISHING = "finishing";
	@Override
	public void finish()
	{
		try
		{
			if (DEBUG)
				Log.e(XML_INIT_VIEW_CONTROLLER_ACTIVITY, FINISHING);
			// Dropping this controller means a later restoration takes the one pushed before it.
			if (previousControllers.contains(myViewController))
				previousControllers.remove(myViewController);
		}
		catch(Throwable t)
		{
		}
	    super.finish();
	}
}
