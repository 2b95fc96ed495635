/*
 * Last step of password recovery: takes the phone number from the intent, checks the new password
 * locally, then posts it to the reset endpoint. On success it opens the login page and finishes.
 * On failure it shows the server or network message and stays open.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;

import java.util.HashMap;
import java.util.Map;

/** 找回密码的最后一步：设置新密码 */
public class NewPWActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpw);
		final String phone = getIntent().getStringExtra("phone");
		TopBarView topBarView = (TopBarView) findViewById(R.id.top_newpw);
		topBarView.setTitle("设置新密码");
		topBarView.setActivity(this);
		final EditText et_pw = (EditText) findViewById(R.id.et_newpw);
		findViewById(R.id.btn_newpw_ok).setOnClickListener(v -> {
			String password = et_pw.getText().toString();
			// Length is checked on the untrimmed text, and five characters are refused here
			// without any request.
			if (password.length() < 6) {
				AppToast.makeToast(this, "密码不能少于6位");
				return;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// The phone number from the previous step serves as the username.
			map.put("username", phone);
			map.put("password", password);
			WS.instance().sendData("https://app.example/api/identity/reset_password", map, BaseRespPack.class,
					new IWebServiceCallback<BaseRespPack>() {
						@Override
						public void onResponse(BaseRespPack resp) {
							if (resp.status.code == 1) {
								AppToast.makeToast(NewPWActivity.this, "密码已重置，请登录");
								startActivity(new Intent(NewPWActivity.this, LoginActivity.class));
								// Finished so that Back from login does not return to this step.
								finish();
							} else {
								AppToast.makeToast(NewPWActivity.this, resp.status.message);
							}
						}

						@Override
						public void onErrorResponse(String message) {
							AppToast.makeToast(NewPWActivity.this, "网络错误，无法连接");
						}
					});
		});
	}
}
