/*
 * Draws up to visibleItems texts from a WheelAdapter around a highlighted centre band and turns by
 * touch. A drag adds pixels to offset. Each full item height of drag moves currentItem by one
 * through setCurrentItem, which notifies every changing listener. On release, a leftover of more
 * than half an item moves it once more. Texts are drawn shifted by offset, so the wheel follows
 * the finger between steps.
 */
package com.gartevan.wecare.view.numberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of texts: the current item sits in the middle row, the neighbours above and below; dragging up or
 * down turns it one item per row height. A cyclic wheel turns past its ends.
 */
public class WheelView extends View {
	public int DEF_VISIBLE_ITEMS = 5;
	public int visibleItems = DEF_VISIBLE_ITEMS;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private boolean scrolling;
	private float lastY;
	/**
	 * Pixels dragged since the last step; a move keeps it within one item height, and a release
	 * resets it to 0.
	 */
	private float offset;
	private int textLength;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Keeps the current item inside a smaller adapter, without telling listeners: going from
		// 31 to 28 items moves index 30 to 27.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Width in characters that the wheel keeps room for (0: as wide as its longest item). */
	void setTextLength(int length) {
		textLength = length;
		requestLayout();
	}

	public boolean isScrolling() {
		return scrolling;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// Wraps a cyclic index into range: -1 of 60 becomes 59 and 60 becomes 0.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	private int itemHeight() {
		// Each row is twice the text size: 36 px text gives 72 px rows.
		return (int) (paint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = paint.measureText("0") * textLength;
		if (adapter != null && textLength == 0) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, paint.measureText(adapter.getItem(i)));
			}
		}
		// Adds one row height to the width as side room. textLength 4 reserves four widths of the
		// digit 0, while textLength 0 measures every item of the adapter.
		int w = resolveSize((int) width + getPaddingLeft() + getPaddingRight() + itemHeight(), widthMeasureSpec);
		int h = resolveSize(itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Rows run from -visibleItems / 2 to visibleItems / 2, so 3 visible items draw rows -1, 0
		// and 1.
		for (int row = -visibleItems / 2; row <= visibleItems / 2; row++) {
			int index = currentItem + row;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(row == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the glyphs on the row's middle line.
			float y = centerY + row * itemHeight + offset - (fm.ascent + fm.descent) / 2;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps parents such as a scroll view from taking over a drag that starts on the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			scrolling = true;
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = itemHeight();
			// A drag down moves to earlier items: with 72 px rows, a 150 px drag steps back twice
			// and leaves an offset of 6.
			while (offset >= itemHeight) {
				offset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (offset <= -itemHeight) {
				offset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A leftover beyond half a row snaps one more item in the drag's direction; the offset
			// is cleared either way.
			if (Math.abs(offset) > itemHeight() / 2) {
				setCurrentItem(currentItem + (offset > 0 ? -1 : 1));
			}
			offset = 0;
			scrolling = false;
			invalidate();
			break;
		}
		return true;
	}
}
