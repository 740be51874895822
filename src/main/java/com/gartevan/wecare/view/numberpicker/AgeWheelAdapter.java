/*
 * A wheel of 100 items; index 0 shows 1 followed by the localised years word.
 */
package com.gartevan.wecare.view.numberpicker;

import android.content.Context;

import com.gartevan.wecare.R;

/**
 * Ages from 1 to 100 years.
 */
public class AgeWheelAdapter extends NumericWheelAdapter {
	public AgeWheelAdapter(Context context) {
		super(1, 100, "%d " + context.getString(R.string.years));
	}
}
