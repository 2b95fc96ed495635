package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import calverix.stub.CalverixServer;

import com.calverix.util.AuthManager;

/** Base of the app's tests: a fresh backend stand-in per test, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CalverixServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the stub take any free port, so each test gets its own server.
		server = CalverixServer.start(0);
		// The app reads its server address from this property, so it must be set before any screen
		// starts.
		System.setProperty("calverix.server", server.baseUrl());
		// Clears the user so no test inherits an earlier login.
		AuthManager.manager().currentUser = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs in as the seed account, the way LoginActivity keeps a session. */
	protected void login(String username) {
		// Skips the login screen and installs a session that the stub server issued for the
		// account.
		AuthManager.manager().login(server.sessionFor(username));
	}

	/** Runs the main looper until the condition holds (answers arrive on background threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The wait gives up after 10 s. Each pass runs queued main-thread work, then sleeps 20 ms
		// so background replies can arrive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		// setup drives the activity through create, start and resume, so its views are ready.
		return c.setup().get();
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The next activity the given one started. */
	protected static Intent next(Activity a) {
		// Each call consumes one started intent; the next call returns the one after it.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The next activity the given one started, checked to be of the type. */
	protected static Intent opened(Activity a, Class<?> type) {
		Intent i = next(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	protected static String shown(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The page a WebView was given. */
	protected static String web(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	protected static View row(ListView list, int position) {
		// Builds a fresh row view, with no view to reuse.
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a row as a user would. */
	protected static void tapRow(ListView list, int position) {
		// The row id passed is the same as its position.
		list.performItemClick(row(list, position), position, position);
	}

	/** Taps the footer's 查看更多 (RefreshListView's own footer row). */
	protected static void more(ListView list) {
		((ViewGroup) row(list, list.getAdapter().getCount() - 1)).getChildAt(0).performClick();
	}

	/** Pulls the list down past the refresh height and lets go. */
	protected static void pull(ListView list) {
		// DOWN sets the start at 0. The moves add 0, then 50, then 150 px of header, for 200 px.
		// That is past refreshHeight wherever 60 dp is under 200 px, so UP starts a refresh.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		for (int y : new int[] { 0, 100, 400 })
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** The text of every row a list's adapter holds, header and footer rows included. */
	protected static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(text(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	/** All text a view tree shows, for assertions on what a screen displays. */
	protected static String text(View v) {
		// Views that are not visible, and all their children, contribute no text.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
