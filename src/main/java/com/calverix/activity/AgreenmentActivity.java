/*
 * Displays agreement text passed by the caller under the intent extra "agreen"; if the extra is
 * absent, getStringExtra returns null and the TextView shows nothing.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.calverix.io.R;
import com.umeng.message.PushAgent;

public class AgreenmentActivity extends BaseActivity{

	private TextView tv_agreen;
	private String agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreenment);
		PushAgent.getInstance(this).onAppStart();

		agreement = getIntent().getStringExtra("agreen");
		tv_agreen = (TextView) findViewById(R.id.tv_agreenment);
		tv_agreen.setText(agreement);
	}
}
