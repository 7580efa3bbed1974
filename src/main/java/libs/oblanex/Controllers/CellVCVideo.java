/*
 * Shows one entry of a video list, either a single video or a playlist, as a row whose layout is
 * inflated elsewhere; LoadView adds nothing. Style info and video info may be set before or after
 * loading: the setters store them and apply them at once only if _loadedView is set, and otherwise
 * ViewDidLoad applies them after finding the child views. __applyStyle chooses text and background
 * colours from the row type and the alternate-colour settings in WXmlToc. __applyData then fills
 * in text and icon, sets the background and finishes with UpdateExpansionState. Icons come from
 * DrawableCache or from a download that IconSetter decodes and applies in two stages.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DrawableCache;
import libs.oblanex.Helpers.DrawableMaker;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class CellVCVideo
extends ViewController
implements DataBundle.DownloadListener {
  /**
   * Set in ViewDidLoad once the child views are looked up; until then the setters only store their
   * info.
   */
  private boolean _loadedView = false;

  protected ImageView _icon = null;
  protected TextView _title = null;
  protected TextView _description = null;
  protected TextView _techinfo = null;
  protected View _expandedView = null;

  protected WXmlAppInitInfo _styleInfo = null;
  protected WXmlAppInitInfo _videoInfo = null;
  /**
   * Recomputed in __applyStyle from the video info, so a value assigned from outside is
   * overwritten the next time the style is applied.
   */
  public int rowTypeId = 1;
  public boolean isAlternateRow = false;

  public CellVCVideo(Activity activity) {
    super(activity);
  }

  @Override
  public void LoadView(ViewControllerView _contentView) {
  }

  @Override
  public void ViewDidLoad() {
    // Rewraps the inflated layout params as AbsListView.LayoutParams, the type a list row's params
    // must have.
    _view.setLayoutParams(new AbsListView.LayoutParams(_view.getLayoutParams()));

    _loadedView = true;

    try {
      _icon = (ImageView) _view.findViewById(R.id.CellVCVideo_Icon);
    } catch (Throwable t) {
    }
    try {
      _title = (TextView) _view.findViewById(R.id.CellVCVideo_Title);
    } catch (Throwable t) {
    }
    try {
      _description = (TextView) _view.findViewById(R.id.CellVCVideo_Description);
    } catch (Throwable t) {
    }
    try {
      _techinfo = (TextView) _view.findViewById(R.id.CellVCVideo_Techinfo);
    } catch (Throwable t) {
    }
    try {
      // The expansion indicator is a 45dp glyph drawn in the bundled symbol font. A failure here,
      // for example when no style info has been set yet, skips only the rest of this indicator's
      // setup.
      _expandedView = _view.findViewById(R.id.CellVCVideo_Expanded);
      _expandedView.setVisibility(View.VISIBLE);
      TextView vv = (TextView) _expandedView;
      vv.setTextColor(_styleInfo._controllerColorText.ToIntColor());
      vv.setGravity(Gravity.CENTER);
      vv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
      Typeface tf = Typeface.createFromAsset(_activity.getAssets(),
          "fonts/oblanex_symbols.ttf");
      vv.setTypeface(tf);
    } catch (Throwable t) {
    }

    // Style is applied before data, so the background set in __applyData replaces the one
    // __applyStyle chose.
    if (_styleInfo != null) {
      __applyStyle();
    }

    if (_videoInfo != null) {
      __applyData();
    }
  }

  public void ViewDidDisappear() {
  }
  public void ViewDidAppear() {
  }
  public boolean ViewWillUnload() {
    return false;
  }

  public void UpdateColors() {
    __applyStyle();
  }

  private void __applyStyle() {
    WColor textcolor;
    try {
      // Example: a top-level entry of type "video" gets 1. An entry of type "playlist", or any
      // entry with a master playlist, gets 2. If there is no video info, this throws and the outer
      // catch returns without colouring anything.
      rowTypeId = _videoInfo._masterPlaylist == null && !RepresentsPlaylist() ? 1 : 2;
      textcolor = (_styleInfo != null) ? _styleInfo._controllerColorText : new WColor();
      switch (rowTypeId) {
      case 1:
        if (WXmlToc.useAlternateRow1Colors) {
          if (!isAlternateRow) {
            textcolor.FromIntColor(WXmlToc.alternateRow1Fg0);
            _view.setBackgroundColor(WXmlToc.alternateRow1Bg0);
          }
          else {
            textcolor.FromIntColor(WXmlToc.alternateRow1Fg1);
            _view.setBackgroundColor(WXmlToc.alternateRow1Bg1);
          }
        }
        else {
          try {
            // A top-level video in a style whose _expandedPlaylists is above zero is drawn with
            // Alpha 64. Alpha is changed on a Copy() rather than on the style's own colour object.
            if (_videoInfo._masterPlaylist == null && _styleInfo._expandedPlaylists > 0) {
              if ("video".equals(_videoInfo._Type)) {
                textcolor = textcolor.Copy();
                textcolor.Alpha = 64;
              }
            }
          } catch (Throwable t) {
          }
        }
        break;
      case 2:
        if (WXmlToc.useAlternateRow2Colors) {
          if (!isAlternateRow) {
            textcolor.FromIntColor(WXmlToc.alternateRow2Fg0);
            _view.setBackgroundColor(WXmlToc.alternateRow2Bg0);
          }
          else {
            textcolor.FromIntColor(WXmlToc.alternateRow2Fg1);
            _view.setBackgroundColor(WXmlToc.alternateRow2Bg1);
          }
        }
        else {
          try {
            if (_videoInfo._masterPlaylist == null && _styleInfo._expandedPlaylists > 0) {
              if ("video".equals(_videoInfo._Type)) {
                textcolor = textcolor.Copy();
                textcolor.Alpha = 64;
              }
            }
          } catch (Throwable t) {
          }
        }
        break;
      }
    }
    catch (Throwable t) {
      // Any failure while choosing the colour leaves the text views untouched.
      return;
    }
    // Each text view is guarded separately, so a missing view does not stop the others from being
    // coloured.
    try {
      _title.setTextColor(textcolor.ToIntColor());
    } catch (Throwable t) {
    }
    try {
      _description.setTextColor(textcolor.ToIntColor());
    } catch (Throwable t) {
    }
    try {
      _techinfo.setTextColor(textcolor.ToIntColor());
    } catch (Throwable t) {
    }
  }

  private void __applyData() {
    try {
      // An empty resolved address hides the icon. Otherwise the row shows no image until a cached
      // or downloaded drawable is available.
      String iconurl = WXmlAppInitInfo.ResolveAddress(_videoInfo._image);
      if (iconurl.length() > 0) {
        try {
          _icon.setVisibility(View.VISIBLE);
          _icon.setImageDrawable(null);
          // The tag records which url this row expects, and IconSetter compares against it before
          // setting a downloaded image. A row rebound to another entry therefore never shows a
          // stale icon.
          _icon.setTag(iconurl);
        } catch (Throwable t) {
        }

        Drawable iconDrawable = DrawableCache.DrawableForKey(iconurl);

        if (iconDrawable != null) {
          _icon.setImageDrawable(iconDrawable);
        }
        else {
          DataBundle.SharedDataBundle().DownloadBundleFileFromUrl(iconurl, this);
        }

      }
      else {
        // The tag is updated even for an empty address, so a download still running for the old
        // url no longer matches.
        _icon.setTag(iconurl);
        _icon.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      String value = _videoInfo._strTitle;
      if (value != null && value.length() > 0) {
        _title.setText(value);
        _title.setVisibility(View.VISIBLE);
      }
      else {
        _title.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      String value = _videoInfo._strDescription;
      if (value != null && value.length() > 0) {
        _description.setText(value);
        _description.setVisibility(View.VISIBLE);
      }
      else {
        _description.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      String value = _videoInfo._techInfo;
      if (value != null && value.length() > 0) {
        _techinfo.setText(value);
        _techinfo.setVisibility(View.VISIBLE);
      }
      else {
        _techinfo.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      WXmlAppInitInfo playlistMaster = _videoInfo._masterPlaylist;
      if (playlistMaster != null) {
        // Playlist members are drawn on the accent colour and all other entries on a transparent
        // background; UpdateExpansionState may then replace this.
        _view.setBackgroundColor(_styleInfo._controllerColorAccent.ToIntColor());
      }
      else {
        _view.setBackgroundColor(0x00000000); // transparent
      }
    } catch (Throwable t) {
    }
    this.UpdateExpansionState();
  }

  /* Setters and Getters */

  public void SetStyleInfo(WXmlAppInitInfo aii) {
    // A null argument is ignored and the previous style info is kept.
    if (aii != null) {
      _styleInfo = aii;
      if (_loadedView)
      __applyStyle();
    }
  }

  public WXmlAppInitInfo StyleInfo() {
    return _styleInfo;
  }

  /**
   * Re-applies style as well as data, because the row type depends on the new video info.
   */
  public void SetVideoInfo(WXmlAppInitInfo aii) {

    if (aii != null) {
      _videoInfo = aii;

      if (_loadedView) {
        __applyStyle();
        __applyData();
      }
    }
  }

  public WXmlAppInitInfo VideoInfo() {
    return _videoInfo;
  }

  /**
   * Only playlists record expansion. The flag is stored on the video info rather than on the cell,
   * so it follows the entry when a cell is rebound.
   */
  public void SetExpanded(boolean expanded) {
    if (RepresentsPlaylist()) {
      _videoInfo._playlistIsExpanded = expanded;
    }
  }

  /**
   * Does nothing when alternate row-2 colours are enabled. Otherwise the indicator turns the
   * accent colour when expanded and the text colour when not. An expanded row with an indicator
   * gets a vertical gradient from a fully transparent background colour to the accent colour; any
   * other row has its background cleared.
   */
  public void UpdateExpansionState() {
    try {
      if (!WXmlToc.useAlternateRow2Colors) {
        try {
          ((TextView) _expandedView).setTextColor(
              _videoInfo._playlistIsExpanded ? _styleInfo._controllerColorAccent.ToIntColor()
                  : _styleInfo._controllerColorText.ToIntColor());
        } catch (Throwable t) {
        }
        if (!_videoInfo._playlistIsExpanded || _expandedView == null) {
          _view.setBackgroundDrawable(null);
        }
        else {
          WColor top = _styleInfo._controllerColorBg.Copy();
          top.Alpha = 0x00;

          WColor bot = _styleInfo._controllerColorAccent.Copy();

          _view.setBackgroundDrawable(DrawableMaker.MakeVerticalGradient(
              top.ToIntColor(), bot.ToIntColor()));
        }
      }
    }
    catch (Throwable t) {
    }
  }

  /* Actions */

  public void DownloadCompletedForUrl_Threaded(String url, byte[] data) {

    // Decode on the calling thread, then set the icon via the handler
    IconSetter iconSetter = new IconSetter(_icon, data, url);
    // run() is called directly, so stage 0 decodes on the download thread and then posts the same
    // object to the handler for stage 1.
    iconSetter.run();
  }

  /**
   * A two-stage runnable. The first run decodes the bytes and caches the drawable. The second run,
   * on DrawableCache.Handler, sets the drawable only if the view's tag still equals the url.
   */
  private static class IconSetter implements Runnable {
    ImageView imageView;
    byte[] imageBytes;
    String url;

    Bitmap bitmap = null;
    Drawable drawable = null;
    /**
     * 0 before decoding and 1 after, which decides what the next run() does.
     */
    int stage = 0;

    public IconSetter(ImageView iconView, byte[] data, String iconUrl) {
      super();
      imageView = iconView;
      imageBytes = data;
      url = iconUrl;
    }

    public void run() {
      try {
        if (stage == 0) {
          stage++;

          bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
          drawable = new BitmapDrawable(bitmap);
          DrawableCache.AddDrawableForKey(drawable, url);

          DrawableCache.Handler.post(this);
        }
        else if (url.equals(imageView.getTag())) {
          imageView.setImageDrawable(drawable);
        }
      } catch (Throwable t) {
      }
    }
  }

  /**
   * Requires _videoInfo to be set, otherwise it throws.
   */
  public boolean RepresentsPlaylist() {
    return "playlist".equals(_videoInfo._Type);
  }

}
