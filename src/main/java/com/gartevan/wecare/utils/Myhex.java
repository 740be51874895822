package com.gartevan.wecare.utils;

/**
 * Hex text for the raw bytes a thermometer reading is uploaded and stored as, e.g. {0x04, 0x6A, 0x0E}
 * is "046A0E", and back.
 */
public class Myhex {

	public static String buffer2String(byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buffer) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}

	public static byte[] hexStringToByte(String hex) {
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return result;
	}
}
