package com.gartevan.wecare.utils;

import android.content.Context;

import com.gartevan.wecare.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Normalises the smiley texts of R.array.default_smiley_texts in messages shown to the user: each one found is
 * kept as its own word (the app has no smiley pictures to put in their place).
 */
public class SmileyParser {
	private final Pattern pattern;

	public SmileyParser(Context context) {
		String[] smileys = context.getResources().getStringArray(R.array.default_smiley_texts);
		StringBuilder sb = new StringBuilder();
		for (String s : smileys) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			sb.append(Pattern.quote(s));
		}
		pattern = Pattern.compile(sb.length() == 0 ? "(?!)" : "\\s*(" + sb + ")\\s*");
	}

	public CharSequence replace(String text) {
		if (text == null) {
			return "";
		}
		Matcher m = pattern.matcher(text);
		return m.replaceAll(" $1 ").trim();
	}
}
