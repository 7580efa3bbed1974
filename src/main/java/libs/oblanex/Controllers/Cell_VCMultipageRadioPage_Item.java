/*
 * Displays one item on a radio page, either a played track or a programme-guide entry, by reading
 * the public string fields and flags that the caller sets. The constructor inflates the
 * playlist-item layout. EPGToPlaylistMapper switches a cell to the guide layout and copies guide
 * fields into the same four strings. ViewDidLoad reads these values only once, to choose colours,
 * fill the views and hide empty parts, so everything must be set before the view loads.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import libs.oblanex.Helpers.ImageViewBitmapMaker;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;
import libs.oblanex.R;

public class Cell_VCMultipageRadioPage_Item
extends ViewController {

  /**
   * 1 and 2 select the matching alternate-colour set from WXmlToc. Any other value keeps the
   * style's text colour and leaves the background unchanged.
   */
  public int rowTypeId = 1;
  public boolean isAlternateRow = false;
  public boolean centerText = false;

  /**
   * These may contain HTML. Non-empty values are converted to plain text in ViewDidLoad and
   * written back into the field.
   */
  public String Titel = "";
  public String Interpret = "";
  public String Stand = "";
  public String Cover = "";

  protected ImageView _cover = null;

  protected TextView _titel = null;
  protected TextView _interpret = null;
  protected TextView _stand = null;

  protected WXmlAppInitInfo _styleInfo = null;

  public Cell_VCMultipageRadioPage_Item(Activity activity, WXmlAppInitInfo styleInfo) {
    super(activity);
    _styleInfo = styleInfo;
    InitWithXmlId(R.layout.libs_cell_vc_multipageradiopage_playlistitem);
  }

  @Override
  public void LoadView(ViewControllerView _contentView) { }

  public void ViewDidLoad() {
    // The style info must be non-null, because this line is not guarded.
    int textColor = _styleInfo._controllerColorText.ToIntColor();

    switch (rowTypeId) {
    case 1:
      if (WXmlToc.useAlternateRow1Colors) {
        if (!isAlternateRow) {
          textColor = WXmlToc.alternateRow1Fg0;
          _view.setBackgroundColor(WXmlToc.alternateRow1Bg0);
        }
        else {
          textColor = WXmlToc.alternateRow1Fg1;
          _view.setBackgroundColor(WXmlToc.alternateRow1Bg1);
        }
      }
      break;
    case 2:
      if (WXmlToc.useAlternateRow2Colors) {
        if (!isAlternateRow) {
          textColor = WXmlToc.alternateRow2Fg0;
          _view.setBackgroundColor(WXmlToc.alternateRow2Bg0);
        }
        else {
          textColor = WXmlToc.alternateRow2Fg1;
          _view.setBackgroundColor(WXmlToc.alternateRow2Bg1);
        }
      }
      break;
    }

    // The address is resolved before its length is tested, so the empty check below works on the
    // resolved form.
    Cover = WXmlAppInitInfo.ResolveAddress(Cover);

    try {
      _cover = (ImageView) _view
          .findViewById(R.id.Cell_VCMultipageRadioPage_PlaylistItem_Cover);
    } catch (Throwable t) {
    }
    try {
      _titel = (TextView) _view
          .findViewById(R.id.Cell_VCMultipageRadioPage_PlaylistItem_Titel);
      if (this.centerText) {
        _titel.setGravity(Gravity.CENTER_HORIZONTAL);
      }
    } catch (Throwable t) {
    }
    try {
      _interpret = (TextView) _view
          .findViewById(R.id.Cell_VCMultipageRadioPage_PlaylistItem_Interpret);
      if (this.centerText) {
        _interpret.setGravity(Gravity.CENTER_HORIZONTAL);
      }
    } catch (Throwable t) {
    }
    try {
      _stand = (TextView) _view.findViewById(R.id.Cell_VCMultipageRadioPage_PlaylistItem_Stand);
      if (this.centerText) {
        _stand.setGravity(Gravity.CENTER_HORIZONTAL);
      }
    } catch (Throwable t) {
    }

    try {
      if (Cover.length() == 0) {
        _cover.setVisibility(View.GONE);
      }
      else {
        // Loading is handed to ImageViewBitmapMaker together with the cover view and the resolved
        // address.
        new ImageViewBitmapMaker(_cover, Cover, true);
      }
    } catch (Throwable t) {
    }
    try {
      if (Titel.length() > 0) {
        _titel.setTextColor(textColor);
        // For example, "Rock &amp; Roll" becomes "Rock & Roll" before it is displayed.
        Titel = android.text.Html.fromHtml(Titel).toString();
        _titel.setText(Titel);
      }
      else {
        _titel.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      if (Interpret.length() > 0) {
        _interpret.setTextColor(textColor);
        Interpret = android.text.Html.fromHtml(Interpret).toString();
        _interpret.setText(Interpret);
      }
      else {
        _interpret.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }
    try {
      // An empty value hides its view entirely, so the layout closes up around the parts that
      // remain.
      if (Stand.length() > 0) {
        _stand.setTextColor(textColor);
        Stand = android.text.Html.fromHtml(Stand).toString();
        _stand.setText(Stand);
      }
      else {
        _stand.setVisibility(View.GONE);
      }
    } catch (Throwable t) {
    }

  }

  public void ViewDidDisappear() {}

  public void ViewDidAppear() {}

  public boolean ViewWillUnload() {
    return false;
  }

  /* Mappers */

  public static class EPGToPlaylistMapper {
    public String Starttime = "";
    public String Headline = "";
    public String Content = "";
    public String Image = "";

    /**
     * Must be called before the cell's view loads, since ViewDidLoad reads the fields. Start time
     * is mapped to Stand, headline to Titel, content to Interpret and image to Cover, and the
     * layout is switched to the guide-item layout.
     */
    public void MapTo(Cell_VCMultipageRadioPage_Item cell) {
      cell.InitWithXmlId(R.layout.libs_cell_vc_multipageradiopage_epgitem);

      cell.Stand = this.Starttime;
      cell.Titel = this.Headline;
      cell.Interpret = this.Content;
      cell.Cover = this.Image;
    }
  }
}
