/*
 * Shows a help screen: sets the top bar title and activity, then loads a fixed question-and-answer
 * page from the service into a WebView.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.calverix.io.R;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;

public class QuestionActivity extends BaseActivity{
	private TopBarView topBarView;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		PushAgent.getInstance(this).onAppStart();
		topBarView = (TopBarView) findViewById(R.id.top_setting_question);
		topBarView.setTitle("相关问题");
		topBarView.setActivity(this);
		webView = (WebView) findViewById(R.id.web_question);
		// Page is fetched over plain http; the WebView settings are left at their defaults.
		webView.loadUrl("http://service.example/mobile/ios/qa");
	}
}
