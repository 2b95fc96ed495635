/*
 * Shows a paged list of service items for the category named in the launching intent, fetched from
 * a web service into a SortsAdapter inside a pull-to-refresh list. onCreate reads the intent
 * extras, then initView wires the list, the retry text and the spinner, and requests page 1.
 * Refresh and the retry tap reload page 1 and replace the adapter's data, while load-more requests
 * the next page and appends it. Each request gets its own CategoryWSCallback that knows whether to
 * replace or append, and serviceItemPage keeps the last page received so load-more knows where to
 * continue.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 按分类分页显示服务项目的列表界面
 */
public class SortsActivity extends BaseActivity implements WaterDropListView.IWaterDropListViewListener {

	private String name;
	private String title;
	private TopBarView topBarView;
	private WaterDropListView listView;
	private SortsAdapter mAdapter;
	/**
	 * Paging data from the last successful response; it stays null until then, which makes
	 * onLoadMore stop instead of requesting a page.
	 */
	private PageVO<ServiceItemVO> serviceItemPage;
	private LinearLayout ll_show;
	private CircularProgressDrawable circularProgressDrawable;
	private ImageView iv_net;
	private TextView tv_show_net;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sorts);
		name = getIntent().getStringExtra("name");
		title = getIntent().getStringExtra("title");
		initView();
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_sorts);
		topBarView.setTitle(title);
		topBarView.setActivity(this);
		listView = (WaterDropListView) findViewById(R.id.listview_sorts);
		listView.setWaterDropListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are read as offset by one, so position n maps to index n-1. With 10
				// items, position 10 opens index 9, while position 11 is beyond the size and only
				// shows the toast.
				if (mAdapter.mListInfo.size() < position) {
					AppToast.makeToast(SortsActivity.this, "没有更多数据");
				} else {
					ServiceItemVO serviceItem = mAdapter.mListInfo
							.get(position - 1);
					Intent intent = new Intent(SortsActivity.this,
							ServiceItemDetialActivity.class);
					Bundle mBundle = new Bundle();
					// The detail screen receives only the item's id, under the "serviceItemId"
					// key.
					mBundle.putSerializable("serviceItemId", serviceItem.id);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5.0f);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		tv_show_net = (TextView) findViewById(R.id.tv_net_show);
		// The first load asks for page 1 in replace mode, so it creates the adapter.
		loadData(1, true);
		tv_show_net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A retry tap brings back the loading view, restarts the spinner, hides the retry
				// text and reloads page 1 from scratch.
				ll_show.setVisibility(View.VISIBLE);
				iv_net.setVisibility(View.VISIBLE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.start();
				}
				tv_show_net.setVisibility(View.GONE);
				loadData(1, true);
			}
		});
	}

	@Override
	public void onRefresh() {
		loadData(1, true);
	}

	@Override
	public void onLoadMore() {
		// Stops when the last page has been reached, e.g. page 3 of 3 totalPages, or when no page
		// has arrived yet.
		if (serviceItemPage == null || serviceItemPage.page >= serviceItemPage.totalPages) {
			listView.stopLoadMore();
			AppToast.showLongText(SortsActivity.this, "没有更多数据");
		} else {
			loadData(serviceItemPage.page + 1, false);
		}
	}

	/**
	 * pageindex goes into the path, and the category name is URL-encoded as UTF-8 into the query.
	 * If encoding throws, the exception is only printed and no request is sent.
	 */
	private void loadData(int pageindex, boolean refresh) {
		try {
			WS.instance().getData(
					"http://service.example/api/service_items/" + pageindex
							+ "?catagory=" + URLEncoder.encode(name, "utf8"),
					ServiceItemRespPack.class, new CategoryWSCallback(refresh));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created per request, so the refresh flag chosen at call time decides replace versus append
	 * when the response arrives.
	 */
	class CategoryWSCallback implements IWebServiceCallback<ServiceItemRespPack> {
		private boolean refresh;

		public CategoryWSCallback(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		public void onResponse(ServiceItemRespPack resp) {
			// Both indicators are stopped because the callback is shared by refresh and load-more
			// and does not track which one started it.
			listView.stopRefresh();
			listView.stopLoadMore();
			// Status code 1 means success. Any other code hides the loading view and shows the
			// server's message.
			if (resp.status.code == 1) {
				ll_show.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (resp.items != null) {
					serviceItemPage = resp.items;
					if (refresh) {
						// The adapter is built on the first replace-mode response; later refreshes
						// only swap its list reference.
						if (mAdapter == null) {
							mAdapter = new SortsAdapter(SortsActivity.this,
									resp.items.currents);
							listView.setAdapter(mAdapter);
						} else {
							mAdapter.mListInfo = resp.items.currents;
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// Append mode relies on mAdapter existing, which holds because load-more
						// requests only start after serviceItemPage is set, and that happens only
						// once a refresh response has created the adapter.
						mAdapter.mListInfo.addAll(resp.items.currents);
						mAdapter.notifyDataSetChanged();
						// Pull-to-load is turned back on only when the server reports another
						// page.
						if (serviceItemPage.hasNext) {
							listView.setPullLoadEnable(true);
							listView.setSelection(listView
									.getCheckedItemPosition());
						}
					}
				}
			} else {
				ll_show.setVisibility(View.GONE);
				AppToast.makeToast(SortsActivity.this, resp.status.message);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			listView.stopRefresh();
			listView.stopLoadMore();
			// On a failed request, the list is hidden and the retry text is shown with the spinner
			// stopped, so the user can tap to reload page 1.
			tv_show_net.setVisibility(View.VISIBLE);
			ll_show.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			listView.setVisibility(View.GONE);
		}
	}
}
