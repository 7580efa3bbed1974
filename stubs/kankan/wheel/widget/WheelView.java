/*
 * Stand-in for the kankan wheel library's WheelView: a small picker that shows the current item
 * of its NumericWheelAdapter and steps one item per text row dragged up or down. setCurrentItem
 * tells every changing listener when the index changes; a cyclic wheel wraps around, any other
 * stops at its first and last item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {

	private NumericWheelAdapter adapter = null;
	private boolean cyclic = false;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Touch position at which the last step was taken.
	 */
	private float lastY = 0;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Needs the adapter set. An index outside the items wraps on a cyclic wheel (-1 gives the last
	 * item) and is clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		// Two cases differ from kankan's WheelView, which changes nothing for them. With no
		// adapter set, this throws NullPointerException. On a non-cyclic wheel, an index outside
		// the items is clamped here. For example, on 60 items, 75 gives 59 here, while the library
		// leaves the current item unchanged.
		int count = adapter.getItemsCount();
		if(cyclic)
			index = ((index % count) + count) % count;
		else
			index = Math.max(0, Math.min(count - 1, index));
		if(index == currentItem)
			return;
		int oldValue = currentItem;
		currentItem = index;
		for(OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, oldValue, currentItem);
		invalidate();
	}

	/**
	 * Wide enough for the widest item text and one text row high, within the given spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		if(adapter != null) {
			for(int i = 0; i < adapter.getItemsCount(); ++i)
				width = Math.max(width, textPaint.measureText(adapter.getItemText(i)));
		}
		int height = (int)Math.ceil(textPaint.getFontSpacing());
		setMeasuredDimension(
			resolveSize((int)Math.ceil(width) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
			resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	/**
	 * Draws the current item's text placed by the adapter's textGravity.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Only the current item is drawn here, one row high, where kankan's WheelView draws
		// several rows (five by default) around it.
		super.onDraw(canvas);
		if(adapter == null)
			return;
		int gravity = Gravity.getAbsoluteGravity(adapter.textGravity, getLayoutDirection());
		float x;
		switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
		case Gravity.LEFT:
			textPaint.setTextAlign(Paint.Align.LEFT);
			x = getPaddingLeft();
			break;
		case Gravity.RIGHT:
			textPaint.setTextAlign(Paint.Align.RIGHT);
			x = getWidth() - getPaddingRight();
			break;
		default:
			textPaint.setTextAlign(Paint.Align.CENTER);
			x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
			break;
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float y;
		switch(gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		case Gravity.TOP:
			y = getPaddingTop() - metrics.ascent;
			break;
		case Gravity.BOTTOM:
			y = getHeight() - getPaddingBottom() - metrics.descent;
			break;
		default:
			y = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f - (metrics.ascent + metrics.descent) / 2f;
			break;
		}
		canvas.drawText(adapter.getItemText(currentItem), x, y, textPaint);
	}

	/**
	 * Dragging down by one text row shows the item before, dragging up the item after.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(adapter == null)
			return super.onTouchEvent(event);
		switch(event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float rowHeight = textPaint.getFontSpacing();
			int steps = (int)((event.getY() - lastY) / rowHeight);
			if(steps != 0) {
				lastY += steps * rowHeight;
				setCurrentItem(currentItem - steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			return true;
		}
		return super.onTouchEvent(event);
	}
}
