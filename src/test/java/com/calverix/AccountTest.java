/*
 * Runs account flows end to end against the test server set up by AppTest: email login with
 * session restore, QQ login, email and SMS registration, password reset, the profile page, and
 * profile editing with an avatar upload. Each test drives activities by typing into fields and
 * clicking views, then waits on the main looper for answers that arrive from background threads.
 * The chat manager and the QQ account are static singletons, so they are reset around each test to
 * keep tests independent.
 */
package com.calverix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.activity.AgreenmentActivity;
import com.calverix.activity.CommentActivity;
import com.calverix.activity.EditUserInfoActivity;
import com.calverix.activity.FindPWActivity;
import com.calverix.activity.LoginActivity;
import com.calverix.activity.LoginByQQActivity;
import com.calverix.activity.MainActivity;
import com.calverix.activity.NewPWActivity;
import com.calverix.activity.Register1Activity;
import com.calverix.activity.Register2Activity;
import com.calverix.activity.ToComfirmPWActivity;
import com.calverix.activity.UserActivity;
import com.calverix.app.LocalUserInfo;
import com.calverix.app.MyApplication;
import com.calverix.db.UserDao;
import com.calverix.huanxin.User;
import com.calverix.io.R;
import com.calverix.util.AuthManager;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import calverix.stub.CalverixServer;

public class AccountTest extends AppTest {
	/**
	 * Seed accounts known to the test server. The assertions tie MASTER to user id u2 and chat id
	 * calverixu2, and BUYER to u1.
	 */
	private static final String MASTER = "master@calverix.test", BUYER = "buyer@calverix.test";
	/**
	 * A contact id expected in the master's contact list, and as a conversation that holds one
	 * welcome message.
	 */
	private static final String SECRETARY = "caqsmcnk125563408jk0l646726ga8c7";

	@Before
	public void freshStandIns() {
		EMChatManager.getInstance().logout(); // the IM stand-in is a singleton: forget earlier tests' messages
		// With no QQ account set, a QQ login click is treated as cancelled, which is what the 已取消
		// toast check relies on.
		Tencent.setAccount(null, null, null);
	}

	/**
	 * Clears the QQ account again after the test, because it is static state shared with other
	 * test classes.
	 */
	@After
	public void noQQAccount() {
		Tencent.setAccount(null, null, null);
	}

	/**
	 * Runs the click listener synchronously without idling the looper. Results that come back from
	 * the server need waitFor or waitToast.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Polls until the latest toast equals text. Use it for toasts that appear only after a
	 * background answer.
	 */
	private static void waitToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/**
	 * Advances the main looper's clock so that delayed handler messages, such as the button
	 * re-enable and the countdown, get to run.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Each call starts a fresh LoginActivity, so nothing carries over from earlier screens. The
	 * caller waits for the result.
	 */
	private LoginActivity submitLogin(String user, String password) {
		LoginActivity a = start(LoginActivity.class);
		type(a, R.id.clear_et_user, user);
		type(a, R.id.clear_et_passwd, password);
		click(a, R.id.btn_login);
		return a;
	}

	/**
	 * Counts every message in the conversation with peer. It is used to check that welcome
	 * messages are sent only once.
	 */
	private static int messages(String peer) {
		return EMChatManager.getInstance().getConversation(peer).getAllMessages().size();
	}

	/** The first SMS code of six digits that is not the one the stand-in sent. */
	private static String wrongCode(String right) {
		return right.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void emailLoginKeepsTheSessionAcrossARestartAndSetsUpTheChat() throws Exception {
		// Empty fields are rejected before any request is made, so the toast is already there
		// without waiting.
		LoginActivity a = submitLogin("", "");
		assertEquals("用户名或密码不能为空", toast());
		click(a, R.id.tv_register);
		// opened consumes the next started activity, so each link click has to be checked before
		// the next one.
		opened(a, Register2Activity.class);
		click(a, R.id.tv_forget);
		opened(a, FindPWActivity.class);

		type(a, R.id.clear_et_user, MASTER);
		type(a, R.id.clear_et_passwd, "wrong-pw");
		click(a, R.id.btn_login);
		waitToast("用户名或密码错误");
		Button button = a.findViewById(R.id.btn_login);
		// After a wrong password the button is disabled. Two seconds of looper time later it is
		// enabled again, with its 登录 label back.
		assertFalse(button.isEnabled());
		idle(2000);
		assertTrue(button.isEnabled());
		assertEquals("登录", button.getText().toString());

		type(a, R.id.clear_et_passwd, "master123");
		click(a, R.id.btn_login);
		// A successful login finishes LoginActivity. The session id must match what was written to
		// the config preferences.
		waitFor(a::isFinishing);
		String session = AuthManager.manager().getSessionId();
		assertEquals(session, a.getSharedPreferences("config", 0).getString("sessionId", null));
		assertEquals("calverixu2", EMChatManager.getInstance().getCurrentUser());
		LocalUserInfo info = LocalUserInfo.getInstance(a);
		assertEquals("calverixu2 u2 张天师", info.getString("hxid") + " " + info.getString("fxid") + " " + info.getString("nick"));
		assertEquals(server.baseUrl() + "/img/avatar/u2.png", info.getString("avatar"));
		// Contacts are checked both in the database and in the app's memory: four entries, each
		// with its nickname.
		Map<String, User> saved = new UserDao(a).getContactList(), contacts = MyApplication.getInstance().getContactList();
		for (String[] c : new String[][] { { "calverixu1", "李明" }, { "calverixu5", "陈芳" }, { "admin", "系统消息" }, { SECRETARY, "Saihu小秘书" } }) {
			assertEquals(c[1], saved.get(c[0]).getNick());
			assertEquals(c[1], contacts.get(c[0]).getNick());
		}
		assertEquals(4, saved.size());
		assertEquals(1, messages("admin"));
		assertEquals(1, messages(SECRETARY));

		// Logging in a second time must not send the welcome messages again.
		LoginActivity again = submitLogin(MASTER, "master123");
		waitFor(again::isFinishing);
		assertEquals(1, messages("admin")); // the welcome messages come once per user
		assertEquals(1, messages(SECRETARY));

		// a restart: the memory is gone, MyApplication starts again and reads the session back from the prefs
		Field kept = AuthManager.class.getDeclaredField("sessionId");
		kept.setAccessible(true);
		kept.set(AuthManager.manager(), null);
		EMChatManager.getInstance().logout();
		MyApplication.getInstance().onCreate();
		assertTrue(AuthManager.manager().isAuthorized());
		assertEquals(again.getSharedPreferences("config", 0).getString("sessionId", null), AuthManager.manager().getSessionId());
		assertEquals("calverixu2", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void qqLoginWithAKnownUnknownOrNoAccount() {
		// Three QQ cases in turn: no account (cancelled), an openid the server does not know
		// (error toast, no session), and the master's openid (logged in as u2).
		LoginActivity a = start(LoginActivity.class);
		click(a, R.id.ll_qq_logoin);
		assertEquals("已取消", toast());

		Tencent.setAccount("QQ-OPENID-NOBODY", "路人甲", "http://qzapp.example/nobody.png");
		click(a, R.id.ll_qq_logoin);
		waitToast("找不到您的QQ帐户，请用手机注册登录吧");
		assertFalse(AuthManager.manager().isAuthorized());

		Tencent.setAccount("QQ-OPENID-MASTER", "张天师QQ", "http://qzapp.example/master.png");
		click(a, R.id.ll_qq_logoin);
		waitFor(a::isFinishing);
		// The QQ login ends the same way as the email login: session saved, chat logged in,
		// profile cached, and one welcome message.
		assertEquals("u2", AuthManager.manager().currentUser.id);
		assertEquals(AuthManager.manager().getSessionId(), a.getSharedPreferences("config", 0).getString("sessionId", null));
		assertEquals("calverixu2", EMChatManager.getInstance().getCurrentUser());
		assertEquals("张天师", LocalUserInfo.getInstance(a).getString("nick"));
		assertEquals(1, messages("admin"));
	}

	@Test
	public void register2ChecksTheInputAndRegistersAnEmail() {
		// Checks run in this order: empty fields, then address format, then password length. Five
		// characters are too short and six pass.
		Register2Activity a = start(Register2Activity.class);
		click(a, R.id.btn_reg2);
		assertEquals("请输入账号或密码", toast());
		type(a, R.id.et_reg2_name, "not-an-address");
		type(a, R.id.et_reg2_passwd, "secret1");
		click(a, R.id.btn_reg2);
		assertEquals("请输入正确的手机或邮箱格式", toast());
		type(a, R.id.et_reg2_name, "newbie@calverix.test");
		type(a, R.id.et_reg2_passwd, "12345");
		click(a, R.id.btn_reg2);
		assertEquals("密码至少6位", toast());

		type(a, R.id.et_reg2_passwd, "secret1");
		click(a, R.id.btn_reg2);
		waitFor(a::isFinishing);
		// An email address registers at once and opens MainActivity with a saved session.
		opened(a, MainActivity.class);
		assertTrue(AuthManager.manager().isAuthorized());
		assertEquals(AuthManager.manager().getSessionId(), a.getSharedPreferences("config", 0).getString("sessionId", null));
	}

	@Test
	public void aMobileNumberRegistersThroughTheSmsCode() {
		String phone = "13900000009";
		Register2Activity r = start(Register2Activity.class);
		type(r, R.id.et_reg2_name, phone);
		type(r, R.id.et_reg2_passwd, "secret1");
		click(r, R.id.btn_reg2);
		waitFor(r::isFinishing);
		// A phone number goes to the SMS code screen instead, carrying the number in the phone
		// extra.
		Intent toSms = opened(r, Register1Activity.class);
		assertEquals(phone, toSms.getStringExtra("phone"));

		Register1Activity a = start(Register1Activity.class, toSms);
		TextView batch = a.findViewById(R.id.tv_reg1_code);
		// The code label fills in only after the server has answered the SMS request, and only
		// then is the code present in SMS_CODES.
		waitFor(() -> batch.length() > 0);
		String code = CalverixServer.SMS_CODES.get(phone);
		Button resend = a.findViewById(R.id.btn_yanzheng);
		String before = resend.getText().toString();
		// The resend button counts down from a value between 110 and 119 seconds. One second later
		// it shows one less, for example 118 after 119, and it stays unclickable.
		assertTrue(before, before.matches("11\\d 秒后重新发送"));
		idle(1000);
		assertEquals(Integer.parseInt(before.split(" ")[0]) - 1 + " 秒后重新发送", resend.getText().toString());
		assertFalse(resend.isClickable());

		click(a, R.id.btn_reg1_next);
		assertEquals("请输入验证码", toast());
		// wrongCode always differs from the real code, so this attempt must fail with 验证码错误.
		type(a, R.id.et_yanzhengma, wrongCode(code));
		click(a, R.id.btn_reg1_next);
		waitToast("验证码错误");
		// Lets the screen's delayed messages after the error run before the right code is tried.
		idle(1500);
		type(a, R.id.et_yanzhengma, code);
		click(a, R.id.btn_reg1_next);
		waitFor(a::isFinishing);
		opened(a, MainActivity.class);
		assertTrue(AuthManager.manager().isAuthorized());
	}

	@Test
	public void aForgottenPasswordIsResetThroughTheSmsCode() {
		String phone = "13800000001";
		FindPWActivity f = start(FindPWActivity.class);
		// Seven digits is neither a phone number nor an address, so it is rejected before any
		// dialog appears.
		type(f, R.id.et_findpw_phone, "1380000");
		click(f, R.id.btn_findpw_next);
		assertEquals("请输入正确的手机或邮箱格式", toast());
		type(f, R.id.et_findpw_phone, phone);
		click(f, R.id.btn_findpw_next);
		// The SMS is sent only after the user accepts this confirmation dialog.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("验证码将以短信的形式发送到该号码，请注意查收", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(f::isFinishing);
		Intent toCode = opened(f, ToComfirmPWActivity.class);

		ToComfirmPWActivity t = start(ToComfirmPWActivity.class, toCode);
		TextView batch = t.findViewById(R.id.tv_to_code);
		waitFor(() -> batch.length() > 0);
		String code = CalverixServer.SMS_CODES.get(phone);
		click(t, R.id.btn_tocomfirm_next);
		assertEquals("请输入验证码", toast());
		type(t, R.id.et_tocomfirm_phone, wrongCode(code));
		click(t, R.id.btn_tocomfirm_next);
		waitToast("验证码错误");
		idle(1500);
		type(t, R.id.et_tocomfirm_phone, code);
		click(t, R.id.btn_tocomfirm_next);
		waitFor(t::isFinishing);
		Intent toNew = opened(t, NewPWActivity.class);
		// The phone number is passed on so the new-password screen knows which account to update.
		assertEquals(phone, toNew.getStringExtra("phone"));

		NewPWActivity n = start(NewPWActivity.class, toNew);
		type(n, R.id.et_newpw, "12345");
		click(n, R.id.btn_newpw_ok);
		assertEquals("密码不能少于6位", toast());
		type(n, R.id.et_newpw, "fresh-pw1");
		click(n, R.id.btn_newpw_ok);
		waitFor(n::isFinishing);
		opened(n, LoginActivity.class);

		// The old password must now fail, and the new one must log BUYER in as u1.
		submitLogin(BUYER, "buyer123");
		waitToast("用户名或密码错误");
		LoginActivity ok = submitLogin(BUYER, "fresh-pw1");
		waitFor(ok::isFinishing);
		assertEquals("u1", AuthManager.manager().currentUser.id);
	}

	private UserActivity shownUser() {
		// The profile scroll view becomes visible only after the profile has loaded.
		UserActivity a = start(UserActivity.class);
		View shown = a.findViewById(R.id.sv_user_show);
		waitFor(() -> shown.getVisibility() == View.VISIBLE);
		return a;
	}

	/** Waits until the image loader has fetched a picture whose URL holds the part, and returns that URL. */
	private static String loadedImage(String part) {
		// A one-element array lets the lambda pass the match back out.
		String[] found = new String[1];
		waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().filter(k -> k.contains(part))
				.peek(k -> found[0] = k.substring(0, k.lastIndexOf('_'))).count() > 0);
		return found[0];
	}

	@Test
	public void userPageShowsTheSessionsProfile() {
		UserActivity out = start(UserActivity.class);
		waitToast("请先登录");
		// Resetting the toasts makes the second waitToast require a new toast from the retry,
		// rather than matching the first one.
		ShadowToast.reset();
		click(out, R.id.tv_net_show); // a retry that fails again offers the retry again
		waitToast("请先登录");
		assertEquals(View.VISIBLE, out.findViewById(R.id.tv_net_show).getVisibility());

		// login sets the session directly, without going through the login screen.
		login(MASTER);
		UserActivity a = shownUser();
		String shown = text(a.findViewById(R.id.sv_user_show));
		for (String s : new String[] { "张天师", "风水命理师", "98.0%", "2条评论" })
			assertTrue(shown, shown.contains(s));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web_user_descr)).getLastLoadDataWithBaseURL().data.contains("从业二十年"));
		assertTrue(shadowOf((WebView) a.findViewById(R.id.web_user_intr)).getLastLoadDataWithBaseURL().data.contains("出版《居家风水入门》"));
		// All five stars use the full star drawable for this profile's 98.0% rating.
		for (int star : new int[] { R.id.iv_user_star1, R.id.iv_user_star2, R.id.iv_user_star3, R.id.iv_user_star4, R.id.iv_user_star5 })
			assertEquals(R.drawable.star, shadowOf(((ImageView) a.findViewById(star)).getBackground()).getCreatedFromResId());
		String items = rows((ListView) a.findViewById(R.id.lv_user_detial_subject));
		assertTrue(items, items.contains("家居风水诊断") && items.contains("八字详批") && items.contains("办公室布局指导"));
		assertEquals(server.baseUrl() + "/img/avatar/u2.png", loadedImage(server.baseUrl() + "/img/avatar/u2.png"));

		click(a, R.id.btn_user_all_pl);
		CommentActivity comments = start(CommentActivity.class, opened(a, CommentActivity.class));
		assertEquals("2 条评论", ((TextView) comments.findViewById(R.id.tv_dialog_pl)).getText().toString());
		click(a, R.id.top_right_tv);
		opened(a, EditUserInfoActivity.class);

		// BUYER has no comments, so the comment button shows a toast instead of opening a screen.
		login(BUYER);
		UserActivity buyer = shownUser();
		click(buyer, R.id.btn_user_all_pl);
		assertEquals("暂无评论", toast());
	}

	@Test
	public void editedNameAndAPickedAvatarReachTheUserPage() throws Exception {
		login(MASTER);
		UserActivity user = shownUser();
		// a cancelled pick leaves no picture to send: 完成 saves the profile alone
		EditUserInfoActivity c = start(EditUserInfoActivity.class);
		click(c, R.id.iv_edit_camera);
		// tv_content2 in the photo chooser dialog is the gallery option, and it starts an
		// ACTION_PICK request.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		// Cancelling the pick starts no crop, so there is nothing to upload.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		click(c, R.id.top_right_tv);
		waitFor(c::isFinishing);

		click(user, R.id.top_right_tv);
		EditUserInfoActivity a = start(EditUserInfoActivity.class, opened(user, EditUserInfoActivity.class));
		// The edit fields show the current name and title as hints, not as text.
		assertEquals("张天师", ((TextView) a.findViewById(R.id.et_edit_name)).getHint().toString());
		assertEquals("风水命理师", ((TextView) a.findViewById(R.id.et_edit_content)).getHint().toString());

		// pick from the gallery, then play the cropper: it writes the picture where the app asks
		click(a, R.id.iv_edit_camera);
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request names an output file. The test writes a PNG there itself, as the
		// cropper would.
		File picture = new File(((Uri) crop.getParcelableExtra("output")).getPath()), dir = picture.getParentFile();
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/iv_mishu.png").toPath());
		// made records whether the test created the folder, so the finally block removes only what
		// the test made.
		boolean made = dir.mkdirs();
		Files.write(picture.toPath(), png);
		try {
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
			Files.delete(picture.toPath()); // gone before the upload: the failure shows, the screen stays for another try
			click(a, R.id.top_right_tv);
			waitToast("上传图片失败");
			// After the failed upload the loading dialog is closed and the screen stays open.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(a.isFinishing());
			Files.write(picture.toPath(), png);

			// Only the name is typed; the title is left blank.
			type(a, R.id.et_edit_name, "张大师");
			click(a, R.id.top_right_tv);
			waitFor(a::isFinishing);
			opened(a, UserActivity.class);
		} finally { // the app names /sdcard/calverix on the host: leave it as it was
			picture.delete();
			if (made) { // the cropper's folder, and /sdcard when it was made only for it
				dir.delete();
				dir.getParentFile().delete();
			}
		}

		UserActivity after = shownUser();
		String shown = text(after.findViewById(R.id.sv_user_show));
		assertTrue(shown, shown.contains("张大师") && shown.contains("风水命理师")); // a blank title keeps the old one
		// The new avatar is served under /img/upload/, and its bytes must equal the PNG written
		// above.
		String avatar = loadedImage(server.baseUrl() + "/img/upload/");
		try (InputStream in = new URL(avatar).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}
	}

	@Test
	public void agreementShowsItsTextAndQQLoginPageOpens() {
		// The agreement text arrives in the agreen extra and is shown exactly as given.
		Intent i = new Intent(MyApplication.getInstance(), AgreenmentActivity.class).putExtra("agreen", "Saihu用户协议：请文明交流。");
		AgreenmentActivity a = start(AgreenmentActivity.class, i);
		assertEquals("Saihu用户协议：请文明交流。", ((TextView) a.findViewById(R.id.tv_agreenment)).getText().toString());
		LoginByQQActivity qq = start(LoginByQQActivity.class);
		// The QQ login page only has to open without finishing.
		assertFalse(qq.isFinishing());
	}
}
