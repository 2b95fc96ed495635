/*
 * Reads and writes single string or boolean values in a named private preferences file.
 */
package com.calverix.util;

import android.content.Context;

public class SharePreferenceUtil {
	public static String getSharePreStr(Context context, String file, String key) {
		// A missing key gives "" for strings and false for booleans, never null.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static boolean getSharePreBoolean(Context context, String file, String key) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	public static void putSharePre(Context context, String file, String key, String value) {
		// apply writes to disk in the background, though a read right after it already sees the
		// new value.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static void putSharePre(Context context, String file, String key, boolean value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
	}
}
