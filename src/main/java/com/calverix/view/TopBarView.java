/*
 * Title bar that inflates view_top_bar into itself, sets its title, and shows the right-side text
 * once text has been set.
 */
package com.calverix.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calverix.io.R;

/** 标题栏：返回、标题，右侧文字 top_right_tv 和图标 top_right_iv 默认隐藏 */
public class TopBarView extends FrameLayout {

	private final TextView title;
	private final TextView rightText;
	private Activity activity;

	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_top_bar, this);
		title = (TextView) findViewById(R.id.top_bar_title);
		rightText = (TextView) findViewById(R.id.top_right_tv);
		// The back button finishes the activity passed to setActivity, so setActivity has to be
		// called before the button can be tapped.
		findViewById(R.id.top_bar_back).setOnClickListener(v -> activity.finish());
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setRightText(String text) {
		rightText.setText(text);
		rightText.setVisibility(View.VISIBLE);
	}
}
