/*
 * Starts a password reset for an account identified by a phone number or an email address. The
 * input is checked against both patterns, and a confirmation dialog explains how the code will be
 * delivered. On confirm the identifier is posted to the forgot-password endpoint. The button's
 * progress tracks the request: 50 while pending, 100 on a reply, and -1 on a network failure,
 * which mHandler resets to 0 after 1.5 seconds.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.RegexUtil;
import com.calverix.view.MyDialog;
import com.calverix.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

public class FindPWActivity extends BaseActivity {
	private TopBarView topBarView;
	private EditText et_phone;
	private ActionProcessButton btn_next;

	/**
	 * Delivery notice shown in the confirmation dialog, set by the input type on each accepted
	 * click.
	 */
	private String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpw);
		topBarView = (TopBarView) findViewById(R.id.top_find_pw);
		topBarView.setTitle("重置密码");
		topBarView.setActivity(this);

		et_phone = (EditText) findViewById(R.id.et_findpw_phone);
		btn_next = (ActionProcessButton) findViewById(R.id.btn_findpw_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phone = et_phone.getText().toString();
				boolean isMobile = RegexUtil.isMobileNO(phone);
				boolean isEmail = RegexUtil.isEmail(phone);
				// Rejected only when the text matches neither the mobile pattern nor the email
				// pattern.
				if ((!isMobile) & (!isEmail)) {
					AppToast.makeToast(FindPWActivity.this, "请输入正确的手机或邮箱格式");
				} else {
					if (RegexUtil.isMobileNO(phone)) {
						message = "验证码将以短信的形式发送到该号码，请注意查收";
					}
					// If an input matched both patterns the email notice would be shown, since it
					// is assigned last.
					if (RegexUtil.isEmail(phone)) {
						message = "将发送至该邮箱,48小时有效";
					}
					MyDialog.showAlertView(FindPWActivity.this,
							R.drawable.sent_icon, phone, message, "取消",
							new String[] { "确认" }, new MyDialog.OnAlertViewClickListener() {
								@Override
								public void confirm(String result) {
									// Only the button with this label sends the request; the
									// cancel callback does nothing.
									if (result.equals("确认")) {
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("username", phone);
										// Disabling stops repeat submissions while the request is
										// pending; the reply path re-enables the button directly,
										// and the error path leaves that to mHandler.
										btn_next.setEnabled(false);
										btn_next.setProgress(50);
										WS.instance().sendData(
												"http://app.example/api/identity/forget_password", map,
												BaseRespPack.class,
												new IWebServiceCallback<BaseRespPack>() {
													@Override
													public void onResponse(
															BaseRespPack response) {
														btn_next.setProgress(100);
														btn_next.setEnabled(true);
														// This endpoint signals success with 1001, not 1;
														// the identifier is passed along so the next screen
														// knows which account to confirm.
														if (response.status.code == 1001) {
															Intent intent = new Intent(
																	FindPWActivity.this,
																	ToComfirmPWActivity.class);
															intent.putExtra(
																	"phone",
																	phone);
															startActivity(intent);
															FindPWActivity.this
																	.finish();
														} else {
															AppToast.makeToast(
																	FindPWActivity.this,
																	response.status.message);
														}
													}

													@Override
													public void onErrorResponse(
															String message) {
														AppToast.makeToast(
																FindPWActivity.this,
																"网络错误，无法连接");
														// The error state stays visible for 1500 ms, until
														// message 0 reaches mHandler and restores the idle
														// button.
														btn_next.setProgress(-1);
														mHandler.sendEmptyMessageDelayed(
																0, 1500);
													}
												});
									}

								}

								@Override
								public void cancel() {
								}
							});
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed, so its handleMessage runs on that thread's looper
	 * and the delayed reset touches the button on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_next.setEnabled(true);
				btn_next.setProgress(0);
			}
		};
	};
}
