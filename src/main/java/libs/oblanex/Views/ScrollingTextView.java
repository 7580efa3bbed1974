package libs.oblanex.Views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that always reports itself as focused, so that a marquee
 * ellipsize keeps scrolling. The truncation mode and marquee repeat limit
 * are taken from {@link #Truncate} when the view is constructed; a repeat
 * limit of -1 makes the marquee scroll indefinitely.
 */

public class ScrollingTextView extends TextView {

    /**
     * Read only by the constructors, so changing it affects views built afterwards, not existing
     * ones. It is shared by every instance.
     */
    public static Truncation Truncate = Truncation.Marquee;

    /**
     * Constructor that is called when inflating a view from XML with an
     * explicit default style.
     */
    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The ellipsize mode and repeat limit must be set together. Both come from the same static
        // Truncate value.
        setEllipsize(Truncate.value());
        setMarqueeRepeatLimit(Truncate.repeat);
    }

    /**
     * Constructor that is called when inflating a view from XML.
     */
    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(Truncate.value());
        setMarqueeRepeatLimit(Truncate.repeat);
    }

    /**
     * Simple constructor to use when creating a view from code.
     *
     */
    public ScrollingTextView(Context context) {
        super(context);
        setEllipsize(Truncate.value());
        setMarqueeRepeatLimit(Truncate.repeat);
    }

    /*
     * Losing focus is ignored so the marquee keeps running.
     *
     * @see android.widget.TextView#onFocusChanged(boolean, int, android.graphics.Rect)
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only gaining focus is passed to TextView. Losing it never reaches the superclass, so
        // TextView's focus state never drops.
        if (focused)
            super.onFocusChanged(true, direction, previouslyFocusedRect);
    }

    /*
     * Losing window focus is ignored so the marquee keeps running.
     *
     * @see android.view.View#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        if (focused)
            super.onWindowFocusChanged(true);
    }

    /*
     * Always reports focus, which keeps the marquee scrolling.
     *
     * @see android.view.View#isFocused()
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Enum which specifies where text should be truncated when it does not fit
     * in a single line.
     *
     */
    public enum Truncation {

        Marquee(TextUtils.TruncateAt.MARQUEE),

        Start(TextUtils.TruncateAt.START),

        Middle(TextUtils.TruncateAt.MIDDLE),

        End(TextUtils.TruncateAt.END);

        /**
         * Public and mutable on the enum constant, so setting Marquee.repeat changes the limit for
         * every view built later with Marquee.
         */
        public int repeat = -1;

        /**
         * Creates a Truncation with its corresponding TruncateAt.
         *
         */
        Truncation(TextUtils.TruncateAt Type) {
            this.type = Type;
        }

        /**
         * Returns the underlying TruncateAt.
         *
         */
        public TextUtils.TruncateAt value() {
            return type;
        }

        private TextUtils.TruncateAt type;
    }
}
