/*
 * Shows the given strings in order and cuts any that are longer than maxLength: with maxLength 3,
 * "minutes" shows as "min". An out-of-range index gives null.
 */
package com.gartevan.wecare.view.numberpicker;

/**
 * Fixed texts, each cut to at most maxLength characters.
 */
public class TimeLagWheelAdapter implements WheelAdapter {
	private final String[] items;
	private final int maxLength;

	public TimeLagWheelAdapter(String[] items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		String item = items[index];
		return item.length() > maxLength ? item.substring(0, maxLength) : item;
	}
}
