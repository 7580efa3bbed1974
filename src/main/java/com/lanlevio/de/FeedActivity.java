/*
 * Portrait activity without title bar that shows an RSS feed through a VCRssFeed for a URL from
 * the intent's "data" extra or the static Url. Selecting an item hands the item and a prepared
 * VCRssItem to ItemActivity through its static fields before starting it.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;

import libs.oblanex.Controllers.VCRssFeed;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Services.PrecacheService;

public class FeedActivity extends Activity implements VCRssFeed.Listener
{
	public static String Url = null;
	
	protected VCRssFeed _vcFeed = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // turn off title bar
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		VCRssFeed.SetTextLoadingFeed("Nachrichten laden ...");

		// The extra overrides Url only when present; missing extras throw and are ignored, so the
		// previous Url is reused.
		try { String s = getIntent().getExtras().getString("data"); if (s!= null) Url = s; }	catch (Throwable e){}
		
		PrecacheService.SetIconId(R.drawable.ic_launcher);
		
		if (_vcFeed==null)
		{
			if (Url!=null)
			{
				_vcFeed = new VCRssFeed(this, Url);
				_vcFeed.InitWithXmlId(R.layout.vc_rss_feed);
				_vcFeed._cellXmlId = R.layout.cell_rss_feed_item;
				_vcFeed.SetIcon(R.drawable.ic_launcher);
				_vcFeed._reloadOnAppear = true;
				_vcFeed.SetListener(this);
				_vcFeed.SetBackIconVisible(true);
			}
		}
		
		if (_vcFeed!=null)
			super.setContentView(_vcFeed.View());
		else
		{
			super.setContentView(new View(this));
			// Without a URL there is nothing to show, so an empty view is set and the activity
			// closes itself after 500 ms.
			new Handler().postDelayed(new Runnable() { @Override public void run() { finish(); } }, 500);
		}
	}

	@Override
	public void VCRssFeedShouldClose() 
	{
		finish();
	}

	@Override
	public void VCRssFeedSelectedItem(ParserElement item) 
	{
		ItemActivity.RssFeedItem = item;
    	ItemActivity._preparedInstance = _vcFeed.CreateVCRssItem();
		Intent i = new Intent(this, ItemActivity.class);
		startActivity(i);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Runs on every resume so the controller can reload, as _reloadOnAppear is set; the catch
		// covers a controller that was never created.
		try { _vcFeed.ViewDidAppear(); } catch(Throwable e){}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.e("System", "GC");
		System.gc();
	}
}
