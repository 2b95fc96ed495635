/*
 * Drives the app's messaging screens under Robolectric: the conversation list and chat screen,
 * unread notifications, disconnect banners, web information pages with sharing, feedback, and
 * routing when a push message is clicked. Each test starts real activities through the helpers it
 * inherits from AppTest (start, next, waitFor, rows, text, toast). It observes the effects through
 * shadows of the notification and connectivity services. The chat manager and contact cache are
 * process-wide, so every test begins logged out with no chat recorded as open, and a test that
 * needs a session calls loginIm first. Messages are fed in either as stored history with
 * importMessage or as live arrivals with receiveMessage.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.calverix.activity.ActiveActivity;
import com.calverix.activity.ChatActivity;
import com.calverix.activity.FeedbackActivity;
import com.calverix.activity.HotTagActivity;
import com.calverix.activity.IMChatlistActivity;
import com.calverix.activity.IdentificationActivity;
import com.calverix.activity.LoginActivity;
import com.calverix.activity.MainActivity;
import com.calverix.activity.QuestionActivity;
import com.calverix.activity.wxapi.WXEntryActivity;
import com.calverix.app.MyApplication;
import com.calverix.io.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MessageTest extends AppTest {
	/**
	 * IM user id of the conversation listed under the secretary's name; the send test expects
	 * tapping that row to open a chat with exactly this id.
	 */
	private static final String SECRETARY = "caqsmcnk125563408jk0l646726ga8c7";

	@Before
	public void freshIm() {
		// the IM stand-in and the contact cache are process-wide: start each test logged out
		MyApplication.getInstance().logout(new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// Cleared so that no chat from an earlier test still counts as the open one, since the
		// notification checks depend on which chat is open.
		ChatActivity.activityInstance = null;
	}

	/** Logs the buyer in through LoginActivity, which logs into the IM stand-in and saves the contacts. */
	private void loginIm() {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.clear_et_user)).setText("buyer@calverix.test");
		((EditText) login.findViewById(R.id.clear_et_passwd)).setText("buyer123");
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishes only after the login completes, so later IM calls see a
		// logged-in current user.
		waitFor(login::isFinishing);
	}

	/**
	 * Builds a received text message addressed to the current user, so it needs a login first;
	 * callers may add more bodies to the result.
	 */
	private static EMMessage incoming(String from, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setFrom(from);
		m.setTo(EMChatManager.getInstance().getCurrentUser());
		return m;
	}

	/**
	 * The count is cumulative within a test, which is why it is still expected to be 1 after a
	 * second message arrives.
	 */
	private static int notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}

	@Test
	public void chatListShowsConversationsNotifiesAndShowsDisconnects() {
		loginIm();
		// Because the text is empty, this sender's row shows the nick followed by an empty
		// preview, hence the blank line expected after the name.
		EMMessage picture = incoming("calverixu3", ""); // a picture: a body with no text
		picture.addBody(new MessageBody() {
		});
		EMChatManager.getInstance().importMessage(picture, true);
		IMChatlistActivity a = start(IMChatlistActivity.class);
		ListView list = a.findViewById(R.id.lv_conversation);
		String shown = rows(list);
		assertTrue(shown, shown.contains("Saihu小秘书\n您好，你有任何疑问或建议") && shown.contains("系统消息\n师父接单后")
				&& shown.contains("王道长\n\n"));

		// The top-right icon opens a chat with the fixed helper id, not with any listed
		// conversation.
		a.findViewById(R.id.top_right_iv).performClick();
		Intent helper = next(a);
		assertEquals(ChatActivity.class.getName(), helper.getComponent().getClassName());
		assertEquals("helper000000000000000000000000", helper.getStringExtra("userId"));

		// A live message from a sender whose chat is not open must both update that sender's row
		// and post one notification.
		EMChatManager.getInstance().receiveMessage(incoming("calverixu2", "明天上午可以吗"));
		waitFor(() -> rows(list).contains("张天师\n明天上午可以吗"));
		assertEquals(1, notifications());

		// while chatting with that sender: no notification, the chat shows it
		Intent chat = new Intent(a, ChatActivity.class).putExtra("userId", "calverixu2").putExtra("userNick", "张天师");
		ChatActivity c = start(ChatActivity.class, chat);
		EMChatManager.getInstance().receiveMessage(incoming("calverixu2", "好的"));
		waitFor(() -> rows((ListView) c.findViewById(R.id.lv_chat)).contains("张天师：好的"));
		// Still one, so the message that arrived while its sender's chat was open added no
		// notification.
		assertEquals(1, notifications());

		// The same error code is reported twice: while a network is present, the banner names the
		// server; once the active network is removed, it names the network, so the text follows
		// connectivity and not the code.
		EMChatManager.getInstance().notifyDisconnected(-1003);
		waitFor(() -> a.fragmentCoversation.errorItem.getVisibility() == View.VISIBLE);
		assertEquals(a.getString(R.string.not_connect_to_server), a.fragmentCoversation.errorText.getText().toString());
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		EMChatManager.getInstance().notifyDisconnected(-1003);
		waitFor(() -> a.getString(R.string.the_current_network).equals(a.fragmentCoversation.errorText.getText().toString()));

		// a closed list no longer listens: a later disconnect leaves its views alone
		ActivityController<IMChatlistActivity> closed = Robolectric.buildActivity(IMChatlistActivity.class).setup().destroy();
		EMChatManager.getInstance().notifyDisconnected(-1003);
		// Runs every pending main-thread task so that any update to the closed list's views would
		// have happened before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, closed.get().fragmentCoversation.errorItem.getVisibility());

		picture = incoming("calverixu3", ""); // a picture arriving: notified all the same
		picture.addBody(new MessageBody() {
		});
		EMChatManager.getInstance().receiveMessage(picture);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until the notification with id 0 is titled with the raw sender id of the message.
		waitFor(() -> "calverixu3".equals(String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TITLE))));
	}

	@Test
	public void chatSendsATextAndTheMessagesPagerShowsIt() {
		loginIm();
		IMChatlistActivity a = start(IMChatlistActivity.class);
		ListView list = a.findViewById(R.id.lv_conversation);
		// The two fixed conversations have no set order, so the secretary's row is worked out from
		// the list text: if its name comes before the system-message row it is row 0, otherwise
		// row 1.
		int row = rows(list).indexOf("Saihu小秘书") < rows(list).indexOf("系统消息") ? 0 : 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent open = next(a);
		assertEquals(SECRETARY, open.getStringExtra("userId"));
		EMMessage picture = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		picture.addBody(new MessageBody() { // not text, such as an image: the chat shows its text messages
		});
		picture.setFrom(SECRETARY);
		EMChatManager.getInstance().importMessage(picture, false);
		ChatActivity c = start(ChatActivity.class, open);
		ListView msgs = c.findViewById(R.id.lv_chat);
		// The greeting still shows even though a body without text was imported just before, so
		// such bodies do not break the history.
		assertTrue(rows(msgs).contains("Saihu小秘书：您好"));
		((EditText) c.findViewById(R.id.et_chat_content)).setText("请问怎么预约？");
		c.findViewById(R.id.btn_chat_send).performClick();
		waitFor(() -> rows(msgs).contains("我：请问怎么预约？"));
		// Beyond the visible row, the stored conversation must end with the sent text, so the send
		// went through the chat manager.
		EMMessage last = EMChatManager.getInstance().getConversation(SECRETARY).getLastMessage();
		assertEquals("请问怎么预约？", ((TextMessageBody) last.getBody()).getMessage());

		MainActivity m = start(MainActivity.class);
		m.findViewById(R.id.tab_main_message).performClick();
		ViewPager pager = m.findViewById(R.id.vp_main_message);
		// Page 1 of the message pager holds the conversation list, whose preview must now show the
		// sent text.
		pager.setCurrentItem(1);
		waitFor(() -> text(pager).contains("Saihu小秘书\n请问怎么预约？"));
		assertTrue(text(pager).contains("系统消息\n师父接单后"));

		EMChatManager.getInstance().logout(); // a send that fails keeps the text and says so
		type(c, R.id.et_chat_content, "在吗");
		c.findViewById(R.id.btn_chat_send).performClick();
		waitFor(() -> "发送失败，请重试".equals(toast()));
		assertEquals("在吗", ((EditText) c.findViewById(R.id.et_chat_content)).getText().toString());
	}

	/**
	 * Opens an information page and checks the URL loaded into its web view. It waits for the
	 * share button to become visible, then taps it and checks that the chooser's text carries the
	 * title and a link made from the test server's base URL plus the page path from "/mobile" on.
	 */
	private void sharePage(Class<? extends Activity> type, int web, String page, String title) {
		Activity a = start(type);
		assertEquals(page, shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl());
		View share = a.findViewById(R.id.top_right_iv);
		waitFor(() -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		Intent chooser = next(a);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// For the recruit page, the substring starts at "/mobile", so the expected link is
		// server.baseUrl() followed by "/mobile/recruit".
		assertTrue(sent, sent.contains(title) && sent.contains(server.baseUrl() + page.substring(page.indexOf("/mobile"))));
	}

	@Test
	public void informationPagesLoadAndShare() {
		sharePage(ActiveActivity.class, R.id.web_active, "http://app.example/mobile/ios/campaign_page", "Saihu师父限时活动");
		sharePage(IdentificationActivity.class, R.id.web_identification, "http://app.example/mobile/recruit", "成为Saihu师父");

		QuestionActivity q = start(QuestionActivity.class);
		assertEquals("http://service.example/mobile/ios/qa", shadowOf((WebView) q.findViewById(R.id.web_question)).getLastLoadedUrl());
		// The tag passed as an extra must appear in the screen's title bar.
		HotTagActivity h = start(HotTagActivity.class, new Intent(q, HotTagActivity.class).putExtra("tag", "风水"));
		assertTrue(text(h.findViewById(R.id.top_hottag)).contains("风水"));

		// With the server stopped, each page must announce the failure by toast; the toast record
		// is reset first so the previous page's toast cannot satisfy the wait.
		server.stop();
		for (Class<? extends Activity> type : Arrays.asList(ActiveActivity.class, IdentificationActivity.class)) {
			ShadowToast.reset();
			start(type);
			waitFor(() -> "无法连接网络".equals(toast()));
		}
	}

	@Test
	public void feedbackNeedsTextThenGoesToFeedbackAgent() {
		// An empty submission is refused with a toast and the screen stays open; text is appended
		// to the agent's sentFeedback list, whose last entry is checked, and the screen closes.
		FeedbackActivity f = start(FeedbackActivity.class);
		f.findViewById(R.id.btn_feedback).performClick();
		assertEquals("亲，请写点内容", toast());
		assertFalse(f.isFinishing());
		((EditText) f.findViewById(R.id.et_feedback)).setText("希望多些师父");
		f.findViewById(R.id.btn_feedback).performClick();
		assertEquals("希望多些师父", FeedbackAgent.sentFeedback.get(FeedbackAgent.sentFeedback.size() - 1));
		assertTrue(f.isFinishing());
	}

	@Test
	public void pushClickOpensActivityLinkOrAppAndWeChatEntryFinishes() {
		// The message's after_open field picks the action: go_activity starts the class named in
		// its activity field, go_url starts an ACTION_VIEW intent on its url, and go_app starts
		// the splash screen.
		Context app = RuntimeEnvironment.getApplication();
		UMessage msg = new UMessage();
		msg.after_open = "go_activity";
		msg.activity = "com.calverix.activity.QuestionActivity";
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		assertEquals(msg.activity, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		msg.after_open = "go_url";
		msg.url = "http://app.example/mobile/ios/campaign_page";
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(msg.url, view.getDataString());

		msg.after_open = "go_app";
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		assertEquals("com.calverix.activity.LogoActivity",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// This entry activity finishes as soon as it starts.
		assertTrue(start(WXEntryActivity.class).isFinishing());
	}
}
