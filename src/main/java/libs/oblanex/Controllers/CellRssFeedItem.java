/*
 * Shows one RSS feed entry as a list cell: its title text and, when the entry's enclosure looks
 * like an image, a thumbnail loaded off the UI thread. SetItemElement stores the element and calls
 * UpdateUI, which queues a scaled cached-image loader on the shared ThreadController with a
 * CRPostFinish that calls back into this cell. chainRunnableFinished then either hands the loader
 * to the listener for loading or sets the bitmap on the UI thread. UpdateUI needs the views looked
 * up in ViewDidLoad; before that, its view calls fail inside catch blocks.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import libs.oblanex.ChainRunnables.CRLoadCachedImage;
import libs.oblanex.ChainRunnables.CRLoadScaledCachedImage;
import libs.oblanex.ChainRunnables.CRPostFinish;
import libs.oblanex.ChainRunnables.ChainRunnable;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.R;

public class CellRssFeedItem extends ViewController implements CRPostFinish.FinishReceiver
{
	protected ImageView _image = null;
	protected TextView _text = null;
	protected ParserElement _item = null;
	protected CRLoadCachedImage _imgLoaderB = null;
	protected CRLoadScaledCachedImage _imgLoader = null;
	private Thread _imgThread = null;

	public static interface ImageLoadRequestListener { public void CellRssFeedItemWantsChainRunnableExecuted( ChainRunnable runnable ); }
	protected ImageLoadRequestListener _listener = null; // Listener, dem noch zu ladende Bild-ChainRunnables zur Ausführung übergeben werden.
	protected int _bgColor = 0;

	public CellRssFeedItem(Activity activity)
	{ super(activity); }


	@Override public void LoadView(ViewControllerView _contentView) { }

	@Override public void ViewDidLoad()
	{
		try { _image = (ImageView)_view.findViewById( R.id.CellRssFeedItem_Image ); } catch (Throwable e) { e.printStackTrace(); }
		try { _text = (TextView)_view.findViewById( R.id.CellRssFeedItem_Title ); } catch (Throwable e) { e.printStackTrace(); }
		// Covers an item set before the views existed; later items are drawn by SetItemElement
		// itself.
		if( _item != null )
			UpdateUI();

		// Copies the current layout params into AbsListView.LayoutParams, the type a list view
		// expects on its child views.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(_view.getLayoutParams());
		_view.setLayoutParams(lp);
	}

	@Override public void ViewDidDisappear() { }
	@Override public void ViewDidAppear() { }
	@Override public boolean ViewWillUnload() { return false; }

	//!< Setzt den ParserElement, der in dieser Zelle gezeigt werden soll. Von den Subelementen werden die title und ggf das erste Image übernommen.
	public void SetItemElement( ParserElement item )
	{
		// Passing the same element again does nothing, so re-binding a cell does not restart its
		// image load.
		if( item != _item )
		{
			_item = item; // kann auch null sein
			UpdateUI();
		}
	}

	//!< Liefert den aktuellen parserItem.
	public ParserElement ItemElement()
	{ return _item; }

	//!< Aktualisiert alle Werte anhand des Items. Z.B. Title, Imageview, etc
	@SuppressWarnings("deprecation")
	protected void UpdateUI()
	{
		ParserElement enclosure = null;
		String type = null;
		String url = null;

		try
		{
			// Cleared first so the cell never shows the previous entry's thumbnail; with a null
			// item only this happens and the old title stays.
			_image.setImageDrawable(null);
		} catch (Throwable e) { }

		if( _item != null )
		{
			url = null;
			try
			{
				enclosure = _item.childNamed("enclosure");
				// Defaults to "" so a missing type attribute falls through to the extension check;
				// a missing enclosure throws and leaves url null. E.g. type "image/jpeg", or a url
				// ending ".PNG", matches, and url keeps its original case.
				type = "";
				try { type = enclosure.valueForAttribute("type").toLowerCase(); } catch (Throwable e) {}
				// A missing url attribute gives "", which ends in no image extension.
				String _url = enclosure.valueForAttribute("url").toLowerCase();

				// Bild anhand des MIME-Typs oder der Dateiendung erkennen
				if( type.startsWith("image/") || _url.endsWith(".jpg")  || _url.endsWith(".jpeg") || _url.endsWith(".png")  || _url.endsWith(".gif") || _url.endsWith(".bmp") )
				{ url = enclosure.valueForAttribute("url"); }
			}
			catch (Throwable e) { }
			
			try
			{
				if( url != null ) // enclosure found. try to set images etc.
				{
					_image.setVisibility(ImageView.VISIBLE);
					// Thumbnail size is 48 dp in pixels, e.g. 96 at a density of 2.
					_imgLoader = new CRLoadScaledCachedImage( url, DPValue(48), _activity );
					// One CRPostFinish serves as both next and fail runnable, so
					// chainRunnableFinished is reached on success and on failure.
					CRPostFinish succ = new CRPostFinish(this);
					_imgLoader.addNextRunnable(succ);
					_imgLoader.setFailRunnable(succ);
					ThreadController.SharedThreadController().AddRunnableHighPriority(_imgLoader);
				}
				else
				{
					_image.setImageDrawable(null);
					_image.setVisibility(ImageView.GONE);
				}
			} catch (Throwable e) { }

			try
			{
				// den Titel als Text setzen
				if( _text != null )
				{
					String text = "";
					// The title is HTML-decoded, e.g. "&amp;" becomes "&"; a missing title gives
					// empty text.
					try { ParserElement title = _item.childNamed("title"); text = title.text(); text = Html.fromHtml(text).toString(); } catch (Throwable e) { }
					_text.setText(text);
				}
				
			} catch (Throwable e) { }
		}
	}

	@Override public void chainRunnableFinished(ChainRunnable rn)
	{
		// Only the current loader counts, so a loader replaced by a newer UpdateUI is ignored.
		if( rn == _imgLoader )
		{
			_activity.runOnUiThread( new Runnable() { public void run()
			{
				try
				{
					// Without a cached image the loader is handed to the listener to run; with no
					// listener the call fails silently and the image stays empty.
					if( _imgLoader.NeedsLoadImage() == true )
					{
						_listener.CellRssFeedItemWantsChainRunnableExecuted(_imgLoader);
					}
					else
					{
						_image.setImageBitmap( _imgLoader.scaledImage );
						_imgThread = null;
						_imgLoader = null;

					}
				} catch (Throwable e) { } }
			} );
		}
		else if( rn == _imgLoaderB )
		{
			_activity.runOnUiThread( new Runnable() { public void run()
			{ try { _image.setImageBitmap( _imgLoaderB.ResultingBitmap ); } catch (Throwable e) { } _imgThread = null; _imgLoaderB = null; } } );
		}
	}

	//!< Setzt den ImageLoadRequestListener, der Bildlade-Runnables zur Ausführung erhält.
	public CellRssFeedItem SetImageLoadRequestListener( ImageLoadRequestListener l )
	{
		_listener = l;
		return this;
	}

	//!< Liefert das ImageLoadRequestListener.
	public ImageLoadRequestListener ImageLoadRequestListener()
	{ return _listener; }

	/**
	 * Zeigt kurz einen Feedback-Effekt an.
	 */
	public void ShowFeedback() {
		_view.setBackgroundColor(Color.BLACK);
		// Resets to transparent after 500 ms, not to any earlier background.
		_view.postDelayed(new Runnable() { public void run() { _view.setBackgroundColor(Color.TRANSPARENT); }}, 500);
	}
}
