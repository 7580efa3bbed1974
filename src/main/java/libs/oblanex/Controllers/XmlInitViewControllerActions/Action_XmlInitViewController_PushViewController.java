package libs.oblanex.Controllers.XmlInitViewControllerActions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import libs.oblanex.Controllers.XmlInitViewController;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Parsers.Parser;
import libs.oblanex.Parsers.WXmlAppInitInfo;

public class Action_XmlInitViewController_PushViewController implements DataBundle.DownloadListener, Runnable {

	/**
	 * This is a single static slot that keeps the pending action reachable until run() finishes. A
	 * newer action overwrites it, so only the most recent one is held here.
	 */
	private static Action_XmlInitViewController_PushViewController protectFromGarbageCollection = null;

	private XmlInitViewController xivc	= null;
	private String	href		= null;

	private byte[]				controllerData	= null;
	private WXmlAppInitInfo		resultInfo		= null;
	private Handler				handler			=	null;
	private View				progressView	= null;
	
	/**
	 * Download an XmlInitViewController-File and push it to the activity stack.
	 * @param xivc current view controller
	 * @param address URL to download
	 */
	public Action_XmlInitViewController_PushViewController(XmlInitViewController xivc, String address){
		// conform the address
		this.href				= address != null ? WXmlAppInitInfo.ResolveAddress(address) : null;
		this.xivc				= xivc;
		this.controllerData		= null;
		this.resultInfo			= null;
		// The Handler binds to the looper of the constructing thread. Construct this on the UI
		// thread so that run() and ShowError post back to it.
		this.handler			= new Handler();
		this.progressView		= null;
	}
	
	/**
	 * Run this action - load the content of the file
	 */
	public void startAction(){
		
		if (href == null || href.length() == 0){
			new ShowError("Fehler", "XmlVC_Push: diese Aktion ben\u00f6tigt eine URL im href.");
		}else{
			// okay load the href
			DataBundle bundle = DataBundle.SharedDataBundle();

			// bundled?
			if (bundle.FileExistsInBundle(href)){
				this.controllerData	= bundle.ContentsOfBundleFile(href);
			}else if (bundle.FileExistsInCache(href)){
				this.controllerData = bundle.ContentsOfCacheFile(href);
			}
			
			// The bundle is checked before the cache. The progress overlay and a download are used
			// only when neither holds the file.
			if (controllerData == null){
				
				// start
				protectFromGarbageCollection();
				
				// add progress view.
				// it is just a RelativeLayout with a ProgressBar in middle and overlay
				RelativeLayout layout			= new RelativeLayout(xivc.Activity());
				layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				// This is semi-transparent black (alpha 0xA0), drawn over the controller's view.
				layout.setBackgroundColor(0xA0000000);
				this.progressView				= layout;
				
				RelativeLayout.LayoutParams lp		= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				ProgressBar pv					= new ProgressBar(xivc.Activity());
				pv.setIndeterminate(true);
				pv.setLayoutParams(lp);
				layout.addView(pv);
				
				// add it to the xivc view
				xivc.View().addView(layout);
				
				// start download with ourselves as listener
				
				bundle.DownloadBundleFileFromUrl(href, this);
				
				
				
			}else{
				
				// Start a new Thread which simulates the completed handler call.
				// Otherwise we would need to handle data here and as a listener -
				// meh
				protectFromGarbageCollection();
				Runnable r = new Runnable(){
					@Override
					public void run() {
						// url is passed as null; the completion handler never reads it.
						DownloadCompletedForUrl_Threaded(null, controllerData);
					}
				};
				new Thread(r).start();
			}
		}
	}
	
	/**
	 * Protect against garbage collection while downloading asynchronously
	 */
	private void protectFromGarbageCollection(){
		protectFromGarbageCollection = this;
	}

	/**
	 * Release from action protection
	 */
	private void freeForGarbageCollection(){
		// This clears the slot only if this action still owns it, so a finishing older action
		// cannot release a newer one.
		if (protectFromGarbageCollection == this){
			protectFromGarbageCollection = null;
		}
	}
	
	
	
	
	@Override
	public void DownloadCompletedForUrl_Threaded(final String url,
			byte[] data) {
		

		try {
			WXmlAppInitInfo	info	= new WXmlAppInitInfo();

			Parser p = new Parser();
			// This decodes with the platform default charset. Null data or a parse error is caught
			// below and leaves resultInfo null.
			p.setInputString(new String(data));
			info.InitWithParserElement(p.rootParserElement);
			
			synchronized(this){
				resultInfo = info;
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		// jump back to the UI thread
		handler.post(this);
		
	}
	
	@Override
	public void run(){
		
		// remove progress view
		try{
			((ViewGroup)(progressView.getParent())).removeView(progressView);
		}catch(Throwable e){
			// who cares
		}
		
		// This is false when resultInfo is null, that is, when parsing failed.
		if (resultInfo instanceof WXmlAppInitInfo){
			try{
				XmlInitViewController newvc = resultInfo.MakeViewController(xivc.Activity());
				Intent i = newvc.IntentForPresentingControllerWithActivity();
				xivc.Activity().startActivity(i);
			}catch(Exception e){
			}
		}else{
			new ShowError("Fehler", "Es konnte kein Controller erzeugt werden.");
		}
		
		freeForGarbageCollection();
	}	
	
	
	private class ShowError implements Runnable{
		private String t;
		private String m;
		
		public ShowError(String title, String message){
			this.t = title;
			this.m = message;
			// Constructing a ShowError is enough to show the dialog; it posts itself to the
			// handler.
			handler.post(this);
		}
		
		public void run(){
			AlertDialog.Builder	dialog	= new AlertDialog.Builder(xivc.Activity());
			dialog.setCancelable(true);
			dialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		        }
			});
			dialog.setTitle(t);
			dialog.setMessage(m);
			dialog.show();
		}
	}
	
}
