/*
 * Builds and fills a list-row view for one feed item made of an icon, a title and a date. LoadView
 * creates these three child views in code, and ViewDidLoad instead looks them up by resource id
 * when _xmlId is non-zero. SetNamedString walks the item's linked NamedString fields and writes
 * the title and pubDate text. It applies the alternate-row colours from WXmlToc and shows the icon
 * only when an enclosure-image field exists. The image itself is fetched by Update 100 ms later
 * through the shared Handler, so a row that is rebound quickly cancels the pending fetch before it
 * starts.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRSetImageViewDrawable;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.NamedString;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class Cell_VCRssOverview
	extends ViewController
{

	/**
	 * Copied into _xmlId by the constructor; ViewDidLoad looks up child views by resource id only
	 * when this is non-zero.
	 */
	public static int preferredXmlId = 0;
	
	/**
	 * Selects which WXmlToc alternate colour pair SetNamedString applies; only 1 and 2 have cases,
	 * and any other value keeps the style's text colour.
	 */
	public int rowTypeId = 1;
	/**
	 * When true the Fg1/Bg1 colours are used instead of Fg0/Bg0.
	 */
	public boolean isAlternateRow = false;
	
	protected WXmlAppInitInfo _styleInfo = null;
	protected NamedString ItemData = null;
	
	
	protected ImageView _icon = null; 
	protected TextView _date = null;
	protected TextView _title = null;

	
	
	
	/**
	 * Holds the setter returned by the last image request, so Update can detach the icon from it
	 * before issuing a new request.
	 */
	protected CRSetImageViewDrawable _lastSetter = null;
	/**
	 * Passed to QuickCheckWithThreadControllerforNetworkAccess; nothing in this class assigns it.
	 */
	protected ThreadController TC = null;
	
	
	
	public Cell_VCRssOverview(Activity A, WXmlAppInitInfo styleInfo) 
	{
		super(A);
		_styleInfo = styleInfo;
		_xmlId = preferredXmlId;
	}
	
	/**
	 * Exceptions are swallowed, so a call made before _icon exists does nothing.
	 */
	public void DrawableCache_DrawableIsReady(Drawable drw, String url)
	{
		try
		{
			_icon.setImageDrawable(drw);
		}
		catch(Throwable t2){}
	}
	
	@Override
	public void LoadView(ViewControllerView _contentView) 
	{
		
		// The offset centres the icon vertically: with values 71 and 57, (71 - 57) / 2 = 7 is used
		// for the top margin and reused as the left margin.
		int iconSize = DPValue(57);
		int viewHeight = DPValue(71);
		int offset = (viewHeight - iconSize) / 2;
		
		float dateSize = 14;
		float titleSize = 15;
		
		
		_contentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight));
		_contentView.setBackgroundColor(Color.TRANSPARENT);
	
		
		
		// --- icon
		RelativeLayout.LayoutParams lp = null;
		lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
		lp.leftMargin = offset;
		lp.topMargin = offset;
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		_icon = new ImageView(_activity);
		_icon.setBackgroundColor(Color.TRANSPARENT);
		// Stays hidden until SetNamedString finds an enclosure-image field.
		_icon.setVisibility(View.GONE);
		_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Ids 1, 2 and 3 are the anchors named by the RIGHT_OF and BELOW rules, so changing an id
		// means changing the rules that refer to it.
		_icon.setId(1);
		_icon.setLayoutParams(lp);
		_contentView.addView(_icon);
		

		
		// --- title
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = offset;
		lp.topMargin = DPValue(3);
		lp.addRule(RelativeLayout.RIGHT_OF, 1);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		_title = new TextView(_activity);
		_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
		_title.setTextColor(_styleInfo._controllerColorText.ToIntColor());
		_title.setBackgroundColor(Color.TRANSPARENT);
		_title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_title.setMinHeight(DPValue(38));
		_title.setId(2);
		_title.setLayoutParams(lp);
		_contentView.addView(_title);
		
		// --- date
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = offset;
		lp.topMargin = DPValue(6);
		lp.bottomMargin = DPValue(5);
		lp.addRule(RelativeLayout.RIGHT_OF, 1);
		lp.addRule(RelativeLayout.BELOW, 2);
		
		_date = new TextView(_activity);
		_date.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dateSize);
		_date.setTextColor(_styleInfo._controllerColorText.ToIntColor());
		_date.setBackgroundColor(Color.TRANSPARENT);
		_date.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		_date.setId(3);
		_date.setLayoutParams(lp);
		_contentView.addView(_date);
		
	}
	
	/**
	 * Rebinds the cell to a new item; ViewDidLoad also calls it with the current ItemData, so a
	 * cell bound before its views existed gets filled once they do.
	 */
	public void SetNamedString(NamedString ns)
	{
		ItemData = ns;
		
		try
		{
			// Clears the previous item's image at once, so a reused row does not show it while the
			// new fetch is pending.
			_icon.setImageDrawable(null);
		}
		catch(Throwable t){}
		
		
		// Removing before posting means only the latest binding within 100 ms reaches Update;
		// three rebinds during fast scrolling start one image request.
		ViewController.Handler().removeCallbacks(UpdateLater);
		ViewController.Handler().postDelayed(UpdateLater, 100);
		
		// Default text colour, replaced by the row-type colours only when the matching
		// useAlternateRow flag is set; _view may still be null before loading, hence the guards.
		int textColor = _styleInfo._controllerColorText.ToIntColor();
		switch(rowTypeId)
		{
			case 1:
				if ( WXmlToc.useAlternateRow1Colors )
				{
					if ( !isAlternateRow )
					{
						textColor = WXmlToc.alternateRow1Fg0;
						if ( _view != null ) _view.setBackgroundColor(WXmlToc.alternateRow1Bg0);
					}
					else
					{
						textColor = WXmlToc.alternateRow1Fg1;
						if ( _view != null ) _view.setBackgroundColor(WXmlToc.alternateRow1Bg1);
					}
				}
				break;
				
			case 2:
				if ( WXmlToc.useAlternateRow2Colors )
				{
					if ( !isAlternateRow )
					{
						textColor = WXmlToc.alternateRow2Fg0;
						if ( _view != null ) _view.setBackgroundColor(WXmlToc.alternateRow2Bg0);
					}
					else
					{
						textColor = WXmlToc.alternateRow2Fg1;
						if ( _view != null ) _view.setBackgroundColor(WXmlToc.alternateRow2Bg1);
					}
				}
				break;
		}
		
		
		
		if ( ItemData != null )
		{
			boolean showIcon = false;
			boolean showTitle = false;
			boolean showDate = false;
			NamedString field = ItemData;
			while ( field != null )
			{
				
				
				// Only marks the icon as visible; the URL is read later by Update, which also
				// stops at the first enclosure-image.
				if ( "enclosure-image".equals(field.Name) && !showIcon ) // Used the first "enclosure-image".
				{
					showIcon = true;
				} // end - enclosure-image check
				else if ( "title".equals(field.Name) )
				{
					showTitle = true;
					try
					{
						// Html.fromHtml strips markup and decodes entities, so "A &amp; B" is
						// shown as "A & B".
						_title.setText(Html.fromHtml(field.String).toString());
						_title.setTextColor(textColor);
					}
					catch(Throwable t)
					{
						
					}
				} // end - title check
				else if ( "pubDate".equals(field.Name) )
				{
					showDate = true;
					try
					{
						_date.setText(Html.fromHtml(field.String).toString());
						_date.setTextColor(textColor);
					}
					catch(Throwable t)
					{
						
					}
				} // end - pubDate check
				
				field = field.NextItem;
			}
			while ( field != null );
			
			
			if ( showIcon )
			{
				try
				{
					_icon.setVisibility(View.VISIBLE);
				}
				catch(Throwable t){}
			}
			else
			{
				try
				{
					_icon.setVisibility(View.GONE);
				}
				catch(Throwable t){}
			}
			
			
			// Without these lines, a reused row whose item lacks a title or date would keep the
			// previous item's text.
			if ( !showTitle && _title != null ) _title.setText("");
			if ( !showDate && _date != null ) _date.setText("");
		}// end - if ItemData
	}
	
	/**
	 * Runs on the Handler 100 ms after binding. It finds the first enclosure-image field, detaches
	 * the icon from the previous request's setter and starts a high-priority thumbnail request
	 * through the shared DataBundle.
	 */
	private void Update()
	{
		if ( ItemData != null )
		{
			NamedString field = ItemData;
			while ( field != null )
			{
				if ( "enclosure-image".equals(field.Name) )
				{
					try
					{
						_lastSetter.RemoveView();
					}catch(Throwable t){}
					// The size argument matches the 57 used for the icon's size in LoadView.
					CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(WXmlAppInitInfo.ResolveAddress(field.String), DataBundle.SharedDataBundle(), false, DPValue(57));
					_lastSetter = cr.AddImageView(_icon, true);
					cr.LoadNetworkDataUsingHighPriority = true;
					cr.QuickCheckWithThreadControllerforNetworkAccess(TC);
					return;
				} // end - enclosure-image check
				
				field = field.NextItem;
			}
		}
	}
	
	protected Runnable UpdateLater = new Runnable()
	{
		@Override
		public void run() {
			Update();
		}
	};
	
	@Override
	public void ViewDidAppear() 
	{
		
	}
	@Override
	public void ViewDidDisappear() 
	{
		
	}
	@Override
	public void ViewDidLoad() 
	{
		// A non-zero id means the view came from a layout resource, so the children are found by
		// id; the outer params become AbsListView ones that keep the layout's height, because the
		// row lives in a list.
		if ( _xmlId != 0 )
		{
			_view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _view.getLayoutParams().height));
			try
			{
				_icon = (ImageView)_view.findViewById(R.id.Cell_VCRssOverview_Icon);
			}
			catch(Throwable t){}
			try
			{
				_date = (TextView)_view.findViewById(R.id.Cell_VCRssOverview_Date);
			}
			catch(Throwable t){}
			try
			{
				_title = (TextView)_view.findViewById(R.id.Cell_VCRssOverview_Title);
			}
			catch(Throwable t){}
		}
		
		SetNamedString(ItemData);
	}
	@Override
	public boolean ViewWillUnload() 
	{
		return true;
	}
	
	
	
}
