/*
 * Lays out icon buttons in centred rows inside a scrolling RelativeLayout and loads their icons in
 * the background. addIcon builds each button, sizes it from iconSize times a screen-derived
 * multiplier, and queues its icon-loading runnable in a shared list. Every measure pass posts
 * performLayout, which places the buttons row by row, keeps one optional background view per row,
 * and starts a worker thread that drains the queue. A button copies the files directory and text
 * background when it is created, so set these before addIcon.
 */
package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Scroll view holding one RelativeLayout in which icon buttons are laid out as centred rows. It
 * can put a background view under each row and, on layout, starts the buttons' waiting
 * icon-loading chains on one worker thread.
 */
public class ReaderMenu extends ScrollView
{
	// Data members
	private Drawable iconTextBg = new ColorDrawable(0x80000000);
	private Thread workerThread = null;
	/**
	 * Filled on the UI thread by addIcon and drained by the worker, so every access is
	 * synchronized on the list itself. The runnables run first-in first-out, so icons load in the
	 * order the buttons were added.
	 */
	private ArrayList<Runnable> _allChainRunnables = new ArrayList<Runnable>();
	private ArrayList<View> _rowBackgrounds = new ArrayList<View>();
	private RowBackgroundMaker _backgroundMaker = null;
	private float _pixelMultiplicator = 1.0f;
	
	private int textColor = 0xFFFFFFFF;
	private float iconSize = 74;
	private float iconSpacing = 1;
	private String filesDirectory = null;
	private RelativeLayout _layout = null;
	private int offsety = 0;
	private int bgoffsety = 0;
	private int lineSpacing = 0;
	private ArrayList<ReaderMenuActionButton> buttons = new ArrayList<ReaderMenuActionButton>();
	
	private int internalPaddingTop = 0;
	private int internalPaddingBottom = 0;
	private int internalPaddingLeft = 0;
	private int internalPaddingRight = 0;
	public ReaderMenu(Context context)
	{
		super(context);
		_privateSetup();
	}
	public ReaderMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_privateSetup();
	}
	public ReaderMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		_privateSetup();
	}
	
	// Functions
	public void setBackgroundMaker(RowBackgroundMaker bgMaker)
	{
		_backgroundMaker = bgMaker;
	}
	public RelativeLayout getContentView()
	{
		return _layout;
	}
	public void setInternalPadding(int left, int top, int right, int bottom)
	{
		_layout.setPadding(left, top, right, bottom);
	}
	/**
	 * The multiplier is the shorter screen side divided by 320, so orientation does not change it:
	 * a 720 by 1280 screen gives 2.25, and a 74 px icon becomes 166 px. Call this before addIcon,
	 * because each button's size is fixed when the button is created.
	 */
	public void setActivity(Activity activity)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if(metrics.widthPixels < metrics.heightPixels)
		{
			_pixelMultiplicator = (float)metrics.widthPixels / 320;
		}
		else
		{
			_pixelMultiplicator = (float)metrics.heightPixels / 320;
		}
	}
	private void _privateSetup()
	{
		if(_layout == null)
		{
			_layout = new RelativeLayout(getContext());
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			_layout.setLayoutParams(flp);
			addView(_layout);
		}
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Layout is posted 10 ms later so that getWidth() returns the size just measured. This
		// runs after every measure pass; performLayout asks for another only when a view moved.
		postDelayed(new Runnable()
		{
			public void run()
			{
				performLayout();
			}
		}, 10);
	}
	/**
	 * Order matters: the cache directory and scale type must be on the button before setIconUrl,
	 * which derives cache file names and applies the scale type. The text background must be set
	 * before setText, which applies it when it creates the caption. The button stays invisible
	 * until performLayout places it.
	 */
	public ReaderMenuActionButton addIcon(String iconUrl, String iconText, ReaderMenuActionButton.Callback actionCallback, Object identifier)
	{
		ReaderMenuActionButton btn = new ReaderMenuActionButton(getContext());
		btn.setIdentifier(identifier);
		btn.setCacheDirectory(filesDirectory);
		btn.setTextBackground(iconTextBg);
		btn.setScaleType(ImageView.ScaleType.CENTER);
		btn.setIconUrl(iconUrl);
		btn.setText(iconText);
		btn.setCallback(actionCallback);
		btn.setVisibility(View.INVISIBLE);
		btn.setLayoutParams(new android.widget.RelativeLayout.LayoutParams((int)(_pixelMultiplicator * iconSize), (int)(_pixelMultiplicator * iconSize)));
		_layout.addView(btn);
		// A null runnable is skipped rather than queued, because the worker calls run on every
		// entry without checking it.
		Runnable r = btn.getExecutionRunnable();
		if(r != null)
		{
			synchronized(_allChainRunnables)
			{
				_allChainRunnables.add(r);
			}
		}
		buttons.add(btn);
		return btn;
	}
	public void performLayout()
	{
		// Lays out the buttons and row backgrounds, and starts the icon-loading runnables that
		// wait.
		float myWidth = (float)getWidth();
		// With a 480 px width, multiplier 1.5 and the defaults (74 px icons, 1 px spacing),
		// 480/111 gives 4 icons. The average slot including spacing is (444 + 4.5)/4 = 112.125, so
		// 480/112.125 still gives 4. Rows are 448 px wide, and offsetx is (480 - 448)/2 = 16.
		int maxIconsPerLine = (int)(myWidth / (iconSize * _pixelMultiplicator));
		float widthOfIcons = ((iconSize * _pixelMultiplicator * maxIconsPerLine) + (iconSpacing * _pixelMultiplicator * (maxIconsPerLine - 1))) / maxIconsPerLine;
		maxIconsPerLine = (int)(myWidth / widthOfIcons);
		int widthOfIconLines = (int)((iconSize * _pixelMultiplicator * maxIconsPerLine) + (iconSpacing * _pixelMultiplicator * (maxIconsPerLine - 1)));
		int offsetx = (int)((myWidth - widthOfIconLines) / 2.0f);
		int iconOfLine = 0;
		int line = 0;
		// Holds the bottom edge of the first button in each row, one entry per row. It grows by
		// being copied into an array one entry longer.
		int[] lineBottoms = new int[0];
		boolean newLineBegan = false;
		for(ReaderMenuActionButton v : buttons)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
			int left = lp.leftMargin, top = lp.topMargin;
			lp.leftMargin = (int)(offsetx + (iconOfLine * _pixelMultiplicator * iconSize) + (iconOfLine * _pixelMultiplicator * iconSpacing));
			lp.topMargin = (int)(offsety + (line * iconSize * _pixelMultiplicator) + (lineSpacing * line));
			// Only a moved button asks for a new layout, so the menu settles once all are placed.
			if(lp.leftMargin != left || lp.topMargin != top)
				v.setLayoutParams(lp);
			v.setVisibility(View.VISIBLE);
			iconOfLine++;
			if(!newLineBegan)
			{
				int iconBottom = lp.height + lp.topMargin;
				int[] newLineBottoms = new int[lineBottoms.length + 1];
				int i = 0;
				for(; i < lineBottoms.length; i++)
				{
					newLineBottoms[i] = lineBottoms[i];
				}
				newLineBottoms[i] = iconBottom;
				lineBottoms = newLineBottoms;
			}
			newLineBegan = true;
			if(iconOfLine == maxIconsPerLine)
			{
				line++;
				iconOfLine = 0;
				newLineBegan = false;
			}
		}
		if(!newLineBegan)
		{
			line--;
		}
		if(_backgroundMaker != null)
		{
			int lines = line;
			int index = 0;
			for(View v : _rowBackgrounds)
			{
				if(index < lineBottoms.length)
				{
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
					int top = lp.topMargin;
					lp.topMargin = lineBottoms[index] + offsety + bgoffsety;
					if(lp.topMargin != top)
						v.setLayoutParams(lp);
				}
				index++;
			}
			// Creates backgrounds only for rows that lack one. The maker's view must already carry
			// RelativeLayout.LayoutParams, because they are cast and edited.
			for(; index <= lines; index++)
			{
				if(index < lineBottoms.length)
				{
					View v = _backgroundMaker.makeBackgroundView(getContext());
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();
					lp.topMargin = lineBottoms[index] + offsety + bgoffsety;
					v.setLayoutParams(lp);
					_rowBackgrounds.add(v);
					// Inserting at child position index keeps the backgrounds ahead of the buttons
					// in child order, so they are drawn beneath them.
					_layout.addView(v, index);
				}
			}
			while(_rowBackgrounds.size() > lines + 1)
			{
				_layout.removeView(_rowBackgrounds.get(_rowBackgrounds.size() - 1));
				_rowBackgrounds.remove(_rowBackgrounds.size() - 1);
			}
		}
		// Starts a worker when runnables wait and none runs, so icons added later load too. Each
		// runnable executes in turn on one thread, and an exception in one does not stop the rest.
		if(workerThread == null && !_allChainRunnables.isEmpty())
		{
			workerThread = new Thread(new Runnable()
			{
				public void run()
				{
					while(true)
					{
						Runnable r;
						synchronized(_allChainRunnables)
						{
							// workerThread is cleared while the lock is held. A runnable added
							// after this point is therefore picked up by the fresh worker that the
							// next performLayout starts.
							if(_allChainRunnables.isEmpty())
							{
								workerThread = null;
								break;
							}
							r = _allChainRunnables.remove(0);
						}
						try
						{
							// Runs outside the lock, so addIcon on the UI thread is not blocked
							// while an icon downloads or decodes.
							r.run();
						}
						catch(Exception e) { }
					}
				}
			});
			workerThread.start();
		}
	}
	public int getTextColor()
	{
		return textColor;
	}
	public int getIconSize()
	{
		return (int)iconSize;
	}
	public void setTextColor(int newTextColor)
	{
		textColor = newTextColor;
	}
	public void setIconSize(int newIconSize)
	{
		// Only buttons created afterwards get the new size, because addIcon fixes their layout
		// params. performLayout uses the new size for positions at once.
		iconSize = newIconSize;
	}
	public String getFilesDirectory()
	{
		return filesDirectory;
	}
	public void setFilesDirectory(String newFilesDirectory)
	{
		filesDirectory = newFilesDirectory;
	}
	public void setOffsetY(int y)
	{
		offsety = y;
	}
	public void setBgOffsetY(int y)
	{
		bgoffsety = y;
	}
	public void setLineSpacing(int ls)
	{
		lineSpacing = ls;
	}
	public void setIconSpacing(float spacing)
	{
		iconSpacing = spacing;
	}
	public void setIconTextBackground(Drawable d)
	{
		iconTextBg = d;
	}
	public ReaderMenuActionButton[] getButtons()
	{
		return buttons.toArray(new ReaderMenuActionButton[0]);
	}
	public static interface RowBackgroundMaker
	{
		public View makeBackgroundView(Context context);
	}
}
