/*
 * String store over the private local_userinfo preferences. getInstance builds a new wrapper on
 * each call, all sharing that file. Writes use apply, and a missing key reads as the empty default
 * rather than null.
 */
package com.calverix.app;

import android.content.Context;
import android.content.SharedPreferences;

/** 本地保存的当前用户信息（hxid、fxid、nick、avatar） */
public class LocalUserInfo {
	private final SharedPreferences sp;

	private LocalUserInfo(Context context) {
		sp = context.getSharedPreferences("local_userinfo", Context.MODE_PRIVATE);
	}

	public static LocalUserInfo getInstance(Context context) {
		return new LocalUserInfo(context);
	}

	public void setUserInfo(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}
}
