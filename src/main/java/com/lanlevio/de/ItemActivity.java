/*
 * Shows one RSS item through a VCRssItem, taken from _preparedInstance when FeedActivity prepared
 * one, otherwise created from the static RssFeedItem. Tapping an image passes its URL and a
 * prepared VCImageView to ImageViewActivity through static fields; onDestroy clears this
 * activity's statics.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import libs.oblanex.Controllers.VCRssItem;
import libs.oblanex.Parsers.ParserElement;

public class ItemActivity extends Activity implements VCRssItem.Listener
{
	public static ParserElement RssFeedItem = null;
	
	protected VCRssItem _vcItem = null;
	
	public static VCRssItem _preparedInstance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // turn off title bar
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if (_vcItem==null)
		{
			if (_preparedInstance!=null)
			{
				_vcItem = _preparedInstance;
				// Cleared after taking it so a later launch does not reuse the same controller
				// object.
				_preparedInstance = null;
			}
			else
            {
                _vcItem = new VCRssItem(this, RssFeedItem);
            }
			// Unlike in ImageViewActivity, the layout is initialised for both the prepared and the
			// newly created controller.
			_vcItem.InitWithXmlId(R.layout.vc_rss_item);
			// Colors are ARGB: 0x10000000 is black at alpha 0x10 (about 6 percent), 0x00FF0000 is
			// red at alpha zero, so fully transparent.
			_vcItem.SetLinkBgColor(0x10000000);
			_vcItem.SetTextBgColor(0x00FF0000);
			_vcItem.SetIcon(R.drawable.ic_launcher);
			_vcItem.SetListener(this);
			_vcItem.SetBackIconVisible(true);
			_vcItem.SetReloadIconVisible(true);
			VCRssItem.SetTextFollowLink("Link im Browser \u00f6ffnen");
		}
		super.setContentView(_vcItem.View());
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		try { _vcItem.ViewDidAppear(); } catch(Throwable e){}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		RssFeedItem = null;
		_preparedInstance = null;
		Log.e("System", "GC");
		System.gc();
	}

	@Override
	public void VCRssItemShouldClose() 
	{
		finish();
	}

	@Override
	public void VCRssItemSelectedImage(String url) 
	{
		ImageViewActivity.Url = url;
		ImageViewActivity._preparedInstance = _vcItem.CreateVCImageView();
		Intent i = new Intent(this, ImageViewActivity.class);
		startActivity(i);
	}
}
