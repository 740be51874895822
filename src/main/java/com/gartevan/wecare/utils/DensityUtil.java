package com.gartevan.wecare.utils;

public class DensityUtil {

	/** dp to pixels for the given display density. */
	public static int dip2px(float density, int dp) {
		return (int) (dp * density + 0.5f);
	}
}
