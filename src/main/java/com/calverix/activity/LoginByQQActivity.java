/*
 * Displays the QQ login layout; no views are looked up and no handlers are attached.
 */
package com.calverix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calverix.io.R;

public class LoginByQQActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qq_login);
	}

}
