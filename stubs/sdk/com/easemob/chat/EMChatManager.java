// Stand-in for the Easemob IM SDK's com.easemob.chat.EMChatManager: an in-process message store.
package com.easemob.chat;

import android.content.Intent;
import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Any non-empty username and password succeed at once, on the caller's thread; the Easemob SDK
	 * checks them with its server first.
	 */
	public void login(String username, String password, EMCallBack callBack) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if (callBack != null)
				callBack.onError(-1005, "invalid username or password");
			return;
		}
		currentUser = username;
		if (callBack != null)
			callBack.onSuccess();
	}

	public void logout() {
		currentUser = null;
		conversations.clear();
		messages.clear();
	}

	public String getCurrentUser() {
		return currentUser;
	}

	// messages live in memory only: nothing to load
	public void loadAllConversations() {
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public EMConversation getConversation(String username) {
		EMConversation conversation = conversations.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations.put(username, conversation);
		}
		return conversation;
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations;
	}

	public EMMessage getMessage(String msgId) {
		return messages.get(msgId);
	}

	/**
	 * addToConversation is ignored and the message always joins its conversation; the SDK adds it
	 * there only when the flag is true.
	 */
	public void importMessage(EMMessage message, boolean addToConversation) {
		store(message);
	}

	public void sendMessage(EMMessage message, EMCallBack callBack) {
		if (currentUser == null) { // logged out: nothing goes
			callBack.onError(-1001, "not logged in");
			return;
		}
		store(message);
		callBack.onSuccess();
	}

	private void store(EMMessage message) {
		messages.put(message.getMsgId(), message);
		getConversation(message.direct == EMMessage.Direct.RECEIVE ? message.getFrom()
				: message.getTo()).addMessage(message);
	}

	/** For tests: an incoming message arrives (stored, then the ordered new-message broadcast). */
	public void receiveMessage(EMMessage message) {
		store(message);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("msgid", message.getMsgId());
		EMChat.getInstance().getAppContext().sendOrderedBroadcast(intent, null);
	}

	/** For tests: the connection drops with an EMError code (-1014 conflict, -1023 removed...). */
	public void notifyDisconnected(int error) {
		for (EMConnectionListener listener : new ArrayList<EMConnectionListener>(connectionListeners))
			listener.onDisconnected(error);
	}
}
