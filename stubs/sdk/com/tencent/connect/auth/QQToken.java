// Stand-in for the Tencent QQ SDK's com.tencent.connect.auth.QQToken; it also carries the account's profile.
package com.tencent.connect.auth;

public class QQToken {
	public final String openId;
	public final String accessToken;
	public final String nickname;
	public final String figureurl;

	public QQToken(String openId, String accessToken, String nickname, String figureurl) {
		this.openId = openId;
		this.accessToken = accessToken;
		this.nickname = nickname;
		this.figureurl = figureurl;
	}
}
