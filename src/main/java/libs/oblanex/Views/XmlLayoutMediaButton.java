/*
 * Shows one of two downloaded images on an image button, chosen by whether its href association
 * carries medium data, and dims the other buttons of its group while it holds one. Each
 * constructor adds the button to a static pending list, and LinkAllInstances later gives every
 * pending button a copy of that list as its siblings. CRsToExecute returns image requests whose
 * follow-up runnables store the drawables, widen the shared size and schedule a delayed UpdateUI.
 * SetHrefAssoc must run before Active, SetActive or MediumData, which all read the association.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.XmlInitViewController;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Parsers.WXmlAppInitInfo;

public class XmlLayoutMediaButton extends ImageView {

	private final static String STRING = "";
	
	/**
	 * Both image callbacks post this; removing it before each post means two images arriving
	 * within 100 ms lead to a single UpdateUI.
	 */
	private final Runnable TriggerUpdate = new Runnable() {
		public void run() {
			UpdateUI();
		}
	};

	public static final String kMediaButtonActionPicture = "image";
	public static final String kMediaButtonActionAudio = "audio";
	public static final String kMediaButtonActionVideo = "video";

	// optional
	public boolean Optional = false;

	// optional
	public String Action = "";
	

	private static ArrayList<XmlLayoutMediaButton> allInstances = null;
	private XmlInitViewController.HrefAssoc assoc = null;
	
	private String _attachedMediumUrl = STRING;
	private String _noMediumUrl = STRING;
	private Drawable _noMediumDrawable = null;
	private Drawable _attachedMediumDrawable = null;
	
	private ArrayList<XmlLayoutMediaButton> siblings = null;
	/**
	 * Largest bitmap width and height seen across both images, applied as the layout size so the
	 * button keeps one size whichever image it shows.
	 */
	private int l_width = 0;
	private int l_height = 0;
	
	public XmlLayoutMediaButton(Context context) {
		super(context);
		RegisterInstance();
	}

	public XmlLayoutMediaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		RegisterInstance();
	}

	public XmlLayoutMediaButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		RegisterInstance();
	}
	

	/**
	 * Call once a group of buttons has been constructed: each gets its own copy of the list,
	 * including itself, and the pending list is reset so later buttons form a new group.
	 */
	public static void LinkAllInstances() {
		if(null != allInstances) {
			for(XmlLayoutMediaButton xlmb : allInstances) {
				xlmb.siblings = new ArrayList<XmlLayoutMediaButton>(allInstances);
				try {
					xlmb.setAlpha(255);
				} catch(Exception ex) {
				}
			}
		}
		allInstances = null;
	}
	
	public boolean Active() {
		return assoc._active;
	}
	
	public String AttachedMediumUrl() {
		return _attachedMediumUrl;
	}
	
	/**
	 * An empty URL yields no request, and a failure while building one request leaves the other in
	 * place, so the list holds zero to two entries for the caller to run.
	 */
	public ArrayList<CRDataBundleThumbnailImageRequest> CRsToExecute() {
		ArrayList<CRDataBundleThumbnailImageRequest> crs = new ArrayList<CRDataBundleThumbnailImageRequest>();
		
		try { if(_noMediumUrl.length() > 0) {
			CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(WXmlAppInitInfo.ResolveAddress(_noMediumUrl), DataBundle.SharedDataBundle(), true);
			cr.addNextRunnable(new CR_NoMeduimDrawableReady());
			crs.add(cr);
		} } catch(Exception failure) {}
		try { if(_attachedMediumUrl.length() > 0) {
			CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(WXmlAppInitInfo.ResolveAddress(_attachedMediumUrl), DataBundle.SharedDataBundle(), true);
			cr.addNextRunnable(new CR_AttachedMeduimDrawableReady());
			crs.add(cr);
		} } catch(Exception failure) {}
		
		return crs;
	}
	
	public XmlInitViewController.HrefAssoc HRefAssoc() {
		return assoc;
	}
	
	public String MediumData() {
		return assoc.MediumData();
	}
	
	public String NoMediumUrl() {
		return _noMediumUrl;
	}
	
	/**
	 * Alpha changes only on a real transition: 255 when active, 128 when inactive.
	 */
	public void SetActive(boolean newActive) {
		if(assoc._active != newActive) {
			assoc._active = newActive;
			if(newActive) {
				try { setAlpha(255); } catch(Exception failure) {}
			} else {
				try { setAlpha(128); } catch(Exception failure) {}
			}
		}
	}

	public void SetAttachedMediumUrl(String newAttachedMediumUrl) {
		_attachedMediumUrl  = WXmlAppInitInfo.ResolveAddress(newAttachedMediumUrl);
	}

	public void SetHrefAssoc(XmlInitViewController.HrefAssoc ass) {
		assoc = ass;
		
		setOnClickListener(assoc);
	}
	
	public void SetMediumData(String newMediumData)
	{
		SetActive(true);
		
		UpdateUI();
	}
	
	public void SetNoMediumUrl(String newNoMediumUrl) {
		_noMediumUrl = WXmlAppInitInfo.ResolveAddress(newNoMediumUrl);
	}
	
	private long _lastUpdate = 0;
	private boolean _lastUpdateForState = false;
	
	
	
	/**
	 * Any exception here, including one from an unset association, makes it return without
	 * touching the view.
	 */
	private void UpdateUI() {
		long now = System.currentTimeMillis();
		Drawable mydr;
		try {
			// Skip when the medium state equals the last applied one and was applied at most 100
			// ms ago; applied at 1000 with no medium, a call at 1080 with still no medium returns,
			// while one at 1101 proceeds.
			if(_lastUpdateForState == (assoc.MediumData() != null) && _lastUpdate + 100 >= now)
				return;
		
			if(assoc.MediumData() != null) {
				mydr = _attachedMediumDrawable;
			} else {
				mydr = _noMediumDrawable;
			}
			
			try {
				if(null != siblings) {
					for(XmlLayoutMediaButton xlmb : siblings) {
						if(xlmb != this) {
							// While this button holds medium data, every sibling is deactivated;
							// without it, they are reactivated.
							xlmb.SetActive(assoc.MediumData() == null);
						}
					}
				}
			} catch(Exception ex) {
				Log.e(""+String.valueOf(getClass()), "exc");
				ex.printStackTrace();
			}
			
			// No timestamp is recorded while the wanted image is still missing, so the UpdateUI
			// posted when it arrives is not throttled.
			if(null == mydr) {
				return;
			}
			
			_lastUpdate = now;
			_lastUpdateForState = assoc.MediumData() != null;
		} catch(Exception ex) {
			return;
		}

		try {
			setImageDrawable(mydr);
		} catch(Exception ex) {
		}
		
		// At least one image has loaded by this point, so the size is at least its bitmap
		// dimensions, raised if the other image is larger.
		try {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = l_width;
			lp.height = l_height;
			setLayoutParams(lp);
			
			setScaleType(ScaleType.CENTER_CROP);
		} catch(Exception ex) {
			try {
				Log.e("MediaButton", "EXC while applying LayoutParams");
				ex.printStackTrace();
			} catch(Exception fail) {}
		}
	}

	private void RegisterInstance() {
		try {
			setAlpha(255);
		} catch(Exception fail) {}
		if(null == allInstances) {
			allInstances = new ArrayList<XmlLayoutMediaButton>();
		}
		
		allInstances.add(this);
	}
	
	private class CR_NoMeduimDrawableReady extends ChainRunnable {
		@Override
		public void run () {
			try {
				_noMediumDrawable = (Drawable) PreviousRunnable.Result;
				
				try {
					int v;
					BitmapDrawable bmdr = (BitmapDrawable)_noMediumDrawable;
					bmdr.setAlpha(255);
					
					v = bmdr.getBitmap().getWidth();
					// Keep the larger of the stored and new dimension; 80x120 followed by 100x90
					// gives 100x120.
					l_width = l_width>v?l_width:v;
					v = bmdr.getBitmap().getHeight();
					l_height = l_height>v?l_height:v;
				} catch(Exception fail) {}
				
				ViewController.Handler().removeCallbacks(TriggerUpdate);
				ViewController.Handler().postDelayed(TriggerUpdate, 100);
			} catch(Exception fail) {}
		}
	}

	private class CR_AttachedMeduimDrawableReady extends ChainRunnable {
		@Override
		public void run () {
			try {
				_attachedMediumDrawable = (Drawable) PreviousRunnable.Result;
				
				try {
					int v;
					BitmapDrawable bmdr = (BitmapDrawable)_attachedMediumDrawable;
					bmdr.setAlpha(255);
					
					v = bmdr.getBitmap().getWidth();
					l_width = l_width>v?l_width:v;
					v = bmdr.getBitmap().getHeight();
					l_height = l_height>v?l_height:v;
				} catch(Exception fail) {}
				
				ViewController.Handler().removeCallbacks(TriggerUpdate);
				ViewController.Handler().postDelayed(TriggerUpdate, 100);
			} catch(Exception fail) {}
		}
	}
}
