/*
 * Computes a SHA-1 digest of UTF-8 text as lowercase hex.
 */
package com.calverix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {
	/** SHA-1 摘要，小写十六进制 */
	public static String sha1(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			// %02x on a byte adds 256 to negative values, so -1 gives "ff" and 10 gives "0a"; the
			// 20 digest bytes give 40 characters.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// SHA-1 is a required algorithm on the platform, so this branch only wraps the checked
			// exception.
			throw new IllegalStateException(e);
		}
	}
}
