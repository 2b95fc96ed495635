/*
 * Gives SHA-1 hex of text by passing it on to MessageDigestUtils.
 */
package com.calverix.util;

public class Util {
	public static String ToSHA(String text) {
		return MessageDigestUtils.sha1(text);
	}
}
