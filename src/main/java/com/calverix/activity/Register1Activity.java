/*
 * Second registration step: on start it requests an SMS code for the phone number passed in the
 * intent and starts a 120-second countdown that keeps the resend button disabled. The returned
 * batch code is shown in tv_code. Tapping next sends the phone and the typed code to the verify
 * endpoint; on success the returned session id is stored through AuthManager and the main screen
 * replaces this one, while on failure the button shows an error state and mHandler resets it after
 * 1.5 seconds. Tapping the background layout hides the soft keyboard.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.input.CodeInput;
import com.calverix.io.R;
import com.calverix.model.LoginRespPack;
import com.calverix.model.MobileSMSRespPack;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class Register1Activity extends BaseActivity implements View.OnClickListener {
	private Button btn_yanzheng;
	private ActionProcessButton btn_next;
	private TimeCount time;
	private CodeInput et_yanzhengma;
	private LinearLayout ll_register;
	private InputMethodManager manager;
	private TextView tv_code;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register1);
		PushAgent.getInstance(this).onAppStart();
		// 120000 ms total with a 1000 ms tick, so the resend button counts down about two minutes
		// a second at a time.
		time = new TimeCount(120000, 1000);// 构造CountDownTimer对象
		phone = getIntent().getStringExtra("phone");
		initView();
		initEvent();
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// First code is sent without a tap, and the timer starts at the same moment so the resend
		// button is locked right away.
		sendSMSVerification();
		time.start();
		// Set here as well because onTick, which also locks it, only runs once the timer posts its
		// first tick.
		btn_yanzheng.setClickable(false);
	}

	private void initEvent() {
		btn_yanzheng.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		ll_register.setOnClickListener(this);
	}

	private void initView() {
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		btn_next = (ActionProcessButton) findViewById(R.id.btn_reg1_next);
		et_yanzhengma = (CodeInput) findViewById(R.id.et_yanzhengma);
		ll_register = (LinearLayout) findViewById(R.id.ll_register);
		tv_code = (TextView) findViewById(R.id.tv_reg1_code);
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> map = new HashMap<String, Object>();
		switch (v.getId()) {
		case R.id.ll_register:
			// Hides the keyboard only when the window is not already set to keep it hidden and a
			// view holds focus, since the focused view supplies the window token.
			if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (this.getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btn_yanzheng:
			// Resend is clickable only after onFinish, so restarting the timer here locks it again
			// for another two minutes.
			time.start();
			sendSMSVerification();
			break;
		case R.id.btn_reg1_next:
			// Code is read from the custom CodeInput; an empty result stops the request with a
			// toast.
			String yanzheng = et_yanzhengma.getCode();
			if (TextUtils.isEmpty(yanzheng)) {
				AppToast.makeToast(this, "请输入验证码");
			} else {
				btn_next.setEnabled(false);
				btn_next.setProgress(50);
				map.put("username", phone);
				map.put("code", yanzheng);
				// Mode is sent as the literal text "null", not as a missing value.
				map.put("mode", "null");
				WS.instance()
						.sendData(
								"http://service.example/api/user/mobile/doVerity",
								map, LoginRespPack.class,
								new IWebServiceCallback<LoginRespPack>() {
									// 成功
									@Override
									public void onResponse(LoginRespPack response) {
										if (response.status.code == 1) {
											btn_next.setEnabled(true);
											btn_next.setProgress(100);
											// Session id must be stored before MainActivity
											// starts; finish then removes this step from the back
											// stack.
											AuthManager.manager().login(response.sessionId);
											startActivity(new Intent(Register1Activity.this,MainActivity.class));
											finish();
										} else {
											AppToast.makeToast(
													Register1Activity.this,
													response.status.message);
											btn_next.setProgress(-1);
											// Message 0 re-enables the button and clears the
											// progress after 1.5 seconds.
											mHandler.sendEmptyMessageDelayed(0,
													1500);
										}

									}

									// 失败
									@Override
									public void onErrorResponse(String message) {
										AppToast.makeToast(
												Register1Activity.this,
												"无网络连接，请重试");
										btn_next.setProgress(-1);
										mHandler.sendEmptyMessageDelayed(0,
												1500);
									}

								});
			}
			break;
		}
	}

	/**
	 * Requests a code in "reg" mode for the phone from the intent; a success status puts the
	 * response's batchCode in tv_code, otherwise a toast shows the server message or a network
	 * error.
	 */
	private void sendSMSVerification() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mode", "reg");
		map.put("username", phone);
		WS.instance().sendData("http://service.example/api/user/mobile/send_sms",
				map, MobileSMSRespPack.class,
				new IWebServiceCallback<MobileSMSRespPack>() {
					// 成功
					@Override
					public void onResponse(MobileSMSRespPack response) {
						if (response.status.code == 1) {
							tv_code.setText(response.batchCode);
						} else {
							AppToast.makeToast(
									Register1Activity.this,
									response.status.message);
						}

					}

					// 失败
					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(
								Register1Activity.this,
								"无网络连接，请重试");

					}

				});
	}

	/**
	 * Drives the resend button's text and clickability: each tick shows the remaining seconds and
	 * keeps it locked, and the finish unlocks it with a resend label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_yanzheng.setText("重新获取验证码");
			btn_yanzheng.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_yanzheng.setClickable(false);
			// Integer division drops the fraction, e.g. 119600 ms left shows as "119".
			btn_yanzheng.setText(millisUntilFinished / 1000 + " 秒后重新发送");
		}
	}

	/**
	 * Handles only what 0, posted after a failed verify to restore the next button; other codes
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				// 改变按钮状态
				btn_next.setEnabled(true);
				btn_next.setProgress(0);
			}
		}
	};

}
