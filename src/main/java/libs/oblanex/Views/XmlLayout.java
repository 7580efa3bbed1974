/*
 * Builds a tree of Android views from a parsed XML element tree and places them with
 * RelativeLayout rules. ReadFromXmlRoot finds the layout element and calls ReadFromXml, which
 * reads each child's attributes into instance fields, creates the view, applies text, image and
 * colors, and reports it to the listener. LayoutParamsHelper then turns position, size and padding
 * values into layout parameters. Nested layout elements recurse into new XmlLayout instances that
 * share the listener and text color. Image loads are queued in a request list for the caller to
 * run rather than started here.
 */
package libs.oblanex.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.ChainRunnables.CRDataBundleThumbnailImageRequest;
import libs.oblanex.ChainRunnables.CRSetImageViewDrawable;
import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.R;

public class XmlLayout extends RelativeLayout
{
  /**
   * Static, so shared by every instance. Each ReadFromXml that has an enclosing scroll view
   * overwrites it with that view's size, and the %right- and %bottom- offsets are measured from
   * it.
   */
  private static int myWidth = 0;
  private static int myHeight = 0;
  /**
   * Callbacks fired while building. Each created view is reported once, as a view, an input or a
   * link, and the layout asks here for its default text color.
   */
  public static interface Listener
  {
    void XmlLayoutAddedInputWithName(XmlLayout xmlLayout, View input, String name, boolean isOptInput);
    void XmlLayoutAddedViewWithName(XmlLayout xmlLayout, View view, String name);
    void XmlLayoutAddedHrefWithNameAndSelector(XmlLayout xmlLayout, View href, String name, String url, String selector);
    int ForegroundColorForXmlLayout(XmlLayout xmlLayout);
  }
  
  private static final String UI = "ui";
  private static final String LAYOUT = "layout";
  private static final String INPUT = "input";
  private static final String LABEL = "label";
  private static final String CENTERED_LABEL = "centered-label";
  private static final String BUTTON = "button";
  private static final String TEXTAREA = "textarea";
  private static final String IMAGE = "image";
  private static final String BOX = "box";
  private static final String STREAM = "stream";
  private static final String MEDIABUTTON = "mediabutton";
  
  private static final String SELECTOR = "selector";
  private static final String XML_LAYOUT = "XmlLayout";
  private static final String FALSE_LETTER_N = "N";
  private static final String TRUE_LETTER_Y = "Y";
  private static final String TRUE_LETTER_T = "T";
  private static final String TRUE_LETTER_LOWER_T = "t";
  private static final String BG_COLOR = "bgColor";
  private static final String TEXT_COLOR = "textColor";
  private static final String PIXEL = "pixel";
  private static final String SCALE = "scale";
  private static final String FILL = "fill";
  private static final String SRC = "src";
  private static final String TEXT = "text";
  private static final String STRING = "";
  private static final String MEDIA_TYPE = "mediaType";
  private static final String ATTACHED_IMAGE = "attachedImage";
  private static final String CHOOSE_IMAGE = "chooseImage";
  private static final String OPTIONAL = "optional";
  private static final String CENTER_IN_PARENT_ATTR = "centerInParent";
  private static final String BOLD = "bold";
  private static final String WIDTH_ATTR = "width";
  private static final String HEIGHT = "height";
  private static final String X_ATTR = "x";
  private static final String Y_ATTR = "y";
  private static final String PADDING_LEFT = "paddingLeft";
  private static final String PADDING_TOP = "paddingTop";
  private static final String PADDING_RIGHT = "paddingRight";
  private static final String PADDING_BOTTOM = "paddingBottom";
  private static final String ORIENTATION = "orientation";
  private static final String HORIZONTAL = "horizontal";
  private static final String EXC_JUMPING_TO_NEXT_ELEMENT = "EXC - jumping to next element";
  /**
   * Attribute value markers. A number followed by a screen marker is a percentage of the screen
   * size; a number after a %bottom- or %right- marker is an offset back from the stored size.
   */
  private static final String SCREENWIDTH = "%screenwidth";
  private static final String SCREENHEIGHT = "%screenheight";
  private static final String BOTTOM = "%bottom-";
  private static final String RIGHT = "%right-";
  private static final String NAME_ATTR = "name";
  private static final String HREF_ATTR = "href";
  private static final String TITLE = "title";
  private static final String TYPE = "type";
  private static final String NUMBER = "number";
  private static final String URL = "url";
  private static final String EMAIL = "email";
  /**
   * Decides which listener callback a created view goes to in ReportToListener.
   */
  private enum ElementTypes
  {
    View,
    Input,
    Href
  }
  
  /**
   * Time of the last ReadFromXmlRoot call, in milliseconds. Zero until the first read, so
   * canUpdate starts out true.
   */
  private long lastUpdate = 0;
  /**
   * True once at least 100 ms have passed since the last read; for example, a read at time 5000
   * allows the next update from 5100 on.
   */
  public boolean canUpdate() { return ((lastUpdate + 100) <= System.currentTimeMillis()); };
  
  public XmlLayout(Context context) 
  {
    super(context);
  }
  
  public XmlLayout(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
  }

  public XmlLayout(Context context, AttributeSet attrs, int defStyle) 
  {
    super(context, attrs, defStyle);
  }
  
  /**
   * Image requests gathered while building, including those of nested layouts. They are handed to
   * the caller through CRsToExecute and not run here. Each ReadFromXml replaces the list.
   */
  private ArrayList<CRDataBundleThumbnailImageRequest> _executeCRs = new ArrayList<CRDataBundleThumbnailImageRequest>();
  
  public ArrayList<CRDataBundleThumbnailImageRequest> CRsToExecute()
  {
    return _executeCRs;
  }
  
  /**
   * A null argument becomes an empty list, so CRsToExecute never returns null after this call.
   */
  public void SetCRsToExecute(ArrayList<CRDataBundleThumbnailImageRequest> dbtirs)
  {
    _executeCRs = dbtirs;
    if (_executeCRs == null)
      _executeCRs = new ArrayList<CRDataBundleThumbnailImageRequest>();
  }
  
  /**
   * When set, this layout's own margins become padding on this scroll view, and its size sets the
   * bounds for %right- and %bottom- offsets.
   */
  private ScrollView _EnclosingScrollView = null;
  
  public void SetEnclosingScrollView(ScrollView SV)
  {
    _EnclosingScrollView = SV;
  }
  
  public ScrollView EnclosingScrollView()
  {
    return _EnclosingScrollView;
  }
  
  /**
   * No-op listener used whenever none is set, so calls through _L never need a null check. Its
   * default text color is white.
   */
  private final Listener garbageListener = new Listener()
  {
    public void XmlLayoutAddedHrefWithNameAndSelector(XmlLayout xmlLayout,
        View href, String name, String url, String selector) { }

    public void XmlLayoutAddedInputWithName(XmlLayout xmlLayout, View input, String name, boolean isOptInput) {}

    public void XmlLayoutAddedViewWithName(XmlLayout xmlLayout, View view, String name) {}

    public int ForegroundColorForXmlLayout(XmlLayout xmlLayout)
    {
      return Color.WHITE;
    }
    
  };
  
  private Listener _L = garbageListener;
  
  public void SetListener(Listener l) { _L = l == null ? garbageListener : l; }
  
  /**
   * Returns null when only the no-op listener is in place.
   */
  public Listener Listener()
  {
    return _L == garbageListener ? null : _L;
  }
  
  /**
   * Id of the last child view added. Ids run 1, 2, 3 and so on, so the previous sibling always has
   * id _LAST_ID.
   */
  private int _LAST_ID = 0;
  /**
   * White doubles as a "not yet chosen" marker: ReadFromXml asks the listener for a color only
   * while this is still white.
   */
  private int _StandardTextColor = Color.WHITE;
  
  private ParserElement _UIRootElement = null;
  
  public void ReadFromXmlRoot(ParserElement xmlRoot)
  {
    // Records the time that canUpdate compares against.
    lastUpdate = System.currentTimeMillis();
    _LAST_ID = 0;
    
    // The result is unused, but the call requires an enclosing scroll view. Without one a
    // NullPointerException ends the read before any view is built.
    _EnclosingScrollView.getTag();
      
    _UIRootElement = xmlRoot;
    // A title is taken only from a root element named "ui", and only when it is non-empty. Any
    // failure here is ignored.
    try { if (UI.equals(xmlRoot.name()))
    {
      String _title = xmlRoot.valueForAttribute(TITLE);
      if (_title != null)
      if (_title.length() > 0)
        _Title = _title;
    }} catch (Throwable t) {}
    try
    {
      // Follows the first-child chain down until an element named "layout" is found. If the chain
      // ends first, the last element reached is used instead.
      while (!LAYOUT.equals(xmlRoot.name()))
      {
        ParserElement tmp = xmlRoot.child();
        if (tmp != null)
          xmlRoot = tmp;
        else
          break;
      }
    }
    catch (Throwable t) {}
       
    // The top-level layout starts with the full display width in pixels.
    ReadFromXml(xmlRoot, WDisplayMetrics.shared.widthPixels);
    // Resets the color marker so the next read asks the listener again.
    _StandardTextColor = Color.WHITE;
  }
  
  /**
   * Per-child flag set from the centerInParent attribute. It tells the child's layout helper to
   * switch to horizontal centering.
   */
  private boolean needsCenterInParent = false;
  
  /**
   * Child element being processed. It is an instance field so UIObjectForClassAndType can pass it
   * to a stream button.
   */
  private ParserElement currentChild = null;
    
  private int _AvailableWidth = 0;
  
  /**
   * Rebuilds all child views from RootLayoutElement within Width pixels. Each child gets the same
   * pipeline: read attributes, create the view, set content and colors, report it, then position
   * it. Unless it has an explicit coordinate, each child is chained to the previous one: to its
   * right when horizontal, below it otherwise.
   */
  private void ReadFromXml(ParserElement RootLayoutElement, int Width)
  {  
    this.removeAllViews();
    if (_EnclosingScrollView != null) {
      myWidth = _EnclosingScrollView.getWidth();
      myHeight = _EnclosingScrollView.getHeight();
    }
    // A new list for this pass. Requests from an earlier build are no longer referenced here.
    _executeCRs = new ArrayList<CRDataBundleThumbnailImageRequest>();
    
    LayoutParamsHelper ownLayoutHelper = new LayoutParamsHelper();
    ownLayoutHelper.SetView(this);
    
    if (_StandardTextColor == Color.WHITE)
      _StandardTextColor = _L.ForegroundColorForXmlLayout(this);
    
    // Counts the children, so a horizontal row can split the remaining width among the children
    // not yet placed.
    int iAtWork = 0;
    
    currentChild = RootLayoutElement.child();
    while (currentChild != null)
    { 
      iAtWork++;
      currentChild = currentChild.sibling();
    }
   
    _IsHorizontal = false;
    
    try
    {
      String readValue = RootLayoutElement.valueForAttribute(ORIENTATION);
      if (HORIZONTAL.equals(readValue))
        _IsHorizontal = true;
    }
    catch (Throwable t) {}
    
    ownLayoutHelper.width = Width;
    ownLayoutHelper.padT = DPFromXmlAttribute(RootLayoutElement, PADDING_TOP, 0);   
    ownLayoutHelper.padB = DPFromXmlAttribute(RootLayoutElement, PADDING_BOTTOM, 0);
    ownLayoutHelper.padL = DPFromXmlAttribute(RootLayoutElement, PADDING_LEFT, 0);
    ownLayoutHelper.padR = DPFromXmlAttribute(RootLayoutElement, PADDING_RIGHT, 0);
    
    ownLayoutHelper.x = DPFromXmlAttribute(RootLayoutElement, X_ATTR, -1);
    ownLayoutHelper.y = DPFromXmlAttribute(RootLayoutElement, Y_ATTR, -1);
    
    String name = STRING; try { name = RootLayoutElement.valueForAttribute(NAME_ATTR); } catch (Throwable t) {}
    String href = STRING; try { href = RootLayoutElement.valueForAttribute(HREF_ATTR); } catch (Throwable t) {}
    String select_r = STRING; try { select_r = RootLayoutElement.valueForAttribute(SELECTOR); } catch (Throwable t) {}
    
    // When the layout element itself has a name together with an href or selector, the layout is
    // reported as a link.
    if (name.length() > 0)
    if (href.length() > 0 || select_r.length() > 0)
      _L.XmlLayoutAddedHrefWithNameAndSelector(this, this, name, href, select_r);
    
    final int leftRightPadding = ownLayoutHelper.padL + ownLayoutHelper.padR;
    // For example, a width of 320 with 10 padding on each side leaves 300 for the children.
    _AvailableWidth = Width - leftRightPadding;
    
    int AvailableWidth = _AvailableWidth;
    
    currentChild = RootLayoutElement.child();
    int leftInRow = iAtWork;
    
    int bgColor;
    WColor colorTranslator = new WColor();

    String readValue = RootLayoutElement.valueForAttribute(BG_COLOR);      
    if (readValue.length() > 0)
    {
      colorTranslator.Decode(readValue);
      bgColor = colorTranslator.ToIntColor();
      setBackgroundColor(bgColor);
    }
    
    int textColor = Color.WHITE;
    readValue = RootLayoutElement.valueForAttribute(TEXT_COLOR);      
    if (readValue.length() > 0)
    {
      colorTranslator.Decode(readValue);
      textColor = colorTranslator.ToIntColor();
      // Becomes the default text color for children that have no textColor of their own.
      _StandardTextColor = textColor;
    }
    
    ownLayoutHelper.Update();
    
    _LAST_ID = 0;
 
   //SET THE CONTENTS
   while (currentChild != null)
   {    
     String _childTag = currentChild.name();
     
     boolean _boldFont = false;
     // Zero is a fully transparent color, so a child with no bgColor gets no visible background.
     int _bgColor = 0; 
     int _fgColor = _StandardTextColor;
     
     // Cleared before each child so values from the previous child never carry over into
     // UIObjectForClassAndType.
     _mediaButton_ActionType = STRING;
     _mediaButton_AttachmentUrl = STRING;
     _mediaButton_NoAttachmentUrl = STRING;
     _optional = false;
     
     needsCenterInParent = false;
     
     try
     {
        // Only the first letter counts, case-insensitively: "true", "Yes" and "t" all set bold. An
        // empty or missing value throws and is caught, so bold stays off.
        String optValue = currentChild.valueForAttribute(BOLD).substring(0, 1).toUpperCase();
        if (TRUE_LETTER_T.equals(optValue) || TRUE_LETTER_Y.equals(optValue))
          _boldFont = true;
     }
     catch (Exception e) {}
     
     try
     {
       String optValue = currentChild.valueForAttribute(CENTER_IN_PARENT_ATTR).substring(0, 1).toUpperCase();
       if (TRUE_LETTER_T.equals(optValue) || TRUE_LETTER_Y.equals(optValue))
         needsCenterInParent = true;
     }
     catch (Exception e) {}
     
     try
     {
       String optValue = currentChild.valueForAttribute(OPTIONAL).substring(0, 1).toUpperCase();
       if (TRUE_LETTER_T.equals(optValue) || TRUE_LETTER_Y.equals(optValue))
         _optional = true;     
     }
     catch (Exception e) {}
     
       
     readValue = currentChild.valueForAttribute(TEXT_COLOR);
     if (readValue.length() > 0)
     {
       colorTranslator.Decode(readValue);
       _fgColor = colorTranslator.ToIntColor();
     }
     
     readValue = currentChild.valueForAttribute(BG_COLOR);
     if (readValue.length() > 0)
     {
       colorTranslator.Decode(readValue);
       _bgColor = colorTranslator.ToIntColor();
     }
     
     name = currentChild.valueForAttribute(NAME_ATTR);
     href = currentChild.valueForAttribute(HREF_ATTR);
     String _src = currentChild.valueForAttribute(SRC);
     String _selector = currentChild.valueForAttribute(SELECTOR);
     String _text = currentChild.valueForAttribute(TEXT);
     String _type = currentChild.valueForAttribute(TYPE);
    
     int _width = DPFromXmlAttribute(currentChild, WIDTH_ATTR, -1);
     int _height = DPFromXmlAttribute(currentChild, HEIGHT, -1);
     
     int _padL = DPFromXmlAttribute(currentChild, PADDING_LEFT, 0);
     int _padR = DPFromXmlAttribute(currentChild, PADDING_RIGHT, 0);
     int _padT = DPFromXmlAttribute(currentChild, PADDING_TOP, 0);
     int _padB = DPFromXmlAttribute(currentChild, PADDING_BOTTOM, 0);
     
     boolean _fillImage = FILL.equals(currentChild.valueForAttribute(SCALE));
     
     // Raw integer with no dp conversion. It is used later as a text size in dip, with 17 as the
     // default.
     int _textSize = IntFromXmlAttribute(currentChild, PIXEL, 17);
     
     int _originX = DPFromXmlAttribute(currentChild, X_ATTR, -1);
     int _originY = DPFromXmlAttribute(currentChild, Y_ATTR, -1);
      
     // Stored in fields, not locals, because UIObjectForClassAndType reads them when it builds a
     // media button.
     _mediaButton_ActionType = currentChild.valueForAttribute(MEDIA_TYPE);
     _mediaButton_AttachmentUrl = currentChild.valueForAttribute(ATTACHED_IMAGE);
     _mediaButton_NoAttachmentUrl = currentChild.valueForAttribute(CHOOSE_IMAGE);
    
     View addedView = null;
     boolean attach = false;
     
     // Only from the second child on, and only along the flow axis when no coordinate is given for
     // that axis. For example, in a vertical layout a second child with no y is placed below view
     // id 1.
     if (_LAST_ID > 0)
     {
       if (_IsHorizontal && _originX == -1)
         attach = true;
       else
       if (!_IsHorizontal && _originY == -1) 
         attach = true;
     }

     if (_height == -1)
       _height = ViewGroup.LayoutParams.WRAP_CONTENT;
      
     // A horizontal row splits the remaining width evenly among the children still to place. For
     // example, 300 among 3 gives 100 to the first and leaves 200 for the last 2. If the first
     // child asks for 150 instead, each of the other two gets 75.
     if (_IsHorizontal)
     {
       if (_width == -1)
         _width = AvailableWidth / leftInRow;
      
       AvailableWidth -= _width + _padL + _padR;
       leftInRow--;
     }
     else
     {
       // In a vertical layout a child with no width fills its parent.
       if (_width == -1)
         _width = ViewGroup.LayoutParams.FILL_PARENT;
     }
     
     // A nested layout gets its slot width when horizontal, or the parent width minus its own
     // padding otherwise. Its image requests move into this layout's list, and its own list is set
     // to null.
     if (LAYOUT.equals(_childTag))
     {  
       addedView = new XmlLayout(getContext());
       ((XmlLayout)addedView).SetListener(_L);
       ((XmlLayout)addedView)._StandardTextColor = _StandardTextColor;
       ((XmlLayout)addedView).ReadFromXml(currentChild, _IsHorizontal ? _width : Width - _padL - _padR);
       _executeCRs.addAll(((XmlLayout)addedView)._executeCRs);
       ((XmlLayout)addedView)._executeCRs = null;
     }
     else
     {
       try 
       {         
         // An unknown tag yields null. The later calls then throw, so the element is logged and
         // skipped.
         addedView = UIObjectForClassAndType(_childTag, _type);
         UIObjectSetTextAndImage(addedView, _text, _src, _fillImage);
         UIObjectSetColorsAndFontSize(addedView, _textSize, _fgColor, _bgColor, _boldFont);
         ReportToListener(addedView, name, href, _selector, _optional);
       }
       catch (Exception e)
       {
         Log.e(XML_LAYOUT, EXC_JUMPING_TO_NEXT_ELEMENT);
         e.printStackTrace();
         // Advances before continue; without this the loop would retry the same failing element
         // forever.
         currentChild = currentChild.sibling();
         continue;
       }
     }
     
     LayoutParamsHelper lph = new LayoutParamsHelper();
     
     lph.SetView(addedView);
     
     lph.x = _originX;
     lph.y = _originY;
     
     lph.width = _width;
     lph.height = _height;
     
     lph.padT = _padT;
     lph.padB = _padB;
     
     lph.padL = _padL;
     lph.padR = _padR;
     
     addView(addedView);
     
     // The rule must be added before setId below, so _LAST_ID still holds the previous sibling's
     // id.
     if (attach) 
       if (_IsHorizontal)
         lph.MakeLayoutParams().addRule(RelativeLayout.RIGHT_OF, _LAST_ID);
       else
         lph.MakeLayoutParams().addRule(RelativeLayout.BELOW, _LAST_ID);
     
     addedView.setId(++_LAST_ID);
    
     // Set after x was copied from the attribute, so centering overrides any explicit x.
     if (needsCenterInParent)
       lph.x = LayoutParamsHelper.CenterHorizontal;
     
     lph.Update();
     
     currentChild = currentChild.sibling();
   }
   
   // The layout's own parameters are applied once more after all children exist, with height set
   // to zero.
   ownLayoutHelper.height = 0;
   ownLayoutHelper.Update();
   
   System.gc();
  }
  
  private boolean _IsHorizontal = false;
  
  
  /**
   * Plain integer parse, with no dp or screen conversion. An empty, missing or non-numeric value
   * returns the fallback.
   */
  private static int IntFromXmlAttribute(ParserElement e, String attName, int fallback)
  {
    try
    {
      String s = e.valueForAttribute(attName);
      if (s.length() > 0)
        fallback = Integer.parseInt(s);
    } catch (Throwable t) {}
    
    return fallback;
  }
  
  /**
   * Converts a size attribute to pixels. A plain integer goes through ViewController.DPValue.
   * "50%screenwidth" on a screen 1080 wide gives 540. "%bottom-20" gives myHeight minus 20, with
   * no dp conversion. Only the first marker found in the order shown is used, and any parse
   * failure returns the fallback.
   */
  private static int DPFromXmlAttribute(ParserElement e, String attName, int fallback)
  {
    try
    {
      String s = e.valueForAttribute(attName);
      if (s.length() > 0)
      {
        if (s.contains(SCREENWIDTH))
        {
          s = s.replace(SCREENWIDTH, STRING);
          float f = Float.parseFloat(s);
          fallback = (int) (((float)WDisplayMetrics.ScreenWidth * f) / 100f);
        }
        else
        if (s.contains(SCREENHEIGHT))
        {
          s = s.replace(SCREENHEIGHT, STRING);
          float f = Float.parseFloat(s);
          fallback = (int) (((float)WDisplayMetrics.ScreenHeight * f) / 100f);
        }
        else
        if (s.contains(BOTTOM))
        {
          s = s.replace(BOTTOM, STRING);
          float f = Float.parseFloat(s);
          fallback = (int) ((float)myHeight - f);
        }
        else
        if (s.contains(RIGHT))
        {
          s = s.replace(RIGHT, STRING);
          float f = Float.parseFloat(s);
          fallback = (int) ((float)myWidth - f);
        }
        else
        {
          final int i = Integer.parseInt(s);
          fallback = ViewController.DPValue(i);
        }
      }
    } catch (Throwable t) {}
    
    return fallback;
  }
  
  /**
   * Case-insensitive, first letter only: "y" or "t" is true, any other non-empty value is false,
   * and empty or failing input returns the fallback.
   */
  private static boolean BoolFromXmlAttribute(ParserElement e, String attName, boolean fallback)
  {
    try
    {
      String s = e.valueForAttribute(attName).toLowerCase();
      if (s.length() > 0)
      {
        s = s.substring(0, 1);
        if ("y".equals(s) || "t".equals(s))
          fallback = true;
        else
          fallback = false;
      }
    } catch (Throwable t) {}
    
    return fallback;
  }
  
  /**
   * Media button attributes of the current child. ReadFromXml sets them before each
   * UIObjectForClassAndType call.
   */
  private String _mediaButton_ActionType;
  
  private String _mediaButton_AttachmentUrl;
  private String _mediaButton_NoAttachmentUrl;
  
  /**
   * Set by UIObjectForClassAndType for the view just created. Later steps use them for background
   * handling.
   */
  private boolean _AddedViewIsInputView = false;
  private boolean _AddedViewIsButtonView = false;
  
  private boolean _optional = false;
  
  private ElementTypes _inputType = ElementTypes.View;
  /**
   * Creates the view for one element tag and records its category in _inputType and the flags
   * above. An input whose type is not one of the listed ones gets an EditText but stays in the
   * View category, so the listener hears about it as a plain view.
   */
  private View UIObjectForClassAndType(String clss, String type)
  {
    View v = null;
    _inputType = ElementTypes.View;
    _AddedViewIsInputView = false;
    _AddedViewIsButtonView = false;
    if (INPUT.equals(clss))
    {
      _AddedViewIsInputView = true;
      EditText ed = new EditText(getContext());
      v = ed;

      if (TEXTAREA.equals(type))
      {
        _inputType = ElementTypes.Input;
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
      }
      else
      if (TEXT.equals(type))
      {
        _inputType = ElementTypes.Input;
        ed.setTransformationMethod(new SingleLineTransformationMethod());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
      }
      else
      if (NUMBER.equals(type))
      {
        _inputType = ElementTypes.Input;
        ed.setTransformationMethod(new SingleLineTransformationMethod());
        ed.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
      }
      else
      if (URL.equals(type))
      {
        _inputType = ElementTypes.Input;
        ed.setTransformationMethod(new SingleLineTransformationMethod());
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
      }
      else
      if (EMAIL.equals(type))
      {
        _inputType = ElementTypes.Input;
        ed.setTransformationMethod(new SingleLineTransformationMethod());
        ed.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      }
      
      ed.setCursorVisible(true);
    }
    else
    if (BUTTON.equals(clss))
    {
      _inputType = ElementTypes.Href;
      
      _AddedViewIsButtonView = true;
      
      TextView tv = new TextView(getContext());
      tv.setGravity(Gravity.CENTER);
      tv.setMinHeight(ViewController.DPValue(37));
      
      v = tv;
      
      tv.setGravity(Gravity.CENTER);
      tv.setTransformationMethod(new SingleLineTransformationMethod());
    }
    else
    if (LABEL.equals(clss))
    {
      _inputType = ElementTypes.View;
      
      TextView tv = new TextView(getContext());
      tv.setGravity(Gravity.CENTER_VERTICAL);
      v = tv;
      tv.setTransformationMethod(new SingleLineTransformationMethod());
    }
    else
    if (CENTERED_LABEL.equals(clss))
    {
      _inputType = ElementTypes.View;
      
      TextView tv = new TextView(getContext());
      tv.setGravity(Gravity.CENTER);
      v = tv;
      tv.setTransformationMethod(new SingleLineTransformationMethod());
    }
    else
    if (TEXTAREA.equals(clss))
    {
      _inputType = ElementTypes.View;
      v = new TextView(getContext());
    }
    else
    if (BOX.equals(clss))
    {
      _inputType = ElementTypes.View;
      v = new View(getContext());
    }
    else
    if (IMAGE.equals(clss))
    {
      _inputType = ElementTypes.View;
      v = new ImageView(getContext());
    }
    
    else
    if (MEDIABUTTON.equals(clss))
    {     
      _inputType = ElementTypes.Href;
      XmlLayoutMediaButton mb = new XmlLayoutMediaButton(getContext());
      // Reads _optional and the media fields, so ReadFromXml must fill them before calling this
      // method.
      mb.Optional = _optional;
        
      if (_mediaButton_AttachmentUrl != null)
      if (_mediaButton_AttachmentUrl.length() > 0)
        mb.SetAttachedMediumUrl(_mediaButton_AttachmentUrl);
        
      if (_mediaButton_NoAttachmentUrl != null)
      if (_mediaButton_NoAttachmentUrl.length() > 0)
        mb.SetNoMediumUrl(_mediaButton_NoAttachmentUrl);
      
      mb.Action = _mediaButton_ActionType;
      
      // Requests the media button already holds join this layout's queue.
      _executeCRs.addAll(mb.CRsToExecute());
      
      v = mb;
    }
    else
    if (STREAM.equals(clss))
    {
      _inputType = ElementTypes.View;
      XmlLayoutStreamButton sb = new XmlLayoutStreamButton(getContext());
      // Configured from the whole current element rather than from the attributes ReadFromXml
      // already read.
      sb.readDataFromParserElement(currentChild);
      sb.setupFinished();
      v = sb;
    }
    
    return v;
  }

  /**
   * True when a button got the default drawable as its background. UIObjectSetColorsAndFontSize
   * then leaves that background in place.
   */
  private boolean _AddedButtonViewHasDrawable = false;
  
  @SuppressWarnings("deprecation")
  private void UIObjectSetTextAndImage(View v, String text, String imageUrl, boolean fill)
  {
    
    try
    {
      if (imageUrl.length() > 0)
      {
        imageUrl = WXmlAppInitInfo.ResolveAddress(imageUrl);
        CRDataBundleThumbnailImageRequest cr = new CRDataBundleThumbnailImageRequest(imageUrl, DataBundle.SharedDataBundle(), true);
          
        try
        {
          ImageView iv = (ImageView)v;
          CRSetImageViewDrawable imgdr = cr.AddImageView(iv, true);
          // Without scale=fill, the loaded image resizes the view instead of cropping into it.
          if (!fill) imgdr.ResizeImageView = true;
        }
        catch (Exception e)
        {
          cr.AddBackgroundView(v, true);
        }
        
        _executeCRs.add(cr);
      }
    }
    catch (Exception e) {}
    
    _AddedButtonViewHasDrawable = false;
    if (_AddedViewIsButtonView)
    if (imageUrl.length() == 0)
    {
      v.setBackgroundResource(R.drawable.libs_bg_ios_button);
      _AddedButtonViewHasDrawable = true;
    }
    
    // EditText is a subclass of TextView, so the first two branches do the same thing. A failed
    // cast falls through to the next view kind.
    try
    {
      EditText ed = (EditText)v;
      ed.setText(text);
    }
    catch (Throwable t)
    {
      try
      {
        TextView tv = (TextView)v;
        tv.setText(text);
      }
      catch (Throwable t2)
      {
        try
        {
          ImageView iv = (ImageView)v;
          try
          {
            if (fill)
               iv.setScaleType(ScaleType.CENTER_CROP);
            else
               iv.setScaleType(ScaleType.CENTER_INSIDE);
          }
          catch (Exception e2)
          {
            XmlLayoutMediaButton mb = (XmlLayoutMediaButton)iv;
            mb.setScaleType(ScaleType.CENTER_INSIDE);
          }
        } catch (Throwable t3) {}
      }
    }
  }
  
  /**
   * Applies the background color except over a button's default drawable. Sets color, dip size and
   * weight on text views, and ignores all other views.
   */
  private void UIObjectSetColorsAndFontSize(View v, int fontSize, int fgColor, int bgColor, boolean boldFont)
  {
    if (!_AddedViewIsButtonView)
      v.setBackgroundColor(bgColor);
    else
    if (!_AddedButtonViewHasDrawable)
      v.setBackgroundColor(bgColor);
    
    try
    {
      EditText ed = (EditText)v;
      ed.setTextColor(fgColor);
      ed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
      ed.setTypeface(null, boldFont ? Typeface.BOLD : Typeface.NORMAL);
    }
    catch (Throwable t)
    {
      try
      {
        TextView tv = (TextView)v;
        tv.setTextColor(fgColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        tv.setTypeface(null, boldFont ? Typeface.BOLD : Typeface.NORMAL);
      }
      catch (Throwable t2) {}
    }
    
    
  }
  
  /**
   * Null href or selector become empty strings before the link callback. Input and link views are
   * reported by category, and all others as plain views.
   */
  private void ReportToListener(View v, String name, String href, String selector, boolean isOptional)
  {
    if (href == null) href = STRING;
    if (selector == null) selector = STRING;
    if (_inputType == ElementTypes.Href)
      _L.XmlLayoutAddedHrefWithNameAndSelector(this, v, name, href, selector);
    else 
    if (_inputType == ElementTypes.Input)
      _L.XmlLayoutAddedInputWithName(this, v, name, isOptional);
    else 
      _L.XmlLayoutAddedViewWithName(this, v, name);
  }
  
  /**
   * Collects margins, size and position for one view and writes them into RelativeLayout
   * parameters. An x or y of -1 means "not positioned", and any value below that also skips
   * absolute placement.
   */
  private class LayoutParamsHelper
  {
    View v = null;
    LayoutParams lp = null;
    
    public int padT = 0;
    public int padB = 0;
    public int padL = 0;
    public int padR = 0;
    
    public int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    
    // Sentinel x value: center the view horizontally in its parent
    public static final int CenterHorizontal = -1101;
    
    public int x = -1;
    public int y = -1;
    
    /**
     * Starts from the view's existing RelativeLayout parameters. A view without them, or with
     * another parameter type, falls back to wrap-content defaults with no margins.
     */
    public void SetView(View view)
    {
      v = view;
      
      try
      {
        lp = (LayoutParams)v.getLayoutParams();
        
        padT = lp.topMargin;
        padB = lp.bottomMargin;
        
        padL = lp.leftMargin;
        padR = lp.rightMargin;
        
        width = lp.width;
        height = lp.height;
        
        x = -1;
        y = -1;
        
      }
      catch (Throwable t)
      {
        padT = 0;
        padB = 0;
        
        padL = 0;
        padR = 0;
        
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
        x = -1;
        y = -1;
        
        lp = null;
      }    
    }
    
    /**
     * Creates the parameters on first use, so ReadFromXml can add a rule before Update runs.
     */
    public LayoutParams MakeLayoutParams()
    {
      if (lp == null)
        lp = new LayoutParams(width, height);
      return lp;
    }
    
    private int _realWidth = 0;
    private int _realHeight = 0;
    
    /**
     * Writes the values into the parameters. An explicit x or y aligns the view to its parent's
     * left or top and adds the coordinate to the margin. For example, x 20 with padL 5 gives a
     * left margin of 25.
     */
    public void Update()
    {
      if (lp == null) 
        lp = new LayoutParams(width, height);
 
      lp.width = width;
      lp.height = height;
      
      lp.leftMargin = padL;
      lp.rightMargin = padR;
      lp.topMargin = padT;
      lp.bottomMargin = padB;
 
      if (x > -1)
      {
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.leftMargin += x;
      }
      
      if (y > -1)
      {
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.topMargin += y;
      }
      
      // When this layout itself sits in a scroll view, its margins become the scroll view's
      // padding. It gets FrameLayout parameters, which a ScrollView as a FrameLayout expects.
      if (_EnclosingScrollView != null && v == XmlLayout.this)
      {
        _EnclosingScrollView.setPadding(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);

        FrameLayout.LayoutParams temp = new FrameLayout.LayoutParams(lp.width, lp.height);
        v.setLayoutParams(temp);
      }
      else
      {
        // Centering clears both horizontal margins so they do not push the view off center.
        if (x == CenterHorizontal)
        {
          lp.leftMargin = 0;
          lp.rightMargin = 0;
          lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }

        v.setLayoutParams(lp);
      }
      
      // Measuring with unspecified specs gives a wrap-content size to record as the real size.
      if (lp.width == LayoutParams.WRAP_CONTENT || lp.height == LayoutParams.WRAP_CONTENT)
        v.measure(0, 0);
      
      if (lp.width == LayoutParams.WRAP_CONTENT)
        _realWidth = v.getMeasuredWidth();
      else
        _realWidth = width;
      
      if (lp.height == LayoutParams.WRAP_CONTENT)
        _realHeight = v.getMeasuredHeight();
      else
        _realHeight = height;
    }
    
    /**
     * For example, y 10, padT 5, padB 5 and a real height of 40 give 60. Without a y the sum
     * starts from 0.
     */
    public int BottomBorder()
    {
      int ret = 0;
      
      if (y > -1) ret = y;
      ret += padT + padB + _realHeight;
      
      return ret;
    }
    
    /**
     * Same sum along x: the coordinate if set, plus both side paddings and the real width.
     */
    public int RightBorder()
    {
      int ret = 0;
      
      if (x > -1) ret = x;
      ret += padL + padR + _realWidth;
      
      return ret;
    }
  }
  

  /**
   * Filled only from a non-empty title on a "ui" root. Otherwise it keeps its earlier value, which
   * starts out empty.
   */
  private String _Title = STRING;
  
  public String Title()
  { return _Title; }
}
