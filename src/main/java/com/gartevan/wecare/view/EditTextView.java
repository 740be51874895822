/*
 * Makes the right compound drawable of a text field act as a button. onTouchEvent checks whether a
 * finger lifts inside the drawable's strip at the right edge and, if a RightImageListener is set,
 * calls it and consumes the event; every other touch goes to EditText as usual.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right drawable is a button: a tap on it calls the RightImageListener.
 */
public class EditTextView extends EditText {

	public interface RightImageListener {
		void imageListener();
	}

	private RightImageListener listener;

	public EditTextView(Context context) {
		super(context);
	}

	public EditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(RightImageListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Index 2 of getCompoundDrawables is the right drawable, which is null when none is set.
		Drawable right = getCompoundDrawables()[2];
		// Only x is tested: with width 300, right padding 10 and a 40 px drawable, a lift at any x
		// from 250 counts, at any height.
		if (listener != null && right != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
			listener.imageListener();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
