package com.gartevan.wecare.view.numberpicker;

/**
 * Heights from 40 to 220 cm.
 */
public class HeightWheelAdapter extends NumericWheelAdapter {
	public HeightWheelAdapter() {
		super(40, 220, "%dcm");
	}
}
