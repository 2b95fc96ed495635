/*
 * Lists the user's vouchers page by page with pull-to-refresh and load-more, and shows a
 * usage-rules dialog from the top bar's right text. onCreate requests page 1 directly, and later
 * gestures go through addItemToContainer with a MyCouponWSCallback holding the refresh flag. The
 * activity keeps its own counter, currentpage, beside the couponsPage stored by the last refresh
 * response, and load-more compares the two. A successful response replaces or extends the
 * adapter's list, and a failure shows the no-network panel.
 */
package com.calverix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.adapter.MyCouponAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.CouponRespPack;
import com.calverix.model.vo.CouponVO;
import com.calverix.model.vo.PageVO;
import com.calverix.util.AppToast;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.MyDialog;
import com.calverix.view.TopBarView;
import com.calverix.waterdroplistview.WaterDropListView;

/**
 * @description 个人中心 代金券列表页面类
 */
public class MyCouponActivity extends Activity implements
		WaterDropListView.IWaterDropListViewListener {
	private MyCouponAdapter adapter;
	private WaterDropListView listView;
	private TopBarView topBarView;
	private ImageView iv_net;
	private CircularProgressDrawable circularProgressDrawable;
	/** 没网络时的显示View */
	private LinearLayout ll_show;
	private TextView tv_show_net;
	private PageVO<CouponVO> couponsPage;
	/** 右上角的使用说明View */
	private TextView tv_right;
	/**
	 * These are bullet lines separated by newlines, shown verbatim as the body of the usage
	 * dialog.
	 */
	private String rule = "•不可拆分\n•不可合并\n•支付不找零\n•仅用于折抵支付订单\n•每笔订单仅可使用一张代金券";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		initView();
		WS.instance().getData("https://app.example/api/my/coupon/1",
				CouponRespPack.class, new MyCouponWSCallback(true));
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_mycoupon);
		topBarView.setTitle("代金劵");
		tv_right = (TextView) findViewById(R.id.top_right_tv);
		topBarView.setRightText("使用说明");
		// The right text view is fetched directly so this activity can attach the click that opens
		// the dialog showing rule.
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyDialog.showAlertView(MyCouponActivity.this, 0, "代金券使用说明",
						rule, "确定", null, null);
			}
		});
		topBarView.setActivity(this);
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5f);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		listView = (WaterDropListView) findViewById(R.id.refresh_mycoupon);
		listView.setPullLoadEnable(true);
		listView.setWaterDropListViewListener(this);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
	}

	// 当前页码
	int currentpage = 1;

	@Override
	public void onRefresh() {
		addItemToContainer(1, true);

	}

	@Override
	public void onLoadMore() {
		// couponsPage is null until the first successful refresh, so load-more is refused before
		// then. Otherwise the counter is advanced before the request is sent, for example from 2
		// to 3 when totalPages is 4.
		if (couponsPage != null && currentpage < couponsPage.totalPages) {
			currentpage++;
			addItemToContainer(currentpage, false);

		} else {
			listView.stopLoadMore();
			AppToast.showLongText(this, "没有更多代金券");
		}
	}

	private void addItemToContainer(int pageindex, boolean refresh) {
		WS.instance().getData("https://app.example/api/my/coupon/" + pageindex,
				CouponRespPack.class, new MyCouponWSCallback(refresh));
	}

	public class MyCouponWSCallback implements
			IWebServiceCallback<CouponRespPack> {
		private boolean refresh;

		public MyCouponWSCallback(boolean refresh) {
			super();
			this.refresh = refresh;
		}

		@Override
		public void onResponse(CouponRespPack response) {
			listView.stopLoadMore();
			listView.stopRefresh();
			// 加载成功
			if (response.status.code == 1) {
				ll_show.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (refresh) {
					// Resetting the counter keeps it in step with the page-1 data just received,
					// so the next load-more asks for page 2.
					currentpage = 1;
					couponsPage = response.page;
					if (adapter == null) {
						adapter = new MyCouponAdapter(MyCouponActivity.this,
								response.page.currents);
						listView.setAdapter(adapter);
						if (response.page.hasNext) {
							listView.setPullLoadEnable(true);
						} else {
							listView.stopLoadMore();
						}
					} else {
						adapter.list = response.page.currents;
						adapter.notifyDataSetInvalidated();
					}
				} else {
					// Appended pages do not replace couponsPage, so totalPages stays as reported
					// by the last refresh.
					adapter.list.addAll(response.page.currents);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCheckedItemPosition());
				}
			} else {
				// Exceptions are caught and logged, so a failure while showing the server's
				// message does not propagate out of the callback.
				try {
					AppToast.makeToast(MyCouponActivity.this,
							response.status.message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onErrorResponse(String message) {
			ll_show.setVisibility(View.VISIBLE);
			// 本页面未绑定重新加载的View
			if (tv_show_net != null) {
				tv_show_net.setVisibility(View.VISIBLE);
			}
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			listView.setVisibility(View.GONE);
			AppToast.makeToast(MyCouponActivity.this, "无法连接网络");
		}
	}
}
