/*
 * Shows one line of plain text, converted from HTML, as a list row that is built in code with a
 * 44dp minimum height. SetText stores the converted text in a buffer, so it can be called before
 * the view exists; ViewDidLoad then copies the buffer into the label. The row's alternate colours
 * are applied in SetText, not when the view loads.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlToc;

public class Cell_VCRssBrowser extends ViewController {

  protected String _text_buffer = "";
  protected TextView _text = null;
  protected View _separator = null;

  protected WXmlAppInitInfo _styleInfo = null;
  public int rowTypeId = 1;
  public boolean isAlternateRow = false;

  public Cell_VCRssBrowser(Activity activity, WXmlAppInitInfo styleInfo) {
    super(activity);

    _styleInfo = styleInfo;
  }

  @Override
  public void LoadView(ViewControllerView _contentView) {
    // 44dp is the minimum row height; longer text makes the label and the row grow, since both use
    // WRAP_CONTENT.
    int cellHeight = ViewController.DPValue(44);

    _contentView.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    _contentView.setBackgroundColor(0);

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.leftMargin = ViewController.DPValue(15);

    _text = new TextView(_activity);
    _text.setBackgroundColor(0);
    _text.setTextColor(_styleInfo._controllerColorText.ToIntColor());
    _text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    _text.setLayoutParams(lp);
    _text.setMinHeight(cellHeight);

    _contentView.addView(_text);
  }

  @Override
  public void ViewDidLoad() {

    // A row inflated from an XML layout (_xmlId non-zero) gets list-row params that keep the
    // layout's height.
    if (this._xmlId != 0) {
      this._view
          .setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
              this._view.getLayoutParams().height));
    }

    try {
      this._text.setText(this._text_buffer);
    } catch (Throwable t) {
    }

  }

  public void ViewDidDisappear() {
  }

  public void ViewDidAppear() {
  }

  public boolean ViewWillUnload() {
    return true;
  }

  /* Setters and Getters */

  public void SetText(String txt) {
    // Null input becomes an empty string, and HTML is reduced to plain text, for example "A &amp;
    // B" becomes "A & B".
    String targetText = "";
    if (txt != null) {
      targetText = android.text.Html.fromHtml(txt).toString();
    }

    _text_buffer = targetText;
    if (_text != null) {
      _text.setText(targetText);
    }
    
    // With alternate colours on, this uses _text and _view directly, so it must be called after
    // the view has loaded and after rowTypeId and isAlternateRow are set.
    switch (rowTypeId) {
    case 1:
      if (WXmlToc.useAlternateRow1Colors) {
        if (!isAlternateRow) {
          _text.setTextColor(WXmlToc.alternateRow1Fg0);
          _view.setBackgroundColor(WXmlToc.alternateRow1Bg0);
        }
        else {
          _text.setTextColor(WXmlToc.alternateRow1Fg1);
          _view.setBackgroundColor(WXmlToc.alternateRow1Bg1);
        }
      }
      break;
    case 2:
      if (WXmlToc.useAlternateRow2Colors) {
        if (!isAlternateRow) {
          _text.setTextColor(WXmlToc.alternateRow2Fg0);
          _view.setBackgroundColor(WXmlToc.alternateRow2Bg0);
        }
        else {
          _text.setTextColor(WXmlToc.alternateRow2Fg1);
          _view.setBackgroundColor(WXmlToc.alternateRow2Bg1);
        }
      }
      break;
    }
  }

  /**
   * Returns the converted plain text, not the HTML that was passed to SetText.
   */
  public String Text() {
    return _text_buffer;
  }

}
