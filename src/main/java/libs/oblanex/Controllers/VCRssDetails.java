/*
 * Builds a details screen for a single feed entry, keeping the NamedString passed to the
 * constructor in myData. Its layout id is 0 unless preferredXmlId has been set before
 * construction. LoadView stacks a background image and a color view, both in the controller's
 * background color, then a 48 dp title bar and a hidden banner below it. A hidden half-transparent
 * overlay with a centered spinner goes on top.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Data.NamedString;
import libs.oblanex.R;

public class VCRssDetails extends XmlInitViewController {

	
	public static int preferredXmlId = 0;
	
	protected NamedString myData;	
	
	public VCRssDetails(Activity A,NamedString ItemData) {
		super(A);
		_xmlId = 0;
		if (preferredXmlId != 0)
			_xmlId = preferredXmlId;

		myData = ItemData;

	}
	
	
	
	@Override
	public void LoadView(ViewControllerView _contentView) {
		super.LoadView(_contentView);
		// Background, color and overlay views are added to _view, while the title and banner go
		// into _contentView.
		_view.setBackgroundColor(0x00000000);
		
		
		_backgroundImageView = new ImageView(_activity);
		
		
		_backgroundImageView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		_backgroundImageView.setScaleType(ScaleType.CENTER_CROP);
		_backgroundImageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		_view.addView(_backgroundImageView);
		
		
		
		_backgroundColorView = new View(_activity);
		_backgroundColorView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		_backgroundColorView.setBackgroundColor(_xmlAppInitInfo._controllerColorBg.ToIntColor());
		_view.addView(_backgroundColorView);

		
		
		
		// The title bar is a fixed 48 dp high and spans the full width.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,ViewController.DPValue(48));
		
		_titleTextView = new TextView(_activity);
		_titleTextView.setId(R.id.XmlInitViewController_TitleTextView);
		_titleTextView.setLayoutParams(rlp);
		_contentView.addView(_titleTextView);
		
		
		//BANNER
		rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.BELOW,R.id.XmlInitViewController_BannerImageView);
	
		
		ImageView _bannerImageView = new ImageView(_activity);
		rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// The banner is anchored under the title by its id and starts hidden (GONE), so it takes
		// no space until it is shown.
		rlp.addRule(RelativeLayout.BELOW,R.id.XmlInitViewController_TitleTextView);
		_bannerImageView.setLayoutParams(rlp);
		_bannerImageView.setScaleType(ScaleType.CENTER_CROP);
		_bannerImageView.setVisibility(View.GONE);
		_bannerImageView.setId(R.id.XmlInitViewController_BannerImageView);
		
		_contentView.addView(_bannerImageView);
		
		
		
		
		//INDICATORE REFRESH
		rlp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		_updateInProgressView = new RelativeLayout(_activity);
		// The overlay is added last so that it covers the other views added to _view. Its spinner
		// is centered inside it and also starts hidden.
		_updateInProgressView.setBackgroundColor(0x80000000);
		_updateInProgressView.setLayoutParams(rlp);
		_updateInProgressView.setVisibility(View.GONE);
		_view.addView(_updateInProgressView);
		
		RelativeLayout.LayoutParams rlpIn = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		rlpIn.addRule(RelativeLayout.CENTER_IN_PARENT);
		_updateInProgressView_ActivityIndicator = new ProgressBar(_activity,null,android.R.attr.progressBarStyleLarge);
		_updateInProgressView_ActivityIndicator.setVisibility(View.GONE);
		_updateInProgressView_ActivityIndicator.setLayoutParams(rlpIn);
		((RelativeLayout)_updateInProgressView).addView(_updateInProgressView_ActivityIndicator);
				
		
	}	
	
}
