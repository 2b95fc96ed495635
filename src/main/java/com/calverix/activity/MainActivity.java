/*
 * Main screen with four tabs, each of which shows one of four views and hides the rest: a home
 * list and three ViewPagers backed by fragment adapters. The home list loads service items page by
 * page. loadData(1, true) runs on create and on pull-to-refresh and replaces the adapter with
 * categories plus items, while onLoadMore requests the next page and appends its items. page keeps
 * the last paging info from the server and decides whether more pages exist.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.calverix.adapter.AllFragmentAdapter;
import com.calverix.adapter.AllServiceAdapter;
import com.calverix.adapter.BookingFragmentAdapter;
import com.calverix.adapter.MessageFragmentAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.vo.PageVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.waterdroplistview.WaterDropListView;

/** 主页：首页（分类与服务项目）、问答、预约、消息四个标签 */
public class MainActivity extends FragmentActivity implements WaterDropListView.IWaterDropListViewListener {

	private WaterDropListView listView;
	private AllServiceAdapter adapter;
	private PageVO<ServiceItemVO> page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		listView = (WaterDropListView) findViewById(R.id.lv_main_home);
		listView.setPullLoadEnable(true);
		listView.setWaterDropListViewListener(this);
		listView.setOnItemClickListener((parent, view, position, id) -> {
			// Position 0 is skipped. After the shift, the first n rows are categories and the rest
			// are service items, so with 3 categories position 5 gives p 4, which is item index 1.
			int p = position - 1, n = adapter.sorts.size();
			if (p < 0) {
				return;
			} else if (p < n) {
				Intent intent = new Intent(this, SortsActivity.class);
				intent.putExtra("name", adapter.sorts.get(p).name);
				intent.putExtra("title", adapter.sorts.get(p).title);
				startActivity(intent);
			} else if (p - n < adapter.mItems.size()) {
				Intent intent = new Intent(this, ServiceItemDetialActivity.class);
				intent.putExtra("serviceItemId", adapter.mItems.get(p - n).id);
				startActivity(intent);
			}
		});
		final View[] pages = { listView, findViewById(R.id.vp_main_question), findViewById(R.id.vp_main_booking),
				findViewById(R.id.vp_main_message) };
		((ViewPager) pages[1]).setAdapter(new AllFragmentAdapter(getSupportFragmentManager()));
		((ViewPager) pages[2]).setAdapter(new BookingFragmentAdapter(getSupportFragmentManager()));
		((ViewPager) pages[3]).setAdapter(new MessageFragmentAdapter(getSupportFragmentManager()));
		int[] tabs = { R.id.tab_main_home, R.id.tab_main_question, R.id.tab_main_booking, R.id.tab_main_message };
		for (int i = 0; i < tabs.length; i++) {
			// Copied to a final local so each tab's listener keeps its own index.
			final int index = i;
			findViewById(tabs[i]).setOnClickListener(v -> {
				for (int j = 0; j < pages.length; j++)
					pages[j].setVisibility(j == index ? View.VISIBLE : View.GONE);
			});
		}
		loadData(1, true);
	}

	@Override
	public void onRefresh() {
		loadData(1, true);
	}

	@Override
	public void onLoadMore() {
		// At page 3 of 3 no request is made, so the load-more indicator is stopped here because no
		// reply will stop it.
		if (page != null && page.page < page.totalPages) {
			loadData(page.page + 1, false);
		} else {
			listView.stopLoadMore();
			AppToast.showLongText(this, "没有更多数据");
		}
	}

	private void loadData(int pageindex, final boolean refresh) {
		WS.instance().getData("http://api.example/api/service_items/" + pageindex, ServiceItemRespPack.class,
				new IWebServiceCallback<ServiceItemRespPack>() {
					@Override
					public void onResponse(ServiceItemRespPack resp) {
						// Both indicators are stopped on every reply, since the same callback
						// serves refresh and load-more.
						listView.stopRefresh();
						listView.stopLoadMore();
						if (resp.status.code != 1) {
							AppToast.makeToast(MainActivity.this, resp.status.message);
							return;
						}
						// Saved before the branch so that onLoadMore sees the page just received,
						// even when appending.
						page = resp.items;
						if (refresh) {
							adapter = new AllServiceAdapter(MainActivity.this, resp.categories, resp.items.currents);
							listView.setAdapter(adapter);
						} else {
							// Appending needs the adapter built by an earlier refresh, which the
							// first load in onCreate provides.
							adapter.mItems.addAll(resp.items.currents);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onErrorResponse(String message) {
						listView.stopRefresh();
						listView.stopLoadMore();
						AppToast.makeToast(MainActivity.this, "无法连接网络");
					}
				});
	}
}
