/*
 * Fills a social share controller and opens its share panel.
 */
package com.calverix.util;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享
 */
public class ShareUtil {
	public static void shareTo(Activity activity, UMSocialService controller, String url,
			String title, String icon, String desc) {
		// The shared text is the title and the description on two lines.
		controller.setShareContent(title + "\n" + desc);
		controller.setAppWebSite(url);
		controller.openShare(activity, false);
	}
}
