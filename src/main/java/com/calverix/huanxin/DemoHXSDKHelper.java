/*
 * Keeps the chat SDK's login name and password in the default shared preferences and caches the
 * contact map in memory. onInit must run first: it stores the context that the preference and
 * database calls use, starts the SDK, and logs in again when both stored values exist. The contact
 * map is loaded lazily from UserDao and dropped on logout, which also clears the stored password.
 */
package com.calverix.huanxin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calverix.db.UserDao;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 环信SDK的初始化、登录信息与联系人缓存
 */
public class DemoHXSDKHelper {
	private Context appContext;
	private Map<String, User> contactList;
	/**
	 * Unlike contactList, this map starts empty and is never loaded from storage.
	 */
	private Map<String, TopUser> topUserList = new HashMap<String, TopUser>();

	public void onInit(Context context) {
		appContext = context;
		EMChat.getInstance().init(context);
		// 已登录过则自动登录聊天服务器
		if (getHXId() != null && getPassword() != null)
			EMChatManager.getInstance().login(getHXId(), getPassword(), null);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(appContext);
	}

	public String getHXId() {
		return prefs().getString("username", null);
	}

	public void setHXId(String hxId) {
		prefs().edit().putString("username", hxId).apply();
	}

	public String getPassword() {
		return prefs().getString("pwd", null);
	}

	public void setPassword(String password) {
		prefs().edit().putString("pwd", password).apply();
	}

	/**
	 * Loaded from the database on first use and after logout; later calls return the same map.
	 */
	public Map<String, User> getContactList() {
		if (contactList == null)
			contactList = new UserDao(appContext).getContactList();
		return contactList;
	}

	// 加入内存中的联系人（与数据库一致）
	public void setContactList(Map<String, User> contactList) {
		// Goes through getContactList so the database copy is loaded before merging; an entry with
		// an existing key replaces the old one.
		getContactList().putAll(contactList);
	}

	public Map<String, TopUser> getTopUserList() {
		return topUserList;
	}

	public void setTopUserList(Map<String, TopUser> topUserList) {
		this.topUserList = topUserList;
	}

	public void logout(EMCallBack callBack) {
		EMChatManager.getInstance().logout();
		// After this, getPassword returns null, so the next onInit skips the automatic login.
		setPassword(null);
		contactList = null;
		callBack.onSuccess();
	}
}
