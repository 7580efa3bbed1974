/*
 * Side menu controller for the app. ViewDidLoad finds the seven menu rows and routes their clicks
 * to onClick, which swaps the content page in slot 2 of the shared HorizontalPageController, opens
 * an external activity, or only closes the menu. Screen swaps are posted as MenuShiftController
 * runnables on RadioPlayerActivity.shared.delayed after 50 ms. External launches post a
 * SetButtonActiveRunnable after 500 ms, which moves the highlight back to the row that was active
 * before. SetActiveMenuItem keeps _ActiveMenuItem in step with the highlighted row, swapping
 * background, text colour and icon from two lazily built static maps keyed by row id.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import libs.oblanex.Controllers.HorizontalPageController;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;

public class VCMenu extends ViewController implements View.OnClickListener
{
	
	/**
	 * Assigned from outside this class; the podcast branch of onClick stores the stream toggle on
	 * it, so it has to be set before that row is tapped.
	 */
	public RadioPlayerActivity PlayerActivity;
	
	/**
	 * The row currently drawn as active. ViewDidLoad sets it to the stream row, and after that
	 * only SetActiveMenuItem changes it.
	 */
	private RelativeLayout _ActiveMenuItem = null;
	
	private RelativeLayout _Stream = null;
	private RelativeLayout _SportNews = null;
	private RelativeLayout _TakePart = null;
	private RelativeLayout _Podcast = null;
	private RelativeLayout _Facebook = null;
	private RelativeLayout _Twitter = null;
	private RelativeLayout _Impressum = null;
	
	public VCMenu(Activity parent) {
		super(parent);
		InitWithXmlId(R.layout.vc_menu);
	}

	/**
	 * Row id to drawable id maps for the active and normal icons. They are static, so they are
	 * built once and shared by every VCMenu instance.
	 */
	private static HashMap<Integer, Integer> kActiveIcons = null;
	private static HashMap<Integer, Integer> kNormalIcons = null;
	
	@Override
	public void LoadView(ViewControllerView _contentView) { }

	@Override
	public void ViewDidLoad() {
		
		_Stream = ((RelativeLayout)_view.findViewById(R.id.VCMenu_Stream));
		_SportNews = ((RelativeLayout)_view.findViewById(R.id.VCMenu_SportNews));
		_TakePart = ((RelativeLayout)_view.findViewById(R.id.VCMenu_TakePart));
		_Podcast = ((RelativeLayout)_view.findViewById(R.id.VCMenu_Podcast));
		_Facebook = ((RelativeLayout)_view.findViewById(R.id.VCMenu_Facebook));
		_Twitter = ((RelativeLayout)_view.findViewById(R.id.VCMenu_Twitter));
		_Impressum = ((RelativeLayout)_view.findViewById(R.id.VCMenu_Impressum));
		// Each listener is set in its own try, so a row missing from the layout (null lookup) does
		// not stop the remaining rows from being wired.
		try { _Stream.setOnClickListener(this); } catch(Throwable e) { }
		try { _SportNews.setOnClickListener(this); } catch(Throwable e) { }
		try { _TakePart.setOnClickListener(this); } catch(Throwable e) { }
		try { _Podcast.setOnClickListener(this); } catch(Throwable e) { }
		try { _Facebook.setOnClickListener(this); } catch(Throwable e) { }
		try { _Twitter.setOnClickListener(this); } catch(Throwable e) { }
		try { _Impressum.setOnClickListener(this); } catch(Throwable e) { }
		
		// Only the field is set here and no row is restyled, so the stream row keeps whatever look
		// the layout gives it until the next SetActiveMenuItem call.
		_ActiveMenuItem = _Stream;
	}

	@Override
	public void ViewDidDisappear() { 
		
	}

	@Override
	public void ViewDidAppear() { }
	
	
	@Override
	public boolean ViewWillUnload() {
		return false;
	}
	@Override
	public void onClick(View view) 
	{
		// VCMenuHelp opens the menu by pushing index 1 and closes it by pushing index 2, so
		// currentActive is the content page that a screen swap pops.
		final HorizontalPageController ctrl = RadioPlayerActivity.shared._pageController;
		final ViewController currentActive = ctrl.ViewControllers().get(2);
				
		try {
		
		// Tapping the row that is already active only closes the menu and leaves both the page and
		// the highlight as they are.
		if(view == _ActiveMenuItem)
		{
			// hide Menu, no additional work
			RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
		}
		else
		{
			// In-app rows (stream, take part, imprint) post a MenuShiftController that pops
			// currentActive and pushes a new controller after 50 ms. They do not call
			// CloseMainMenu here.
			if(view == _Stream)
			{
				MenuShiftController msc = new MenuShiftController();
				msc.popVC = currentActive;
				msc.pushVC = (ViewController)new VCPlayer(_activity);
				
				RadioPlayerActivity.shared.delayed.postDelayed(msc, 50);
			}
			else if(view == _SportNews)
			{
				FeedActivity.Url = "http://www.station.example/share/station.xml";
				Intent i = new Intent(_activity, FeedActivity.class);
				_activity.startActivity(i);
				
				MenuShiftController msc = new MenuShiftController();
				
				// External rows leave the app's pages unchanged, so sbar captures the old
				// _ActiveMenuItem now. The SetActiveMenuItem call at the end of onClick then
				// highlights the tapped row, and 500 ms later sbar moves the highlight back to the
				// old one.
				SetButtonActiveRunnable sbar = new SetButtonActiveRunnable();
				sbar.Activate = _ActiveMenuItem;
				
				RadioPlayerActivity.shared.delayed.postDelayed(sbar, 500);
				
				RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
			}
			else if(view == _TakePart)
			{
				MenuShiftController msc = new MenuShiftController();
				msc.popVC = currentActive;
				msc.pushVC = (ViewController)new VCReporter(_activity);
				RadioPlayerActivity.shared.delayed.postDelayed(msc, 50);
			}
			else if(view == _Podcast)
			{
				// If the live stream is playing, a new StreamStartStop is stored on the player
				// activity and clicked once before the podcast page is opened.
				if(VCPlayer.StreamStartStop.isPlaying())
				{
					PlayerActivity.podcastStreamToggle = new VCPlayer.StreamStartStop(null);
					PlayerActivity.podcastStreamToggle.onClick(null);
				}
				
				final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.soundcloud.com/example-station"));
		        _activity.startActivity(in);

		        
		        SetButtonActiveRunnable sbar = new SetButtonActiveRunnable();
				sbar.Activate = _ActiveMenuItem;
				
				RadioPlayerActivity.shared.delayed.postDelayed(sbar, 500);
				
				RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
			}
			else if(view == _Facebook)
			{
				final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleStation?ref=ts&fref=ts"));
				_activity.startActivity(in);
				
				SetButtonActiveRunnable sbar = new SetButtonActiveRunnable();
				sbar.Activate = _ActiveMenuItem;
				
				RadioPlayerActivity.shared.delayed.postDelayed(sbar, 500);
				
				RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
			}
			else if(view == _Twitter)
			{
				final Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleStation"));
				_activity.startActivity(in);
				
				SetButtonActiveRunnable sbar = new SetButtonActiveRunnable();
				sbar.Activate = _ActiveMenuItem;
				
				RadioPlayerActivity.shared.delayed.postDelayed(sbar, 500);
				
				RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
			}
			else if(view == _Impressum)
			{
				MenuShiftController msc = new MenuShiftController();
				msc.popVC = currentActive;
				msc.pushVC = (ViewController)new VCImprint(_activity);
				
				RadioPlayerActivity.shared.delayed.postDelayed(msc, 50);
			}
			else
			{
				// Any other view leaves the current highlight in place and closes the menu.
				SetButtonActiveRunnable sbar = new SetButtonActiveRunnable();
				sbar.Activate = _ActiveMenuItem;
				
				RadioPlayerActivity.shared.delayed.postDelayed(sbar, 500);
				
				RadioPlayerActivity.shared._menuHelper.CloseMainMenu();
			}
			
			// Runs for every branch except a tap on the active row. The cast fails for a view that
			// is not a RelativeLayout, and that failure is caught and printed.
			try { SetActiveMenuItem((RelativeLayout)view); } catch(Throwable t) { t.printStackTrace(); }
		}
		} catch(Throwable t) {
		}
	}
	
	/**
	 * Carries the row to highlight into a delayed post. Activate must be set before posting,
	 * because run reads it only when the delay expires.
	 */
	private class SetButtonActiveRunnable implements Runnable
	{

		public RelativeLayout Activate = null;
		
		@Override
		public void run() {
			
			SetActiveMenuItem(Activate);
		}
		
	}
	
	/**
	 * Restyles the new row as active and the old row as normal, then records the new row. Passing
	 * the row that is already active changes nothing.
	 */
	private void SetActiveMenuItem(RelativeLayout newActiveItem)
	{
		try
		{
			// Both maps are filled on the first call only. Every row id must be in both maps: get
			// on a missing id returns null, and unboxing that null for setImageResource throws.
			if(kActiveIcons == null)
			{
				kActiveIcons = new HashMap<Integer, Integer>();
				
				kActiveIcons.put(R.id.VCMenu_Stream, R.drawable.i_stream_active);
				kActiveIcons.put(R.id.VCMenu_SportNews, R.drawable.i_sportnews_active);
				kActiveIcons.put(R.id.VCMenu_TakePart, R.drawable.i_takepart_active);
				kActiveIcons.put(R.id.VCMenu_Podcast, R.drawable.i_podcast_active);
				kActiveIcons.put(R.id.VCMenu_Facebook, R.drawable.i_facebook_active);
				kActiveIcons.put(R.id.VCMenu_Twitter, R.drawable.i_twitter_active);
				kActiveIcons.put(R.id.VCMenu_Impressum, R.drawable.i_imprint_active);
			}
				
			if(kNormalIcons == null)
			{
				kNormalIcons = new HashMap<Integer, Integer>();
				
				kNormalIcons.put(R.id.VCMenu_Stream, R.drawable.i_stream);
				kNormalIcons.put(R.id.VCMenu_SportNews, R.drawable.i_sportnews);
				kNormalIcons.put(R.id.VCMenu_TakePart, R.drawable.i_takepart);
				kNormalIcons.put(R.id.VCMenu_Podcast, R.drawable.i_podcast);
				kNormalIcons.put(R.id.VCMenu_Facebook, R.drawable.i_facebook);
				kNormalIcons.put(R.id.VCMenu_Twitter, R.drawable.i_twitter);
				kNormalIcons.put(R.id.VCMenu_Impressum, R.drawable.i_imprint);
			}
		}
		catch(Throwable t) { }
		
		try
		{
			if(newActiveItem == _ActiveMenuItem)
			{
				// there is nothing to do
			}
			else
			{
				// first set the new button active
				try
				{
					// The new row is styled first and the old row second, each in its own try. A
					// failure on one row still lets the other update, and _ActiveMenuItem still
					// moves to the new row.
					newActiveItem.setBackgroundResource(R.drawable.bg_menu_active);
					
					ImageView newIcon = (ImageView)newActiveItem.findViewById(R.id.Menu_ic);
					
					TextView newText = (TextView)newActiveItem.findViewById(R.id.Menu_t);
					newText.setTextColor(_activity.getResources().getColor(R.color.FBMenuTextColorActive));
					
					newIcon.setImageResource(kActiveIcons.get(newActiveItem.getId()));
					
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
				
				// then set the old one normal
				try
				{
					_ActiveMenuItem.setBackgroundResource(R.drawable.bg_menu_normal);
					
					ImageView newIcon = (ImageView)_ActiveMenuItem.findViewById(R.id.Menu_ic);
					
					TextView newText = (TextView)_ActiveMenuItem.findViewById(R.id.Menu_t);
					newText.setTextColor(_activity.getResources().getColor(R.color.FBMenuTextColor));
					
					newIcon.setImageResource(kNormalIcons.get(_ActiveMenuItem.getId()));
				}
				catch(Throwable t)
				{
					t.printStackTrace();
				}
		
				// finally set new button as active button
				_ActiveMenuItem = newActiveItem;
			}
		}
		catch(Throwable t) { t.printStackTrace(); }
	}
}
