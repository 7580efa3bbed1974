/*
 * Builds a tab-bar button, an icon above a small title label, and launches the controller
 * described by its WXmlAppInitInfo when tapped. LoadView creates both views and takes the icon
 * from DrawableCache, or starts a download that DownloadCompletedForUrl_Threaded completes by
 * decoding, caching and posting the image to DrawableCache.Handler. The static color tints the
 * label and icon, and it is read during LoadView, so it must be set before the view loads.
 * SetBackgroundView and ViewDidLoad place an optional background at child index 0 so it draws
 * behind the icon and label.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.R;

public class CellTabBarButton
extends ViewController
implements View.OnClickListener, DataBundle.DownloadListener {
  private static final boolean CellTabBarButtonDebug = false;

  /**
   * When true, onClick marks the launched controller as a VCMenu that should not use alternate row
   * colours.
   */
  public boolean isMoreMenu = false;

  private Drawable _iconDrawable = null;
  private ImageView _iconView = null;
  private TextView _labelView = null;
  private View backgroundView = null;

  private final WXmlAppInitInfo _xmlAppInitInfo;

  /**
   * Shared by every instance and read only in LoadView, so changing it later does not recolour
   * buttons that are already built.
   */
  public static int color = 0xffffffff;

  private static final int iIdBackgroundView = 30;

  public CellTabBarButton(Activity activity, WXmlAppInitInfo controllerInfo) {
    super(activity);

    _xmlAppInitInfo = controllerInfo;
  }

  @Override
  public void LoadView(ViewControllerView _contentView) {
    // Button
    _view.setOnClickListener(this);

    // Icon Size
    int iconSize = ViewController.DPValue(28);

    // TextView für den Titel
    _labelView = new TextView(_activity);
    // The label fills the width at a fixed 18dp height and is pinned to the bottom edge, leaving
    // the space above it for the icon.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
        ViewController.DPValue(18));
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.topMargin = ViewController.DPValue(2);

    // The id 901 is what the icon's ABOVE rule refers to, so both values must stay equal.
    _labelView.setId(901);
    _labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
    _labelView.setTextColor(color);
    _labelView.setGravity(Gravity.CENTER);
    _labelView.setText(_xmlAppInitInfo._strTitle);
    _labelView.setLayoutParams(lp);

    // Icon
    RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(iconSize, iconSize);
    iconLayout.addRule(RelativeLayout.ABOVE, 901);
    iconLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
    iconLayout.topMargin = ViewController.DPValue(2);

    _iconView = new ImageView(_activity);
    _iconView.setLayoutParams(iconLayout);
    _iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    // SRC_ATOP paints the tint colour only where the icon already has pixels, so the icon keeps
    // its shape but takes on the label colour.
    _iconView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    _view.addView(_iconView);
    _view.addView(_labelView);

    // A failed cache lookup is ignored and leaves the drawable null, which sends control to the
    // download branch below.
    try {
      _iconDrawable = DrawableCache
          .DrawableForKey(_xmlAppInitInfo._controllerUrlIcon);
    } catch (Throwable t) {
    }

    if (_iconDrawable == null) {
      // This button is the download listener, so the icon arrives later through
      // DownloadCompletedForUrl_Threaded.
      DataBundle.SharedDataBundle().DownloadBundleFileFromUrl(
          this._xmlAppInitInfo._controllerUrlIcon, this);
    } else {
      this._iconView.setImageDrawable(_iconDrawable);
    }

  }

  @Override
  public void ViewDidLoad() {
    if (backgroundView != null) {
      _view.addView(backgroundView, 0);
    }

  }

  public void ViewDidDisappear() {
  }
  public void ViewDidAppear() {
  }
  public boolean ViewWillUnload() {
    return true;
  }

  public void onClick(View v) {
    try {
      Activity a = _activity;
      // A null controller combined with the external-browser flag means the page was already
      // opened elsewhere, so nothing is launched.
      XmlInitViewController xivc = _xmlAppInitInfo.MakeViewController(a);
      // An android-external-browser page was opened in the system browser instead.
      if (xivc == null && _xmlAppInitInfo._androidExternalBrowser)
        return;

      // If the cast to VCMenu fails, the error is logged and the launch still goes ahead.
      if (isMoreMenu) {
        try {
          ((VCMenu) xivc).avoidAlternateColors = true;
        } catch (Throwable t2) {
          Log.e("EXC in CellTabBarButton.java.onClick",
              "See stack trace on next line.");
          t2.printStackTrace();
        }
      }

      // Any other failure, including a null controller that reaches this line, ends in the outer
      // catch and shows the temporary-disabled toast.
      Intent i = xivc.IntentForPresentingControllerWithActivity();
      _activity.startActivity(i);
    } catch (Throwable t) {
      t.printStackTrace();
      Toast.makeText(_activity, R.string.element_temporary_disabled,
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Runs on the download thread. It reuses a cached drawable for the url if there is one, and
   * otherwise decodes the bytes and caches the result. A decode failure is swallowed.
   */
  public void DownloadCompletedForUrl_Threaded(String url, byte[] data) {
    try {
      _iconDrawable = DrawableCache.DrawableForKey(url);
      try {
        if (_iconDrawable == null) {
          Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
          _iconDrawable = new BitmapDrawable(bitmap);
          DrawableCache.AddDrawableForKey(_iconDrawable, url);
        }
      } catch (Throwable t) {
      }

      // Setting the image is posted to DrawableCache.Handler so the view is only touched from that
      // handler's thread.
      DrawableCache.Handler.post(new Runnable() {
        public void run() {
          try {
            CellTabBarButton.this._iconView.setImageDrawable(_iconDrawable);
          } catch (Throwable t) {
          }
        }
      });

    } catch (Throwable t) {
    }

  }

  /**
   * Removes any previous background first. Passing null only clears it. A new view is stretched to
   * fill the button and inserted at index 0.
   */
  public void SetBackgroundView(View bgView) {
    if (backgroundView != null) {
      try {
        _view.removeView(backgroundView);
      } catch (Throwable t) {
      }
    }

    backgroundView = bgView;
    if (backgroundView != null) {
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.FILL_PARENT,
          RelativeLayout.LayoutParams.FILL_PARENT);
      backgroundView.setLayoutParams(lp);
      _view.addView(bgView, 0);
    }
  }
}
