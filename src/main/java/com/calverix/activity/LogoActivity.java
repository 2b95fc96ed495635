/*
 * Splash screen that enables push, turns off automatic activity duration tracking and syncs
 * feedback. On first launch it opens the guide once, setting the "isGuide" flag in the "config"
 * preferences. On later launches it shows a spinning logo and, after 1500 ms, handler opens
 * MainActivity and stops the drawable.
 */
package com.calverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calverix.io.R;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.view.CircularProgressDrawable;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;

/**
 * Logo 页面
 */
public class LogoActivity extends Activity {
	private ImageView iv_logo;
	private CircularProgressDrawable circularProgressDrawable;
	private LinearLayout ll_image;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (circularProgressDrawable != null)
					circularProgressDrawable.stop();
				startActivity(new Intent(LogoActivity.this, MainActivity.class));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		//推送
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
		mPushAgent.onAppStart();

		initView();

		MobclickAgent.openActivityDurationTrack(false);
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		// On first launch the splash finishes at once and message 0 is never posted, so only the
		// guide opens.
		if (!SharePreferenceUtil.getSharePreBoolean(this, "config", "isGuide")) {
			startActivity(new Intent(this, GuideActivity.class));
			SharePreferenceUtil.putSharePre(this, "config", "isGuide", true);
			finish();
		} else {
			ll_image.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(0, 1500);
		}
	}

	private void initView() {
		ll_image = (LinearLayout) findViewById(R.id.ll_logo_image);
		// The drawable is kept in a field so the handler can stop it before leaving.
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.white), 5F);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setImageDrawable(circularProgressDrawable);
	}

	@Override
	protected void onDestroy() {
		// 闪屏中按返回键离开后不再打开主页
		handler.removeMessages(0);
		super.onDestroy();
	}

}
