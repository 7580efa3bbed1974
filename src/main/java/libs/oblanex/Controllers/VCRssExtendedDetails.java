/*
 * Builds a scrollable detail screen for one RSS item from a linked chain of NamedString entries,
 * each with a Name, a String value and a NextItem link. LoadView builds the view tree in code, and
 * ViewDidLoad sets the starting text color and can look up the content container by id.
 * SetRssDetails and ViewDidAppear both call UpdateUI, which does nothing until details are set and
 * the view is loaded. UpdateUI walks the chain and, for each recognized name, either stacks a new
 * view below the previous one or changes the spacing, inset or color used by later views. Image
 * entries queue loader runnables on a ThreadController, and ViewWillUnload aborts them.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRGarbageCollect;
import libs.oblanex.ChainRunnables.CRSetImageViewDrawable;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.NamedString;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.R;

public class VCRssExtendedDetails extends XmlInitViewController 
{
	//----------------------------------------------------------------------------------------------------------------------------
	//class members:
	private static final String TITLE = "title";
	/**
	 * Together with TITLE, these are the entry names UpdateUI compares against NamedString.Name;
	 * entries with any other name add nothing.
	 */
	private static final String PUB_DATE = "pubDate";
	private static final String DESCRIPTION = "description";
	private static final String HR = "hr";
	private static final String SPACE = "space";
	private static final String INSET = "inset";
	/**
	 * Used only as a prefix when building the log tag from the class name.
	 */
	private static final String EMPTY_STRING = "";
	private static final String ENCLOSURE_IMAGE = "enclosure-image";
	private static final String TEXTCOLOR = "textcolor";
	private static final String TEXTCOLOR_RESET = "textcolor-reset";
	//----------------------------------------------------------------------------------------------------------------------------
	//object members
	public static int preferredXmlId = 0;
	
	/**
	 * Filled by _EnclosureImage while the chain is walked, then handed to _tc at the end of
	 * UpdateUI.
	 */
	protected ArrayList<Runnable> _imageLoaders = new ArrayList<Runnable>();
	/**
	 * Runs the queued image loaders; ViewWillUnload calls AbortAll on it.
	 */
	protected ThreadController _tc = new ThreadController();
	
	/**
	 * Screen width, used to size each enclosure image request.
	 */
	protected int _screenWidth = WDisplayMetrics.ScreenWidth;
	/**
	 * Left and right margin for every built view, and the height of the spacer added after the
	 * last entry; inset entries change it.
	 */
	protected int _inset = ViewController.DPValue(7);
	/**
	 * Pending top margin for the next built view, taken by Space(); the starting 7dp goes to the
	 * first view built.
	 */
	protected int _space = ViewController.DPValue(7);
	
	protected RelativeLayout _rssContentView = null;
	
	/**
	 * Id of the last view added; each view gets ++_idCount and is placed below the previous id, so
	 * ids run 1, 2, 3 in chain order.
	 */
	private int _idCount = 0;
	private NamedString _rssDetails = null;
	/**
	 * Gate for UpdateUI; set in both LoadView and ViewDidLoad.
	 */
	private boolean _loaded = false;
	/**
	 * The first title seen; it is only assigned while null, so later title entries and later
	 * updates leave it unchanged.
	 */
	private String _rssTitle = null;
	/**
	 * Color applied to text and rules built from now on; textcolor and textcolor-reset entries
	 * swap it mid-walk.
	 */
	private WColor _textColor = null;
	//----------------------------------------------------------------------------------------------------------------------------
	//object methods:
	public VCRssExtendedDetails(Activity activity) 
	{
		super(activity);

		// _xmlId takes preferredXmlId, which is 0 unless set beforehand.
		this._xmlId = VCRssExtendedDetails.preferredXmlId != 0? preferredXmlId : 0;
	}
	//----------------------------------------------------------------------------------------------------------------------------
	public void SetRssDetails(NamedString newRssDetails) 
	{
		_rssDetails = newRssDetails;
		
		// Before the view is loaded this call returns without building anything, and ViewDidAppear
		// builds the content later.
		this.UpdateUI();
	}

	//----------------------------------------------------------------------------------------------------------------------------
	public NamedString RssDetails() 
	{
		return _rssDetails;
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void SetSpace(int newSpace) 
	{
		_space = newSpace;
	}

	//----------------------------------------------------------------------------------------------------------------------------
	// returns the pending top space once and resets it
	private int Space() 
	{
		int oldSpace = _space;
		_space = 0;
		return oldSpace;
	}

	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	public ViewControllerView View() 
	{
		return super.View();
	}

	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	public void LoadView(ViewControllerView _contentView) 
	{
		// Layers are added in order, background image, background color, title and back indicator,
		// so in the RelativeLayout each one draws over the ones before it.
		super.LoadView(_contentView);
		
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		
		_backgroundImageView = new ImageView(_activity);
		_backgroundImageView.setLayoutParams(lp);
		_view.addView(_backgroundImageView);
		
		final RelativeLayout.LayoutParams lpb = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		_backgroundColorView = new View(_activity);
		_backgroundColorView.setLayoutParams(lpb);
		_view.addView(_backgroundColorView);
		
		int idTitle = R.id.XmlInitViewController_TitleTextView;
		
		final RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DPValue(48));
		_titleTextView = new TextView(_activity);
		_titleTextView.setLayoutParams(tlp);
		// The title gets a fixed id so the banner image can be placed below it.
		_titleTextView.setId(idTitle);
		_view.addView(_titleTextView);
		
		final RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				DPValue(48));
		
		_backIndicatorView = new TextView(_activity);
		_backIndicatorView.setLayoutParams(blp);
		_view.addView(_backIndicatorView);
		
		RelativeLayout.LayoutParams rlp = null;

		ImageView iv = null;
		
		iv = new ImageView(_activity);
		
		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT 
				, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, R.id.XmlInitViewController_TitleTextView);
		iv.setLayoutParams(rlp);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The banner starts hidden; the scroll view is anchored below it.
		iv.setVisibility(View.GONE);
		iv.setId(R.id.XmlInitViewController_BannerImageView);
		
		_contentView.addView(iv);
		

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT
				, RelativeLayout.LayoutParams.MATCH_PARENT);
		
		rlp.addRule(RelativeLayout.BELOW, R.id.XmlInitViewController_BannerImageView);
		

		ScrollView sv = new ScrollView(_activity);
		sv.setLayoutParams(rlp);
		_view.addView(sv);

		rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT 
				, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		_rssContentView = new RelativeLayout(_activity);
		_rssContentView.setLayoutParams(rlp);
		// The RelativeLayout is the scroll view's only child and wraps its content, so its height
		// grows with the built entries and the scroll view can scroll it.
		sv.addView(_rssContentView);
		
		_loaded = true;
		
	}

	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	public void ViewDidLoad() 
	{
		_loaded = true;
		// Text color starts from a copy of the controller's text color.
		_textColor = this._xmlAppInitInfo._controllerColorText.Copy();
		
		try
		{
			// When LoadView built the tree this field is already set; otherwise it is looked up by
			// id, and if the lookup throws, the field stays null.
			if(_rssContentView == null)
			{
				_rssContentView = (RelativeLayout)_view.findViewById(R.id.XmlInitViewController_ScrollableContent);
			}
		}
		catch(Exception exc)
		{
			
		}
		
		super.ViewDidLoad();
	}

	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	public void ViewDidAppear() 
	{
		super.ViewDidAppear();
		
		this.UpdateUI();
	}

	//----------------------------------------------------------------------------------------------------------------------------
	protected void UpdateUI() 
	{
		if(_rssDetails != null && _loaded)
		{
			NamedString entity = null;
			// Resetting the counter makes the first rebuilt view align to the parent top again,
			// after removeAllViews clears the old views.
			_idCount = 0;
			
			try
			{
			
				_rssContentView.removeAllViews();
				
				entity = _rssDetails;
				
				while(entity != null)
				{
					// Each entry has its own try, so one failing entry is logged and skipped and
					// the walk goes on to NextItem.
					try
					{
						if(VCRssExtendedDetails.TITLE.equals(entity.Name))
						{
							if(_rssTitle == null)
							{
								_rssTitle = entity.String;
							}
							
							_Title(entity.String);
						}
						else if (VCRssExtendedDetails.PUB_DATE.equals(entity.Name))
						{
							_Date(entity.String);
						}
						else if (VCRssExtendedDetails.DESCRIPTION.equals(entity.Name))
						{
							_Description(entity.String);
						}
						else if (VCRssExtendedDetails.ENCLOSURE_IMAGE.equals(entity.Name))
						{
							_EnclosureImage(entity.String);
						}
						else if (VCRssExtendedDetails.HR.equals(entity.Name))
						{
							_Hr();
						}
						else if (VCRssExtendedDetails.SPACE.equals(entity.Name))
						{
							int size = 0;
							
							// A missing or unparsable value leaves size at 0, which _Space turns
							// into its 20dp default; for example "abc" gives 20dp and "12" gives
							// DPValue(12).
							try
							{
								size = Integer.parseInt(entity.String);
							}
							catch(Throwable t)
							{
							}
							
							_Space(size);
						}
						else if (VCRssExtendedDetails.INSET.equals(entity.Name))
						{
							int size = 0;
							
							// On a parse failure size stays 0, so the inset and both side margins
							// of later views become 0.
							try
							{
								size = Integer.parseInt(entity.String);
							}
							catch(Throwable t)
							{
							}
							
							_Inset(size);
						}
						else if (VCRssExtendedDetails.TEXTCOLOR.equals(entity.Name))
						{
							_textColor = new WColor();
							// The new color applies only to views built after this entry, until a
							// textcolor-reset entry.
							_textColor.Decode(entity.String);
						}
						else if (VCRssExtendedDetails.TEXTCOLOR_RESET.equals(entity.Name))
						{
							_textColor = this._xmlAppInitInfo._controllerColorText;
						}
					}
					catch(Throwable t)
					{
						Log.e(VCRssExtendedDetails.EMPTY_STRING + String.valueOf(this.getClass()), "EXC");
						t.printStackTrace();
					}
					
					entity = entity.NextItem;
				}
				
				// A transparent spacer whose height equals the current inset ends the list, so the
				// last entry has padding below it.
				_Dummy();
				
				if(_rssTitle != null)
				{
					_titleTextView.setText(_rssTitle);
				}
			}
			catch(Throwable t)
			{
				
			}
			
			// Queued loaders are handed over even when an exception cut the walk short, since this
			// call sits outside the try.
			_tc.AddRunnables(_imageLoaders);
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void _Title(String text) 
	{	
		TextView t = new TextView(_activity);
		t.setTextColor(_textColor.ToIntColor());
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		t.setGravity(Gravity.LEFT | Gravity.TOP);
		
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setText(text);
		
		// Layout must be applied before setId increments the counter, so the BELOW rule names the
		// previous view; the first view gets ALIGN_PARENT_TOP and id 1, and the second goes below
		// id 1 and gets id 2.
		this.ApplyMarginsAndHeight(t, 0);

		t.setId(++_idCount);
		_rssContentView.addView(t);
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	private void _Date(String text) 
	{	
		TextView t = new TextView(_activity);
		t.setTextColor(_textColor.ToIntColor());
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The date is right-aligned, unlike the title and description.
		t.setGravity(Gravity.RIGHT | Gravity.TOP);
		t.setText(text);
		
		this.ApplyMarginsAndHeight(t, 0);

		t.setId(++_idCount);
		_rssContentView.addView(t);
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	private void _Description(String text) 
	{
		TextView t = new TextView(_activity);
		t.setTextColor(_textColor.ToIntColor());
		t.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		t.setGravity(Gravity.LEFT | Gravity.TOP);
		t.setText(text);
		
		this.ApplyMarginsAndHeight(t, 0);

		t.setId(++_idCount);
		_rssContentView.addView(t);
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	private void _Hr() 
	{
		View t = new View(_activity);
		t.setBackgroundColor(_textColor.ToIntColor());
		
		// A horizontal rule 1dp tall, colored with the current text color.
		this.ApplyMarginsAndHeight(t, DPValue(1));

		t.setId(++_idCount);
		_rssContentView.addView(t);
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void _Dummy() 
	{
		View t = new View(_activity);
		t.setBackgroundColor(Color.TRANSPARENT);
		
		this.ApplyMarginsAndHeight(t, _inset);

		t.setId(++_idCount);
		_rssContentView.addView(t);
	}
	
	//----------------------------------------------------------------------------------------------------------------------------
	private void _Space(int size) 
	{
		// A size of zero or less, which includes a failed parse, uses a 20dp gap.
		if(size <= 0)
		{
			this.SetSpace(ViewController.DPValue(20));
		}
		else
		{
			this.SetSpace(ViewController.DPValue(size));
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void _Inset(int size) 
	{
		// Changes the margins of views built after this entry, the final spacer height and the
		// width of later image requests.
		_inset = ViewController.DPValue(size);
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void _EnclosureImage(String url) 
	{
		ImageView iv = new ImageView(_activity);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		this.ApplyMarginsAndHeight(iv, 0);
		// Starts from the params ApplyMarginsAndHeight set, keeping the top margin, the side
		// margins and the BELOW or top rule, then switches the image to wrap content and centers
		// it.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		iv.setLayoutParams(lp);
		iv.setAdjustViewBounds(true);
		iv.setId(++_idCount);
		_rssContentView.addView(iv);
		
		// The requested width is the screen width minus both insets; for example, a 1080 px screen
		// with a 20 px inset asks for 1040 px.
		CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(url, DataBundle.SharedDataBundle(), false, _screenWidth - _inset * 2);
		CRSetImageViewDrawable imgdr = cr.AddImageView(iv, true);
		// A CRGarbageCollect runnable is chained as the next runnable after the image request.
		cr.addNextRunnable(new CRGarbageCollect());
		
		imgdr.ResizeImageView = true;
		// The request runs only once UpdateUI passes the collected loaders to _tc.
		_imageLoaders.add(cr);
	}

	//----------------------------------------------------------------------------------------------------------------------------
	private void ApplyMarginsAndHeight(View v, int forceHeight) 
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
				, forceHeight <= 0? RelativeLayout.LayoutParams.WRAP_CONTENT : forceHeight);
		
		// Space() returns the pending gap and zeroes it, so a space entry widens only the gap
		// above the next view built.
		lp.topMargin = this.Space();
		lp.leftMargin = _inset;
		lp.rightMargin = _inset;

		// _idCount is 0 only before the first view of a build, so only that view aligns to the
		// parent top.
		if(_idCount > 0)
		{
			lp.addRule(RelativeLayout.BELOW, _idCount);
		}
		else
		{
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		v.setLayoutParams(lp);
	}

	//----------------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean ViewWillUnload() 
	{
		// Queued image loaders are stopped before the base class unloads the view.
		_tc.AbortAll();
		return super.ViewWillUnload();
	}
	//----------------------------------------------------------------------------------------------------------------------------
}
