/*
 * Variant of the controller-hosting activity that clears both orientation flags before
 * super.onCreate, so the base class requests no fixed orientation and the screen may rotate.
 */
package libs.oblanex.Activities;

import android.os.Bundle;
import android.view.ViewGroup;

import libs.oblanex.Controllers.ViewController;

public class ViewControllerRotatingActivity extends OblanexActivity
{
	public static ViewController DisplayViewController = null;
	protected ViewController MyViewController = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		OblanexActivity.ForcePortraitMode = false;
		OblanexActivity.ForceLandscapeMode = false;
		super.onCreate(savedInstanceState);
		try
		{
			// Unlike ViewControllerActivity, setup failures are swallowed here without finishing
			// the activity.
			if (MyViewController == null)
			{
				MyViewController = DisplayViewController;
				DisplayViewController = null;
				MyViewController.SetActivity(this);
				MyViewController.View();
			}
		}catch(Throwable t){}
		try {((ViewGroup)MyViewController.View().getParent()).removeAllViews();} catch (Throwable t){}
		try {this.setContentView(MyViewController.View());} catch (Throwable t){}
	}
	@Override
	public void networkReconnected() {}
}
