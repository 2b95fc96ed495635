/*
 * Holds the session id and current user in a single shared instance. login stores the session id
 * in memory and in the "config" preferences, and isAuthorized and getSessionId read the in-memory
 * field that WS uses to add its header.
 */
package com.calverix.util;

import android.text.TextUtils;

import com.calverix.app.MyApplication;
import com.calverix.model.vo.UserVO;

/** 保存登录会话 sessionId 与当前用户 */
public class AuthManager {
	private static final AuthManager manager = new AuthManager();
	private String sessionId;
	/**
	 * Public and set from outside; login does not touch it.
	 */
	public UserVO currentUser;

	public static AuthManager manager() {
		return manager;
	}

	public void login(String sessionId) {
		this.sessionId = sessionId;
		SharePreferenceUtil.putSharePre(MyApplication.getAppContext(), "config", "sessionId", sessionId);
	}

	public boolean isAuthorized() {
		// Both null and the empty string count as not logged in.
		return !TextUtils.isEmpty(sessionId);
	}

	public String getSessionId() {
		return sessionId;
	}
}
