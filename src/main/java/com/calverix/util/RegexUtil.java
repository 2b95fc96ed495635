/*
 * Checks text against a mobile number pattern and an email pattern, whole string only.
 */
package com.calverix.util;

import java.util.regex.Pattern;

public class RegexUtil {
	/**
	 * Eleven digits: 1, then 3 to 9, then nine more. "13812345678" matches, "12812345678" does
	 * not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	public static boolean isMobileNO(String text) {
		return MOBILE.matcher(text).matches();
	}

	public static boolean isEmail(String text) {
		return EMAIL.matcher(text).matches();
	}
}
