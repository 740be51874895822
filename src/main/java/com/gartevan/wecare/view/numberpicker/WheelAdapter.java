package com.gartevan.wecare.view.numberpicker;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter {
	int getItemsCount();

	/** The text of an item, or null when the index is out of range. */
	String getItem(int index);
}
