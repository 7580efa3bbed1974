/*
 * A base panel for modal interactions in which subclasses supply the layout and the two action
 * buttons, while this class runs a lifecycle of LoadView, ViewDidLoad and ViewDidAppear, styles
 * the shared title, back indicator and select button, and sends button clicks to a Listener. A
 * view inflated from XML is loaded in onFinishInflate. A view built in code is loaded on its first
 * attach, and __loadState records which of the two has happened. SetActivity and SetStyleInfo are
 * meant to be called before the view is attached, because onAttachedToWindow reads both; when
 * either is missing, the affected styling step throws, the exception is caught, and that step is
 * skipped. Optional periodic updates reuse one Runnable that posts itself again on a Handler.
 */
package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Helpers.DrawableMaker;
import libs.oblanex.Parsers.WColor;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.R;

public abstract class UserInteractionModalView extends RelativeLayout implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance; when false, the gradient background and all text
     * colours are left alone, although typefaces, sizes and gravity are still applied.
     */
    public static boolean applyColors = true;

    public Listener ModalViewListener = null;
    /**
     * Zero is fully transparent, so the gradient fades from clear to BottomColor until
     * SetStyleInfo replaces both values.
     */
    protected int TopColor = 0;
    protected int BottomColor = 0xff000000;
    protected Activity _activity = null;
    /**
     * A Handler built with no arguments is bound to the Looper of the thread that constructs the
     * view, so UpdateTimerFired runs on that thread.
     */
    protected Handler UpdateHandler = new Handler();
    /**
     * The runnable first removes its own pending posts, so a direct run() from
     * StartPeriodicUpdates does not start a second chain. It checks the delay both before and
     * after UpdateTimerFired, so StopPeriodicUpdates called inside the callback ends the chain. A
     * thrown exception is logged and the chain continues.
     */
    protected Runnable UpdateRunnable = new Runnable() {
        public void run() {
            UpdateHandler.removeCallbacks(this);
            if (PerformUpdatesDelay > 0) {
                try {
                    UpdateTimerFired();
                } catch (Exception e3) {
                    Log.e("" + getClass(), "EXC while UpdateTimerFired()");
                    e3.printStackTrace();
                }
                if (PerformUpdatesDelay > 0) UpdateHandler.postDelayed(this, PerformUpdatesDelay);
            }
        }
    };
    /**
     * Delay in milliseconds between update ticks; 0 or less means updates are off.
     */
    protected int PerformUpdatesDelay = 0;
    /**
     * While __loadState equals 0, LoadView() still has to be called.
     */
    protected int __loadState;
    /**
     * Read only in onAttachedToWindow, so a new title shows only after the next attach.
     */
    private String _titleString = "";
    protected Typeface typefaceOblanexSymbols = null;
    protected WXmlAppInitInfo _styleInfo = null;
    /**
     * Gates the select button in onClick and decides its colour and alpha.
     */
    protected boolean _returnValueAvailable = false;

    /**
     * Inflates out of the given attribute set and context.
     */
    public UserInteractionModalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marks the view as not yet loaded, so that its first attach runs LoadView unless
        // onFinishInflate sets the state to 1 first.
        if (__loadState != 1) __loadState = 0;
    }

    public UserInteractionModalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (__loadState != 1) __loadState = 0;
    }

    public UserInteractionModalView(Context context) {
        super(context);
        if (__loadState != 1) __loadState = 0;
    }

    /**
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Set before ViewDidLoad so the later attach skips LoadView; inflated views get
        // ViewDidLoad exactly here and only once.
        __loadState = 1;
        try {
            ViewDidLoad();
        } catch (Exception e) {
            Log.e("" + getClass(), "EXC in ViewDidLoad");
            e.printStackTrace();
        }

        // Make this view the click listener for its buttons
        try {
            // Either abstract button getter may return null, and the resulting exception is
            // swallowed so the view still finishes inflating.
            ButtonDismiss().setOnClickListener(this);
        } catch (Exception e) {
        }
        try {
            ButtonUseAndDismiss().setOnClickListener(this);
        } catch (Exception e) {
        }
    }

    /**
     * @see android.view.View#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Periodic updates paused by onDetachedFromWindow() continue once the view is attached again.
        UpdateHandler.removeCallbacks(UpdateRunnable);
        // The delay survives a detach, so a view that was detached with updates running starts
        // ticking again after one delay, not at once.
        if (PerformUpdatesDelay > 0) UpdateHandler.postDelayed(UpdateRunnable, PerformUpdatesDelay);

        /*
         A view that was not inflated from XML is loaded here:
         LoadView(), then ViewDidLoad(), and finally ViewDidAppear().
         */

        setOnClickListener(this);
        try {
            // The font is reloaded from assets on each attach; a null _activity throws here and is
            // logged, leaving the typeface unchanged.
            typefaceOblanexSymbols = Typeface.createFromAsset(_activity.getAssets(), "fonts/oblanex_symbols.ttf");
        } catch (Exception e) {
            Log.e("" + getClass(), "EXC");
            e.printStackTrace();
        }
        // Views built in code follow the same order as inflated ones: LoadView, then the loaded
        // mark, then ViewDidLoad, then the button listeners. LoadView is not wrapped, so if it
        // throws the exception leaves this method and the state stays 0.
        if (__loadState == 0) {
            LoadView();
            __loadState = 1;
            try {
                ViewDidLoad();
            } catch (Exception e) {
                Log.e("" + getClass(), "EXC in ViewDidLoad");
                e.printStackTrace();
            }

            // Make this view the click listener for its buttons
            try {
                ButtonDismiss().setOnClickListener(this);
            } catch (Exception e) {
            }
            try {
                ButtonUseAndDismiss().setOnClickListener(this);
            } catch (Exception e) {
            }
        }
        try {
            if (applyColors) {
                // Uses the defaults (transparent to opaque black) if SetStyleInfo has not derived
                // colours yet.
                setBackgroundDrawable(DrawableMaker.MakeVerticalGradient(TopColor, BottomColor));
            }
        } catch (Exception e) {
            Log.e("" + getClass(), "EXC in OnAttachedToWindow");
            e.printStackTrace();
        }

        /* --------------------------------------------------------------------
         * - Back indicator
         * --------------------------------------------------------------------
         */
        try {
            // The whole block shares one try, so a missing indicator or a null _styleInfo silently
            // skips every later step of the block.
            findViewById(R.id.UserInteractionModalView_BackIndicatorView).setOnClickListener(this);
            TextView tv = BackIndicatorView();
            tv.setText(" L");
            tv.setTypeface(typefaceOblanexSymbols);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 29.0f);
            if (applyColors) {
                tv.setTextColor(_styleInfo._controllerColorText.ToIntColor());
            }
        } catch (Exception e) {
        }

        /* --------------------------------------------------------------------
         * - Modal view title
         * --------------------------------------------------------------------
         */
        try {
            TextView tv = (TextView) (TitleView());
            // Takes its left padding from ViewController.DPValue(30), with the text vertically
            // centred at 19 dip.
            tv.setPadding(ViewController.DPValue(30), 0, 0, 0);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0f);
            tv.setText(_titleString);
            if (applyColors) {
                tv.setBackgroundColor(_styleInfo._controllerColorBg.ToIntColor());
                tv.setTextColor(_styleInfo._controllerColorText.ToIntColor());
            }
        } catch (Exception e) {
        }

        /* --------------------------------------------------------------------
         * - Select and close button
         * --------------------------------------------------------------------
         */
        try {
            TextView tv = (TextView) ButtonUseAndDismiss();
            int alpha;

            // This sets the text colour first; the lines below then override it with the
            // state-dependent colour.
            ConfigureOblanexSymbolsButton(tv, 45.0f);

            tv.setText("Y");
            // An available value gives the accent colour at alpha 255, and no value gives the text
            // colour at alpha 128. An accent whose int is 0 falls back to the text colour. This
            // must match the logic in SetHasReturnValue.
            alpha = (HasReturnValueAvailable()) ? 255 : 128;
            WColor clr = (HasReturnValueAvailable()) ? _styleInfo._controllerColorAccent.Copy() : _styleInfo._controllerColorText.Copy();
            if ((HasReturnValueAvailable()) && (clr.ToIntColor() == 0)) clr = _styleInfo._controllerColorText.Copy();
            clr.Alpha = alpha;
            if (applyColors) {
                tv.setTextColor(clr.ToIntColor());
            }

        } catch (Exception e) {
        }

        // Color the optional text fields, if the layout has them
        try {
            // Text1 and Text2 are optional; if either is absent, findViewById returns null and the
            // exception is caught.
            if (applyColors) ((TextView) findViewById(R.id.Text1)).setTextColor(_styleInfo._controllerColorText.ToIntColor());
        } catch (Exception e) {
        }
        try {
            if (applyColors) ((TextView) findViewById(R.id.Text2)).setTextColor(_styleInfo._controllerColorText.ToIntColor());
        } catch (Exception e) {
        }

        try {
            // Unlike the load steps, ViewDidAppear runs on every attach.
            ViewDidAppear();
        } catch (Exception e) {
            Log.e("" + getClass(), "EXC in ViewDidAppear");
            e.printStackTrace();
        }
    }

    /**
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        // Pauses periodic updates while detached. The delay is kept so the next attach resumes them.
        UpdateHandler.removeCallbacks(UpdateRunnable);
        super.onDetachedFromWindow();
    }

    protected abstract void ViewDidAppear();

    protected abstract void UpdateTimerFired();

    /**
     * Asks the subclass through ViewShouldDisappear, then only tells the listener to dismiss;
     * unlike the select button, it does not ask the listener to read data. A null listener is
     * logged.
     */
    public void DismissModalView() {
        try {
            if (ViewShouldDisappear()) {
                try {
                    ModalViewListener.DismissUserInteractionModalView(this);
                } catch (Exception e) {
                    Log.e("" + getClass(), "EXC in DismissModalView");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }

    protected abstract boolean ViewShouldDisappear();

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        try {
            // When no value is available, a click on the select button falls through to the
            // dismiss comparison and does nothing. ReadDataFromModalView is called before
            // DismissUserInteractionModalView, so the listener reads the data before the view is
            // dismissed.
            if (_returnValueAvailable && (view == ButtonUseAndDismiss())) {
                if (ViewShouldDisappear()) {
                    try {
                        ModalViewListener.ReadDataFromModalView(this);
                        ModalViewListener.DismissUserInteractionModalView(this);
                    } catch (Exception e) {
                        Log.e("" + getClass(), "EXC in OnClick");
                        e.printStackTrace();
                    }
                }
            } else if (view == ButtonDismiss()) {
                if (ViewShouldDisappear()) {
                    try {
                        ModalViewListener.DismissUserInteractionModalView(this);
                    } catch (Exception e) {
                        Log.e("" + getClass(), "EXC in OnClick");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("" + getClass(), "EXC in OnClick");
            e.printStackTrace();
        }
    }

    /**
     * @param styleInfo The style of this view
     */
    public void SetStyleInfo(final WXmlAppInitInfo styleInfo) {
        // The style is stored even when colours are off. With colours on, the top of the gradient
        // is the controller background at alpha 153 (60% opacity). The bottom has each channel
        // divided by 4 and is fully opaque; for example, a red of 200 becomes 50.
        _styleInfo = styleInfo;
        if ((applyColors) && (_styleInfo != null)) {
            WColor clr = new WColor(_styleInfo._controllerColorBg);
            clr.Alpha = 153;
            TopColor = clr.ToIntColor();
            clr.Red /= 4;
            clr.Green /= 4;
            clr.Blue /= 4;
            clr.Alpha = 255;
            BottomColor = clr.ToIntColor();
        }
    }

    public WXmlAppInitInfo StyleInfo() {
        return _styleInfo;
    }

    /**
     * Needed before attach so that the symbols font can be loaded from the activity's assets.
     */
    public void SetActivity(final Activity a) {
        _activity = a;
    }

    /**
     * @return The ImageView where the modal view could display an image,
     * or null if the layout has none.
     */
    public ImageView LargeImageView() {
        ImageView iv = null;
        try {
            // The catch also covers a ClassCastException if that id belongs to a view that is not
            // an ImageView.
            iv = (ImageView) findViewById(R.id.UserInteractionModalView_LargeImageView);
        } catch (Exception e) {
        }
        return iv;
    }

    /**
     * @return The TextView that shows the back indicator oblanex symbol,
     * or null if the layout has none.
     */
    public TextView BackIndicatorView() {
        TextView tv = null;
        try {
            tv = (TextView) findViewById(R.id.UserInteractionModalView_BackIndicatorView);
        } catch (Exception e) {
        }
        return tv;
    }

    /**
     * @return The view that shows the title, or null if the layout has none.
     */
    public View TitleView() {
        View view = null;
        try {
            view = findViewById(R.id.UserInteractionModalView_TitleTextView);
        } catch (Exception e) {
        }
        return view;
    }

    /**
     * Calls UpdateTimerFired() now and then every delay milliseconds,
     * until StopPeriodicUpdates() is called.
     */
    protected void StartPeriodicUpdates(int delay) {
        // Calls run() directly, so the first UpdateTimerFired happens at once on the calling
        // thread. A delay of 0 or less makes run() fire nothing and schedule nothing.
        PerformUpdatesDelay = delay;
        UpdateRunnable.run();
    }

    /**
     * Stops the updates begun by StartPeriodicUpdates().
     */
    protected void StopPeriodicUpdates() {
        // Clearing the delay first means a tick already in progress will not post itself again.
        PerformUpdatesDelay = 0;
        UpdateHandler.removeCallbacks(UpdateRunnable);
    }

    public void SetTitleString(final String newTitleString) {
        // Takes effect only on the next onAttachedToWindow.
        _titleString = newTitleString;
    }

    /**
     * @return The title of this modal view.
     */
    public String TitleString() {
        return _titleString;
    }

    /**
     * Configures a TextView to act as any one of our standard oblanex
     * symbols buttons. Sets the font color, typeface, alignment, and size.
     */
    public void ConfigureOblanexSymbolsButton(TextView tv, float fontSize) {
        try {
            // If colours are on and _styleInfo is null, this line throws first, so the typeface,
            // gravity and size are skipped too.
            if (applyColors) tv.setTextColor(_styleInfo._controllerColorText.ToIntColor());
            tv.setTypeface(typefaceOblanexSymbols);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        } catch (Exception e) {
        }
    }

    protected abstract void LoadView();

    protected abstract void ViewDidLoad();

    protected abstract View ButtonUseAndDismiss();

    protected abstract View ButtonDismiss();

    protected void SetHasReturnValue(boolean valueAvailable) {
        // Acts only on a change in state, so repeated calls with the same flag do not restyle the
        // button.
        if (_returnValueAvailable != valueAvailable) {
            _returnValueAvailable = valueAvailable;
            try {
                final int alpha = (_returnValueAvailable) ? 255 : 128;
                WColor clr = (_returnValueAvailable) ? _styleInfo._controllerColorAccent.Copy() : _styleInfo._controllerColorText.Copy();
                if ((_returnValueAvailable) && (clr.ToIntColor() == 0)) clr = _styleInfo._controllerColorText.Copy();
                clr.Alpha = alpha;
                try {
                    ((TextView) ButtonUseAndDismiss()).setTextColor(clr.ToIntColor());
                } catch (Exception e1) {
                    try {
                        ImageView iv = (ImageView) ButtonUseAndDismiss();
                        Drawable dr = iv.getDrawable();
                        // mutate() gives this drawable its own state, so the alpha change does not
                        // alter other users of the same drawable resource.
                        dr.mutate();
                        dr.setAlpha(alpha);
                        iv.setImageDrawable(dr);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    protected boolean HasReturnValueAvailable() {
        return _returnValueAvailable;
    }

    /**
     * ReadDataFromModalView is called only from the select button; DismissUserInteractionModalView
     * is called from both dismissal paths.
     */
    public interface Listener {
        public void ReadDataFromModalView(UserInteractionModalView modalView);

        public void DismissUserInteractionModalView(UserInteractionModalView modalView);
    }

}
