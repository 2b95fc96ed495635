/*
 * Base for chat screens that adds notifyNewMessage, which posts a notification titled with the
 * sender and showing the text body, or empty text for non-text messages.
 */
package com.calverix.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.support.v4.app.FragmentActivity;

import com.calverix.io.R;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/** 聊天相关页面的基类：新消息时发通知 */
public class EaseBaseActivity extends FragmentActivity {

	protected void notifyNewMessage(EMMessage message) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel("message", "新消息", NotificationManager.IMPORTANCE_DEFAULT));
		// Id 0 is reused, so each new message replaces the previous notification instead of
		// stacking. Auto-cancel removes it on tap.
		manager.notify(0, new Notification.Builder(this, "message").setSmallIcon(R.drawable.iv_mishu)
				.setContentTitle(message.getFrom())
				.setContentText(message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "").setAutoCancel(true).build());
	}
}
