/*
 * Drives the app's catalogue screens under Robolectric against the server inherited from AppTest,
 * whose state (server.db) a test may edit before it starts an activity. Each test starts a screen
 * and waits until the server's answer has filled its views. It then acts through clicks, pulls and
 * "more" loads, and asserts on rows, toasts and the intents the screen started. The helpers here
 * read the drawables behind hearts and stars, unwrap share choosers, clone seed items to make
 * extra pages, and point the calverix.server property at a dead address to reach the failure
 * paths.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverix.activity.ApplyBookingActivity;
import com.calverix.activity.CalverixActivity;
import com.calverix.activity.CalverixDetialActivity;
import com.calverix.activity.CommentActivity;
import com.calverix.activity.LoginActivity;
import com.calverix.activity.MainActivity;
import com.calverix.activity.MyLikeActivity;
import com.calverix.activity.SearchActivity;
import com.calverix.activity.ServiceItemDetialActivity;
import com.calverix.activity.SortsActivity;
import com.calverix.app.MyApplication;
import com.calverix.io.R;
import com.calverix.util.AuthManager;
import com.calverix.util.SharePreferenceUtil;
import com.easemob.chat.EMChatManager;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CatalogueTest extends AppTest {

	/** A finger on the screen, as a user's: lists lay out from their (pull-to-refresh) header row. */
	@Before
	public void touchMode() throws Exception {
		((Instrumentation) Class.forName("androidx.test.platform.app.InstrumentationRegistry").getMethod("getInstrumentation")
				.invoke(null)).setInTouchMode(true);
	}

	// ---- small helpers of this file ----

	private static boolean liked(View heart) {
		// True only when the view's background was inflated from heart_selected; any other
		// resource, such as the unselected heart, gives false.
		return shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.heart_selected;
	}

	private static boolean star(View v) {
		// A null background counts as an empty star instead of being handed to shadowOf.
		return v.getBackground() != null && shadowOf(v.getBackground()).getCreatedFromResId() == R.drawable.star;
	}

	/** The text a share handed to Android's chooser. */
	private static String shared(Activity a) {
		// The share must arrive wrapped in a chooser, and the text sits in the wrapped intent's
		// EXTRA_TEXT, not in the chooser itself.
		Intent i = next(a);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private void serverDown() {
		// Port 1 on loopback makes calls fail to connect, which the tests read as the no-network
		// path; tests that need the server again set the property back to server.baseUrl().
		System.setProperty("calverix.server", "http://127.0.0.1:1");
	}

	/** A list of the stand-in's state (for input the seed doesn't have). */
	private JSONArray state(String list) {
		// Returns the live array, so adding to it or clearing it changes what the server answers
		// from then on.
		return server.db.getJSONArray(list);
	}

	/** Copies of a seed item in the stand-in's state (input for more pages than the seed has). */
	private void copies(String itemId, int n) throws Exception {
		JSONArray items = state("items");
		// get() throws if no item has that id, so the seed must exist.
		JSONObject seed = items.stream().map(o -> (JSONObject) o).filter(o -> itemId.equals(o.getString("id"))).findFirst().get();
		for (int i = 1; i <= n; i++) {
			// Each copy keeps the seed's other fields, so it lands in the same category; for
			// itemId "s1" and n = 9, the ids run s1c1 to s1c9 and the subjects 副本1 to 副本9.
			JSONObject c = (JSONObject) seed.clone();
			c.put("id", itemId + "c" + i);
			c.put("subject", "副本" + i);
			items.add(c);
		}
	}

	private ListView loaded(Activity a, int id) {
		ListView list = a.findViewById(id);
		// More than two rows means at least one row beyond the header and footer, so the first
		// page has arrived.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	// ---- tests ----

	@Test
	public void aRestartRestoresTheSessionAndAPushClickOpensTheScreenItNames() {
		// Simulates a restart: the stored session, user name and password are in place before
		// onCreate runs again.
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		SharePreferenceUtil.putSharePre(app, "config", "sessionId", server.sessionFor("buyer@calverix.test"));
		app.setUserName("13800000001");
		app.setPassword("buyer123");
		app.onCreate();
		assertTrue(AuthManager.manager().isAuthorized());
		assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());

		// A push whose after_open is go_activity must start the activity named in msg.activity,
		// and that started intent is then used to launch it.
		UMessage msg = new UMessage();
		msg.after_open = "go_activity";
		msg.activity = MyLikeActivity.class.getName();
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MyLikeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(rows(loaded(start(MyLikeActivity.class, open), R.id.listview_sorts)).contains("八字详批"));
		// The same handler with go_url must open msg.url as the started intent's data.
		msg.after_open = "go_url";
		msg.url = server.baseUrl() + "/mobile/ios/campaign_page";
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, msg);
		assertEquals(msg.url, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void homeListPagesRefreshesOpensRowsAndTabsLoadTheirPagers() {
		login("buyer@calverix.test");
		MainActivity m = start(MainActivity.class);
		ListView list = loaded(m, R.id.lv_main_home);
		// header, 3 categories, first page of 5 items, footer
		assertEquals(10, list.getAdapter().getCount());
		// The first page holds the three categories and five items; 办公室布局指导 is the sixth item and
		// comes only with page two.
		String first = rows(list);
		assertTrue(first, first.contains("风水堪舆") && first.contains("命理占卜") && first.contains("家居风水诊断")
				&& first.contains("宝宝起名") && !first.contains("办公室布局指导"));
		View reused = list.getAdapter().getView(5, row(list, 4), list); // s1's discounted row reused for an item without one
		assertEquals(text(row(list, 5)), text(reused));
		// The reused view must now show row 5's text and hide the sale badge it carried over from
		// row 4.
		assertEquals(View.GONE, reused.findViewById(R.id.iv_service_sale).getVisibility());
		// Page two adds two items (10 to 12 rows), so there are seven items in all; a third load
		// finds nothing and only shows a toast.
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertTrue(rows(list).contains("办公室布局指导"));
		more(list);
		waitFor(() -> "没有更多数据".equals(toast()));
		// A pull reloads from page one, which drops the count back to 10.
		pull(list);
		waitFor(() -> list.getAdapter().getCount() == 10);

		// Position 0 is the header, so position 2 is the second category and position 4 is the
		// first item, s1.
		tapRow(list, 2);
		Intent sorts = opened(m, SortsActivity.class);
		assertEquals("mingli", sorts.getStringExtra("name"));
		assertEquals("命理占卜", sorts.getStringExtra("title"));
		tapRow(list, 4);
		assertEquals("s1", opened(m, ServiceItemDetialActivity.class).getStringExtra("serviceItemId"));

		int[] tabs = { R.id.tab_main_home, R.id.tab_main_question, R.id.tab_main_booking, R.id.tab_main_message };
		int[] pages = { R.id.lv_main_home, R.id.vp_main_question, R.id.vp_main_booking, R.id.vp_main_message };
		String[] expect = { "风水堪舆", "最近事业不顺", "八字详批", "宝宝名字求建议" };
		// Tabs are clicked from last to first. After each click, only that tab's page is visible
		// and the other three are hidden, and the page must then show text from its own data.
		for (int t = tabs.length - 1; t >= 0; t--) {
			m.findViewById(tabs[t]).performClick();
			for (int p = 0; p < pages.length; p++)
				assertEquals(p == t, m.findViewById(pages[p]).getVisibility() == View.VISIBLE);
			View page = m.findViewById(pages[t]);
			String want = expect[t];
			waitFor(() -> text(page).contains(want));
		}

		state("items").clear(); // no service items at all: the categories alone
		ListView none = start(MainActivity.class).findViewById(R.id.lv_main_home);
		// With no items, the count is the header, three categories and the footer: 5.
		waitFor(() -> none.getAdapter() != null && none.getAdapter().getCount() == 5);
		assertTrue(rows(none).contains("起名取名"));
	}

	@Test
	public void likeFromTheListsFollowsTheStandIn() {
		MainActivity m = start(MainActivity.class);
		ListView list = loaded(m, R.id.lv_main_home);
		// While logged out, a heart tap only shows a toast.
		row(list, 4).findViewById(R.id.iv_service_like).performClick();
		assertEquals("请先登录", toast());

		login("buyer@calverix.test");
		heart(list, 4, "3", true); // s1: liked by two others
		heart(list, 4, "2", false);
		// The same heart behaviour is checked in the category list, on s2 at position 1, just
		// after the header.
		SortsActivity s = start(SortsActivity.class, sorts("mingli", "命理占卜"));
		ListView sl = loaded(s, R.id.listview_sorts);
		heart(sl, 1, "1", false); // s2: liked by the buyer and one other
		heart(sl, 1, "2", true);

		AuthManager.manager().login("gone"); // a session the stand-in doesn't know, then the stand-in down: the hearts stay
		// In the first pass the server rejects the unknown session; server.stop() makes the second
		// pass fail to connect. Each pass must leave both hearts as they were.
		for (String t : new String[] { "请先登录", "无网络连接" }) {
			heartFails(list, 4, t);
			heartFails(sl, 1, t);
			server.stop();
		}
	}

	private static void heartFails(ListView list, int position, String toast) {
		// Records the heart before the tap and resets toasts, so an earlier toast cannot satisfy
		// the wait.
		boolean was = liked(row(list, position).findViewById(R.id.iv_service_like));
		ShadowToast.reset();
		row(list, position).findViewById(R.id.iv_service_like).performClick();
		waitFor(() -> toast.equals(toast()));
		// A failed tap must leave the heart in the state it was in before.
		assertEquals(was, liked(row(list, position).findViewById(R.id.iv_service_like)));
	}

	/** Taps a row's heart, waits for the stand-in's count, reads the heart. */
	private static void heart(ListView list, int position, String count, boolean on) {
		row(list, position).findViewById(R.id.iv_service_like).performClick();
		// The count text is trimmed before the compare, and the heart is read only after the count
		// changes, so both reflect the server's answer.
		waitFor(() -> text(row(list, position).findViewById(R.id.tv_service_like)).trim().equals(count));
		assertEquals(on, liked(row(list, position).findViewById(R.id.iv_service_like)));
	}

	private static Intent sorts(String name, String title) {
		// Builds the intent SortsActivity reads: the category key in "name" and the heading in
		// "title".
		return new Intent(RuntimeEnvironment.getApplication(), SortsActivity.class).putExtra("name", name).putExtra("title", title);
	}

	@Test
	public void sortsListsACategoryPageByPageAndOpensARow() throws Exception {
		copies("s1", 9); // fengshui: s1, s7 and nine copies, three pages
		SortsActivity s = start(SortsActivity.class, sorts("fengshui", "风水堪舆"));
		// Eleven items at five a page give 7 rows (header, 5 items, footer), then 12, then 13 once
		// the last single item arrives.
		ListView list = loaded(s, R.id.listview_sorts);
		assertTrue(text(s.findViewById(R.id.top_sorts)).contains("风水堪舆"));
		String first = rows(list);
		assertTrue(first, first.contains("家居风水诊断") && first.contains("办公室布局指导") && !first.contains("八字详批"));
		assertEquals(7, list.getAdapter().getCount());
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertTrue(rows(list).contains("副本9"));
		// The fourth load finds nothing; here the toast is read at once, without waiting.
		more(list);
		assertEquals("没有更多数据", toast());
		// Position 2 is the second item, s7, after the header.
		tapRow(list, 2);
		assertEquals("s7", opened(s, ServiceItemDetialActivity.class).getStringExtra("serviceItemId"));
	}

	@Test
	public void searchShowsMatchesOrTheNothingFoundText() {
		SearchActivity s = start(SearchActivity.class);
		ListView list = s.findViewById(R.id.listview_search);
		// With no query yet, a pull must not create an adapter.
		pull(list); // before any search: nothing to refresh
		assertEquals(null, list.getAdapter());
		((EditText) s.findViewById(R.id.clear_search)).setText("塔罗");
		s.findViewById(R.id.btn_search).performClick();
		waitFor(() -> list.getAdapter() != null);
		String found = rows(list);
		assertTrue(found, found.contains("塔罗牌感情占卜") && !found.contains("八字详批"));
		// Position 1, right after the header, holds the only match, s3.
		tapRow(list, 1);
		assertEquals("s3", opened(s, ServiceItemDetialActivity.class).getStringExtra("serviceItemId"));

		((EditText) s.findViewById(R.id.clear_search)).setText(""); // every item: two pages
		s.findViewById(R.id.btn_search).performClick();
		// Seven items at five a page: 7 rows, then 9.
		waitFor(() -> list.getAdapter().getCount() == 7);
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 9);
		assertTrue(rows(list).contains("办公室布局指导"));

		((EditText) s.findViewById(R.id.clear_search)).setText("没有这种服务");
		s.findViewById(R.id.btn_search).performClick();
		View nothing = s.findViewById(R.id.tv_search_nothing);
		waitFor(() -> nothing.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关服务", ((TextView) nothing).getText().toString());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void myLikesListsTheLikedItemsOrSaysThereAreNone() throws Exception {
		login("buyer@calverix.test");
		copies("s2", 4); // six likes: two pages
		// u1 must be the buyer's id on the server for these rows to count as the buyer's likes.
		for (int i = 1; i <= 4; i++)
			state("likes").add(new JSONObject().fluentPut("userId", "u1").fluentPut("itemId", "s2c" + i));
		MyLikeActivity a = start(MyLikeActivity.class);
		ListView list = loaded(a, R.id.listview_sorts);
		String liked = rows(list);
		assertTrue(liked, liked.contains("八字详批") && liked.contains("宝宝起名") && !liked.contains("家居风水诊断"));
		tapRow(list, 2);
		// Row 2 is the second liked item, s5.
		assertEquals("s5", opened(a, ServiceItemDetialActivity.class).getStringExtra("serviceItemId"));
		more(list);
		waitFor(() -> rows(list).contains("副本4"));

		// The master account has no likes, so the empty text shows instead of rows.
		login("master@calverix.test");
		MyLikeActivity none = start(MyLikeActivity.class);
		View no = none.findViewById(R.id.tv_sorts_no);
		waitFor(() -> no.getVisibility() == View.VISIBLE);
		assertEquals("暂无收藏列表", ((TextView) no).getText().toString());
	}

	private static Intent item(String id) {
		// The key serviceItemId carries the item id to the detail screen.
		return new Intent(RuntimeEnvironment.getApplication(), ServiceItemDetialActivity.class).putExtra("serviceItemId", id);
	}

	private static ServiceItemDetialActivity detail(String id) {
		ServiceItemDetialActivity d = start(ServiceItemDetialActivity.class, item(id));
		View sv = d.findViewById(R.id.ll_show_question_detial);
		// The detail layout becomes visible only after the item has loaded, so callers get a
		// filled screen.
		waitFor(() -> sv.getVisibility() == View.VISIBLE);
		return d;
	}

	@Test
	public void itemDetailShowsTheItemAndJoinsItsActions() {
		// logged out: s1 has an ice-breaking price and comments
		ServiceItemDetialActivity d = detail("s1");
		assertEquals("张天师", shown(d, R.id.tv_service_detial_name).trim());
		assertEquals("风水命理师", shown(d, R.id.tv_service_detial_tag).trim());
		assertEquals("家居风水诊断", shown(d, R.id.tv_service_detial_title).trim());
		// The two prices are formatted differently: the current one has "¥ " with a space, the old
		// one "￥" with no space, and the old one is struck through.
		assertEquals("¥ 99.0", shown(d, R.id.tv_service_detial_price).trim());
		TextView old = d.findViewById(R.id.tv_service_detial_price_old);
		assertEquals("￥199.0", shown(d, R.id.tv_service_detial_price_old).trim());
		assertTrue((old.getPaint().getFlags() & android.graphics.Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// A four-star rating fills star four and leaves star five empty.
		assertTrue(star(d.findViewById(R.id.iv_serviceitems_star4)) && !star(d.findViewById(R.id.iv_serviceitems_star5)));
		assertTrue(web(d, R.id.tv_service_detial_calverix_descr).contains("师承江西三僚杨公风水"));
		assertTrue(shown(d, R.id.ll_pl_show).contains("建议很实用。"));
		d.findViewById(R.id.iv_service_detial_like).performClick();
		assertEquals("请先登录", toast());

		// Comments, share, the master's head, the master button and booking are each tapped, and
		// each must start its own screen.
		d.findViewById(R.id.btn_pinglun).performClick();
		Intent comments = opened(d, CommentActivity.class);
		d.findViewById(R.id.top_right_iv).performClick();
		String share = shared(d);
		d.findViewById(R.id.iv_service_detial_head).performClick();
		assertEquals("c1", opened(d, CalverixDetialActivity.class).getStringExtra("calverixId"));
		d.findViewById(R.id.btn_calverix_detial).performClick();
		assertEquals("c1", opened(d, CalverixDetialActivity.class).getStringExtra("calverixId"));
		d.findViewById(R.id.btn_serivce_detial_booking).performClick();
		// Booking opens only after a delay, so the looper is run two seconds ahead; while logged
		// out it leads to the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		opened(d, LoginActivity.class);

		// the comments screen: count, rows, reveal out on close
		CommentActivity c = start(CommentActivity.class, comments);
		assertEquals("1 条评论", shown(c, R.id.tv_dialog_pl).trim());
		assertTrue(rows(c.findViewById(R.id.lv_dialog_lp)).contains("建议很实用。"));
		// After 1.5 seconds of looper time, the comments screen must be finishing.
		c.findViewById(R.id.btn_dialog_dismiss).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(c.isFinishing());

		// logged in as a buyer: like, booking, the page view logged; s4 has no comment
		login("buyer@calverix.test");
		ServiceItemDetialActivity b = detail("s4");
		// Opening the detail while logged in records one page view carrying the item id.
		waitFor(() -> server.pageViews.size() == 1);
		assertEquals("s4", server.pageViews.get(0).getString("itemId"));
		assertEquals("¥ 150.0", shown(b, R.id.tv_service_detial_price).trim());
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_show_no_pl).getVisibility());
		b.findViewById(R.id.btn_pinglun).performClick();
		assertEquals("暂无评论", toast());
		// s4 starts with no likes, so one tap takes the count to 1.
		b.findViewById(R.id.iv_service_detial_like).performClick();
		waitFor(() -> "1".equals(shown(b, R.id.tv_service_detial_like).trim()));
		assertTrue(liked(b.findViewById(R.id.iv_service_detial_like)));
		b.findViewById(R.id.btn_serivce_detial_booking).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("s4", opened(b, ApplyBookingActivity.class).getStringExtra("serviceItemId"));
		// A second detail screen is set up and destroyed before the two-second booking delay ends,
		// and it must start nothing afterwards.
		ActivityController<ServiceItemDetialActivity> left = Robolectric.buildActivity(ServiceItemDetialActivity.class, item("s4")).setup();
		waitFor(() -> liked(left.get().findViewById(R.id.iv_service_detial_like)));
		left.get().findViewById(R.id.btn_serivce_detial_booking).performClick(); // and left within the two seconds: nothing opens
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(null, next(left.get()));
		AuthManager.manager().currentUser = null; // the session looked up again: the heart still shows the like
		ServiceItemDetialActivity again = detail("s4");
		waitFor(() -> liked(again.findViewById(R.id.iv_service_detial_like)));

		// the owner sees the self text (a new login: the current user is looked up again)
		AuthManager.manager().currentUser = null;
		login("master@calverix.test");
		ServiceItemDetialActivity o = detail("s1");
		View self = o.findViewById(R.id.tv_service_detial_self);
		waitFor(() -> self.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, o.findViewById(R.id.btn_serivce_detial_booking).getVisibility());
		// The share captured earlier from the logged-out s1 screen carries the master's name and
		// tag and the item's link path.
		assertTrue(share, share.contains("[Saihu师父] 张天师:风水命理师") && share.contains("/service/item/s1"));
	}

	@Test
	public void itemDetailWithTheStandInDownOffersARetry() {
		// The first load fails to connect, which must bring up both the retry view and a toast.
		serverDown();
		ServiceItemDetialActivity d = start(ServiceItemDetialActivity.class, item("s2"));
		View retry = d.findViewById(R.id.tv_net_show);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("无法连接网络", toast());
		// Restoring the property before tapping retry lets the same screen load s2.
		System.setProperty("calverix.server", server.baseUrl());
		retry.performClick();
		View sv = d.findViewById(R.id.ll_show_question_detial);
		waitFor(() -> sv.getVisibility() == View.VISIBLE);
		assertEquals("八字详批", shown(d, R.id.tv_service_detial_title).trim());

		serverDown(); // a retry answered with a failure: the message, no spinner left
		// No item s99 exists, so the retry reaches the server but gets a failure message, and the
		// loading view ll_show must end hidden.
		ServiceItemDetialActivity none = start(ServiceItemDetialActivity.class, item("s99"));
		waitFor(() -> none.findViewById(R.id.tv_net_show).getVisibility() == View.VISIBLE);
		System.setProperty("calverix.server", server.baseUrl());
		none.findViewById(R.id.tv_net_show).performClick();
		waitFor(() -> "找不到 s99".equals(toast()));
		assertEquals(View.GONE, none.findViewById(R.id.ll_show).getVisibility());
	}

	@Test
	public void masterDetailShowsTheProfileItemsCommentsAndShares() {
		CalverixDetialActivity c = start(CalverixDetialActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalverixDetialActivity.class).putExtra("calverixId", "c1"));
		View sv = c.findViewById(R.id.sv_show);
		waitFor(() -> sv.getVisibility() == View.VISIBLE);
		assertEquals("张天师", shown(c, R.id.tv_calverix_name).trim());
		assertEquals("风水命理师", shown(c, R.id.tv_calverix_content).trim());
		assertTrue(web(c, R.id.web_calverix_descr).contains("从业二十年"));
		assertTrue(web(c, R.id.web_calverix_intr).contains("出版《居家风水入门》"));
		// The rate shows one decimal and a percent sign, and four of the five stars are filled.
		assertEquals("98.0%", shown(c, R.id.tv_calverix_rate).trim());
		assertTrue(star(c.findViewById(R.id.iv_star4)) && !star(c.findViewById(R.id.iv_star5)));
		ListView items = c.findViewById(R.id.lv_calverix_detial_subject);
		String its = rows(items);
		// Only this master's items are listed; the buyer's other liked item is not among them.
		assertTrue(its, its.contains("家居风水诊断") && its.contains("八字详批") && its.contains("办公室布局指导") && !its.contains("宝宝起名"));
		assertEquals("2 评论", shown(c, R.id.tv_calverix_pl).trim());
		// The all-comments button must start CommentActivity, whose rows are this master's
		// comments.
		c.findViewById(R.id.btn_calverix_detial_all_pl).performClick();
		Intent all = opened(c, CommentActivity.class);
		CommentActivity pl = start(CommentActivity.class, all);
		assertTrue(rows(pl.findViewById(R.id.lv_dialog_lp)).contains("张师父非常专业"));
		c.findViewById(R.id.top_right_iv).performClick();
		String share = shared(c);
		// The master share joins name and tag with a newline and links to the master's page.
		assertTrue(share, share.contains("张天师\n风水命理师") && share.contains("/calverix/c1"));
		// Tapping an item opens its detail and also finishes this screen.
		tapRow(items, 1);
		assertEquals("s2", opened(c, ServiceItemDetialActivity.class).getStringExtra("serviceItemId"));
		assertTrue(c.isFinishing());
	}

	@Test
	public void mastersOnlineShowsTheCardAndTheListOrARetry() {
		CalverixActivity a = start(CalverixActivity.class);
		View card = a.findViewById(R.id.ll_calverix_show);
		// The card shows the top master together with its tags.
		waitFor(() -> card.getVisibility() == View.VISIBLE);
		String shown = text(card);
		assertTrue(shown, shown.contains("赵老师") && shown.contains("姓名学专家") && shown.contains("起名") && shown.contains("周易"));
		android.widget.AdapterView<?> masters = a.findViewById(R.id.hor_listView);
		assertEquals(3, masters.getAdapter().getCount());
		// performItemClick needs a view, so the adapter's own view for position 1 is passed;
		// position 1 is c2.
		masters.performItemClick(masters.getAdapter().getView(1, null, masters), 1, 1);
		assertEquals("c2", opened(a, CalverixDetialActivity.class).getStringExtra("calverixId"));

		// the top master with no tags, or an empty list of them: the card without tags, the list all the same
		JSONObject zhao = (JSONObject) state("users").stream().filter(u -> "u4".equals(((JSONObject) u).getString("id"))).findFirst().get();
		for (JSONArray tags : new JSONArray[] { null, new JSONArray() }) {
			zhao.put("tags", tags);
			CalverixActivity t = start(CalverixActivity.class);
			android.widget.AdapterView<?> all = t.findViewById(R.id.hor_listView);
			waitFor(() -> all.getAdapter() != null);
			assertEquals(3, all.getAdapter().getCount());
			assertTrue(text(t.findViewById(R.id.ll_calverix_show)).contains("赵老师"));
		}

		// With the server down, the retry text replaces the card.
		serverDown();
		CalverixActivity down = start(CalverixActivity.class);
		View retry = down.findViewById(R.id.tv_calverix_show);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("加载失败，点击重新加载", ((TextView) retry).getText().toString());
	}
}
