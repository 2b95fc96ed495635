/*
 * Plain chat message record holding the member, contact, text, time, type, direction and read
 * status, stored as int codes. The constructor sets every field and the setters change them
 * afterwards.
 */
package com.calverix.model;

import java.util.Date;

public class ChatMsg {
	public static final int MSG_TYPE_TEXT	= 0;
	/**
	 * Boxed, so it may be null and getId then returns null; the long overload of setId autoboxes
	 * into it.
	 */
	private Long id;
	private long memberid;// 对应会员ID
	private long contactid;
	private String chatmsg;
	/**
	 * Package-private with a setter but no getter, so only same-package code reads it.
	 */
	Date chattime;
	/**
	 * 消息类型0--文字消息
	 */
	private int chattype;
	/**
	 * Meant to hold SEND or RECEIVE, as status holds STATUS_READED and chattype holds
	 * MSG_TYPE_TEXT, but nothing checks values against these constants.
	 */
	private int isreceive;// 0--发送,1--接收
	private int status;// 0--已读

	public static final int SEND				= 0;
	public static final int RECEIVE				= 1;
	public static final int STATUS_READED		= 0;
	/**
	 * Stores every argument as given, with no null or range checks.
	 */
	public ChatMsg(Long id, long memberid, long contactid, String chatmsg,
			Date chattime, int chattype, int isreceive, int status) {
		super();
		this.id = id;
		this.memberid = memberid;
		this.contactid = contactid;
		this.chatmsg = chatmsg;
		this.chattime = chattime;
		this.chattype = chattype;
		this.isreceive = isreceive;
		this.status = status;
	}

	public long getMemberid() {
		return memberid;
	}

	public void setMemberid(long memberid) {
		this.memberid = memberid;
	}

	public int getChattype() {
		return chattype;
	}

	public void setChattype(int chattype) {
		this.chattype = chattype;
	}

	public void setChattime(Date chattime) {
		this.chattime = chattime;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getContactid() {
		return contactid;
	}

	public void setContactid(long contactid) {
		this.contactid = contactid;
	}

	public String getChatmsg() {
		return chatmsg;
	}

	public void setChatmsg(String chatmsg) {
		this.chatmsg = chatmsg;
	}

	public int getIsreceive() {
		return isreceive;
	}

	public void setIsreceive(int isreceive) {
		this.isreceive = isreceive;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
