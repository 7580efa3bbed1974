package libs.oblanex.Controllers;

import android.app.Activity;

import libs.oblanex.Parsers.WXmlRadioChannelItem;

/**
 * Web view that pauses the radio stream while it is shown
 * and resumes it when left.
 */
public class VCSilentWebView extends VCWebView 
{

	public VCSilentWebView(Activity activity) 
	{
		super(activity);
	}
	
	@Override
	public void ViewDidAppear() 
	{
		super.ViewDidAppear();
		// True only when PauseStream reported a paused stream.
		resumeOnLeave=WXmlRadioChannelItem.PauseStream();
	}

	@Override
	public void ViewDidDisappear() 
	{
		super.ViewDidDisappear();
		// Resumes only what this view paused, so leaving starts nothing new.
		if (resumeOnLeave)
			WXmlRadioChannelItem.ResumeStream();
	}
	
	private boolean resumeOnLeave;
}
