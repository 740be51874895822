/*
 * A two-item wheel whose texts are read from resources once, when it is built. Index 0 is
 * R.string.man, index 1 is R.string.woman, and any other index gives null.
 */
package com.gartevan.wecare.view.numberpicker;

import android.content.Context;

import com.gartevan.wecare.R;

/**
 * The two sexes, as the app names them (R.string.man, R.string.woman).
 */
public class SexWheelAdapter implements WheelAdapter {
	private final String[] items;

	public SexWheelAdapter(Context context) {
		items = new String[] { context.getString(R.string.man), context.getString(R.string.woman) };
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < items.length ? items[index] : null;
	}
}
