/*
 * Loads the signed-in user's profile from a web service and fills this screen with it: name,
 * title, HTML description and experience, avatar, reply rate, star rating, a list of service items
 * and a comment count. onCreate must bind the views first, then attach the listeners, then start
 * the request, because WSCallback and the click handlers write straight into those fields. ll_show
 * holds the spinner and retry text while loading or after a failure, and sv_show holds the content
 * once a response succeeds. The callback stores adapter and comments, which the item-click and
 * comments-button handlers later read.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calverix.adapter.CalverixOfSubjectAdapter;
import com.calverix.factory.RevealFactory;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.UserRespPack;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.model.vo.UserVO;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.MyPhone;
import com.calverix.util.SkipUtils;
import com.calverix.util.WebViewUtil;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;

import java.io.Serializable;
import java.util.List;

public class UserActivity extends BaseActivity implements OnClickListener {
	private TopBarView top_user;
	private ImageView iv_top, iv_star1, iv_star2, iv_star3, iv_star4, iv_star5,
			iv_head, iv_net;
	private TextView tv_edit, tv_name, tv_name_content, tv_show_about_calverix,
			tv_show_work, tv_show_subject, tv_rate, tv_pl_num,
			tv_show_no_net;
	private WebView web_user_descr, web_user_intr;
	private Button btn_all_pl;
	private ListView lv_subject;
	/**
	 * Stays null until a response carries service items; the item-click listener reads its list.
	 */
	private CalverixOfSubjectAdapter adapter;
	/**
	 * Stays null until a response includes comments; onClick checks for null and empty before
	 * opening the comments screen.
	 */
	private List<CommentVO> comments;
	/**
	 * Spinner shown in iv_net; retry starts it and a failed status stops it.
	 */
	private CircularProgressDrawable circularProgressDrawable;
	private ScrollView sv_show;
	private LinearLayout ll_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		// The views must be bound before initEvent sets listeners on them and before loadData's
		// callback writes to them.
		initView();
		initEvent();
		loadData();
	}

	private void initEvent() {
		iv_head.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		tv_show_no_net.setOnClickListener(this);
		btn_all_pl.setOnClickListener(this);
	}

	private void initView() {
		top_user = (TopBarView) findViewById(R.id.top_user);
		top_user.setTitle("个人资料");
		top_user.setActivity(this);
		// The top bar's right-hand text view serves as the edit button; setUserInfo makes it
		// visible only after a profile loads.
		tv_edit = (TextView) findViewById(R.id.top_right_tv);
		iv_top = (ImageView) findViewById(R.id.top_right_iv);
		iv_top.setVisibility(View.GONE);
		tv_name = (TextView) findViewById(R.id.tv_user_name);
		tv_name_content = (TextView) findViewById(R.id.tv_user_content);
		iv_star1 = (ImageView) findViewById(R.id.iv_user_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_user_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_user_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_user_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_user_star5);
		tv_show_about_calverix = (TextView) findViewById(R.id.tv_user_calverix);
		tv_show_work = (TextView) findViewById(R.id.tv_user_work);
		tv_show_subject = (TextView) findViewById(R.id.tv_user_lv);
		iv_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_rate = (TextView) findViewById(R.id.tv_user_rate);
		tv_pl_num = (TextView) findViewById(R.id.tv_user_pl);
		btn_all_pl = (Button) findViewById(R.id.btn_user_all_pl);
		web_user_descr = (WebView) findViewById(R.id.web_user_descr);
		web_user_intr = (WebView) findViewById(R.id.web_user_intr);
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5f);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		tv_show_no_net = (TextView) findViewById(R.id.tv_net_show);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		sv_show = (ScrollView) findViewById(R.id.sv_user_show);
		lv_subject = (ListView) findViewById(R.id.lv_user_detial_subject);
		lv_subject.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's own list, so clicks line up with the rows
				// built from resp.serviceItems.
				ServiceItemVO info = adapter.mListInfo.get(position);
				Intent intent = new Intent(UserActivity.this,
						ServiceItemDetialActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("serviceItemId", info.id);
				intent.putExtras(mBundle);
				startActivity(intent);
				// Finishing removes this profile screen from the back stack once the detail screen
				// opens.
				finish();
			}
		});
	}

	/**
	 * Called from onCreate and again from the retry text, so each retry sends a fresh request to
	 * the same callback.
	 */
	private void loadData() {
		WS.instance().getData("https://service.example/api/session", UserRespPack.class,
				new WSCallback());
	}

	public class WSCallback implements IWebServiceCallback<UserRespPack> {

		@Override
		public void onResponse(UserRespPack resp) {
			// Only status code 1 counts as success; any other code goes to the failure panel and
			// shows the server's message.
			if (resp.status.code == 1) {
				setUserInfo(resp.user);
				double rate = resp.responseRate;
				// A zero rate leaves the view's existing text unchanged; otherwise a rate of 87.5
				// is shown as "87.5%" through double-to-string concatenation.
				if (rate != 0) {
					tv_rate.setText(rate + "%");
				}
				int star = resp.rate;
				setStar(star);
				if (resp.serviceItems != null) {
					tv_show_subject.setVisibility(View.GONE);
					adapter = new CalverixOfSubjectAdapter(UserActivity.this,
							resp.serviceItems);
					lv_subject.setAdapter(adapter);
				}
				// Runs even when no adapter was set, in which case setListViewHeight returns
				// without changing anything.
				setListViewHeight(lv_subject);
				if (resp.comments != null) {
					setComments(resp.comments);
				}
				ll_show.setVisibility(View.GONE);
				sv_show.setVisibility(View.VISIBLE);
			} else {
				// A server-reported failure stops the spinner and shows the retry text in its
				// place.
				ll_show.setVisibility(View.VISIBLE);
				tv_show_no_net.setVisibility(View.VISIBLE);
				iv_net.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.stop();
				}
				sv_show.setVisibility(View.GONE);
				AppToast.makeToast(UserActivity.this, resp.status.message);
			}

		}

		@Override
		public void onErrorResponse(String message) {
			// Transport failures switch to the same retry panel as a failed status, with a fixed
			// toast text instead of the server message.
			ll_show.setVisibility(View.VISIBLE);
			tv_show_no_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			sv_show.setVisibility(View.GONE);
			AppToast.makeToast(UserActivity.this, "无法连接网络");
		}
	}

	private void setComments(List<CommentVO> comments) {
		// The count is the list size joined to a suffix, so three comments give "3" followed by
		// the suffix.
		tv_pl_num.setText(comments.size() + "条评论");
		this.comments = comments;
	}

	private void setUserInfo(UserVO user) {
		// The loaded user is stored in the shared AuthManager, so other screens read this profile
		// from there.
		AuthManager.manager().currentUser = user;

		// A null description leaves the placeholder text visible and the web view empty.
		if (user.profile.description != null) {
			tv_show_about_calverix.setVisibility(View.GONE);
			// The description is inserted in place of the template's ###innerText### marker and
			// then loaded as HTML with an empty base URL.
			String html_descr = WebViewUtil.default_tmpl;
			html_descr = html_descr.replace("###innerText###",
					user.profile.description);
			web_user_descr.loadDataWithBaseURL("", html_descr, "text/html",
					"utf-8", "");
		}
		// Unlike the HTML fields, an empty title is skipped too, not just a null one.
		if (!TextUtils.isEmpty(user.profile.title)) {
			tv_name_content.setText(user.profile.title);
		}
		if (user.profile.experience != null) {
			tv_show_work.setVisibility(View.GONE);
			String html_intr = WebViewUtil.default_tmpl;
			html_intr = html_intr.replace("###innerText###",
					user.profile.experience);
			web_user_intr.loadDataWithBaseURL("", html_intr, "text/html",
					"utf-8", "");
			web_user_intr.getSettings().setDefaultFontSize(17);
		}

		// The large URL from the avatar image set is preferred, with avatarURL as the fallback.
		if (user.profile.avatarImageSet != null) {
			ImageLoaderUtil.setImageLader(UserActivity.this, iv_head,
					user.profile.avatarImageSet.largeUrl);
		} else {
			ImageLoaderUtil.setImageLader(UserActivity.this, iv_head,
					user.profile.avatarURL);
		}
		tv_name.setText(user.profile.name);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setText("修改");
	}

	/**
	 * Sets the list's height to the sum of every row's measured height plus the dividers between
	 * them, so a list inside the scroll view shows all its rows at once; for example, three rows
	 * of 100 px with 2 px dividers give 300 + 2 × 2 = 304.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符的高度
			// params.height设置ListView完全显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 * Marks stars cumulatively, so a rate of 3 fills stars one to three; values outside 1 to 5
	 * change no star.
	 */
	private void setStar(int star) {
		switch (star) {
		case 1:
			iv_star1.setBackgroundResource(R.drawable.star);
			break;
		case 2:
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			break;
		case 3:
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			break;
		case 4:
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			iv_star4.setBackgroundResource(R.drawable.star);
			break;
		case 5:
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			iv_star4.setBackgroundResource(R.drawable.star);
			iv_star5.setBackgroundResource(R.drawable.star);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the edit screen and finishes this one, so returning does not land on the old
		// profile data.
		case R.id.top_right_tv:
			Intent intent = new Intent(UserActivity.this,
					EditUserInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_user_all_pl:
			// No comments, or an empty list, gives a toast instead of opening the comments screen.
			if (comments == null || comments.size() == 0) {
				AppToast.makeToast(UserActivity.this, "暂无评论");
			} else {
				RevealFactory factory = new RevealFactory();
				// The reveal animation starts at the centre of the screen, with half the width and
				// half the height as the start point.
				factory.setStartX(MyPhone.getScreenWidth() / 2)
						.setStartY(MyPhone.getScreenHeight() / 2)
						.setDuration(1000);
				// The list is passed under the key "commemts", so the receiving screen has to read
				// that exact key.
				SkipUtils.gotoActivityExtra(this, CommentActivity.class,
						"commemts", (Serializable) comments, factory);
			}
			break;
		case R.id.tv_net_show:
			// Retry shows the spinner again, hides the retry text and reissues the request.
			iv_net.setVisibility(View.VISIBLE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.start();
			}
			tv_show_no_net.setVisibility(View.GONE);
			loadData();
			break;
		}
	}
}
