/*
 * Drives the Q&A screens against the test server that AppTest provides: the all-questions and
 * price tabs of the question pager, question detail, publishing, and the my-questions and
 * my-answers pages of the message pager. Fragments are reached through tab(), which relies on the
 * tag format FragmentPagerAdapter gives its pages. Lists are awaited with loaded() until their
 * adapters hold an exact row count that includes header and footer rows. Paging uses more() and
 * pull(), and a failing server is produced either by stopping it or by pointing the
 * calverix.server property at a port that nothing listens on.
 */
package com.calverix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.activity.MainActivity;
import com.calverix.activity.MyAnswerActivity;
import com.calverix.activity.MyQuestionActivity;
import com.calverix.activity.PublishActivity;
import com.calverix.activity.QuestionDetialActivity;
import com.calverix.app.LocalUserInfo;
import com.calverix.io.R;
import com.calverix.local.LocalIssue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class QuestionTest extends AppTest {

	/** MainActivity with the given tab shown and the fragment at that page of its pager, once it has a view. */
	private static Fragment tab(MainActivity m, int tab, int pager, int position) {
		m.findViewById(tab).performClick();
		((ViewPager) m.findViewById(pager)).setCurrentItem(position);
		// For example, a pager with id P at position 1 gives the tag android:switcher:P:1; a
		// fragment can exist before its view does, so both are awaited.
		String tag = "android:switcher:" + pager + ":" + position;
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& m.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		return m.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The row count includes headers and footer, and the wait is for an exact count, so a list
	 * that has not yet filled, or has filled only partly, does not pass.
	 */
	private static ListView loaded(Fragment f, int id, int rows) {
		ListView list = f.getView().findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/** The list's text without the blank lines of empty views. */
	private static String shown(ListView list) {
		// Collapses runs of newlines, so "a\n\n\nb" becomes "a\nb".
		return rows(list).replaceAll("\n+", "\n");
	}

	/** Taps a row as a user would; the activity it starts. */
	private static Intent click(MainActivity m, ListView list, int position) {
		// The position is passed as the row id too, as a list without stable ids reports it.
		list.performItemClick(row(list, position), position, position);
		return next(m);
	}

	/**
	 * Binding port 0 lets the system choose a free port; the socket is closed on return, so
	 * connections to that port afterwards fail.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void allQuestionsListPagesRefreshesAndOpensQuestionAndAsk() throws Exception {
		login("buyer@calverix.test");
		String avatar = server.baseUrl() + "/img/avatar/u1.png";
		LocalUserInfo.getInstance(RuntimeEnvironment.getApplication()).setUserInfo("avatar", avatar); // as LoginActivity keeps it
		System.setProperty("calverix.server", "http://127.0.0.1:" + freePort()); // the stand-in is down
		MainActivity m = start(MainActivity.class);
		Fragment f = tab(m, R.id.tab_main_question, R.id.vp_main_question, 0);
		TextView retry = f.getView().findViewById(R.id.tv_allissue_show);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		assertEquals("无法连接网络", toast());
		assertEquals(View.GONE, f.getView().findViewById(R.id.listview).getVisibility());

		System.setProperty("calverix.server", server.baseUrl());
		retry.performClick();
		ListView list = loaded(f, R.id.listview, 8); // pull header, ask header, 5 questions, footer
		assertEquals(View.GONE, retry.getVisibility());
		String shown = shown(list);
		// The first page holds five questions, so the sixth appears only after more is called.
		assertTrue(shown, shown.contains("我要提问\n￥0\n有人懂手相吗？\n想交流一下手相。\n") && shown.contains("￥100\n今年适合搬家吗？\n属虎，想在下半年搬家。\n")
				&& shown.contains("回答期限：") && !shown.contains("宝宝名字求建议"));
		ImageView head = f.getView().findViewById(R.id.iv_ask_head);
		waitFor(() -> head.getDrawable() != null);

		// Loading the next page adds one question, taking the count from 8 to 9; a further call
		// finds nothing and says so by toast.
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 9);
		assertTrue(shown(list).contains("宝宝名字求建议\n姓李，女孩，春天出生。\n"));
		more(list);
		assertEquals("没有更多数据", toast());
		pull(list);
		// Pulling replaces the paged rows with the first page alone, back to 8.
		waitFor(() -> list.getAdapter().getCount() == 8);
		more(list); // a refresh counts the pages from the first again
		waitFor(() -> list.getAdapter().getCount() == 9);

		// Position 3 is the second question, because positions 0 and 1 are the pull and ask
		// headers.
		Intent detail = click(m, list, 3);
		assertEquals(QuestionDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("最近事业不顺，办公桌该怎么摆？", ((LocalIssue) detail.getSerializableExtra("question")).getTitle());
		f.getView().findViewById(R.id.ll_ask).performClick();
		assertEquals(PublishActivity.class.getName(), next(m).getComponent().getClassName());
	}

	/** Shows the other question tab and the price tab again, which reloads its first page. */
	private static void reload(MainActivity m, ListView list) {
		// Reloading installs a new adapter, so the wait ends when the adapter differs from the one
		// captured here.
		Object before = list.getAdapter();
		((ViewPager) m.findViewById(R.id.vp_main_question)).setCurrentItem(0);
		((ViewPager) m.findViewById(R.id.vp_main_question)).setCurrentItem(1);
		waitFor(() -> list.getAdapter() != before);
	}

	@Test
	public void priceListPutsTopThreeInHeaderAndPages() {
		MainActivity m = start(MainActivity.class);
		Fragment f = tab(m, R.id.tab_main_question, R.id.vp_main_question, 1);
		ListView list = loaded(f, R.id.refesh_price, 5); // pull header, top three, 2 questions, footer
		String head = text(f.getView().findViewById(R.id.scan_info_top1_layout1)) + text(f.getView().findViewById(R.id.scan_info_top2_layout1))
				+ text(f.getView().findViewById(R.id.scan_info_top3_layout1));
		// The three header blocks, read in order, give price, asker and title for the three
		// highest prices, from highest to lowest.
		assertEquals("￥100\n陈芳\n今年适合搬家吗？\n￥50\n李明\n最近事业不顺，办公桌该怎么摆？\n￥20\n陈芳\n塔罗牌真的准吗？\n", head);
		assertTrue(rows(list), rows(list).contains("紫微斗数怎么入门？\n回答期限：") && rows(list).contains("￥10"));
		String[] top = { "今年适合搬家吗？", "最近事业不顺，办公桌该怎么摆？", "塔罗牌真的准吗？" };
		int[] tops = { R.id.scan_info_top1_layout3, R.id.scan_info_top2_layout3, R.id.scan_info_top3_layout3 };
		for (int i = 0; i < 3; i++) {
			f.getView().findViewById(tops[i]).performClick();
			assertEquals(top[i], ((LocalIssue) next(m).getSerializableExtra("question")).getTitle());
		}
		// Position 2 is the first ordinary question, after the pull header at 0 and the top-three
		// header at 1.
		assertEquals("紫微斗数怎么入门？", ((LocalIssue) click(m, list, 2).getSerializableExtra("question")).getTitle());

		more(list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertTrue(rows(list), rows(list).contains("宝宝名字求建议") && rows(list).contains("有人懂手相吗？"));

		// a refresh and a reload (the tab shown again) keep the top three in the header alone and count pages from the first
		pull(list);
		// Both refreshing and reloading drop back to 5 rows and then page to 6, so neither keeps
		// the second page nor puts the top three back into the list rows.
		waitFor(() -> list.getAdapter().getCount() == 5);
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 6);
		reload(m, list);
		assertEquals(5, list.getAdapter().getCount());
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 6);

		// subList(2, 6) removes four entries, at indices 2 to 5. With no ordinary rows left, only
		// the pull header, top-three header and footer remain, which gives 3.
		server.db.getJSONArray("issues").subList(2, 6).clear(); // fewer than three: all in the header
		reload(m, list);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("￥50\n李明\n最近事业不顺，办公桌该怎么摆？\n￥0\n李明\n宝宝名字求建议\n", text(f.getView().findViewById(R.id.scan_info_top1_layout1))
				+ text(f.getView().findViewById(R.id.scan_info_top2_layout1)) + text(f.getView().findViewById(R.id.scan_info_top3_layout1)));

		server.stop(); // a refresh that fails shows the retry
		pull(list);
		waitFor(() -> f.getView().findViewById(R.id.tv_price_show).getVisibility() == View.VISIBLE);
		assertEquals("无法连接网络", toast());
	}

	@Test
	public void questionDetailShowsTheQuestionAndItsAnswerers() {
		MainActivity m = start(MainActivity.class);
		ListView list = loaded(tab(m, R.id.tab_main_question, R.id.vp_main_question, 0), R.id.listview, 8);

		QuestionDetialActivity free = start(QuestionDetialActivity.class, click(m, list, 2)); // ￥0, no answers
		// The viewer-count text filling in marks the detail as loaded.
		waitFor(() -> ((TextView) free.findViewById(R.id.tv_detial_look_person)).getText().length() > 0);
		TextView money = free.findViewById(R.id.tv_detial_money);
		assertEquals("￥0", money.getText().toString());
		// A free question shows its price in grey, while a paid one uses the red checked below.
		assertEquals(Color.GRAY, money.getCurrentTextColor());
		assertEquals("暂无回答", ((TextView) free.findViewById(R.id.tv_is_answer)).getText().toString());

		QuestionDetialActivity q = start(QuestionDetialActivity.class, click(m, list, 4)); // 今年适合搬家吗？ two answers
		AdapterView<?> answerers = q.findViewById(R.id.lv_issue_answer);
		waitFor(() -> answerers.getAdapter() != null);
		String shown = text(q.findViewById(R.id.ll_question_detial));
		assertTrue(shown, shown.startsWith("陈芳\n") && shown.contains("小时前\n￥100\n今年适合搬家吗？\n回答期限：")
				&& shown.contains("回答人数：2\n观看人数：58\n"));
		assertEquals(Color.parseColor("#ce4c5c"), ((TextView) q.findViewById(R.id.tv_detial_money)).getCurrentTextColor());
		// The question body is passed to the web view as HTML data and is not loaded from a URL.
		assertEquals("<p>属虎，想在下半年搬家。</p>", shadowOf((WebView) q.findViewById(R.id.tv_detial_context)).getLastLoadDataWithBaseURL().data);
		// The "no answers" label is hidden once the question has answerers.
		assertEquals(View.GONE, q.findViewById(R.id.tv_is_answer).getVisibility());
		assertEquals("张天师\n", text(answerers.getAdapter().getView(0, null, answerers)));
		assertEquals("李明\n", text(answerers.getAdapter().getView(1, null, answerers)));
	}

	@Test
	public void publishChecksFieldsThenPostsTheQuestion() {
		login("buyer@calverix.test");
		PublishActivity p = start(PublishActivity.class);
		TextView send = p.findViewById(R.id.top_right_tv);
		send.performClick();
		// The title is checked before the content, so each empty field gives its own toast in
		// turn.
		assertEquals("请输入标题", toast());
		((TextView) p.findViewById(R.id.et_publish_title)).setText("家里养什么鱼好？");
		send.performClick();
		assertEquals("请输入内容", toast());
		((TextView) p.findViewById(R.id.et_publish_context)).setText("<p>客厅有个鱼缸。</p>");
		choose(p, R.id.rl_spinner0, 2); // 10 days
		choose(p, R.id.rl_spinner1, 4); // ￥20
		assertEquals("10", ((TextView) p.findViewById(R.id.tv_text0)).getText().toString());
		assertEquals("20", ((TextView) p.findViewById(R.id.tv_text1)).getText().toString());
		// The expected deadline is taken both before and after the send, and either one is
		// accepted, so the check holds even if the date changes during the send.
		String before = day(10);
		send.performClick();
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		String after = day(10);

		MainActivity m = start(MainActivity.class, next(p));
		ListView list = loaded(tab(m, R.id.tab_main_question, R.id.vp_main_question, 0), R.id.listview, 8);
		String shown = shown(list);
		assertTrue(shown, shown.contains("我要提问\n￥20\n家里养什么鱼好？\n客厅有个鱼缸。\n回答期限：" + before)
				|| shown.contains("我要提问\n￥20\n家里养什么鱼好？\n客厅有个鱼缸。\n回答期限：" + after));
	}

	/** The date the given number of days from now, as the lists show a deadline. */
	private static String day(int days) {
		// The long literal makes the product long; 10 days gives 864000000 ms, which is added to
		// now and formatted as a date.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
	}

	/** Opens a drop-down list and taps one of its choices. */
	private static void choose(PublishActivity p, int spinner, int position) {
		p.findViewById(spinner).performClick();
		// The drop-down opens in its own window, so the newest view the window manager holds is
		// searched for its list.
		ShadowWindowManagerImpl wm = Shadow.extract(p.getWindowManager());
		ListView choices = findList(wm.getViews().get(wm.getViews().size() - 1));
		choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
	}

	/**
	 * A depth-first search that returns the first ListView found, or null if the tree has none.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = findList(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	@Test
	public void myQuestionsAndMyAnswersInTheMessagesPager() {
		login("buyer@calverix.test");
		MainActivity m = start(MainActivity.class);
		ListView mine = loaded(tab(m, R.id.tab_main_message, R.id.vp_main_message, 0), R.id.refresh_question, 4);
		assertTrue(rows(mine), rows(mine).contains("最近事业不顺，办公桌该怎么摆？\n回答1 |\n观看35\n")
				&& rows(mine).contains("宝宝名字求建议\n回答1 |\n观看12\n已采纳\n"));
		// Row 1 is built twice, once fresh and once by recycling row 2's view; the text and the
		// colour must match, so a recycled view keeps nothing of the row it last showed.
		View open = row(mine, 1), reused = mine.getAdapter().getView(1, row(mine, 2), mine); // the 已采纳 row reused
		assertEquals(text(open), text(reused));
		assertEquals(((TextView) open.findViewById(R.id.tv_myquestion_context)).getCurrentTextColor(),
				((TextView) reused.findViewById(R.id.tv_myquestion_context)).getCurrentTextColor());
		MyQuestionActivity mq = start(MyQuestionActivity.class, click(m, mine, 1));
		assertTrue(text(mq.findViewById(R.id.top_myquestion)).contains("我的问题"));

		// Page 2 of the message pager lists the user's answers; its row shows the question, the
		// answer text and then the amount.
		ListView answers = loaded(tab(m, R.id.tab_main_message, R.id.vp_main_message, 2), R.id.refresh_question, 3);
		String row = text(row(answers, 1));
		assertTrue(row, row.startsWith("今年适合搬家吗？\n我去年也是这时候搬的，挺顺利。\n20"));
		MyAnswerActivity ma = start(MyAnswerActivity.class, click(m, answers, 1));
		assertTrue(text(ma.findViewById(R.id.top_answer)).contains("我的问答"));

		// After a second user logs in, the message pager must show that user's questions and none
		// of the first user's.
		login("fang@calverix.test");
		MainActivity other = start(MainActivity.class);
		ListView hers = loaded(tab(other, R.id.tab_main_message, R.id.vp_main_message, 0), R.id.refresh_question, 4);
		assertTrue(rows(hers), rows(hers).contains("塔罗牌真的准吗？\n回答0 |\n观看20\n未解决\n"));
	}
}
