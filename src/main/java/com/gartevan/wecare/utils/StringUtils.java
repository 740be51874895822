/*
 * Helpers for a blank-text test and an MD5 hex digest.
 */
package com.gartevan.wecare.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	public static boolean isEmpty(String str) {
		// Text made only of whitespace counts as empty, as does null.
		return str == null || str.trim().length() == 0;
	}

	/** MD5 of the UTF-8 bytes as 32 lower-case hex digits. */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			// Signum 1 makes the digest positive, and %032x pads back the leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
