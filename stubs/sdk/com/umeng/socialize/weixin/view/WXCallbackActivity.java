// Stand-in for the Umeng Share SDK's com.umeng.socialize.weixin.view.WXCallbackActivity: nothing to handle, finishes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
