/*
 * Wallet screen that fetches the first page of the wallet log, shows the balance from it and keeps
 * the log's total page count. Its two buttons pass totalPage on to the record list and money on to
 * the withdrawal page.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.UserPointRespPack;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;

/** 我的钱包：余额，交易记录与提现入口 */
public class MyWalletActivity extends BaseActivity {

	/**
	 * Both fields hold 0 until a successful reply arrives, so a button pressed earlier passes 0.
	 */
	private double money;
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet);
		TopBarView topBarView = (TopBarView) findViewById(R.id.top_mywallet);
		topBarView.setTitle("我的钱包");
		topBarView.setActivity(this);
		final TextView tv_money = (TextView) findViewById(R.id.tv_wallet_money);
		findViewById(R.id.btn_wallet_log).setOnClickListener(
				v -> startActivity(new Intent(this, MoneyListActivity.class).putExtra("totalPage", totalPage)));
		findViewById(R.id.btn_wallet_apply).setOnClickListener(
				v -> startActivity(new Intent(this, ApplyMoneyActivity.class).putExtra("money", money)));
		WS.instance().getData("https://app.example/api/my/wallet/log/1", UserPointRespPack.class,
				new IWebServiceCallback<UserPointRespPack>() {
					@Override
					public void onResponse(UserPointRespPack resp) {
						// Only status code 1 updates the fields. Any other code shows the server
						// message and leaves the fields as they were.
						if (resp.status.code == 1) {
							money = resp.balance;
							totalPage = resp.page.totalPages;
							tv_money.setText("¥ " + money);
						} else {
							AppToast.makeToast(MyWalletActivity.this, resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(MyWalletActivity.this, "无法连接网络");
					}
				});
	}
}
