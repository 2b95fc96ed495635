/*
 * Shows the user's wallet transaction log as a paged list with pull-to-refresh and load-more.
 * onCreate takes the page count from the launching intent and requests page 1. The list's refresh
 * and load-more gestures both go through loadData, which sends a MoneyLogWebServiceCallback that
 * remembers whether its page should replace or extend the adapter's list. Each response replaces
 * the shared pointsPage, which onLoadMore reads to pick the next page. Tapping a row opens
 * MoneyDetialActivity with that entry, and a failed request swaps the list for a retry panel.
 */
package com.calverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.adapter.MoneyDetialAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.UserPointRespPack;
import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.PointUsedLogVO;
import com.calverix.util.AppToast;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;
import com.calverix.waterdroplistview.WaterDropListView;

/**
 * @description 交易记录类
 */
public class MoneyListActivity extends Activity implements WaterDropListView.IWaterDropListViewListener {

	private ImageView iv_net;
	private CircularProgressDrawable circularProgressDrawable;
	private TextView tv_show_net;
	private WaterDropListView listView;
	private MoneyDetialAdapter adapter;
	private TopBarView topBarView;
	/**没网络时的显示View*/
	private LinearLayout ll_show;
	/**页面数据  {@link PageVO}*/
	private PageVO<PointUsedLogVO> pointsPage = new PageVO<PointUsedLogVO>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moneylist);	
		// This sets the page count before any response arrives. A load-more gesture sent before
		// the first reply is checked against the "totalPage" extra, which defaults to 0 and then
		// allows no further pages.
		pointsPage.totalPages = getIntent().getIntExtra("totalPage", 0);
		initView();
		loadData(1, true);
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_money_detial);
		topBarView.setTitle("交易记录");
		topBarView.setActivity(this);
		circularProgressDrawable = new CircularProgressDrawable(getResources().getColor(R.color.zone_title_bg), 5f);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		tv_show_net = (TextView) findViewById(R.id.tv_net_show);
		// Only onErrorResponse shows the retry text. Tapping it brings back the spinner and
		// refetches page 1 as a refresh, so the list is rebuilt rather than appended to.
		tv_show_net.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_net.setVisibility(View.VISIBLE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.start();
				}
				tv_show_net.setVisibility(View.GONE);
				loadData(1, true);
			}
		});
		listView = (WaterDropListView) findViewById(R.id.refresh_money_detial);
		listView.setPullLoadEnable(true);
		listView.setWaterDropListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Click positions are offset by one against the adapter list. Position 1 opens
				// entry 0, and with 10 entries a position of 11 or more shows a toast instead.
				if(adapter.list.size()<position){
					AppToast.makeToast(MoneyListActivity.this, "没有更多数据");
				}else{
					PointUsedLogVO vo = adapter.list.get(position-1);
					Intent intent = new Intent(MoneyListActivity.this, MoneyDetialActivity.class);
					Bundle mBundle = new Bundle();  
					mBundle.putSerializable("pointUsedLogVO", vo);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
	}

	
	/**
	 * @description 根据页数加载数据
	 * @param page 页数
	 * @param refresh 是否为刷新
	 */
	private void loadData(int page, boolean refresh) {
		
		// The page number is appended to the path, so page 3 requests .../wallet/log/3. The
		// callback instance carries the refresh flag, because nothing else records which gesture
		// started the request.
		WS.instance().getData("https://app.example/api/my/wallet/log/" + page, UserPointRespPack.class,
				new MoneyLogWebServiceCallback(refresh));
		
	}
	//刷新
	@Override
	public void onRefresh() {
		loadData(1, true);
		
		
	}
	//上拉加载
	@Override
	public void onLoadMore() {
		// pointsPage.page is the last page received. For example, after page 2 of 5 this asks for
		// page 3, while at page 5 of 5 it stops the footer animation and reports that there is
		// nothing more.
		if(pointsPage.page<pointsPage.totalPages){
			loadData(pointsPage.page+1, false);
		}else{
			listView.stopLoadMore();
			AppToast.showLongText(this, "没有更多交易记录");
		}
	}
	
	/**
	 * @description 网络请求回调
	 */
	public class MoneyLogWebServiceCallback implements IWebServiceCallback<UserPointRespPack>{

		private boolean refresh;
		
		public MoneyLogWebServiceCallback(boolean refresh) {
			super();
			this.refresh = refresh;
		}

		@Override
		public void onResponse(UserPointRespPack response) {
			// Both animations are stopped because the callback cannot tell whether a pull-down or
			// a pull-up started the request.
			listView.stopLoadMore();
			listView.stopRefresh();
			if (response.status.code == 1) {
				ll_show.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A refresh replaces the whole list with the returned page. Otherwise the entries
				// are appended, which needs the adapter to have been built by an earlier refresh
				// response.
				if(refresh){
					
					//保存分页数据
					pointsPage = response.page;
					if (pointsPage.hasNext) {
						listView.setPullLoadEnable(true);
					} else {
						listView.stopLoadMore();
					}					
					
					if (adapter == null) {
						adapter = new MoneyDetialAdapter(MoneyListActivity.this, response.page.currents);
						listView.setAdapter(adapter);
					} else {
						adapter.list = response.page.currents;
						adapter.notifyDataSetChanged();
					}					
				}else{
					pointsPage = response.page;
					adapter.list.addAll(response.page.currents);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCheckedItemPosition());
				}
			} else {
				AppToast.makeToast(MoneyListActivity.this, response.status.message);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			listView.stopLoadMore();
			listView.stopRefresh();
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			listView.setVisibility(View.GONE);
			AppToast.makeToast(MoneyListActivity.this, "无法连接网络");
		}
		
		
	}

}
