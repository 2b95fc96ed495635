/*
 * Drives the booking, payment, order detail, comment, wallet and coupon screens against the test
 * server, as buyer and as master. Helpers build intents from key/value pairs, click and then idle
 * the main looper, let delayed handler messages run, and wait for the next started activity, from
 * whose intent the following screen is started. Order ids o1 to o10 name orders in different
 * states. Each test checks the buttons, notes and next screens that each state offers.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calverix.activity.ApplyBookingActivity;
import com.calverix.activity.ApplyMoneyActivity;
import com.calverix.activity.BookingDetialActivity;
import com.calverix.activity.CalverixDoBookingActivity;
import com.calverix.activity.ChatActivity;
import com.calverix.activity.MainActivity;
import com.calverix.activity.MoneyDetialActivity;
import com.calverix.activity.MoneyListActivity;
import com.calverix.activity.MyCouponActivity;
import com.calverix.activity.MyWalletActivity;
import com.calverix.activity.PLActivity;
import com.calverix.activity.PayActivity;
import com.calverix.app.Colors;
import com.calverix.io.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

public class BookingTest extends AppTest {
	/**
	 * Seed accounts. In the chat assertions, BUYER pairs with calverixu1 and MASTER with
	 * calverixu2.
	 */
	static final String BUYER = "buyer@calverix.test", MASTER = "master@calverix.test";

	/**
	 * extras are key/value pairs. A Boolean value becomes a boolean extra and any other value is
	 * cast to String. So intent(X, "orderId", "o1", "flag", true) sets one string extra and one
	 * boolean extra.
	 */
	private static Intent intent(Class<?> type, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int k = 0; k < extras.length; k += 2)
			if (extras[k + 1] instanceof Boolean)
				i.putExtra((String) extras[k], (Boolean) extras[k + 1]);
			else
				i.putExtra((String) extras[k], (String) extras[k + 1]);
		return i;
	}

	private static void waitText(Activity a, int id, String s) {
		waitFor(() -> shown(a, id).contains(s));
	}

	private static void click(Activity a, int id) {
		tap(a.findViewById(id));
	}

	/**
	 * Idles the main looper once after the click, so work posted without a delay runs. It does not
	 * wait for server answers.
	 */
	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' delayed handler messages (1.5 s) run. */
	private static void later() {
		// 1600 ms is a little over the screens' 1.5 s delay, so one call is enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/** Waits for the activity to start the given screen, checks it and returns its intent. */
	private static Intent started(Activity a, Class<?> type) {
		// Some screens start the next one only after a server answer, hence the wait. next then
		// consumes that intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a);
		assertEquals(type.getName(), i.getComponent().getClassName());
		return i;
	}

	private static BookingDetialActivity detail(Intent i) {
		BookingDetialActivity d = start(BookingDetialActivity.class, i);
		// The detail layout becomes visible once the order has loaded.
		waitFor(() -> d.findViewById(R.id.ll_show_booking_detial).getVisibility() == View.VISIBLE);
		return d;
	}

	/**
	 * flag true opens the buyer's view of the order, and false opens the master's view.
	 */
	private static BookingDetialActivity detail(String orderId, boolean buyer) {
		return detail(intent(BookingDetialActivity.class, "orderId", orderId, "flag", buyer));
	}

	private static void confirmDialog() {
		tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	private static void waitRows(ListView list, int n) {
		// The adapter also holds RefreshListView's header and footer rows, so n data rows give a
		// count of n + 2. For example, waitRows(list, 5) waits for 7.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n + 2);
	}

	@Test
	public void applyBookingChecksInputMakesADraftAndPayNeedsMoney() {
		// s1 is a single-session item that hides the time row. s2 is an hourly item that shows it.
		login("fang@calverix.test");
		ApplyBookingActivity once = start(ApplyBookingActivity.class, intent(ApplyBookingActivity.class, "serviceItemId", "s1"));
		waitText(once, R.id.tv_booking_itemType, "单次");
		assertEquals(View.GONE, once.findViewById(R.id.ll_show_time).getVisibility());

		ApplyBookingActivity a = start(ApplyBookingActivity.class, intent(ApplyBookingActivity.class, "serviceItemId", "s2"));
		waitText(a, R.id.tv_booking_title, "八字详批");
		assertEquals("张天师\n", shown(a, R.id.tv_booking_name));
		assertEquals("¥ 300.0\n", shown(a, R.id.tv_booking_price));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_show_time).getVisibility());
		click(a, R.id.btn_booking_ok);
		// Checks run in this order: description first, then dates.
		assertEquals("请输入问题详细内容", toast());
		type(a, R.id.et_booking_desc, "下半年适合搬家吗？");
		click(a, R.id.btn_booking_ok);
		assertEquals("请输入你想预约的日期", toast());
		type(a, R.id.et_booking_dates, "下周六上午");
		click(a, R.id.btn_booking_ok);

		PayActivity p = start(PayActivity.class, started(a, PayActivity.class));
		waitText(p, R.id.tv_pay_price, "¥ 300.0");
		assertEquals("八字详批\n", shown(p, R.id.tv_pay_subject));
		// This account's balance is 80.0 (see the wallet test), which is below the 300.0 price, so
		// payment stops with a toast.
		click(p, R.id.btn_pay_ok);
		waitFor(() -> "余额不足，请先充值".equals(toast()));

		ApplyBookingActivity gone = start(ApplyBookingActivity.class, intent(ApplyBookingActivity.class, "serviceItemId", "s99"));
		// An unknown service item gives a toast, and the submit button then starts no screen.
		waitFor(() -> "找不到 s99".equals(toast()));
		type(gone, R.id.et_booking_desc, "下半年适合搬家吗？");
		type(gone, R.id.et_booking_dates, "下周六上午");
		click(gone, R.id.btn_booking_ok);
		assertEquals(null, next(gone));
	}

	@Test
	public void payWithACouponThenTheWallet() {
		login(BUYER);
		PayActivity p = start(PayActivity.class, intent(PayActivity.class, "bookingOrderId", "o1", "flag", true));
		ListView coupons = p.findViewById(R.id.lv_pay_coupon);
		waitFor(() -> coupons.getAdapter() != null && shown(p, R.id.tv_pay_price).contains("99"));
		String rows = rows(coupons);
		// Only usable coupons are offered; the used and expired ones from the coupon page are left
		// out.
		assertTrue(rows, rows.contains("新人专享券") && rows.contains("通用券") && !rows.contains("满减券") && !rows.contains("节日券"));
		// Taking the first coupon cuts 20.0 from the 99 price: 99 − 20 = 79, which the detail
		// screen then shows.
		tapRow(coupons, 0);
		click(p, R.id.btn_pay_ok);
		Intent i = started(p, BookingDetialActivity.class);
		assertEquals("o1", i.getStringExtra("orderId"));
		BookingDetialActivity d = detail(i);
		assertEquals("待接单\n", shown(d, R.id.tv_mybooking_detial_service_status));
		assertEquals("¥ 79.0\n", shown(d, R.id.tv_mybooking_detial_service_pay));
		assertEquals("¥ 20.0\n", shown(d, R.id.tv_mybooking_detial_service_pay_juan));
	}

	/** The bookings pager of MainActivity, opened from its tab: the view of the given id inside it. */
	private static View bookings(int id) {
		MainActivity m = start(MainActivity.class);
		click(m, R.id.tab_main_booking);
		View pager = m.findViewById(R.id.vp_main_booking);
		waitFor(() -> pager.findViewById(id) != null);
		return pager.findViewById(id);
	}

	@Test
	public void bookingsPagerListsOrdersAsBuyerAndMaster() {
		// Each case holds the account, the list id in the bookings pager, the other party's name
		// expected in the rows, and the flag the detail screen must receive.
		Object[][] cases = { { BUYER, R.id.refresh_question, "张天师", true }, { MASTER, R.id.refresh_message, "李明", false } };
		for (Object[] c : cases) {
			login((String) c[0]);
			ListView list = (ListView) bookings((Integer) c[1]);
			// Pages hold 5 orders, so the list shows 5, then 10, then 11 rows; a fourth load finds
			// nothing more.
			waitRows(list, 5);
			String first = rows(list);
			assertTrue(first, first.contains("家居风水诊断") && first.contains((String) c[2]) && first.contains("待支付"));
			more(list);
			waitRows(list, 10);
			more(list);
			waitRows(list, 11);
			more(list);
			assertEquals("没有更多数据", toast());
			// Position 1 is the first order, just after the header row.
			tapRow(list, 1);
			Intent i = next((Activity) list.getContext());
			assertEquals(BookingDetialActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("o1", i.getStringExtra("orderId"));
			// The default is the opposite of the expected value, so a missing extra makes the
			// check fail.
			assertEquals(c[3], i.getBooleanExtra("flag", !(Boolean) c[3]));
		}
		// wang never booked anyone; fang offers nothing to book
		Object[][] none = { { "wang@calverix.test", R.id.tv_question_no_order }, { "fang@calverix.test", R.id.tv_message_no_order } };
		for (Object[] n : none) {
			login((String) n[0]);
			View empty = bookings((Integer) n[1]);
			waitFor(() -> empty.getVisibility() == View.VISIBLE);
			assertEquals("暂无订单\n", text(empty));
		}
	}

	@Test
	public void buyerDetailAcrossOrderStates() {
		login(BUYER);
		// o1 is a draft, and its first button resumes payment after the screen's delay.
		BookingDetialActivity draft = detail("o1", true);
		assertEquals("继续结账\n", shown(draft, R.id.btn_booking_detial_booking1));
		click(draft, R.id.btn_booking_detial_booking1);
		later();
		assertEquals("o1", started(draft, PayActivity.class).getStringExtra("bookingOrderId"));
		for (String id : new String[] { "o1", "o2" }) { // draft and wait: cancel after the dialog
			BookingDetialActivity d = detail(id, true);
			assertTrue(shown(d, R.id.btn_booking_detial_booking2).contains("取消订单"));
			click(d, R.id.btn_booking_detial_booking2);
			confirmDialog();
			waitText(d, R.id.tv_mybooking_detial_service_status, "已取消");
			assertEquals("重新订单\n", shown(d, R.id.btn_booking_detial_booking1));
		}
		for (String[] c : new String[][] { { "o6", "s1" }, { "o7", "s2" }, { "o8", "s7" } }) { // cancel, timeout, reject
			BookingDetialActivity d = detail(c[0], true);
			click(d, R.id.btn_booking_detial_booking1);
			later();
			assertEquals(c[1], started(d, ApplyBookingActivity.class).getStringExtra("serviceItemId"));
		}
		// Appealed orders show a note and no action button.
		String[][] notes = { { "o9", "温馨提示:您已申诉，待工作人员处理后通知你" }, { "o10", "温馨提示:申诉成功，钱已退回你的账户" } };
		for (String[] n : notes) {
			BookingDetialActivity d = detail(n[0], true);
			assertEquals(n[1] + "\n", shown(d, R.id.tv_mybooking_message));
			assertEquals("", shown(d, R.id.btn_booking_detial_booking1));
		}
		// o3 is accepted, so the chat button opens a chat with the master.
		BookingDetialActivity chat = detail("o3", true);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.btn_booking_detial_booking0).getVisibility());
		click(chat, R.id.btn_booking_detial_booking0);
		later();
		Intent talk = started(chat, ChatActivity.class);
		assertEquals("calverixu2", talk.getStringExtra("userId"));
		assertEquals("张天师", talk.getStringExtra("userNick"));
		for (String[] c : new String[][] { { "o3", "完成服务" }, { "o4", "确认(师父已完成服务)" } }) { // accept, complete
			BookingDetialActivity d = detail(c[0], true);
			assertEquals(c[1] + "\n", shown(d, R.id.btn_booking_detial_booking1));
			// During service, the second button opens the appeal form with status 2. Confirming
			// moves the order to done, and the first button then becomes the comment button, which
			// opens with status 0.
			click(d, R.id.btn_booking_detial_booking2);
			later();
			Intent appeal = started(d, PLActivity.class);
			assertEquals(2, appeal.getIntExtra("status", 0));
			click(d, R.id.btn_booking_detial_booking1);
			waitText(d, R.id.tv_mybooking_detial_service_status, "已完成");
			assertEquals("评价\n", shown(d, R.id.btn_booking_detial_booking1));
			click(d, R.id.btn_booking_detial_booking1);
			later();
			assertEquals(0, started(d, PLActivity.class).getIntExtra("status", -1));
		}
		BookingDetialActivity done = detail("o5", true); // confirmed and commented
		assertEquals("", shown(done, R.id.btn_booking_detial_booking1) + shown(done, R.id.btn_booking_detial_booking2));
		assertTrue(shown(done, R.id.ll_mybooking_detial_calverix_pl).contains("李明"));
		assertTrue(web(done, R.id.web_mybooking_detial_calverix_pl).contains("张师父非常专业"));

	}

	@Test
	public void masterDetailAcrossOrderStates() {
		login(MASTER);
		// o2 is waiting. Accept opens the time screen with the order, item and requested time.
		// Reject opens the form with status 1.
		BookingDetialActivity wait = detail("o2", false);
		assertEquals("接受预约\n", shown(wait, R.id.btn_booking_detial_booking1));
		click(wait, R.id.btn_booking_detial_booking1);
		later();
		Intent accept = started(wait, CalverixDoBookingActivity.class);
		assertEquals("o2", accept.getStringExtra("orderId"));
		assertEquals("s2", accept.getStringExtra("serviceItemId"));
		assertEquals("周六下午两点", accept.getStringExtra("reservation"));
		click(wait, R.id.btn_booking_detial_booking2);
		later();
		assertEquals(1, started(wait, PLActivity.class).getIntExtra("status", 0));

		BookingDetialActivity d = detail("o3", false);
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_booking_detial_booking0).getVisibility());
		click(d, R.id.btn_booking_detial_booking0);
		later();
		Intent c = started(d, ChatActivity.class);
		assertEquals("calverixu1", c.getStringExtra("userId"));
		assertEquals("李明", c.getStringExtra("userNick"));
		assertEquals("完成服务\n", shown(d, R.id.btn_booking_detial_booking1));
		click(d, R.id.btn_booking_detial_booking1);
		// Completing the service as master moves o3 to waiting for the buyer's confirmation.
		waitText(d, R.id.tv_mybooking_detial_service_status, "待确认");
		assertTrue(shown(d, R.id.tv_mybooking_message).contains("待预约者确认完成服务"));

		String[][] notes = { { "o4", "温馨提示：待预约者确认完成服务，如未确认，最迟将在七个工作日自动完成服务" },
				{ "o8", "温馨提示:您已拒绝接单！" }, { "o9", "温馨提示:预约者提出申诉，请等待工作人员处理结果" },
				{ "o10", "温馨提示:预约者申诉成功，钱已退回" }, { "o5", "" } };
		for (String[] n : notes) {
			BookingDetialActivity m = detail(n[0], false);
			// An empty note means the message view is hidden. text returns "" for an invisible
			// view but "\n" for a visible empty TextView.
			assertEquals(n[1].isEmpty() ? "" : n[1] + "\n", shown(m, R.id.tv_mybooking_message));
			assertEquals("", shown(m, R.id.btn_booking_detial_booking0) + shown(m, R.id.btn_booking_detial_booking1)
					+ shown(m, R.id.btn_booking_detial_booking2));
		}
	}

	/**
	 * DatePicker months start at 0, so month 0, day 5, hour 10 is shown as year/1/5 10:00 once the
	 * dialog adds 1.
	 */
	private static void pickTime(CalverixDoBookingActivity a, int year) {
		click(a, R.id.tv_dobooking_time);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.date_time_picker_date)).updateDate(year, 0, 5);
		((NumberPicker) dialog.findViewById(R.id.date_time_picker_hour)).setValue(10);
		tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
	}

	@Test
	public void masterAcceptsWithATime() {
		login(MASTER);
		CalverixDoBookingActivity a = start(CalverixDoBookingActivity.class, intent(CalverixDoBookingActivity.class,
				"orderId", "o2", "serviceItemId", "s2", "reservation", "周六下午两点"));
		// A second screen for the unknown item s99 only shows a toast, and its submit button
		// starts nothing.
		CalverixDoBookingActivity gone = start(CalverixDoBookingActivity.class, intent(CalverixDoBookingActivity.class,
				"orderId", "o2", "serviceItemId", "s99", "reservation", "周六下午两点"));
		waitFor(() -> "找不到 s99".equals(toast()));
		click(gone, R.id.btn_dobooking);
		assertEquals(null, next(gone));
		waitText(a, R.id.tv_dobooking_subject, "八字详批");
		assertEquals("每小时\n", shown(a, R.id.tv_dobooking_itemtype));
		assertTrue(web(a, R.id.web_dobooking_time_user).contains("周六下午两点"));
		click(a, R.id.btn_dobooking);
		assertEquals("请选择预约时间", toast());
		// The fixed early year is refused as too soon; the same date next year passes.
		pickTime(a, 2020);
		assertEquals("2020/1/5 10:00\n", shown(a, R.id.tv_dobooking_time));
		click(a, R.id.btn_dobooking);
		assertEquals("时间过短", toast());
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		pickTime(a, year);
		type(a, R.id.et_dobooking, "好的，周六视频连线。");
		click(a, R.id.btn_dobooking);
		Intent i = started(a, BookingDetialActivity.class);
		// The master lands on the detail screen with flag false, which is the master's view.
		assertEquals(false, i.getBooleanExtra("flag", true));
		BookingDetialActivity d = detail(i);
		assertEquals("已接单\n", shown(d, R.id.tv_mybooking_detial_service_status));
		assertEquals(year + "/1/5 10:00\n", shown(d, R.id.tv_mybooking_detial_calverix_accept_time));
		assertTrue(web(d, R.id.web_mybooking_detial_calverix_accept).contains("好的，周六视频连线。"));
	}

	/** Opens PLActivity from a detail screen's button, as the detail screen starts it. */
	private static PLActivity pl(String orderId, boolean buyer, int button) {
		BookingDetialActivity d = detail(orderId, buyer);
		click(d, button);
		if (buyer && button == R.id.btn_booking_detial_booking1) { // confirm first, then 评价
			waitText(d, R.id.btn_booking_detial_booking1, "评价");
			click(d, button);
		}
		later();
		return start(PLActivity.class, started(d, PLActivity.class));
	}

	@Test
	public void commentRejectAndAppealNeedTextAndEndInTheDetail() {
		login(BUYER);
		// A comment needs text first and then a star rating. After it is saved, the detail shows
		// the text and no further button.
		PLActivity comment = pl("o4", true, R.id.btn_booking_detial_booking1);
		click(comment, R.id.btn_pl_ok);
		assertEquals("请写点什么...", toast());
		type(comment, R.id.et_pl, "讲得很清楚，谢谢师父。");
		click(comment, R.id.btn_pl_ok);
		assertEquals("请选择星星", toast());
		click(comment, R.id.iv_pl_star4);
		click(comment, R.id.btn_pl_ok);
		BookingDetialActivity d = detail(started(comment, BookingDetialActivity.class));
		assertEquals("", shown(d, R.id.btn_booking_detial_booking1));
		assertTrue(web(d, R.id.web_mybooking_detial_calverix_pl).contains("讲得很清楚，谢谢师父。"));

		// An appeal needs only text, and it moves o3 to 申诉中.
		PLActivity appeal = pl("o3", true, R.id.btn_booking_detial_booking2);
		click(appeal, R.id.btn_pl_ok);
		assertEquals("请写点什么...", toast());
		type(appeal, R.id.et_pl, "师父没有按时连线。");
		click(appeal, R.id.btn_pl_ok);
		d = detail(started(appeal, BookingDetialActivity.class));
		assertEquals("申诉中\n", shown(d, R.id.tv_mybooking_detial_service_status));
		assertTrue(shown(d, R.id.tv_mybooking_message).contains("您已申诉"));

		login(MASTER);
		// A master's rejection needs text, and the detail screen shows it.
		PLActivity reject = pl("o2", false, R.id.btn_booking_detial_booking2);
		click(reject, R.id.btn_pl_ok);
		assertEquals("请写点什么...", toast());
		type(reject, R.id.et_pl, "这周没有空，抱歉。");
		click(reject, R.id.btn_pl_ok);
		d = detail(started(reject, BookingDetialActivity.class));
		assertEquals("已拒绝\n", shown(d, R.id.tv_mybooking_detial_service_status));
		assertTrue(shown(d, R.id.tv_mybooking_message).contains("您已拒绝接单"));
		assertTrue(web(d, R.id.web_mybooking_detial_calverix_reject).contains("这周没有空，抱歉。"));
	}

	@Test
	public void walletLogsDetailAndWithdraw() {
		// This account has 80.0 and an empty log, so the list has zero rows.
		login("fang@calverix.test");
		MyWalletActivity none = start(MyWalletActivity.class);
		waitText(none, R.id.tv_wallet_money, "¥ 80.0");
		click(none, R.id.btn_wallet_log);
		waitRows(start(MoneyListActivity.class, started(none, MoneyListActivity.class)).findViewById(R.id.refresh_money_detial), 0);

		login(BUYER);
		MyWalletActivity w = start(MyWalletActivity.class);
		waitText(w, R.id.tv_wallet_money, "¥ 500.0");
		click(w, R.id.btn_wallet_log);
		MoneyListActivity l = start(MoneyListActivity.class, started(w, MoneyListActivity.class));
		ListView list = l.findViewById(R.id.refresh_money_detial);
		// Pages hold 5 records: the list shows 5, then 8, then the next load finds none.
		waitRows(list, 5);
		more(list);
		waitRows(list, 8);
		more(list);
		assertEquals("没有更多交易记录", toast());
		// Two seconds after the toast, the list still holds 8 records plus header and footer, 10
		// in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(10, list.getAdapter().getCount());
		// Each pair is a row position and the colour of its amount: red for row 1, grey for row 5,
		// green for row 6.
		int[][] colours = { { 1, Colors.COLOR_FF1834 }, { 5, Colors.COLOR_D5D5D5 }, { 6, Colors.COLOR_7DCB27 } };
		for (int[] c : colours) {
			View row = list.getAdapter().getView(c[0], null, list);
			assertEquals(c[1], ((TextView) row.findViewById(R.id.tv_money_detial4)).getCurrentTextColor());
		}
		tapRow(list, 1);
		MoneyDetialActivity m = start(MoneyDetialActivity.class, started(l, MoneyDetialActivity.class));
		// Row 1 is a payment of 300.0, shown as a negative amount in red.
		assertEquals("¥ -300.0\n", shown(m, R.id.tv_count_count));
		assertEquals(Colors.COLOR_FF1834, ((TextView) m.findViewById(R.id.tv_count_count)).getCurrentTextColor());
		assertTrue(shown(m, R.id.ll_count_show).contains("张天师"));

		click(w, R.id.btn_wallet_apply);
		ApplyMoneyActivity a = start(ApplyMoneyActivity.class, started(w, ApplyMoneyActivity.class));
		assertEquals("¥ 500.0\n", shown(a, R.id.tv_apply_money));
		type(a, R.id.et_apply_phone, "12345");
		click(a, R.id.btn_apply_apply);
		// A five-digit number is refused as a phone number.
		assertEquals("请输入正确的手机格式", toast());
		type(a, R.id.et_apply_phone, "13800000001");
		click(a, R.id.btn_apply_apply);
		MyWalletActivity after = start(MyWalletActivity.class, started(a, MyWalletActivity.class));
		assertEquals("提现成功", toast());
		// Withdrawing the whole 500.0 returns to the wallet with a success toast and a balance of
		// 0.0.
		waitText(after, R.id.tv_wallet_money, "¥ 0.0");
	}

	@Test
	public void couponsGreyedRulesAndPages() {
		login(MASTER);
		// MASTER has no coupons, so the list has zero rows.
		waitRows(start(MyCouponActivity.class).findViewById(R.id.refresh_mycoupon), 0);

		login(BUYER);
		MyCouponActivity c = start(MyCouponActivity.class);
		ListView list = c.findViewById(R.id.refresh_mycoupon);
		waitRows(list, 5);
		String[][] rows = { { "1", "新人专享券", "期限至" }, { "2", "满减券", "已使用" }, { "3", "节日券", "已过期" } };
		for (String[] r : rows) {
			View row = list.getAdapter().getView(Integer.parseInt(r[0]), null, list);
			assertTrue(text(row), text(row).contains(r[1]) && text(row).contains(r[2]));
			TextView time = row.findViewById(R.id.tv_myocupon_time);
			// Only the valid coupon's date is shown in a colour other than grey.
			assertEquals(r[2].equals("期限至"), time.getCurrentTextColor() != Colors.COLOR_C2C2C2);
		}
		// Row 1 built on row 2's recycled view must end up with the same colours as a fresh row 1,
		// so the grey of a used coupon does not carry over to a valid one.
		View fresh = list.getAdapter().getView(1, null, list), reused = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
		for (int id : new int[] { R.id.tv_myocupon_name, R.id.tv_myocupon_price, R.id.tv_myocupon_time }) // a used coupon's row reused
			assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) reused.findViewById(id)).getCurrentTextColor());
		more(list);
		// The second page adds one coupon, giving 6 rows.
		waitRows(list, 6);
		more(list);
		assertEquals("没有更多代金券", toast());
		pull(list); // a refresh starts the pages again
		waitRows(list, 5);
		more(list);
		waitRows(list, 6);
		TextView rules = c.findViewById(R.id.top_right_tv);
		assertEquals("使用说明\n", text(rules));
		tap(rules);
		// The right-side 使用说明 text opens the coupon rules dialog.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("每笔订单仅可使用一张代金券"));
	}
}
