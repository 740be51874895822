/*
 * Declares two public integer constants, LOCATING and LOCUS.
 */
package com.gartevan.wecare.map;

public class LocationConstant {
	public final static int LOCATING = 0x80;
	public final static int LOCUS = 0x90;
}
