/*
 * Starts an Activity with one serializable extra plus the reveal animation values from a
 * RevealFactory, with no default window transition.
 */
package com.calverix.util;

import android.app.Activity;
import android.content.Intent;

import com.calverix.factory.RevealFactory;

import java.io.Serializable;

/** 跳到 BaseRevealActivity 子类，揭示动画参数放在 extras startX、startY、duration 里 */
public class SkipUtils {
	public static void gotoActivityExtra(Activity activity, Class<?> cls, String key, Serializable value,
			RevealFactory factory) {
		Intent intent = new Intent(activity, cls);
		// The caller's key must not be "startX", "startY" or "duration", or the values put in
		// below will overwrite it.
		intent.putExtra(key, value);
		intent.putExtra("startX", factory.getStartX());
		intent.putExtra("startY", factory.getStartY());
		intent.putExtra("duration", factory.getDuration());
		activity.startActivity(intent);
		// Zero animation ids turn off the system transition, so only the target's reveal animation
		// is seen.
		activity.overridePendingTransition(0, 0);
	}
}
