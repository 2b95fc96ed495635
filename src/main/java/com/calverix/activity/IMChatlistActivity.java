/*
 * Hosts the conversation list and keeps it current while this screen is open. It adds the list
 * fragment and registers two things: a broadcast receiver for new chat messages and a connection
 * listener with the chat manager. Both are unregistered in onDestroy. Incoming messages for the
 * chat already open in ChatActivity are left alone; all others are consumed here, announced, and
 * cause the list to refresh. Connection changes toggle the fragment's error bar on the UI thread.
 */
package com.calverix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.calverix.fragment.FragmentCoversation;
import com.calverix.io.R;
import com.calverix.view.TopBarView;

/**
 * 会话列表
 */
public class IMChatlistActivity extends EaseBaseActivity {
	protected static final String TAG = "IMChatlistActivity";
	private TopBarView topBarView;
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	private ImageView iv_right;
	public boolean isConflict = false;
	// 账号已被移除
	private boolean isCurrentAccountRemoved = false;
	public FragmentCoversation fragmentCoversation;

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed",
						false)) {
			// 账号被移除或冲突时重新启动本页面
			finish();
			startActivity(new Intent(this, IMChatlistActivity.class));
			// Returning here skips all the setup below, which is why onDestroy checks msgReceiver
			// for null.
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			finish();
			startActivity(new Intent(this, IMChatlistActivity.class));
			return;
		}

		setContentView(R.layout.activity_imchatlist);
		topBarView = (TopBarView) findViewById(R.id.top_imchatlist);
		topBarView.setTitle("最新消息");
		topBarView.setActivity(this);

		iv_right = (ImageView) findViewById(R.id.top_right_iv);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setBackgroundResource(R.drawable.iv_mishu);
		iv_right.setContentDescription("Demo小秘书");
		// The top-right icon opens a chat with a fixed helper account id and nickname.
		iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMChatlistActivity.this,
						ChatActivity.class);
				intent.putExtra("userId",
						"helper000000000000000000000000");
				intent.putExtra("userNick",
						"Demo小秘书");
				IMChatlistActivity.this.startActivity(intent);
			}
		});

		fragmentCoversation = new FragmentCoversation();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragmentCoversation)
				.show(fragmentCoversation).commit();

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// Priority 5 places this receiver within the ordered broadcast, so abortBroadcast in
		// onReceive keeps lower-priority receivers from seeing the message.
		intentFilter.setPriority(5);
		registerReceiver(msgReceiver, intentFilter);

		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	@Override
	protected void onDestroy() {
		// msgReceiver is null when onCreate returned early, and unregistering a receiver that was
		// never registered throws.
		if (msgReceiver != null)
			unregisterReceiver(msgReceiver);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	private class MyConnectionListener implements EMConnectionListener {
		@Override
		public void onConnected() {
			// Listener callbacks are not assumed to run on the main thread, so view changes are
			// posted with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragmentCoversation.errorItem.setVisibility(View.GONE);
				}
			});
		}

		@Override
		public void onDisconnected(final int error) {
			// The strings are resolved before posting, so the runnable only sets text.
			final String serverUnreachable = getResources().getString(
					R.string.not_connect_to_server);
			final String networkUnavailable = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// 帐号被移除（-1023）或在其他设备登录（-1014）时不显示网络错误
					if (error != -1023 && error != -1014) {
						fragmentCoversation.errorItem.setVisibility(View.VISIBLE);
						// The shown text tells apart a working network with an unreachable server
						// from having no network at all.
						if (NetUtils.hasNetwork(IMChatlistActivity.this)) {
							fragmentCoversation.errorText.setText(serverUnreachable);
						} else {
							fragmentCoversation.errorText.setText(networkUnavailable);
						}
					}
				}
			});
		}
	}

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			// When the open chat is the message's group target or its sender, the method returns
			// without aborting, so the broadcast continues to other receivers and this screen
			// neither notifies nor refreshes.
			if (ChatActivity.activityInstance != null) {
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(
							ChatActivity.activityInstance.getToChatUsername()))
						return;
				} else {
					if (from.equals(ChatActivity.activityInstance
							.getToChatUsername()))
						return;
				}
			}

			// 中止广播
			abortBroadcast();

			// 消息提示
			notifyNewMessage(message);

			// 刷新会话列表
			fragmentCoversation.refresh();
		}
	}
}
