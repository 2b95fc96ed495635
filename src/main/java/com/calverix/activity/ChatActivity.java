/*
 * Shows one conversation from the chat SDK as plain text lines and sends new text messages to the
 * same user. onCreate reads the peer id and nick from the intent, binds the SDK conversation to an
 * ArrayAdapter and registers a new-message receiver. refresh rebuilds the whole list from the
 * conversation each time it runs: after a successful send, or when a message arrives from this
 * peer. The receiver is registered at the end of onCreate and unregistered in onDestroy.
 */
package com.calverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.calverix.io.R;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/** 与一个用户的聊天页 */
public class ChatActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so other code can reach the open chat page through
	 * it.
	 */
	public static ChatActivity activityInstance;
	private String toChatUsername;
	private String nick;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts from other senders are ignored, so only messages from the current peer
			// trigger a reload.
			if (toChatUsername.equals(intent.getStringExtra("from")))
				refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		nick = getIntent().getStringExtra("userNick");
		TopBarView topBarView = (TopBarView) findViewById(R.id.top_chat);
		topBarView.setTitle(nick);
		topBarView.setActivity(this);
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.lv_chat)).setAdapter(adapter);
		refresh();
		final EditText et_content = (EditText) findViewById(R.id.et_chat_content);
		findViewById(R.id.btn_chat_send).setOnClickListener(v -> {
			String text = et_content.getText().toString().trim();
			if (text.length() == 0)
				return;
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
			message.addBody(new TextMessageBody(text));
			message.setTo(toChatUsername);
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					// The SDK callback is moved to the UI thread before views are touched. The
					// input is cleared only on success, so text that failed to send stays for a
					// retry.
					runOnUiThread(() -> {
						refresh();
						et_content.setText("");
					});
				}

				@Override
				public void onError(int code, String error) {
					runOnUiThread(() -> AppToast.makeToast(ChatActivity.this, "发送失败，请重试"));
				}

				@Override
				public void onProgress(int progress, String status) {
				}
			});
		});
		registerReceiver(receiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
	}

	private void refresh() {
		adapter.clear();
		// Non-text messages are skipped. Sent lines are prefixed with 我 and received ones with the
		// peer's nick, so hi received from nick A shows as A：hi.
		for (EMMessage m : conversation.getAllMessages())
			if (m.getBody() instanceof TextMessageBody)
				adapter.add((m.direct == EMMessage.Direct.SEND ? "我" : nick) + "：" + ((TextMessageBody) m.getBody()).getMessage());
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		activityInstance = null;
		super.onDestroy();
	}
}
