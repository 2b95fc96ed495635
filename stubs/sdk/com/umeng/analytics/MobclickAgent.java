// Stand-in for the Umeng Analytics SDK's com.umeng.analytics.MobclickAgent (records nothing).
package com.umeng.analytics;

public class MobclickAgent {
	public static void openActivityDurationTrack(boolean enable) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
