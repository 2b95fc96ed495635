// Stand-in for the Easemob IM SDK's com.easemob.chat.EMMessage (text messages only).
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
	public enum Type {
		TXT
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	private final String msgId = UUID.randomUUID().toString();
	private MessageBody body;
	private String from;
	private String to;
	private long msgTime = System.currentTimeMillis();

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	/**
	 * The type is ignored here; the SDK keeps it.
	 */
	public static EMMessage createReceiveMessage(Type type) {
		return new EMMessage(Direct.RECEIVE);
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage(Direct.SEND);
		msg.from = EMChatManager.getInstance().getCurrentUser();
		return msg;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	/**
	 * Always Chat in this stub; the SDK returns the message's own chat type.
	 */
	public ChatType getChatType() {
		return ChatType.Chat;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}
}
