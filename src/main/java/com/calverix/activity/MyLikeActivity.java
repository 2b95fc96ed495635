/*
 * Shows the items the user has liked in a paged pull-to-refresh list and opens an item's detail
 * screen on tap. initView wires the views and sends the first page-1 request. Refresh and
 * load-more then call loadData, passing a MyLikesWSCallback that records whether the response
 * should replace or extend the list. Each successful response stores its page in serviceItemPage,
 * which onLoadMore reads to choose the next page. Responses also toggle an empty-list message, and
 * a failed request shows a retry panel that reloads page 1.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.adapter.SortsAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;
import com.calverix.waterdroplistview.WaterDropListView;

public class MyLikeActivity extends BaseActivity implements View.OnClickListener,
		WaterDropListView.IWaterDropListViewListener {

	private WaterDropListView listView;
	private TopBarView topBarView;
	private SortsAdapter mAdapter;
	/** 没有赞过的显示View */
	private TextView tv_no_like;
	/** 没网络是的显示View */
	private LinearLayout ll_show;
	private TextView tv_show_net;
	/** 加载时显示的view */
	private ImageView iv_net;
	private CircularProgressDrawable circularProgressDrawable;
	/** 存放信息列表集合 {@link PageVO} */
	private PageVO<ServiceItemVO> serviceItemPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorts);

		initView();
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_sorts);

		topBarView.setTitle("收藏列表");
		topBarView.setActivity(this);
		listView = (WaterDropListView) findViewById(R.id.listview_sorts);
		tv_no_like = (TextView) findViewById(R.id.tv_sorts_no);
		listView.setWaterDropListViewListener(this);
		listView.setPullLoadEnable(true);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are offset by one, so position 1 opens entry 0. Any position greater
				// than the entry count shows a toast instead.
				if(mAdapter.mListInfo.size()<position){
					AppToast.makeToast(MyLikeActivity.this, "没有更多数据");
				}else{
					ServiceItemVO serviceItem = mAdapter.mListInfo.get(position-1);
					//跳转
					Intent intent = new Intent(MyLikeActivity.this,ServiceItemDetialActivity.class);
					Bundle mBundle = new Bundle();
					// Only the item's id is passed to the detail screen, under the key
					// "serviceItemId".
					mBundle.putSerializable("serviceItemId", serviceItem.id);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
				
			}
		});
		/** 加载时显示的view */
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5f);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		/** 没网络是的显示View */
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		tv_show_net = (TextView) findViewById(R.id.tv_net_show);

		// Loading starts only after ll_show, iv_net and tv_show_net are found, since an error
		// response touches all three.
		loadData(1,true);
		// 点击重新加载
		tv_show_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry keeps the panel visible but swaps its text for the spinner until the
				// reload answers.
				ll_show.setVisibility(View.VISIBLE);
				iv_net.setVisibility(View.VISIBLE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.start();
				}
				tv_show_net.setVisibility(View.GONE);
				loadData(1,true);
			}
		});
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	public void onRefresh() {
		loadData(1, true);
	}

	@Override
	public void onLoadMore() {
		// serviceItemPage is null until the first successful response. For example, after page 2
		// of 3 this requests page 3, and at page 3 of 3 it stops the footer and shows a toast.
		if (serviceItemPage != null && serviceItemPage.page < serviceItemPage.totalPages) {
			loadData(serviceItemPage.page + 1, false);
		} else {
			listView.stopLoadMore();
			AppToast.showLongText(this, "没有更多数据");
		}
	}

	private void loadData(int pageindex, boolean refresh) {

		WS.instance().getData(
				"https://app.example/api/service_items/awesome/" + pageindex,
				ServiceItemRespPack.class, new MyLikesWSCallback(refresh));
	}

	public class MyLikesWSCallback implements
			IWebServiceCallback<ServiceItemRespPack> {
		private boolean refresh;

		public MyLikesWSCallback(boolean refresh) {
			super();
			this.refresh = refresh;
		}

		@Override
		public void onResponse(ServiceItemRespPack resp) {
			listView.stopLoadMore();
			listView.stopRefresh();
			if (resp.status.code == 1) {
				// The page is stored before the empty check, so onLoadMore sees the latest page
				// number even when that page carried no list.
				serviceItemPage = resp.items;
				ll_show.setVisibility(View.GONE);
				
				// 集合为空
				if (resp.items.currents == null) {
					tv_no_like.setText("暂无收藏列表");
					tv_no_like.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					// The first non-empty response builds the adapter whatever its refresh flag.
					// Later responses replace the list on refresh or append to it on load-more.
					if (mAdapter == null) {
						tv_no_like.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						/** 设置到listview */
						mAdapter = new SortsAdapter(MyLikeActivity.this,
								serviceItemPage.currents);
						listView.setAdapter(mAdapter);
					} else {
						// 下拉刷新
						if (refresh) {
							tv_no_like.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							mAdapter.mListInfo = resp.items.currents;
							mAdapter.notifyDataSetInvalidated();
						} else {
							// 上拉加载更多
							if (resp.items.hasNext) {
								listView.setPullLoadEnable(true);
							} else {
								listView.stopLoadMore();
							}
							// A load-more response reporting zero total elements shows the empty
							// message instead of appending.
							if (resp.items.totalElements == 0) {
								tv_no_like.setText("暂无收藏列表");
								tv_no_like.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								tv_no_like.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								mAdapter.mListInfo.addAll(resp.items.currents);
								mAdapter.notifyDataSetChanged();
								listView.setSelection(listView
										.getCheckedItemPosition());
							}
						}

					}
				}
			} else {
				AppToast.makeToast(MyLikeActivity.this, resp.status.message);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			// This stops both gestures' animations, hides the spinner and the list, and shows the
			// retry text inside the panel.
			listView.stopLoadMore();
			listView.stopRefresh();
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			listView.setVisibility(View.GONE);
			AppToast.makeToast(MyLikeActivity.this, "无网络连接");
		}

	}

}
