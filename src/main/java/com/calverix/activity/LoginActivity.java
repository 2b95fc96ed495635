/*
 * Signs the user in either with an account name and password posted with device details, or
 * through QQ authorization, whose token, openid and profile are posted instead. Both routes share
 * LoginWSCallback: on success it stores the session, then login() signs in to the chat server with
 * credentials derived from the user id. saveUser() then stores local profile fields and requests
 * the conversation list. ConversationsWSCallback builds and saves contacts, imports one-time
 * welcome messages and closes the screen, while every failure marks the button failed and mHandler
 * resets it two seconds later.
 */
package com.calverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.calverix.app.MyApplication;
import com.calverix.db.UserDao;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.huanxin.User;
import com.calverix.io.R;
import com.calverix.model.ConservationsRespPack;
import com.calverix.model.LoginRespPack;
import com.calverix.model.vo.ConversationsVO;
import com.calverix.app.LocalUserInfo;
import com.calverix.model.vo.UserVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.MessageDigestUtils;
import com.calverix.util.MyPhone;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.view.ClearEditText;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText et_user;
	private ClearEditText et_passwd;
	private ActionProcessButton btn_login;
	private LinearLayout ll_login;
	private LinearLayout ll_qq_login;
	private InputMethodManager manager;
	private String str_user;
	private String str_passwd;
	private TextView tv_forget;
	private TextView tv_register;

	public static String openidString;



	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		PushAgent.getInstance(this).onAppStart();
		initView();
		initEvent();
		// Only the background-tap branch of onClick uses this, to hide the keyboard.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The QQ branch of onClick and both QQ listeners read mTencent, which is assigned only
		// here.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				this.getApplicationContext());

	}

	private void initEvent() {
		tv_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ll_login.setOnClickListener(this);
		ll_qq_login.setOnClickListener(this);
		tv_forget.setOnClickListener(this);

	}

	private void initView() {
		tv_register = (TextView)findViewById(R.id.tv_register);
		et_user = (ClearEditText) findViewById(R.id.clear_et_user);
		et_passwd = (ClearEditText) findViewById(R.id.clear_et_passwd);
		btn_login = (ActionProcessButton) findViewById(R.id.btn_login);
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		ll_qq_login = (LinearLayout) findViewById(R.id.ll_qq_logoin);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_login:
			// The keyboard is hidden only when the window's soft input mode is not the hidden
			// state and some view holds focus; the focus check avoids calling getWindowToken on
			// null.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btn_login:
			// Both fields are trimmed, so input made only of spaces counts as empty and shows the
			// toast instead of sending a request.
			str_user = et_user.getText().toString().trim();
			str_passwd = et_passwd.getText().toString().trim();
			if (TextUtils.isEmpty(str_user) || TextUtils.isEmpty(str_passwd)) {
				AppToast.makeToast(LoginActivity.this, "用户名或密码不能为空");
			} else {
				// Progress 50 shows the button as busy and disabling it blocks repeated taps;
				// failure paths restore it through mHandler message 0, while success keeps it
				// disabled until the screen finishes.
				btn_login.setProgress(50);
				btn_login.setEnabled(false);
				// Credentials travel with app version, build, push registration id and device
				// fields; loginQQ sends the same device fields with the QQ data.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("username", str_user);
				map.put("password", str_passwd);
				map.put("appVersion", MyPhone.getVersion());
				map.put("appBuild", MyPhone.getVersionCode());
				map.put("deviceToken", PushAgent.getInstance(this)
						.getRegistrationId());
				map.put("deviceId", MyPhone.getDeviceId());
				map.put("deviceType", MyPhone.getDeviceType());
				map.put("manufacture", MyPhone.getManufacturer());
				map.put("model", MyPhone.getBrand());
				map.put("localizeModel", MyPhone.getBrand());
				map.put("name", MyPhone.getName());
				map.put("osName", MyPhone.getAndroidVersion());

				WS.instance().sendData("https://api-host.example/api/user/email/login", map,
						LoginRespPack.class, new LoginWSCallback());
			}
			break;
		case R.id.tv_forget:
			startActivity(new Intent(this, FindPWActivity.class));
			break;
		case R.id.ll_qq_logoin:


			// A still-valid QQ session is logged out first, so each tap starts a fresh
			// authorization; an invalid session is left as is.
			if (!mTencent.isSessionValid()) {
			} else
				mTencent.logout(this);

			IUiListener listener = new BaseUiListener();
			mTencent.login(this,"get_simple_userinfo", listener);
			break;
		case R.id.tv_register:
			Intent intent=new Intent(this,Register2Activity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Handles the QQ authorization result by saving access_token and openid under the "qq"
	 * preferences, then requesting the QQ profile and handing it to loginQQ. If parsing the tokens
	 * throws, the profile request still runs and loginQQ reads whatever the preferences already
	 * hold.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {

			JSONObject jo = (JSONObject) response;
			try {
				String token = jo.getString("access_token");

				String openid = jo.getString("openid");
				SharePreferenceUtil.putSharePre(LoginActivity.this,"qq", "token", token);
				SharePreferenceUtil.putSharePre(LoginActivity.this,"qq", "openid", openid);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(LoginActivity.this, qqToken);
			info.getUserInfo(new IUiListener() {

				@Override
				public void onError(UiError arg0) {

					AppToast.makeToast(LoginActivity.this, arg0.toString());
				}

				@Override
				public void onComplete(Object response) {
					// The Message only carries the profile; loginQQ is called directly, not
					// through a Handler.
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					loginQQ(msg);
				}

				@Override
				public void onCancel() {
					AppToast.makeToast(LoginActivity.this,"已取消");

				}
			});

		}
		@Override
		public void onError(UiError e) {

			AppToast.makeToast(LoginActivity.this, e.toString());
		}
		@Override
		public void onCancel() {
			AppToast.makeToast(LoginActivity.this,"已取消");

		}
	}

	Tencent mTencent;


	/**
	 * Reads figureurl and nickname from the profile and pairs them with the openid and token saved
	 * by BaseUiListener. If either key is missing, the JSONException is only logged, so no request
	 * is sent and no message is shown.
	 */
	private void loginQQ(Message msg){
		JSONObject jo = (JSONObject) msg.obj;
		try {
			String url=jo.getString("figureurl");
			String nickname=jo.getString("nickname");

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("openId", SharePreferenceUtil.getSharePreStr(this,"qq", "openid"));
			map.put("token", SharePreferenceUtil.getSharePreStr(this,"qq", "token"));
			map.put("nickname", nickname);
			map.put("imgUrl", url);
			map.put("appVersion",  MyPhone.getVersion());
			map.put("appBuild", MyPhone.getVersionCode());
			map.put("deviceToken", PushAgent.getInstance(this).getRegistrationId());
			map.put("deviceId", MyPhone.getDeviceId());
			map.put("deviceType", MyPhone.getDeviceType());
			map.put("manufacture", MyPhone.getManufacturer());
			map.put("model", MyPhone.getBrand());
			map.put("localizeModel", MyPhone.getBrand());
			map.put("name", MyPhone.getName());
			map.put("osName", MyPhone.getAndroidVersion());

			WS.instance().sendData("http://api-host.example/api/qq/login", map,
					LoginRespPack.class, new LoginWSCallback());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private List<ConversationsVO> conversations;

	/**
	 * Message 0 re-enables the login button and clears its progress. Failure paths post it 2000 ms
	 * late, so the failed state (-1) stays visible first.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_login.setEnabled(true);
				btn_login.setProgress(0);
			}
		};
	};

	/**
	 * Handles both login routes. Code 1 stores the session id; with a user it moves on to the chat
	 * login, and without one it just closes the screen. Code 1000 and any other code show a
	 * message, set progress to -1 and schedule the reset.
	 */
	public class LoginWSCallback implements
			IWebServiceCallback<LoginRespPack> {
		@Override
		public void onResponse(LoginRespPack resp) {
			if (resp.status.code == 1) {
				AuthManager.manager().login(resp.sessionId);
				if (resp.user != null) {
					AuthManager.manager().currentUser = resp.user;
					login(resp.user);
				} else {
					// 应答没带用户：会话已保存，用户资料由用到它的页面再取
					finish();
				}

			} else if (resp.status.code == 1000) {
				AppToast.makeToast(LoginActivity.this, "找不到您的QQ帐户，请用手机注册登录吧");
				btn_login.setProgress(-1);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			} else {
				AppToast.makeToast(LoginActivity.this, resp.status.message);
				btn_login.setProgress(-1);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(LoginActivity.this,"无法连接网络...");
			btn_login.setProgress(-1);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	public void login(final UserVO user) {

		// The chat id and password depend only on user.id, so the same user always gets the same
		// chat credentials, e.g. id 42 gives "calverix42".
		final String hxid = "calverix" + user.id;

		final String password = MessageDigestUtils.sha1("PASSWORD_SALT_PREFIX"
				+ user.id + "PASSWORD_SALT_SUFFIX");

		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(hxid, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				// 登陆成功，保存用户名密码
				MyApplication.getInstance().setUserName(hxid);
				// Credentials are stored before groups and conversations load. saveUser is posted
				// to the UI thread, and the conversations request it starts finishes the login.
				MyApplication.getInstance().setPassword(password);

				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				runOnUiThread(new Runnable() {
					public void run() {
						saveUser(user);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				// Errors are also posted to the UI thread because they change the button.
				runOnUiThread(new Runnable() {
					public void run() {
						AppToast.makeToast(LoginActivity.this, "登录聊天服务器失败，请重试");
						btn_login.setProgress(-1);
						mHandler.sendEmptyMessageDelayed(0, 2000);
					}
				});
			}
		});

	}

	/**
	 * Turns the conversation list into contacts keyed by chat id. Each callback instance has its
	 * own map, and a later entry with the same key replaces an earlier one.
	 */
	public class ConversationsWSCallback implements
			IWebServiceCallback<ConservationsRespPack> {
		Map<String,User> map = new HashMap<String,User>();
		@Override
		public void onResponse(ConservationsRespPack response) {

			if (response.status.code == 1) {
				conversations = response.conversations;

				// A null list skips the loop, but the two fixed contacts below are still added and
				// saved.
				if(conversations!=null){
				for (int i = 0; i < conversations.size(); i++) {

					String hxid = "calverix" + conversations.get(i).target.id;
					String nick = conversations.get(i).target.profile.name;
					String avatar = conversations.get(i).target.profile.avatarURL;

					User user = new User();
					user.setUsername(hxid);
					user.setNick(nick);
					user.setAvatar(avatar);
					map.put(hxid, user);
				}
				}
				// The fixed contacts are put after the loop, so they override any conversation
				// entry with the same key.
				String hxid = "admin";
				String nick = "系统消息";
				String avatar = "drawable://2130837958";

				User user = new User();
				user.setUsername(hxid);
				user.setNick(nick);
				user.setAvatar(avatar);
				map.put(hxid, user);

				String hxid1 = "calverix" + "556810200cf2a804988fd8b5";
				String nick1 = "Saihu小秘书";
				String avatar1 = "drawable://2130837958";

				User user1 = new User();
				user1.setUsername(hxid1);
				user1.setNick(nick1);
				user1.setAvatar(avatar1);
				map.put(hxid1, user1);

				// The same map becomes the app-wide contact list and is written to the database as
				// a list of its values.
				MyApplication.getInstance().setContactList(map);
				UserDao dao = new UserDao(LoginActivity.this);
				List<User> users = new ArrayList<User>(map.values());
				dao.saveContactList(users);

				// add Message

				if (!SharePreferenceUtil.getSharePreBoolean(LoginActivity.this, "config", "Calverix"+ AuthManager.manager().currentUser.id)){
					EMMessage message = createReceivedTextMsg(hxid1, "calverix" + AuthManager.manager().currentUser.id, "您好，你有任何疑问或建议，都可以在这里留言，我会尽快回复您~ ");
					EMChatManager.getInstance().importMessage(message, false);
					SharePreferenceUtil.putSharePre(LoginActivity.this, "config", "Calverix"+ AuthManager.manager().currentUser.id, true);
				}

				if (!SharePreferenceUtil.getSharePreBoolean(LoginActivity.this, "config", "admin"+ AuthManager.manager().currentUser.id)){
					EMMessage message = createReceivedTextMsg(hxid,  "calverix" + AuthManager.manager().currentUser.id, "师父接单后，师父（用户）可在相应[订单页面]中开启聊天");
					EMChatManager.getInstance().importMessage(message, false);
					SharePreferenceUtil.putSharePre(LoginActivity.this, "config", "admin"+ AuthManager.manager().currentUser.id, true);
				}


				// Progress 100 marks success just before the screen closes; the button is not
				// reset.
				btn_login.setProgress(100);
				finish();

			} else {
				btn_login.setProgress(-1);
				AppToast.makeToast(LoginActivity.this, response.status.message);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			btn_login.setProgress(-1);
			AppToast.makeToast(LoginActivity.this, "无法连接网络");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	/**
	 * 保存当前用户信息并拉取会话列表
	 *
	 * @param userVO
	 */
	private void saveUser(UserVO userVO) {

		// hxid repeats the id built in login(), while fxid keeps the bare id.
		String    hxid =  "calverix"+userVO.id;
		String    fxid  =  userVO.id;
		String    nick =  userVO.profile.name;
		String    avatar = userVO.profile.avatarURL;

		LocalUserInfo.getInstance(LoginActivity.this)
				.setUserInfo("hxid", hxid);
		LocalUserInfo.getInstance(LoginActivity.this).setUserInfo(
				"fxid", fxid);
		LocalUserInfo.getInstance(LoginActivity.this)
				.setUserInfo("nick", nick);
		LocalUserInfo.getInstance(LoginActivity.this).setUserInfo(
				"avatar", avatar);

		// The conversations callback completes the login flow, including finishing this activity.
		WS.instance().getData("https://api-host.example/api/my/conversations",
				ConservationsRespPack.class, new ConversationsWSCallback());
	}

	/**
	 * 创建一条接收的文本消息
	 *
	 * @param mes
	 *            消息内容
	 */
	private EMMessage createReceivedTextMsg( String from, String id, String mes) {
		// The message is built as received, from `from` to `id`, and stamped with the current time
		// so it sorts as a new message when imported.
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		TextMessageBody body = new TextMessageBody(mes);
		// 设置消息body
		msg.addBody(body);
		msg.setFrom(from);
		msg.setTo(id);
		msg.setMsgTime(System.currentTimeMillis());
		return msg;
	}


}
