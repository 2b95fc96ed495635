// Stand-in for the Umeng Push SDK's com.umeng.message.entity.UMessage (a push message).
package com.umeng.message.entity;

public class UMessage {
	// go_app, go_url, go_activity or go_custom
	public String after_open;
	public String url;
	public String activity;
	public String custom;
}
