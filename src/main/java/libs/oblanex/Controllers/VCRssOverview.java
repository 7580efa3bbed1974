/*
 * Shows an RSS feed as a list, acting as its own ListAdapter over Items, where each entry is the
 * head of a NamedString chain built from one RSS item's child elements. RSSXmlUpdated posts
 * StartParsing, which queues ParseMyRss on WorkerDeamon; the parse builds a fresh list off the
 * handler, then posts a runnable that swaps Items and redraws the list. LoadView creates the child
 * views with ids, and ViewDidLoad then sizes and styles them. A row click opens, in order of
 * precedence, a controller for the item's link, a podcast player modal or video screen, or a
 * details screen. While the player modal is shown, allowUnload is false, so back dismisses the
 * modal first.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.Animation.XYAnimator;
import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.NamedString;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;
import libs.oblanex.Views.PodcastPlayerView;
import libs.oblanex.Views.UserInteractionModalView;

public class VCRssOverview extends XmlInitViewController implements AdapterView.OnItemClickListener,
		ListAdapter, UserInteractionModalView.Listener
{
	/**
	 * Static, so every instance shares it, and each constructor overwrites it from the
	 * table-of-contents properties. When it is non-null, clicking a row that has a "link" child
	 * opens that controller class.
	 */
	public static String pushControllerClassForLinks=null;
	/**
	 * Zero means no override, and the constructor falls back to the default list layout.
	 */
	public static int preferredXmlId=0;
	private static final String AUDIO = "audio";
	private static final String IMAGE = "image";
	private static final String ENCLOSURE_AUDIO = "enclosure-audio";
	private static final String ENCLOSURE_VIDEO = "enclosure-video";
	private static final String SIZE = "size";
	
	private static final String TITLE = "title";
	private static final String URL = "url";

	private static final String VC_RSS_EXTENDED_DETAILS = "VCRssExtendedDetails";
	private static final String VIDEO = "video";
	
	private static final String VC_RSS_OVERVIEW_PUSH_CONTROLLER_CLASS_FOR_LINKS = "VCRssOverview.pushControllerClassForLinks";
	private static final String TYPE = "type";
	private static final String SLASH = "/";
	private static final String NUESCHTS = "nueschts";
	private static final String MINUS = "-";
	private static final String ITEM = "item";
	private static final String ITUNES = "itunes:";
	private static final String CHANNEL = "channel";
	private static final String RSS = "rss";
	private static final String EMPTY_STRING = "";
	private static final String LINK = "link";
	private static final String PODCAST = "Podcast";
	/**
	 * Regex for a comma followed by a space; it strips the weekday from a pubDate value.
	 */
	private static final String DATE_SPLIT = ",\\ ";
	/**
	 * Regex for a space followed by a plus sign; it cuts off the timezone offset of a pubDate
	 * value.
	 */
	private static final String DATE_SPLIT_2 = "\\ \\+";
	private static final String JAN = " Jan ";
	private static final String FEB = " Feb ";
	private static final String MAR = " Mar ";
	private static final String APR = " Apr ";
	private static final String MAY = " May ";
	private static final String JUN = " Jun ";
	private static final String JUL = " Jul ";
	private static final String AUG = " Aug ";
	private static final String SEP = " Sep ";
	private static final String OCT = " Oct ";
	private static final String NOV = " Nov ";
	private static final String DEC = " Dec ";
	private static final String _01 = ".01.";
	private static final String _02 = ".02.";
	private static final String _03 = ".03.";
	private static final String _04 = ".04.";
	private static final String _05 = ".05.";
	private static final String _06 = ".06.";
	private static final String _07 = ".07.";
	private static final String _08 = ".08.";
	private static final String _09 = ".09.";
	private static final String _10 = ".10.";
	private static final String _11 = ".11.";
	private static final String _12 = ".12.";
	private static final String PUB_DATE = "pubDate"; 
	
	protected Drawable podcastIcon=null;
	
	protected ListView _listView;

	/**
	 * Each element is the first node of a NextItem chain for one feed item. The list is replaced
	 * as a whole after each parse, never edited in place.
	 */
	protected ArrayList<NamedString> Items = new ArrayList<NamedString>();
	/**
	 * ParseMyRss builds into a local list of the same name, and this field is only reset to null
	 * when the result is published.
	 */
	protected ArrayList<NamedString> newItems = null;
	/**
	 * Set after each parse to true if any item child's element name starts with "itunes:". It
	 * enables the player and video handling in onItemClick.
	 */
	protected boolean IsPodcast = false;
	
    public VCRssOverview(Activity activity) {
    	super(activity);
    	_listView=null;
    	// A non-zero preferredXmlId replaces the default list layout.
    	_xmlId=preferredXmlId!=0 ? preferredXmlId : R.layout.libs_xml_init_view_controller_listview;
    	pushControllerClassForLinks=WXmlToc.customTocProperties.get(VC_RSS_OVERVIEW_PUSH_CONTROLLER_CLASS_FOR_LINKS);
    }

	@Override
	public boolean areAllItemsEnabled() {
		return(true);
	}

	/**
	 * Removing the pending callback first makes repeated calls within 500 ms collapse into a
	 * single delayed redraw.
	 */
	protected void scheduleReload()
	{
		Handler().removeCallbacks(reloadListView);
		Handler().postDelayed(reloadListView, 500);
	}
	
	/**
	 * If reading Items throws, the list reports zero rows and a redraw is scheduled for when the
	 * data can be read.
	 */
	@Override
	public int getCount() 
	{
		int count=0;
		try
		{
			count=Items.size();
		}
		catch (Exception ex)
		{
			scheduleReload();
		}
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		Object item=null;
		try
		{
			item=Items.get(position);
		}
		catch (Exception ex)
		{
			scheduleReload();
		}
		return (item);
	}

	@Override
	public long getItemId(int position) {
		return(position);
	}

	@Override
	public int getItemViewType(int position) {
		return(0);
	}

	/**
	 * Reuses the cell controller attached to convertView. A null or foreign convertView throws on
	 * the cast or call, and that exception is the path that creates a new cell.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Cell_VCRssOverview Item=null;
		try
		{
			ViewControllerView view=(ViewControllerView)convertView;
			Item=(Cell_VCRssOverview)view.ViewController();
		}
		catch (Throwable e)
		{
			Item=new Cell_VCRssOverview(_activity, _xmlAppInitInfo);
			Item.View();
		}
		try
		{
			Item.rowTypeId=1;
			// Odd positions are marked as alternate rows, for example position 3 is alternate and
			// position 4 is not.
			Item.isAlternateRow=(position%2)==0 ? false : true;
			// If binding fails, the cell is still returned, showing whatever it held before.
			Item.SetNamedString(Items.get(position));
		}
		catch (Throwable e)
		{
		}
		return(Item.View());
	}

	@Override
	public int getViewTypeCount() {
		return(1);
	}

	@Override
	public boolean hasStableIds() {
		// Row ids are simply positions, as getItemId returns.
		return(true);
	}

	@Override
	public boolean isEmpty() 
	{
		boolean isEmpty=true;
		try
		{
			isEmpty= Items.size()==0 ? true : false;
		}
		catch (Exception ex)
		{
			scheduleReload();
		}
		return(isEmpty);
	}

	@Override
	public boolean isEnabled(int position) {
		return(true);
	}

	/**
	 * Observers are ignored. Refreshes go through invalidateViews instead of data-set
	 * notifications.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/**
	 * Views are added in drawing order, so later views draw over earlier ones: background image,
	 * colour layer, list, title, banner, back indicator, refresh text and finally the progress
	 * overlay on top. The ids let ViewDidLoad and RelativeLayout rules refer to them.
	 */
	@Override
	public void LoadView(ViewControllerView _contentView) {
		super.LoadView(_contentView);
		_contentView.setBackgroundColor(0);

		_backgroundImageView=new ImageView(_activity);
		_backgroundImageView.setId(R.id.XmlInitViewController_BackgroundImageView);
		_contentView.addView(_backgroundImageView);

		_backgroundColorView=new View(_activity);
		_backgroundColorView.setId(R.id.XmlInitViewController_BackgroundColorView);
		_contentView.addView(_backgroundColorView);
		
		_listView=new ListView(_activity);
		_listView.setId(R.id.XmlInitViewController_ListView);
		_contentView.addView(_listView);

		_titleTextView=new TextView(_activity);
		_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
		_contentView.addView(_titleTextView);

		ImageView iv=new ImageView(_activity);
		{
			// The banner sits below the title and starts hidden. The list's fallback layout in
			// ViewDidLoad positions the list below this banner.
			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			_lp.addRule(RelativeLayout.BELOW, R.id.XmlInitViewController_TitleTextView);
			iv.setLayoutParams(_lp);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setVisibility(View.GONE);
			iv.setId(R.id.XmlInitViewController_BannerImageView);
			_contentView.addView(iv);
		}

		_backIndicatorView=new TextView(_activity);
		_backIndicatorView.setId(R.id.XmlInitViewController_BackIndicatorView);
		_contentView.addView(_backIndicatorView);

		TextView tv=new TextView(_activity);
		tv.setId(R.id.XmlInitViewController_RefreshView);
		_contentView.addView(tv);

		_updateInProgressView=new RelativeLayout(_activity);
		_updateInProgressView.setId(R.id.XmlInitViewController_UpdateInProgress);
		_contentView.addView(_updateInProgressView);
		
		_updateInProgressView_ActivityIndicator=new ProgressBar(_activity, null, android.R.attr.progressBarStyleLarge);
		_updateInProgressView_ActivityIndicator.setId(R.id.XmlInitViewController_UpdateInProgress_Activity);
		((RelativeLayout)_updateInProgressView).addView(_updateInProgressView_ActivityIndicator);
	}
	
	/**
	 * Runs on the handler and only queues the parse, so the parsing itself happens on a
	 * WorkerDeamon thread.
	 */
	private final Runnable StartParsing=new Runnable()
	{
		@Override
		public void run() 
		{
			WorkerDeamon.addRunnable(ParseMyRss, WorkerDeamon.kPriorityHigh);
			WorkerDeamon.finishedAddingJobs();
		}
	};
	
 	/**
 	 * Only a root element named "rss" is read, using its channel and the channel's first item and
 	 * following siblings. Any exception ends parsing silently, but the items collected before it
 	 * are still published. A missing channel therefore yields an empty list.
 	 */
 	private final Runnable ParseMyRss = new Runnable()
 	{
		@Override
		public void run() 
		{
			final ArrayList<NamedString> newItems=new ArrayList<NamedString>() ;
			boolean isPodcast = false;
			
			try
			{
				String name = _RSSXml.name();
				if (RSS.equals(name))
				{
					ParserElement rssitem = _RSSXml.childNamed(CHANNEL);

					// If the channel has an image URL, the thumbnail is fetched in the background
					// and stored as podcastIcon. It is also pushed into an open player modal on
					// that view's thread. ModalView is checked again inside the posted runnable
					// because it can be cleared by dismissal in between.
					ParserElement imageElement = rssitem.childNamed(IMAGE);
					if (imageElement!=null)
					{
						imageElement=imageElement.childNamed(URL);
						if (imageElement!=null)
						{
							String thumbUrl = imageElement._text;
							if (thumbUrl!=null && thumbUrl.length()>0)
							{
								CRDataBundleThumbnailImageRequest req = new CRDataBundleThumbnailImageRequest(thumbUrl, DataBundle.SharedDataBundle(), false); 
								req.addNextRunnable(new CRPostFinish(new CRPostFinish.FinishReceiver()
								{
									@Override
									public void chainRunnableFinished(ChainRunnable runnable) 
									{
										podcastIcon = (Drawable) runnable.Result;
										if (ModalView != null)
											{
												ModalView.post(new Runnable()
												{
													@Override
													public void run() 
													{
														if (ModalView != null)
															ModalView.LargeImageView().setImageDrawable(podcastIcon);
													}
												});
											}
									}
								}));
								WorkerDeamon.addRunnable(req, WorkerDeamon.kPriorityNormal);
								WorkerDeamon.finishedAddingJobs();
							}
						}
					}
					
					rssitem = rssitem.childNamed(ITEM);

					while (rssitem!=null)
					{
						NamedString _first = null, node = null;

						// Each child element becomes one NamedString (element name, value),
						// appended to the chain through _first and node.
						ParserElement rssitemChild=rssitem.child();
						while (rssitemChild!=null)
						{
							String current = EMPTY_STRING;
							String urlBuffer = EMPTY_STRING;
							String type = null;
							String www = EMPTY_STRING;
							try
							{
								// Elements without a url attribute simply leave urlBuffer empty or
								// null.
								urlBuffer = rssitemChild.valueForAttribute(URL);
							}
							catch (Throwable ex)
							{
							}
							try
							{
								current = rssitemChild.name();
								// Once true, isPodcast stays true for the rest of the parse.
								if (!isPodcast)	
									isPodcast = current.startsWith(ITUNES);
							}
							catch (Throwable ex)
							{
							}
							try
							{
								// Only the major MIME part is kept, so "audio/mpeg" gives "audio".
								String[] arr = rssitemChild.valueForAttribute(TYPE).split(SLASH);
								
								type=arr[0];
							}
							catch (Throwable ex)
							{
							}
							try
							{
								www = rssitemChild.text();
								try
								{
									if (PUB_DATE.equals(current))
									{
										// Worked example: "Tue, 05 Mar 2013 10:00:00 +0000" splits
										// to "05 Mar 2013 10:00:00 +0000", then to "05 Mar 2013
										// 10:00:00". The month replacement gives "05.03.2013
										// 10:00:00", and cutting the last 3 characters gives
										// "05.03.2013 10:00". Values without both separators are
										// kept unchanged.
										String[] arr = www.split(DATE_SPLIT);
										if (arr.length>1)
										{
											www = arr[1];
											arr = www.split(DATE_SPLIT_2);
											if (arr.length>1)
											{
												www= arr[0];
												
												www=www.replace(JAN, _01 );
												www=www.replace(FEB, _02 );
												www=www.replace(MAR, _03 );
												www=www.replace(APR, _04 );
												www=www.replace(MAY, _05 );
												www=www.replace(JUN, _06 );
												www=www.replace(JUL, _07 );
												www=www.replace(AUG, _08 );
												www=www.replace(SEP, _09 );
												www=www.replace(OCT, _10 );
												www=www.replace(NOV, _11 );
												www=www.replace(DEC, _12 );
												
												www = www.substring(0, www.length()-3);
											}
										}
									}
								}
								catch (Throwable ex)
								{
								}
								try
								{
									// Any element carrying a url attribute discards its text. If
									// it has no type, the type defaults to "image".
									if (urlBuffer!=null && urlBuffer.length()>0)
										{
											www=EMPTY_STRING;
											if (type==null || type.length()==0)
											{
												type = IMAGE;
											}
										}
									
									// For an empty value with a type, the name gets "-type"
									// appended and the value becomes the url attribute. For
									// example, `<enclosure url="x.mp3" type="audio/mpeg"/>`
									// becomes ("enclosure-audio", "x.mp3"), which onItemClick
									// matches. Without a type, the value falls back to the size
									// attribute.
									if (www==null || www.length()==0)
									{
										if (type!=null && type.length()>0)
											{
												current=current+MINUS+type;
												www=rssitemChild.valueForAttribute(URL);
											}
										else
											{
											www= (rssitemChild.valueForAttribute(SIZE));
											}
									}
									
								}
								catch (Throwable ex)
								{
								}
							}
							catch (Throwable ex)
							{
							}
						
							try
							{
								NamedString _node = new NamedString(current, www);
								// Invalid nodes are dropped without breaking the chain, because
								// node still points to the last accepted one.
								if (_node.IsValid())
								{
									if (_first==null)
									{
										_first=_node;
									}
									else
									{
										node.NextItem=_node;
									}
									node=_node;
								}
							}
							catch (Throwable ex)
							{
							}
						
							rssitemChild=rssitemChild.sibling();
						}
						

						
						// Items where no child produced a valid node are left out of the list.
						if (_first!=null)
						{
							newItems.add(_first);
						}

						rssitem=rssitem.sibling();
					}
				}
			}
			catch (Throwable ex)
			{
			}
			

			
			// Written from the worker thread, before the swap below is posted.
			IsPodcast=isPodcast;
			
			// Items is replaced and the list redrawn inside a posted runnable rather than directly
			// from the worker.
			Handler().post(
				new Runnable()
				{
					@Override
					public void run() 
					{
						Items=newItems;
						VCRssOverview.this.newItems=null;
						FinishedActivity();
						
						try
						{
							_listView.invalidateViews();
						}
						catch (Throwable ex)
						{
						}
					}
				}
			);
		}
  	};
  	
  	/**
  	 * A single shared instance, so scheduleReload can cancel a pending run before posting again.
  	 */
  	private final Runnable reloadListView=new Runnable()
  	{
  		@Override
  		public void run()
  		{
  			try
  			{
  				_listView.invalidateViews();
  			}
  			catch (Throwable ex)
  			{
  			}
  		}
  	};

	@Override
	public void RSSXmlUpdated() 
	{
		super.RSSXmlUpdated();
		// Each feed update reparses from scratch, and the new list replaces the old one when the
		// parse finishes.
		Handler().post(StartParsing);
	}
	
	/**
	 * Each styling step sits in its own try block, so one failure does not skip the rest.
	 */
	@Override
	public void ViewDidLoad() 
	{
		super.ViewDidLoad();
		try
		{
			_backgroundImageView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
			_backgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			_backgroundImageView.setLayoutParams(_lp);
		}
		catch (Throwable ex)
		{
		}

		try
		{
			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			_backgroundColorView.setLayoutParams(_lp);
			_backgroundColorView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		}
		catch (Throwable ex)
		{
		}

  		try
  		{
  			// Fetched again from _view, which may come from the inflated layout rather than from
  			// LoadView.
  			_listView=(ListView)_view.findViewById(R.id.XmlInitViewController_ListView);

  		}
  		catch (Throwable ex)
  		{
  		}
  		{
  			RelativeLayout.LayoutParams _lp;
  			try
  			{
  				// Existing RelativeLayout params are kept. Missing params, or params of another
  				// class (which fail the cast), trigger the fallback below.
  				_lp=(RelativeLayout.LayoutParams)_listView.getLayoutParams();
  				if (_lp==null)
  					throw(new NullPointerException());
  			}
  			catch (Throwable ex)
  			{
  				// no usable layout params yet: place the list below the banner
  				_lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
  				_lp.addRule(RelativeLayout.BELOW, R.id.XmlInitViewController_BannerImageView);
  			}
  			try
  			{
  				// With alternate row colours the divider is hidden. Otherwise a 1 dp divider in
  				// the separator colour is used.
  				if (!WXmlToc.useAlternateRow1Colors)
  				{
  					_listView.setDivider(new ColorDrawable(_xmlAppInitInfo._controllerColorSeparator.ToIntColor()));
  					_listView.setDividerHeight(DPValue(1));
  				}
  				else
  				{
  					_listView.setDividerHeight(0);
  				}
  				_listView.setLayoutParams(_lp);
  				_listView.setAdapter(this);
  				_listView.setOnItemClickListener(this);
  				_listView.setBackgroundColor(0);
  				try
  				{
  					// A zero cache colour hint keeps the transparent list from being painted with
  					// an opaque background while scrolling.
  					_listView.setCacheColorHint(0);
  				}
  				catch (Throwable ex2)
  				{
  				}
  				// A transparent selector means tapped rows show no highlight drawable.
  				_listView.setSelector(R.drawable.libs_transparent);
  			}
  			catch (Throwable ex)
  			{
  			}
  		}

  		// TRY to force the title view to be positioned as expected
  		try
  		{
  			// Full width and 48 dp high. With no alignment rule, the title sits at the parent's
  			// top-left.
  			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, DPValue(48));
  			_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
  			_titleTextView.setLayoutParams(_lp);
  		}
  		catch (Throwable ex)
  		{
  		}
  			
  		try
  		{
  			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DPValue(48));
  			_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
  			_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
  			_backIndicatorView.setId(98);
  			_backIndicatorView.setLayoutParams(_lp);
  		}
  		catch (Throwable ex)
  		{
  		}
  		
  		try
		{
			RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			// The ARGB value 0x80000000 is black at about half opacity, dimming the content under
			// the progress indicator.
			_updateInProgressView.setBackgroundColor(0x80000000);
			_updateInProgressView.setLayoutParams(_lp);
			_updateInProgressView.setVisibility(View.GONE);
		}
		catch (Throwable ex)
		{
		}

  		try
		{
	  		RelativeLayout.LayoutParams _lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	  		_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
	  		_updateInProgressView_ActivityIndicator.setVisibility(View.GONE);
	  		_updateInProgressView_ActivityIndicator.setLayoutParams(_lp);
		}
		catch (Throwable ex)
		{
		}
	}
	
	/**
	 * If items were already loaded, for example after returning from a child screen, the loading
	 * state is finished at once. The list is redrawn after 100 ms.
	 */
	@Override
	public void ViewDidAppear() 
	{
		super.ViewDidAppear();
		try
 		{
 			if (Items.size()>0)
 			{
  				FinishedActivity();
 			}
 			
  			Handler().postDelayed(new Runnable()
  			{
  				@Override
  				public void run()
  				{
  					try
  					{
  			  			_listView.invalidateViews();
  					}
  					catch (Throwable ex)
  					{
  					}
  				}
  			}, 100);
 		}
 		catch (Throwable ex)
 		{
 		}
	}
	
	@Override
	public void ViewDidDisappear() 
	{
		// Removes pending worker jobs, so a queued parse or thumbnail request may never run.
		// Within this class, only the next RSSXmlUpdated queues a parse again.
		WorkerDeamon.removeAllJobs();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Clicks do nothing unless sub-controllers are allowed for this controller.
		if (_xmlAppInitInfo._controllerAllowSubController)
		{
			NamedString ns;
			if (pushControllerClassForLinks != null)
			{
				// The first "link" node in the item's chain opens the configured controller with
				// that URL. The method then returns even if creating or starting it failed.
				ns = Items.get(position);
				while (ns!=null)
				{
					boolean gotLink = LINK.equals(ns.Name);
					
					if (gotLink)
					{
						WXmlAppInitInfo childinfo = _xmlAppInitInfo.Copy().decrementBannerPassValue();
						childinfo._controllerClass=pushControllerClassForLinks;
						childinfo._controllerUrlSource=ns.String;
						try
						{
							XmlInitViewController _childController = childinfo.MakeViewController(_activity); 
							Intent intent = _childController.IntentForPresentingControllerWithActivity();
							_activity.startActivity(intent);
						}
						catch (Exception ex)
						{
						}
						
						return;
					}
					
					ns = ns.NextItem;
				}
			}

			// Player and video handling runs only for podcast feeds while no modal is open;
			// otherwise the click goes to the details screen.
			if (IsPodcast && ModalView==null)
			{
				
				try
				{
					ns = Items.get(position);
					
					String link = null;
					// This starting value matches neither AUDIO nor VIDEO, so items without an
					// enclosure fall through to the details screen.
					String type=NUESCHTS;
					String title=null;
					
					// The walk stops early once both a link and a title are known. A later
					// enclosure overrides an earlier one, for example the chain (title,
					// enclosure-audio) stops at the enclosure.
					while (ns!=null)
					{
						if (ENCLOSURE_AUDIO.equals(ns.Name))
						{
							type = AUDIO;
							link = ns.String;
							if (link!=null && title!=null)
								ns=null;  // got it
						}
						else if (ENCLOSURE_VIDEO.equals(ns.Name))
						{
							type = VIDEO;
							link=ns.String;
							if (link!=null && title!=null)
								ns=null;  // got it
						}
						else if (TITLE.equals(ns.Name))
						{
							title=ns.String;
							if (link!=null && title!=null)
								ns=null;  // got it
						}
						if (ns!=null)
							ns=ns.NextItem;
					}
					
					// Reference comparison works here because type is only ever assigned the
					// constants themselves.
					if (type==AUDIO)
					{
						ModalView = PodcastPlayerView.FromXml(_activity, R.layout.libs_podcast_player_view);
						ModalView.SetStyleInfo(_xmlAppInitInfo);
						
						if (title!=null)
							((PodcastPlayerView)ModalView).SetPodcastTitle(title);
							
						// Without a link, no player is shown, yet the method still returns instead
						// of opening the details screen.
						if (link!=null)
						{
							((PodcastPlayerView)ModalView).setVisibility(View.INVISIBLE);

							((PodcastPlayerView)ModalView).SetTitleString(PODCAST);
							((PodcastPlayerView)ModalView).SetMp3Address(link);
							((PodcastPlayerView)ModalView).ModalViewListener=this;
							_view.addView(ModalView);
							
							if (podcastIcon != null)
							{
								ModalView.LargeImageView().setImageDrawable(podcastIcon);
							}
							
							// While the player is up, the back key dismisses it instead of
							// finishing the activity.
							allowUnload=false;
							XYAnimator xy=new XYAnimator(_view, ModalView, XYAnimator.kViewAnimationTypeAppear, XYAnimator.kScreenBorderBottom);
							xy.run();
						}
						return;
					}
					
					if (type==VIDEO)
					{
						// The enclosure URL goes straight to a new video controller. It may be
						// null if the item had no enclosure value.
						VideoViewController vc=new VideoViewController(_activity, link);
						_activity.startActivity(vc.IntentForPresentingControllerWithActivity());
						return;
					}
					
				}
				catch (Throwable ex)
				{
				}
			}
			

			// Default action: open the details screen with the item's whole NamedString chain and
			// an empty URL source.
			try
			{
				ns = Items.get(position);
				WXmlAppInitInfo childinfo = _xmlAppInitInfo.Copy().decrementBannerPassValue();
				childinfo._controllerClass=VC_RSS_EXTENDED_DETAILS;
				childinfo._controllerUrlSource=EMPTY_STRING;
				VCRssExtendedDetails _childController = (VCRssExtendedDetails)childinfo.MakeViewController(_activity); 
				_childController.SetRssDetails(ns);
				Intent intent = _childController.IntentForPresentingControllerWithActivity();
				_activity.startActivity(intent);
			}
			catch (Throwable ex)
			{
			}
		}
	}

	@Override
	public void ReadDataFromModalView(UserInteractionModalView uimView) 
	{
	}

	@Override
	public void DismissUserInteractionModalView(UserInteractionModalView uimView) 
	{
		// Only the modal currently shown is dismissed. ModalView is cleared before the animation
		// so a new player can open; the view is removed and back may leave once the animation
		// ends.
		if (ModalView==uimView)
		{
			XYAnimator xy=new XYAnimator(_view, uimView, XYAnimator.kViewAnimationTypeDisappear, XYAnimator.kScreenBorderBottom);
			xy.AnimationFinishRunnable = new ModalViewDisappearedFinally(ModalView);
			ModalView=null;
			xy.run();
		}
	}

	/**
	 * Returns allowUnload. When it is false, the open modal is also asked to dismiss itself, and a
	 * null ModalView just makes that call throw and be ignored. Back can finish the activity only
	 * after the disappear animation has run ModalViewDisappearedFinally.
	 */
	public boolean AllowActivityFinishByPressingBackKey()
	{
		boolean v = allowUnload;
		if (allowUnload==false)
		{
			try
			{
				ModalView.DismissModalView();
			}
			catch(Throwable ex)
			{
			}
		}
		else
			v=allowUnload;
		return(v);
	}
	
	/**
	 * Holds the dismissed view itself, because ModalView is already null by the time the animation
	 * ends. After removing the view, it sets allowUnload back to true.
	 */
	private class ModalViewDisappearedFinally implements Runnable
	{
		public ModalViewDisappearedFinally(View view) 
		{
			this.view=view;
		}

		private final View view;

		@Override
		public void run() {
			try
			{
				_view.removeView(view);
			}
			catch(Exception ex)
			{
			}
			allowUnload=true;
		}
	}


}
