/*
 * Base for screens that open and close with a circular reveal. Subclasses give the layout.
 * onCreate reveals from the startX and startY extras, and exitActivity shrinks the content to the
 * given point, then finishes without a window transition.
 */
package com.calverix.activity.base;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewAnimationUtils;

/** 以圆形揭示动画进出的页面，起点和时长来自 SkipUtils 放的 extras */
public abstract class BaseRevealActivity extends Activity {

	private View root;

	public abstract int getLayoutID();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		root = findViewById(android.R.id.content);
		// Posted so the view has been laid out first; before layout its size is 0 and the radius
		// would be 0.
		root.post(() -> reveal(getIntent().getIntExtra("startX", 0), getIntent().getIntExtra("startY", 0), true).start());
	}

	public void exitActivity(int x, int y) {
		Animator animator = reveal(x, y, false);
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				root.setVisibility(View.INVISIBLE);
				finish();
				overridePendingTransition(0, 0);
			}
		});
		animator.start();
	}

	private Animator reveal(int x, int y, boolean in) {
		// The diagonal covers the whole view from any start point; for example, 1080 by 1920 gives
		// about 2203.
		float radius = (float) Math.hypot(root.getWidth(), root.getHeight());
		Animator animator = ViewAnimationUtils.createCircularReveal(root, x, y, in ? 0 : radius, in ? radius : 0);
		animator.setDuration(getIntent().getIntExtra("duration", 0));
		return animator;
	}
}
