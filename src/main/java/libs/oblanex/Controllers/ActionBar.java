package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Animation.TouchFeedback;
import libs.oblanex.Helpers.BackgroundOption;
import libs.oblanex.Helpers.BitmapOption;
import libs.oblanex.R;

/**
 * Bar with a back arrow, icon, title and a right-side item row. A click anywhere on the bar shows
 * touch feedback and notifies the Close listener.
 */
public class ActionBar extends ViewController implements View.OnClickListener
{
	public static interface Close { public void CloseActionBar( ActionBar ab ); };

	private Close _listener = null;
	private ImageView _icon = null;
	private TextView _text = null;
	/**
	 * In dp. It sets the height of the bar and the size of the icon box. The bar height is later
	 * replaced by R.dimen.ActionBar_Height.
	 */
	private int _height = 48;
	private BackgroundOption _bg = new BackgroundOption();
	private int _iconMarginLeft = 10;
	private int _textMarginLeft = 10;
	private int _textColor = Color.BLACK;
	private LinearLayout _itemsRightSide = null;

	private ImageView _backNavigationHint = null;
	private int _feedbackColor = 0;

	private int _backgroundColor = 0; // Der Wert, den wir auf den Background gesetzt haben.

	public ActionBar(Activity activity) {
		super(activity);
		// The icon option exists before any view. ViewDidLoad or InitWithRootView binds it to the
		// icon ImageView.
		Item().IconOption = new BitmapOption();
		_feedbackColor = _activity.getResources().getColor(R.color.libs_Selection);
	}

	public void LoadView(ViewControllerView _contentView)
	{
		ActionBar actionbar = this;

		// The height set here is overwritten in ViewDidLoad from R.dimen.ActionBar_Height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,DPValue(actionbar._height));
		_contentView.setLayoutParams(lp);

		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp1.addRule( RelativeLayout.CENTER_VERTICAL );
		// A negative margin of -2 dp pulls the back arrow slightly past the left edge.
		lp1.leftMargin = DPValue(-2);

		actionbar._backNavigationHint = new ImageView(actionbar._activity);
		actionbar._backNavigationHint.setScaleType( ImageView.ScaleType.CENTER );
		actionbar._backNavigationHint.setId( R.id.ActionBar_BackNavigationHint );
		actionbar._backNavigationHint.setLayoutParams( lp1 );
		actionbar._backNavigationHint.setImageDrawable( _activity.getResources().getDrawable(R.drawable.action_back_light) );
		_contentView.addView( actionbar._backNavigationHint );

		lp = new RelativeLayout.LayoutParams(DPValue(actionbar._height),DPValue(actionbar._height));
		lp.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		// Reads the stored margin, so a SetIconMarginLeft call made before LoadView still applies.
		lp.leftMargin = DPValue(actionbar.IconMarginLeft());

		actionbar._icon = new ImageView(actionbar._activity);
		actionbar._icon.setScaleType( ImageView.ScaleType.CENTER );
		actionbar._icon.setId( R.id.ActionBar_Icon );
		actionbar._icon.setLayoutParams( lp );
		_contentView.addView(actionbar._icon);

		lp = new RelativeLayout.LayoutParams(DPValue(actionbar._height),RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule( RelativeLayout.RIGHT_OF, R.id.ActionBar_Icon );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );
		lp.leftMargin = DPValue(actionbar.TextMarginLeft());

		actionbar._text = new TextView(actionbar._activity);
		actionbar._text.setGravity( Gravity.CENTER );
		// The color is applied only when the text view is created here or bound in
		// InitWithRootView. SetTextColor alone does not recolor an existing view.
		actionbar._text.setTextColor( actionbar._textColor );
		actionbar._text.setId( R.id.ActionBar_Text );
		actionbar._text.setLayoutParams( lp );
		_contentView.addView(actionbar._text);

		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		lp.addRule( RelativeLayout.CENTER_VERTICAL );

		// Callers fill this row through ItemsRightSide(). It stays pinned to the right edge and is
		// vertically centered.
		actionbar._itemsRightSide = new LinearLayout(actionbar._activity);
		actionbar._itemsRightSide.setOrientation(LinearLayout.HORIZONTAL);
		actionbar._itemsRightSide.setLayoutParams(lp);
		actionbar._itemsRightSide.setId( R.id.ActionBar_ItemsRightSide );
		_contentView.addView(actionbar._itemsRightSide);
	}

	public void ViewDidLoad()
	{
		ActionBar actionbar = this;
		// Looked up by id, so the view tree must carry the ids assigned in LoadView.
		actionbar._icon = (ImageView)actionbar._view.findViewById( R.id.ActionBar_Icon );
		actionbar._text = (TextView)actionbar._view.findViewById( R.id.ActionBar_Text );
		actionbar._text.setText(Item().Title);
		actionbar._itemsRightSide = (LinearLayout)actionbar._view.findViewById( R.id.ActionBar_ItemsRightSide );

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)actionbar._view.getLayoutParams();
		lp.height = _activity.getResources().getDimensionPixelSize(R.dimen.ActionBar_Height);
		actionbar._view.setLayoutParams(lp);

		// The background and icon options are bound only now that their views exist.
		actionbar._bg.setView( actionbar._view );
		_item.IconOption.setView(actionbar._icon);
		actionbar._view.setOnClickListener(this);
	}

	/**
	 * Binds to an existing view tree instead of building one. Each lookup has its own try, so a
	 * missing or wrongly typed child leaves its field null or unchanged without stopping the rest.
	 */
	public ActionBar InitWithRootView( ViewControllerView vcv )
	{
		ActionBar actionbar = this;

		actionbar._view = vcv;
		try { actionbar._backNavigationHint = (ImageView)actionbar._view.findViewById( R.id.ActionBar_BackNavigationHint ); } catch (Throwable e) { }
		try { actionbar._icon = (ImageView)actionbar._view.findViewById( R.id.ActionBar_Icon ); } catch (Throwable e) { }
		try { actionbar._text = (TextView)actionbar._view.findViewById( R.id.ActionBar_Text ); actionbar._text.setText(Item().Title); actionbar._text.setTextColor(actionbar._textColor); } catch (Throwable e) { }
		try { actionbar._itemsRightSide = (LinearLayout)actionbar._view.findViewById( R.id.ActionBar_ItemsRightSide ); } catch (Throwable e) { }

		// The root must have RelativeLayout.LayoutParams. Any other type throws ClassCastException
		// here, which is not caught.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)actionbar._view.getLayoutParams();
		lp.height = _activity.getResources().getDimensionPixelSize(R.dimen.ActionBar_Height);
		actionbar._view.setLayoutParams(lp);

		actionbar._bg.setView( actionbar._view );

		try { _item.IconOption.setView(actionbar._icon); } catch (Throwable e) { }
		actionbar._view.setOnClickListener(this);

		// Returns this so calls can be chained.
		return actionbar;
	}

	public void ViewDidDisappear() { }
	public void ViewDidAppear() { }
	public boolean ViewWillUnload() { return false; }

	/** Setzt die Hintergrundfarbe in RGB Darstellung */
	public void SetBackgroundColor( final int HexColor )
	{
		_backgroundColor = HexColor;
		_bg.setBackgroundColor(HexColor);
	}

	/** Setzt die Hintergrundressource */
	public void SetBackgroundResId( final int ResId )
	{ _bg.setBackgroundResource(ResId); }

	/** Setzt das Hintergrunddrawable */
	public void SetBackgroundDrawable(final Drawable dr)
	{ _bg.setBackgroundDrawable(dr); }

	/** Liefert die aktuelle Hintergrundfarbe in RGB Darstellung. */
	public int BackgroundColor() { return _bg.BackgroundColor(); }

	/** Liefert die aktuelle Hintergrundressource. */
	public int BackgroundResId() { return _bg.BackgroundResource(); }

	/** Liefert das aktuelle Hintergrunddrawable. */
	public Drawable BackgroundDrawable() { return _bg.BackgroundDrawable(); }

	/** Setzt die Farbe, die als Feedback beim Klick genutzt wird */
	public void SetFeedbackColor(final int Color) { _feedbackColor = Color; }

	/** Liefert die Feedbackfarbe; standardmäßig R.color.libs_Selection */
	public int FeedbackColor() { return _feedbackColor; }

	/** Setzt die Textfarbe die von nun an gilt */
	public void SetTextColor( int Color )
	{ _textColor = Color; }

	/** Liefert die Textfarbe aktuell */
	public int TextColor() { return _textColor; }

	/** Setzt den linken Abstand des Icons in dp. Standard ist 10. */
	public void SetIconMarginLeft( int LeftMargin )
	{
		// The value is stored even before the icon view exists. The try then skips the layout
		// update, and LoadView picks up the stored value later.
		_iconMarginLeft = LeftMargin;
		try
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_icon.getLayoutParams();
			lp.leftMargin = DPValue(_iconMarginLeft);
			_icon.setLayoutParams(lp);
		}
		catch (Throwable e) { }
	}

	//!< Setzt den linken Abstand des Textes in dp. Standard ist 10.
	public void SetTextMarginLeft( int LeftMargin )
	{
		// As with the icon margin, the value is kept for later when _text is still null.
		_textMarginLeft = LeftMargin;
		try
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)_text.getLayoutParams();
			lp.leftMargin = DPValue(_textMarginLeft);
			_text.setLayoutParams(lp);
		}
		catch (Throwable e) { }
	}

	//!< Liefert den linken Abstand des Icons in dp.
	public int IconMarginLeft() { return _iconMarginLeft; }

	//!< Liefert den linken Abstand des Textes in dp. Z.B. 10.
	public int TextMarginLeft() { return _textMarginLeft; }

	//!< Liefert die Imageview, die momentan das Icon beinhaltet. Nötig um außerhalb der Klasse mehr Einstellungen vorzunehmen.
	public ImageView Icon() { return _icon; }

	//!< Übernimmt den Titel des Items in den Text.
	public void UpdateText() { _text.setText(Item().Title); }
	//!< Liefert das Linear-Layout zurück, was die Items rechts anzeigt.
	public LinearLayout ItemsRightSide() { return _itemsRightSide; }

	public void SetIconBitmap( final Bitmap bm ) { _item.IconOption.setBitmap(bm); }
	public void SetIconDrawable( final Drawable dr ) { _item.IconOption.setDrawable(dr); }
	public void SetIconResource( final int resId ) { _item.IconOption.setResource(resId); }
	public Bitmap IconBitmap() { return _item.IconOption.Bitmap(); }
	public Drawable IconDrawable() { return _item.IconOption.Drawable(); }
	public int IconResource() { return _item.IconOption.Resource(); }

	//!< Setzt den Close-Listener, der beim Klick auf die ActionBar benachrichtigt wird.
	public void SetCloseListener( Close l )
	{ _listener = l; }

	//!< Liefert den Close-Listener, der beim Klick auf die ActionBar benachrichtigt wird.
	public Close CloseListener()
	{ return _listener; }

	/** Setzt den Zurück-Pfeil hell (true) oder dunkel (false). */
	public void SetBackNavigationLightColor(boolean flag)
	{
		// Mirror of SetBackNavigationDarkColor: true here equals false there.
		try { if( flag == true ) _backNavigationHint.setImageDrawable( _activity.getResources().getDrawable(R.drawable.action_back_light) ); else _backNavigationHint.setImageDrawable( _activity.getResources().getDrawable(R.drawable.action_back_dark) ); }	catch (Throwable e) { }
	}

	/** Setzt den Zurück-Pfeil dunkel (true) oder hell (false). */
	public void SetBackNavigationDarkColor(boolean flag)
	{
		try { if( flag == false ) _backNavigationHint.setImageDrawable( _activity.getResources().getDrawable(R.drawable.action_back_light) ); else _backNavigationHint.setImageDrawable( _activity.getResources().getDrawable(R.drawable.action_back_dark) ); }	catch (Throwable e) { }
	}

	/** Setzt den Zurück-Pfeil auf visible oder nicht visible. */
	public void SetBackNavigationVisible(boolean flag)
	{
		// GONE rather than INVISIBLE, so the arrow also gives up its space.
		try { if( flag == true ) _backNavigationHint.setVisibility(View.VISIBLE); else _backNavigationHint.setVisibility(View.GONE); } catch (Throwable e) { }
	}

	@Override
	public void onClick(View view)
	{
		// Feedback errors are ignored so that the listener is still notified.
		try { new TouchFeedback( view, _feedbackColor, _bg );	} catch (Throwable e) { }
		// With no listener set, a click only shows the feedback.
		try { _listener.CloseActionBar(this); } catch (Throwable e) { }
	}
}
