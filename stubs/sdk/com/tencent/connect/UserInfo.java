// Stand-in for the Tencent QQ SDK's com.tencent.connect.UserInfo: answers get_user_info from the token's account.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.Map;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers at once from the token, unlike QQ, which asks its server.
	 */
	public void getUserInfo(IUiListener listener) {
		listener.onComplete(new JSONObject(Map.of("ret", 0, "nickname", token.nickname,
				"figureurl", token.figureurl)));
	}
}
