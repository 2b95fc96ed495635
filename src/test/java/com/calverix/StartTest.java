/*
 * Covers the launch path. On the first start, the splash screen leads to the guide, whose start
 * button opens MainActivity. On later starts, the splash waits and then opens MainActivity
 * directly, and its home list fills from the test server. Time is moved forward by idling
 * Robolectric's main looper.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.calverix.activity.GuideActivity;
import com.calverix.activity.LogoActivity;
import com.calverix.activity.MainActivity;
import com.calverix.io.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTest {

	@Test
	public void firstStartGuidesThenSplashOpensTheHomeList() {
		LogoActivity logo = start(LogoActivity.class);
		Intent guide = next(logo);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		GuideActivity g = start(GuideActivity.class, guide);
		g.findViewById(R.id.btn_guide_start).performClick();
		assertEquals(MainActivity.class.getName(), next(g).getComponent().getClassName());

		ActivityController<LogoActivity> left = Robolectric.buildActivity(LogoActivity.class).setup(); // back during the splash
		left.get().onBackPressed();
		left.pause().stop().destroy();
		// The same 1.5 s that lets a normal splash move on passes after back and destroy, and
		// nothing may start, so leaving the splash cancels the delayed jump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, next(left.get()));

		// The guide is not shown again, so the first-start state persists between launches.
		LogoActivity again = start(LogoActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent main = next(again);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		MainActivity m = start(MainActivity.class, main);
		ListView list = m.findViewById(R.id.lv_main_home);
		// Waits for more than one row, so the list must hold loaded entries and not just a lone
		// row.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		String shown = rows(list);
		assertTrue(shown, shown.contains("风水堪舆") && shown.contains("家居风水诊断"));
	}
}
