/*
 * Plain bean for a chat contact, holding a username, nickname and avatar, each with a getter and a
 * setter.
 */
package com.calverix.huanxin;

/**
 * 聊天联系人
 */
public class User {
	private String username;
	private String nick;
	private String avatar;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
