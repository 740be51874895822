/*
 * GridView that, while hasScrollBar is true, reports a height tall enough for all its rows so it
 * can sit inside a scrolling parent; otherwise it measures normally.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MGridView extends GridView {

	public boolean hasScrollBar = true;

	public MGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MGridView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hasScrollBar) {
			// MeasureSpec keeps its mode in the top two bits, so the size is shifted down to fit
			// the remaining 30.
			int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
