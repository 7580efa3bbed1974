/*
 * Activity that takes the controller left in the static DisplayViewController, attaches itself to
 * it and shows the controller's view. Back navigation proceeds only when the controller's
 * ViewWillUnload returns true or throws.
 */
package libs.oblanex.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import libs.oblanex.Controllers.ViewController;

public class ViewControllerActivity extends OblanexActivity
{
	public static ViewController DisplayViewController = null;
	public ViewController MyViewController = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
    	// Moving the controller out of the static slot means each launch uses up one controller;
    	// if setup throws, the activity finishes after 100 ms.
    	if(MyViewController==null)
    	{
    		MyViewController = DisplayViewController;
    		DisplayViewController = null;
    		try
    		{
    			MyViewController.SetActivity(this);
    			MyViewController.View();
    		}
    		catch(Throwable t)
    		{
    			new Handler().postDelayed(new Runnable() { @Override public void run()
    			{
    				ViewControllerActivity.this.finish();
    			}}, 100);
    		}
    	}
    	// The view's old parent is emptied first, because setContentView cannot take a view that
    	// still has a parent.
    	try {((ViewGroup)MyViewController.View().getParent()).removeAllViews();} catch (Throwable t){}
    	try {this.setContentView(MyViewController.View());} catch (Throwable t){}
	}
	@Override
	public void onBackPressed()
	{
		try
		{
			if (MyViewController.ViewWillUnload())
			{
				super.onBackPressed();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			super.onBackPressed();
		}
	}
	@Override
	public void networkReconnected() {}
}
