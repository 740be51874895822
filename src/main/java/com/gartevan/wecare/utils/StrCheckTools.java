package com.gartevan.wecare.utils;

/**
 * Checks of what users type in names, nicknames and passwords.
 */
public class StrCheckTools {
	private static final String NAME = "[\\u4e00-\\u9fa5A-Za-z0-9 ]+";

	/** A contact name: Chinese characters, letters, digits and spaces only. */
	public static boolean chinese(String str) {
		return str != null && str.matches(NAME);
	}

	/** A nickname without special characters. */
	public static boolean checkChinese(String str) {
		return chinese(str);
	}

	/** Letters and digits only. */
	public static boolean checkDigitAndChar(String str) {
		return str != null && str.matches("[A-Za-z0-9]+");
	}

	/** Text from the server with its escaped line breaks made real. */
	public static String replaceString(String str) {
		return str == null ? "" : str.replace("\\r\\n", "\n").replace("\\n", "\n");
	}
}
