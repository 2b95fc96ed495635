/*
 * Reads a string's chars as ISO-8859-1 bytes and decodes those bytes as UTF-8.
 */
package com.calverix.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {
	public static String corrent(String str) throws UnsupportedEncodingException{
		// ISO-8859-1 gives one byte per char, so str.length() equals the byte count.
		return new String(str.getBytes("ISO-8859-1"), 0, str.length(), "utf-8");
	}
}
