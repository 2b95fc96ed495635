/*
 * Registration form that checks the entered account and password, then posts them with app and
 * device details to the register endpoint. The button shows progress 50 while the request runs.
 * Code 1 logs in with the returned session id and opens MainActivity, code 1001 opens
 * Register1Activity with the entered name as "phone", and any other reply or a network error shows
 * -1 until a delayed handler message resets the button. Tapping the root layout hides the soft
 * keyboard.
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

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.LoginRespPack;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.MyPhone;
import com.calverix.util.RegexUtil;
import com.calverix.view.ClearEditText;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class Register2Activity extends BaseActivity implements View.OnClickListener{
	
	private ClearEditText et_name,et_passwd;
	private ActionProcessButton btn_reg;
	private LinearLayout ll_activity;
	private InputMethodManager manager;
	/**
	 * Trimmed values from the latest register tap; name is reused as the "phone" extra when the
	 * server answers 1001.
	 */
	String name,passwd;
	
	/**
	 * Message 0 re-enables the button and sets its progress back to 0; it is posted 1500 ms after
	 * a failure so the error state stays visible briefly.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0){
				btn_reg.setEnabled(true);
				btn_reg.setProgress(0);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		PushAgent.getInstance(this).onAppStart();
		manager=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		initEvent();
	}
	
	private void initEvent() {
		btn_reg.setOnClickListener(this);
		ll_activity.setOnClickListener(this);
	}

	private void initView() {
		et_name=(ClearEditText) findViewById(R.id.et_reg2_name);
		et_passwd=(ClearEditText) findViewById(R.id.et_reg2_passwd);
		btn_reg=(ActionProcessButton) findViewById(R.id.btn_reg2);
		ll_activity=(LinearLayout) findViewById(R.id.layout_root);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_root:
			// Skips hiding when the window's soft input mode is the hidden state, and requires a
			// focused view because its window token is passed to hideSoftInputFromWindow.
			if(getWindow().getAttributes().softInputMode!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
				if(getCurrentFocus()!=null){
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			break;
		case R.id.btn_reg2:
			Map<String, Object> map=new HashMap<String, Object>();
			name=et_name.getText().toString().trim();
			passwd=et_passwd.getText().toString().trim();
			
			// Checks run in order: empty fields, then the name must pass the mobile or email
			// pattern, then the password needs at least 6 characters; a valid name with a
			// 5-character password gets only the last toast.
			if(TextUtils.isEmpty(name)|TextUtils.isEmpty(passwd)|TextUtils.isEmpty(passwd)){
				AppToast.makeToast(this,"请输入账号或密码");
				
			}else if(!RegexUtil.isMobileNO(name)&!RegexUtil.isEmail(name)){
				AppToast.makeToast(this,"请输入正确的手机或邮箱格式");
			}else if(passwd.length()<6){
				AppToast.makeToast(this,"密码至少6位");
			}else{
				// Besides the credentials the body carries the version, push registration id and
				// device details; "model" and "localizeModel" both get getBrand.
				map.put("username", name);
				map.put("password", passwd);
				map.put("appVersion", MyPhone.getVersion());
				map.put("appBuild", MyPhone.getVersionCode());
				map.put("deviceToken", PushAgent.getInstance(this).getRegistrationId() );
				map.put("deviceId", MyPhone.getDeviceId());
				map.put("deviceType", MyPhone.getDeviceType());
				map.put("manufacture", MyPhone.getManufacturer());
				map.put("model", MyPhone.getBrand());
				map.put("localizeModel", MyPhone.getBrand());
				map.put("name",  MyPhone.getName());
				map.put("osName", MyPhone.getAndroidVersion());
				// Disabling the button blocks repeat taps until a reply or the reset message
				// arrives.
				btn_reg.setEnabled(false);
				btn_reg.setProgress(50);
				WS.instance().sendData("https://app.example/api/user/register", map, LoginRespPack.class, new IWebServiceCallback<LoginRespPack>() {

					@Override
					public void onResponse(LoginRespPack response) {
						// Success stores the session through AuthManager before MainActivity
						// starts, then closes this screen.
						if(response.status.code.intValue()==1){
							btn_reg.setEnabled(true);
							btn_reg.setProgress(100);
							AuthManager.manager().login(response.sessionId);
							startActivity(new Intent(Register2Activity.this,MainActivity.class));
							finish();
						}else if(response.status.code.intValue()==1001){
							btn_reg.setEnabled(true);
							btn_reg.setProgress(100);
							Intent intent=new Intent(Register2Activity.this,Register1Activity.class);
							intent.putExtra("phone", name);
							startActivity(intent);
							finish();
						}else{
							AppToast.makeToast(Register2Activity.this, response.status.message);
							// Progress -1 shows the error state; the delayed message 0 restores
							// the button.
							btn_reg.setProgress(-1);
							mHandler.sendEmptyMessageDelayed(0, 1500);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(Register2Activity.this, "无网络连接，请重试");
						btn_reg.setProgress(-1);
						mHandler.sendEmptyMessageDelayed(0, 1500);
					}
				});
			}
			break;
		default:
			break;
		}
	}

}
