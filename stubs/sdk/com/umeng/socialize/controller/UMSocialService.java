// Stand-in for the Umeng Share SDK's com.umeng.socialize.controller.UMSocialService: shares through ACTION_SEND.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private String appWebSite;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	/**
	 * Opens Android's chooser and ignores forceLogin; the Umeng SDK shows its own share panel.
	 */
	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent + "\n" + appWebSite);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
