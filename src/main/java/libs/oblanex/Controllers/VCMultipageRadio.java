/*
 * Shows one page per radio channel in a horizontal paging scroll view, with a shared play/stop
 * button, volume slider, stream title and page indicator. Channel XML arrives through
 * _DownloadCompletedForUrl_Threaded, which fills the static channels list and hands off to
 * ChannelsUpdated on the UI thread. ChannelsUpdated builds the pages, makes the first one current
 * and may start playback. Swipes and finished scrolls change currentPage, pausing and unpausing
 * pages, while ShowPlayButtonType keeps the button in step with the current channel. The channel
 * list, page list and current page are static, so they outlive one controller and are rebuilt when
 * another instance takes over.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import libs.oblanex.Interop.AlarmReceiver;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Interop.WDisplayMetrics;
import libs.oblanex.Parsers.ParserElement;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;
import libs.oblanex.Views.PageIndicatorView;
import libs.oblanex.Views.OblanexHorizontalScrollView;

public class VCMultipageRadio extends XmlInitViewController implements View.OnClickListener,
		OblanexHorizontalScrollView.PagingListener, OblanexHorizontalScrollView.Listener
{
	/**
	 * Button text for the play and stop states when the button is a TextView; it is drawn in the
	 * symbol typeface set in ViewDidLoad.
	 */
	private static final String PLAY_SYMBOL = ">";
	private static final String STOP_SYMBOL = "S";
	private static final String EMPTY_STRING = "";

	/**
	 * When non-zero, the constructor uses this layout instead of the default radio layout.
	 */
	public static int preferredXmlId = 0;

	/**
	 * Image resources for an ImageView button; unless both are non-zero, ViewDidLoad and
	 * showActionTypeForPlayStopButton leave the image untouched.
	 */
	public static int kPlayStopButtonImageResPlay = 0;
	public static int kPlayStopButtonImageResStop = 0;

	/**
	 * Points at the most recently constructed controller.
	 */
	public static VCMultipageRadio SharedInstance = null;

	public static int PlayButtonResId = R.drawable.libs_button_play;
	public static int StopButtonResId = R.drawable.libs_button_stop;

	public static enum PlayStopButtonStateType {
		STOP,
		PLAY
	}

	public static enum ShowWhat {
		Play,
		Stop,
		Activity
	}

	/**
	 * ChannelsUpdated builds pages in channel order, one per channel, so a page index is also a
	 * channel index.
	 */
	public static ArrayList<WXmlRadioChannelItem> channels = new ArrayList<WXmlRadioChannelItem>();
	public static ArrayList<VCMultipageRadioPage> pages = new ArrayList<VCMultipageRadioPage>();

	protected static WXmlRadioChannelItem _currentPlaybackChannelItem = null;
	/**
	 * Null until ChannelsUpdated finds at least one channel; calls on it sit in try blocks that
	 * absorb that case.
	 */
	protected static VCMultipageRadioPage currentPage = null;

	protected boolean forcedStop = false;

	protected OblanexHorizontalScrollView _hScroll = null;
	protected LinearLayout _contentView = null;
	protected SeekBar _volumeSlider = null;
	public View _playStopButton = null;
	public TextView _currentStreamTitle = null;
	protected ProgressBar _activityIndicator = null;
	protected PageIndicatorView _pageIndicator;

	/**
	 * Starts as Activity so that the first ShowPlayButtonType(Play) in ViewDidLoad is not skipped
	 * as unchanged.
	 */
	protected ShowWhat _showing = ShowWhat.Activity;

	public VCMultipageRadio(Activity activity)
	{
		super(activity);

		// Assigned before InitWithXmlId, so SharedInstance already refers to this controller
		// during initialisation.
		SharedInstance = this;

		int xmlId = preferredXmlId != 0 ? preferredXmlId : R.layout.libs_vc_multipage_radio;
		InitWithXmlId(xmlId);
	}

	@Override
	public void _DownloadCompletedForUrl_Threaded(String url, byte[] data, final ParserElement root)
	{
		try
		{
			// Accepts only a root named "channels", and only while no channels are known, so a
			// later download never replaces a list already in use. Any exception, including one
			// from a null root, is swallowed.
			if ("channels".equals(root.name()) && channels.size() == 0)
			{
				channels = WXmlRadioChannelItem.ListFromChannelsElement(root);
				// Parsing runs on the download thread, but page building touches views, so it is
				// posted to the UI thread.
				_activity.runOnUiThread(new Runnable() {
					public void run()
					{
						ChannelsUpdated();
					};
				});
			}
		}
		catch (Throwable e)
		{ }
	}

	public void ViewDidAppear()
	{
		super.ViewDidAppear();
		try
		{
			// Resynchronises the slider with WAudioManager each time the view appears.
			WAudioManager.shared.SynchronizeWithSeekBar(_volumeSlider);
		}
		catch (Throwable e)
		{ }
		try
		{
			// Throws and is ignored when no page exists yet.
			currentPage.Unpause();
		}
		catch (Throwable e)
		{ }
	}

	public void ViewDidLoad()
	{
		super.ViewDidLoad();

		try
		{
			_currentStreamTitle = (TextView) _view.findViewById(R.id.VCMultipageRadio_CurrentStreamTitle);
			_currentStreamTitle.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
			_currentStreamTitle.setHintTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
		}
		catch (Throwable e)
		{ }

		try
		{
			_pageIndicator = (PageIndicatorView) _view.findViewById(R.id.VCMultipageRadio_PageIndicatorView);
			_pageIndicator.setActivePageDrawable(_activity.getResources().getDrawable(R.drawable.libs_page_indicator_active));
			_pageIndicator.setInactivePageDrawable(_activity.getResources().getDrawable(R.drawable.libs_page_indicator_inactive));
		}
		catch (Throwable e)
		{ }

		try
		{
			_volumeSlider = (SeekBar) _view.findViewById(R.id.VCMultipageRadio_Volume);
			WAudioManager.shared.SynchronizeWithSeekBar(_volumeSlider);
		}
		catch (Throwable e)
		{ }

		try
		{
			_playStopButton = _view.findViewById(R.id.VCMultipageRadio_PlayStop);

			// A TextView button is styled as a large centred glyph that starts in the play state.
			if (this._playStopButton instanceof TextView)
			{
				((TextView) this._playStopButton).setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
				((TextView) this._playStopButton).setTypeface(typefaceOblanexSymbols);
				((TextView) this._playStopButton).setText(PLAY_SYMBOL);
				((TextView) this._playStopButton).setGravity(Gravity.CENTER);
				((TextView) this._playStopButton).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
			}
			else if (this._playStopButton instanceof ImageView)
			{
				// An ImageView button gets the play image only when both image resources are
				// configured.
				if (kPlayStopButtonImageResPlay != 0 && kPlayStopButtonImageResStop != 0)
					((ImageView) this._playStopButton).setImageResource(kPlayStopButtonImageResPlay);
			}
		}
		catch (Throwable e)
		{ }

		try
		{
			TextView TV = (TextView) _view.findViewById(R.id.VCMultipageRadio_Speaker);
			TV.setTextColor(_xmlAppInitInfo._controllerColorText.ToIntColor());
			TV.setTypeface(typefaceOblanexSymbols);
			TV.setText("J");
			TV.setGravity(Gravity.CENTER);
			TV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 55);
		}
		catch (Throwable e)
		{ }

		try
		{
			_activityIndicator = (ProgressBar) _view.findViewById(R.id.VCMultipageRadio_Activity);
		}
		catch (Throwable e)
		{ }

		try
		{
			_hScroll = (OblanexHorizontalScrollView) _view.findViewById(R.id.VCMultipageRadio_HorizontalScrollview);
			_hScroll.pagingListener = this;
			_hScroll.listener = this;
			_hScroll.PagingThreshold = ViewController.DPValue(30);
		}
		catch (Throwable e)
		{ }

		try
		{
			_contentView = (LinearLayout) _view.findViewById(R.id.VCMultipageRadio_PageContainer);
		}
		catch (Throwable e)
		{ }

		// Moves _showing from its initial Activity state to Play and attaches the click listener
		// before any page is built or playback started.
		ShowPlayButtonType(ShowWhat.Play, this);//Antes de ChannelsUpdated

		// addViews is non-null only when ChannelsUpdated ran before this view loaded and could not
		// attach the page views. They are attached now, and the indicator, which did not exist
		// then, is set up here instead of rebuilding the pages.
		if (this.addViews != null)
		{
			for (View v : addViews)
			{
				try
				{ _contentView.addView(v); }
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}

			// Cleared so that the deferred views are attached only once.
			this.addViews = null;
			try
			{
				_pageIndicator.setNumberOfPages(pages.size());
				_pageIndicator.setActivePageIndex(pages.indexOf(currentPage));
			}
			catch (Throwable e)
			{ }
		}
		else
		{
			// With no deferred views, builds the pages now; this does nothing if the pages already
			// belong to this controller.
			ChannelsUpdated();
		}
	}

	@Override
	public void SetActivity(Activity activity) {
		super.SetActivity(activity);

		// Pages keep their own activity reference, so they are re-pointed along with the
		// controller.
		for (VCMultipageRadioPage page : pages)
		{
			page.SetActivity(this._activity);
		}
	}

	protected void ChannelsUpdated()
	{
		try
		{
			// Pages are built once per controller; later calls do nothing while the static list
			// holds this controller's pages.
			if (pages.size() == 0 || pages.get(0)._pageController != this)
			{
				pages = new ArrayList<VCMultipageRadioPage>();
				for (WXmlRadioChannelItem item : channels)
				{
					VCMultipageRadioPage page = new VCMultipageRadioPage(_activity, this, item, _xmlAppInitInfo);
					pages.add(page);

					page.View();
					// Before ViewDidLoad, _contentView is null and addView throws; the page view
					// is then queued in addViews for ViewDidLoad to attach.
					try
					{ _contentView.addView(page.View()); }
					catch (Throwable e)
					{
						if (this.addViews == null)
							this.addViews = new ArrayList<View>();

						this.addViews.add(page.View());
					}
					page.Unpause();
				}

				try
				{
					// With no channels, get(0) throws and currentPage is left unchanged. Before
					// ViewDidLoad there is no indicator yet; ViewDidLoad sets it up then.
					currentPage = pages.get(0);
					currentPage.Unpause();
					_pageIndicator.setNumberOfPages(pages.size());
					_pageIndicator.setActivePageIndex(0);
				}
				catch (Throwable e)
				{ }

				// The playback target is the channel whose _id equals StreamIdToPlay. If no entry
				// of WXmlRadioChannelItem.Channels matches, the first entry is used.
				int StreamId = WXmlRadioChannelItem.StreamIdToPlay();

				// Starts playback automatically only if nothing is playing, and only if the user
				// has not pressed Stop or an alarm has asked to resume.
				if (WXmlRadioChannelItem.IsPlaying() == false && (this.forcedStop == false || AlarmReceiver.TodoResumePlayback))
				{
					boolean started = false;
					try
					{
						for (WXmlRadioChannelItem channel : WXmlRadioChannelItem.Channels)
						{
							if (channel._id == StreamId)
							{
								WXmlRadioChannelItem.PlayStream(channel, _activity);
								AlarmReceiver.TodoResumePlayback = false;
								started = true;
								break;
							}
						}

						if (started == false)
						{
							WXmlRadioChannelItem.PlayStream(WXmlRadioChannelItem.Channels.get(0), _activity);
						}
					}
					catch (Throwable e)
					{ }
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
	}

	protected ArrayList<View> addViews = null;

	/**
	 * Updates the button only when the state changes and the request comes from this controller or
	 * from the current page's channel item, so a channel on another page cannot change the shared
	 * button. For example, while Stop is shown, a Play request from a non-current channel does
	 * nothing. The requested value is returned either way.
	 */
	protected ShowWhat ShowPlayButtonType(ShowWhat what, Object sender)
	{
		try
		{
			if (_showing != what && (sender == this || currentPage._channelItem == sender))
			{
				switch (what)
				{
					// Activity hides the button and shows the progress indicator. Play and Stop
					// restore the button through showActionTypeForPlayStopButton and hide the
					// indicator.
					case Activity:
						try
						{
							this._playStopButton.setOnClickListener(this);
							this._showing = what;
							this._playStopButton.setVisibility(View.INVISIBLE);
							StartedActivity();
							this._activityIndicator.setVisibility(View.VISIBLE);
						}
						catch (Throwable e)
						{ }
						break;
					case Play:
						try
						{
							this._playStopButton.setOnClickListener(this);
							this._showing = what;
							showActionTypeForPlayStopButton(PlayStopButtonStateType.PLAY);
							FinishedActivity();
							this._activityIndicator.setVisibility(View.GONE);
						}
						catch (Throwable e)
						{ }
						break;
					case Stop:
						try
						{
							this._playStopButton.setOnClickListener(this);
							this._showing = what;
							showActionTypeForPlayStopButton(PlayStopButtonStateType.STOP);
							this._playStopButton.setVisibility(View.VISIBLE);
							FinishedActivity();
							this._activityIndicator.setVisibility(View.GONE);
						}
						catch (Throwable e)
						{ }
						break;
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		return what;
	}

	@Override
	public void onClick(View v)
	{
		// The action follows the shown state: Play starts the current page's channel, and Stop
		// stops playback, marks a forced stop and clears the title. A click while Activity is
		// shown does nothing.
		if (v == this._playStopButton)
		{
			switch (_showing)
			{
				case Play:
					if (currentPage != null)
						WXmlRadioChannelItem.PlayStream(currentPage._channelItem, _activity);
					break;
				case Stop:
					forcedStop = true;
					WXmlRadioChannelItem.StopStream();

					try
					{
						_currentStreamTitle.setText(EMPTY_STRING);
					}
					catch (Throwable e)
					{ }
					break;
			}
		}
	}

	@Override
	public void pagingEventOccoured(OblanexHorizontalScrollView scrollView, OblanexHorizontalScrollView.PagingDirection direction)
	{
		// Left and Right each move one page, and the scroll target is ScreenWidth times the new
		// index. With ScreenWidth 1080, a Left swipe from index 2 scrolls to x=1080 and makes page
		// 1 current.
		int currentPageIndex = pages.indexOf(currentPage);
		switch (direction)
		{
			case Left:
				// Ignored on the first page.
				if (currentPageIndex > 0)
				{
					try
					{ currentPage.Pause(); }
					catch (Throwable e)
					{ }
					_playStopButton.setOnClickListener(this);
					_hScroll.smoothScrollTo(WDisplayMetrics.ScreenWidth * (--currentPageIndex), 0);
					currentPage = pages.get(currentPageIndex);

					_pageIndicator.setActivePageIndex(currentPageIndex);
					// The button takes the new page's _showControl state; passing this as the
					// sender skips the current-channel check.
					ShowPlayButtonType(currentPage._channelItem._showControl, this);
					try
					{ currentPage.Unpause(); }
					catch (Throwable e)
					{ }
				}
				break;
			case Right:
				// Bounded by the channel count, so Right stops at the last page.
				if (currentPageIndex < channels.size() - 1)
				{
					try
					{ currentPage.Pause(); }
					catch (Throwable e)
					{ }
					_hScroll.smoothScrollTo(WDisplayMetrics.ScreenWidth * (++currentPageIndex), 0);
					currentPage = pages.get(currentPageIndex);

					_pageIndicator.setActivePageIndex(currentPageIndex);
					ShowPlayButtonType(currentPage._channelItem._showControl, this);
					try
					{ currentPage.Unpause(); }
					catch (Throwable e)
					{ }
				}
				break;
		}
	}

	@Override
	public void scrollViewScrolled(OblanexHorizontalScrollView scrollView)
	{ }

	@Override
	public void scrollViewFinishedScrolling(OblanexHorizontalScrollView scrollView)
	{
		try
		{
			// After a free scroll, the scroll view's own page index decides the current page. The
			// view is then snapped to exactly ScreenWidth times that index, and the indicator and
			// button follow.
			int currentPageIndex = scrollView.currentIndex();

			_pageIndicator.setActivePageIndex(currentPageIndex);
			currentPage = pages.get(currentPageIndex);

			scrollView.smoothScrollTo(WDisplayMetrics.ScreenWidth * (currentPageIndex), 0);
			ShowPlayButtonType(currentPage._channelItem._showControl, this);
			currentPage.Unpause();
		}
		catch (Throwable e)
		{ }
	}

	public void showActionTypeForPlayStopButton(PlayStopButtonStateType type)
	{
		// Swapping images needs both resources; an ImageView without them keeps its image and only
		// has its visibility set.
		if (this._playStopButton instanceof ImageView && kPlayStopButtonImageResPlay != 0 && kPlayStopButtonImageResStop != 0)
		{
			switch (type)
			{
				case PLAY:
					((ImageView) this._playStopButton).setImageResource(kPlayStopButtonImageResPlay);
					break;
				case STOP:
					((ImageView) this._playStopButton).setImageResource(kPlayStopButtonImageResStop);
					break;
			}
		}
		else if (this._playStopButton instanceof TextView)
		{
			switch (type)
			{
				case PLAY:
					((TextView) this._playStopButton).setText(PLAY_SYMBOL);
					break;
				case STOP:
					((TextView) this._playStopButton).setText(STOP_SYMBOL);
					break;
			}
		}

		// Shows the button for both states, which undoes the INVISIBLE set for the Activity state.
		this._playStopButton.setVisibility(View.VISIBLE);
	}
}
