/*
 * Shows a screen whose top bar title comes from the launching intent's "tag" extra. The bar also
 * receives a reference to this activity.
 */
package com.calverix.activity;

import android.app.Activity;
import android.os.Bundle;

import com.calverix.io.R;
import com.calverix.view.TopBarView;

public class HotTagActivity extends Activity {

	private TopBarView top_hottag;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hottag);
		// A missing extra leaves title null, and that null is passed to setTitle as is.
		title = getIntent().getStringExtra("tag");
		initView();
	}

	private void initView() {
		top_hottag = (TopBarView) findViewById(R.id.top_hottag);
		top_hottag.setTitle(title);
		top_hottag.setActivity(this);
	}

}
