package com.gartevan.wecare.model;

import android.text.InputFilter;

/**
 * Limits a text field to a number of characters: input past the limit is cut off.
 */
public class MyInputFilter extends InputFilter.LengthFilter {

	public MyInputFilter(int max) {
		super(max);
	}
}
