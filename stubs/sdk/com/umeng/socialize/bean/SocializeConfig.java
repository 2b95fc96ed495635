// Stand-in for the Umeng Share SDK's com.umeng.socialize.bean.SocializeConfig.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	// sharing goes through Android's chooser: no SSO platform is registered
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
