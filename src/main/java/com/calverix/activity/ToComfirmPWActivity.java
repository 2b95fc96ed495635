/*
 * Handles the SMS-code step of a password reset. It requests a code for the phone number passed in
 * the intent, locks the resend button during a countdown, and submits the entered code for
 * checking. onCreate starts a 120-second TimeCount and sends the first SMS request, and the resend
 * button restarts both. A verify response with code 1001 opens NewPWActivity with the phone and
 * closes this screen. Any other result or a network error puts the next button into an error
 * state, and mHandler restores it 1.5 seconds later.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.input.CodeInput;
import com.calverix.io.R;
import com.calverix.model.MobileSMSRespPack;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码时校验短信验证码的界面
 */
public class ToComfirmPWActivity extends BaseActivity implements
		View.OnClickListener {

	private TopBarView topBarView;
	private TimeCount time;
	private Button btn_yanzheng;
	private TextView tv_code;
	private ActionProcessButton btn_next;
	private CodeInput et_code;
	private String phone, code;

	/**
	 * Message 0 returns the next button to its enabled, idle state after a failed verification.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_next.setEnabled(true);
				btn_next.setProgress(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tocomfirmpw);
		initView();
		initEvent();
		// Counts down 120000 ms in 1000 ms ticks, updating the resend label once per second.
		time = new TimeCount(120000, 1000);
		time.start();
		btn_yanzheng.setClickable(false);
		// The phone must be read before reqSMSVerification, because the request sends it as the
		// username.
		phone = getIntent().getStringExtra("phone");
		reqSMSVerification();
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_tocomfirm_pw);
		topBarView.setTitle("重置密码");
		topBarView.setActivity(ToComfirmPWActivity.this);
		tv_code = (TextView) findViewById(R.id.tv_to_code);
		btn_next = (ActionProcessButton) findViewById(R.id.btn_tocomfirm_next);
		et_code = (CodeInput) findViewById(R.id.et_tocomfirm_phone);
		btn_yanzheng = (Button) findViewById(R.id.btn_tocomfirm_yanzheng);
	}

	private void initEvent() {
		btn_next.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
	}

	private void reqSMSVerification() {

		Map<String, Object> map = new HashMap<String, Object>();
		// Both the SMS request and the verify request send mode "fp" with the same username.
		map.put("mode", "fp");
		map.put("username", phone);
		WS.instance().sendData("https://service.example/api/user/mobile/send_sms", map,
				MobileSMSRespPack.class,
				new IWebServiceCallback<MobileSMSRespPack>() {

					@Override
					public void onResponse(MobileSMSRespPack resp) {
						if (resp.status.code == 1) {
							// On success, the response's batchCode is shown next to the input.
							tv_code.setText(resp.batchCode);
						} else {
							AppToast.makeToast(ToComfirmPWActivity.this,
									resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(ToComfirmPWActivity.this, "无网络连接，请重试");
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tocomfirm_yanzheng:
			// Restarting the timer locks the resend button again through onTick until the
			// countdown ends.
			time.start();
			reqSMSVerification();
			break;

		case R.id.btn_tocomfirm_next:
			code = et_code.getCode();
			// An empty or null code stops here, before the button changes or any request is sent.
			if (TextUtils.isEmpty(code)) {
				AppToast.makeToast(ToComfirmPWActivity.this, "请输入验证码");
				return;
			}

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("username", phone);
			map.put("code", code);
			map.put("mode", "fp");

			// The button is disabled with partial progress while verification runs, which blocks
			// repeat submissions.
			btn_next.setEnabled(false);
			btn_next.setProgress(50);

			WS.instance().sendData(
					"https://service.example/api/user/mobile/doVerity", map,
					MobileSMSRespPack.class,
					new IWebServiceCallback<MobileSMSRespPack>() {

						@Override
						public void onResponse(MobileSMSRespPack resp) {
							// This endpoint signals success with 1001, not the 1 used by the SMS
							// request.
							if (resp.status.code == 1001) {
								btn_next.setEnabled(true);
								btn_next.setProgress(100);
								Intent intent = new Intent(
										ToComfirmPWActivity.this,
										NewPWActivity.class);
								intent.putExtra("phone", phone);
								startActivity(intent);
								finish();
							} else {
								AppToast.makeToast(ToComfirmPWActivity.this,
										resp.status.message);
								// Progress -1 shows the error state, and the delayed message 0
								// re-enables the button after 1500 ms.
								btn_next.setProgress(-1);
								mHandler.sendEmptyMessageDelayed(0, 1500);
							}
						}

						@Override
						public void onErrorResponse(String message) {
							AppToast.makeToast(ToComfirmPWActivity.this,
									"网络错误，无法连接");
							btn_next.setProgress(-1);
							mHandler.sendEmptyMessageDelayed(0, 1500);
						}
					});

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick/onFinish calls from touching the button after the screen
		// is gone.
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yanzheng.setClickable(false);
			// Integer division floors the seconds; for example, 95400 ms left shows "95 秒后重新发送".
			btn_yanzheng.setText(millisUntilFinished / 1000 + " 秒后重新发送");
		}

		@Override
		public void onFinish() {
			btn_yanzheng.setText("重新获取验证码");
			// Resend becomes available again only after the full countdown has run.
			btn_yanzheng.setClickable(true);
		}
	}
}
