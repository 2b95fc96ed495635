// Stand-in for the Tencent QQ SDK's com.tencent.tauth.Tencent: signs in the QQ account a test sets.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;

public class Tencent {
	private static String[] account;
	private QQToken token;

	/** For tests: the QQ account the next login signs in; a null openId means the user cancels. */
	public static void setAccount(String openId, String nickname, String figureurl) {
		account = openId == null ? null : new String[] { openId, nickname, figureurl };
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return token != null;
	}

	public void logout(Context context) {
		token = null;
	}

	/**
	 * Calls the listener before returning; QQ answers later, after its sign-in screen.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return 0;
		}
		token = new QQToken(account[0], UUID.randomUUID().toString(), account[1], account[2]);
		listener.onComplete(new JSONObject(Map.of("ret", 0, "openid", token.openId,
				"access_token", token.accessToken, "expires_in", 7776000)));
		return 0;
	}

	public QQToken getQQToken() {
		return token;
	}
}
