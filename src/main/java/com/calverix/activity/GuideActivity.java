/*
 * Guide screen whose start button opens MainActivity and finishes itself, so Back from the main
 * page does not return here.
 */
package com.calverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calverix.io.R;

/** 首次启动的引导页 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_start).setOnClickListener(v -> {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		});
	}
}
