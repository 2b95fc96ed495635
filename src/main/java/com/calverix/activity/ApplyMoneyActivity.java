/*
 * Screen for a withdrawal request. It shows the amount passed in the intent, checks the entered
 * phone number with RegexUtil, and posts the amount, a fixed payout mode and the phone as account
 * to the wallet exchange endpoint. The progress button shows 50 while the request is pending, 100
 * on success and -1 on failure. On success the activity opens MyWalletActivity and finishes; on
 * failure mHandler resets the button after two seconds.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.RegexUtil;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class ApplyMoneyActivity extends BaseActivity {

	private TextView tv_money;
	private EditText et_phone;
	private ActionProcessButton btn_apply;
	private TopBarView topBarView;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_apply.setEnabled(true);
				btn_apply.setProgress(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_money);
		PushAgent.getInstance(this).onAppStart();

		// Defaults to 0 when the extra is missing; it is final because the click listener reads
		// it.
		final double money = getIntent().getDoubleExtra("money", 0);
		tv_money = (TextView) findViewById(R.id.tv_apply_money);
		et_phone = (EditText) findViewById(R.id.et_apply_phone);
		btn_apply = (ActionProcessButton) findViewById(R.id.btn_apply_apply);
		topBarView = (TopBarView) findViewById(R.id.top_apply_money);
		topBarView.setTitle("申请提现");
		topBarView.setActivity(this);
		// Concatenating the double keeps the decimal, so 100 is shown as "¥ 100.0".
		tv_money.setText("¥ " + money);
		btn_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = et_phone.getText().toString().trim();
				if (!RegexUtil.isMobileNO(phone)) {
					AppToast.makeToast(ApplyMoneyActivity.this, "请输入正确的手机格式");
				} else {
					Map<String, Object> map = new HashMap<String, Object>();
					// Sent as the same decimal text that is displayed, for example "100.0".
					map.put("price", "" + money);
					map.put("mode", "alipay");
					// The validated phone number also serves as the payout account.
					map.put("account", phone);
					btn_apply.setProgress(50);
					// The button stays disabled until a callback finishes, so repeated taps do not
					// send more withdrawal requests.
					btn_apply.setEnabled(false);
					WS.instance().sendData("https://app.example/api/my/wallet/create/exchange", map,
							BaseRespPack.class,
							new IWebServiceCallback<BaseRespPack>() {

								@Override
								public void onResponse(BaseRespPack resp) {
									if (resp.status.code == 1) {
										btn_apply.setProgress(100);
										btn_apply.setEnabled(true);
										AppToast.makeToast(ApplyMoneyActivity.this,
												"提现成功");
										startActivity(new Intent(
												ApplyMoneyActivity.this,
												MyWalletActivity.class));
										// Finishing after starting the wallet screen removes this
										// form from the back stack.
										finish();
									} else {
										btn_apply.setProgress(-1);
										AppToast.makeToast(ApplyMoneyActivity.this,
												resp.status.message);
										mHandler.sendEmptyMessageDelayed(0, 2000);
									}
								}

								@Override
								public void onErrorResponse(String message) {
									btn_apply.setProgress(-1);
									AppToast.makeToast(ApplyMoneyActivity.this,
											"无法连接网络");
									mHandler.sendEmptyMessageDelayed(0, 2000);
								}
							});
				}
			}
		});
	}
}
