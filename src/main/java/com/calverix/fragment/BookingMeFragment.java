/*
 * Shows a paged, pull-to-refresh list of booking orders from the booking_me endpoint, and opens a
 * detail screen for a tapped order. initView sends the page-1 request as soon as the views are
 * bound. Every response goes through BookingOrderWSCallback, whose clean flag decides whether the
 * page replaces the adapter's list or is appended to it. currentpage and ordersPage are shared by
 * the callback and the list listener: onRefresh goes back to page 1, and onLoadMore moves forward
 * one page until totalPages is reached. On failure the list is hidden and a tappable retry text
 * appears; tapping it asks for page 1 again while a spinner runs.
 */
package com.calverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.activity.BookingDetialActivity;
import com.calverix.adapter.BookingMeAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BookingOrderRespPack;
import com.calverix.model.vo.BookingOrderVO;
import com.calverix.model.vo.PageVO;
import com.calverix.util.AppToast;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.waterdroplistview.WaterDropListView;
import com.umeng.analytics.MobclickAgent;

public class BookingMeFragment extends Fragment implements WaterDropListView.IWaterDropListViewListener,
		View.OnClickListener {
	private BookingMeAdapter adapter;
	private WaterDropListView refresh;
	private LinearLayout ll_show;
	private CircularProgressDrawable circularProgressDrawable;
	private ImageView iv_net;
	private TextView tv_net;
	private TextView tv_no_order;
	/**
	 * Last page requested; 1 after a refresh, and raised by onLoadMore before each further
	 * request.
	 */
	int currentpage = 1;
	/**
	 * Paging data from the latest successful response; onLoadMore reads totalPages from it, so it
	 * stays null until the first success.
	 */
	private PageVO<BookingOrderVO> ordersPage;

	public static Fragment newInstance() {
		BookingMeFragment fragment = new BookingMeFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message, container, false);
		initView(contentView);
		initEvent();
		refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are one higher than indexes into mList, so position - 1 is used. With
				// 10 orders, position 1 opens item 0, position 10 opens item 9, and position 11
				// only shows a toast.
				if (adapter.mList.size() < position) {
					AppToast.makeToast(getActivity(), "没有更多数据");
				} else {
					Intent intent = new Intent(getActivity(), BookingDetialActivity.class);
					// This list sends flag false; MyBookingFragment sends true to the same detail
					// screen.
					intent.putExtra("flag", false);
					intent.putExtra("orderId", adapter.mList.get(position - 1).id);
					startActivity(intent);

				}
			}
		});

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking for the analytics agent; onPause ends the same name, so the two
		// strings must change together.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	private void initEvent() {
		tv_net.setOnClickListener(this);

	}

	private void initView(View contentView) {
		refresh = (WaterDropListView) contentView.findViewById(R.id.refresh_message);
		refresh.setPullLoadEnable(true);
		refresh.setWaterDropListViewListener(this);

		circularProgressDrawable = new CircularProgressDrawable(getResources().getColor(R.color.zone_title_bg), 5.0f);
		iv_net = (ImageView) contentView.findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		tv_net = (TextView) contentView.findViewById(R.id.tv_net_show);
		tv_no_order = (TextView) contentView.findViewById(R.id.tv_message_no_order);
		ll_show = (LinearLayout) contentView.findViewById(R.id.ll_show);
		// The first load starts here with clean true, so the first successful response creates the
		// adapter.
		WS.instance().getData("http://api.booking.example/api/orders/booking_me/1", BookingOrderRespPack.class,
				new BookingOrderWSCallback(true));

	}

	/**
	 * Handles one page response. clean true marks a first load or refresh whose rows replace the
	 * list; false marks a load-more whose rows are appended.
	 */
	public class BookingOrderWSCallback implements IWebServiceCallback<BookingOrderRespPack> {
		private boolean clean;

		public BookingOrderWSCallback(boolean clean) {
			this.clean = clean;
		}

		@Override
		public void onResponse(BookingOrderRespPack response) {
			// Only status code 1 counts as success; any other code shows the server's message and
			// the retry view.
			if (response.status.code == 1) {
				ordersPage = response.orders;
				ll_show.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
				// When hasNext is false, only the load-more indicator is stopped; requests for
				// further pages are still limited by totalPages in onLoadMore.
				if (ordersPage.hasNext) {
					refresh.setPullLoadEnable(true);
				} else {
					refresh.stopLoadMore();
				}
				// A null currents list on a clean load means there are no orders, so only the
				// no-order text is shown.
				if(response.orders.currents == null && clean){
					tv_no_order.setVisibility(View.VISIBLE);
					ll_show.setVisibility(View.GONE);
					refresh.setVisibility(View.GONE);
				}else{
					tv_no_order.setVisibility(View.GONE);
					ll_show.setVisibility(View.GONE);
					refresh.setVisibility(View.VISIBLE);
					if (clean) {
						refresh.stopRefresh();
						// 第一次加载时还没有适配器，需要先创建；之后直接替换数据
						if (adapter == null) {
							adapter = new BookingMeAdapter(getActivity(), response.orders.currents);
							refresh.setAdapter(adapter);
						} else {
							adapter.mList = response.orders.currents;
							adapter.notifyDataSetInvalidated();
						}

					} else {
						adapter.mList.addAll(response.orders.currents);
						adapter.notifyDataSetChanged();
						// Scrolls back to the checked item position after the new rows are
						// appended.
						refresh.setSelection(refresh.getCheckedItemPosition());
					}
				}
			} else {
				refresh.stopLoadMore();
				refresh.stopRefresh();
				AppToast.makeToast(getActivity(), response.status.message);
				// Retry view: the spinner is stopped and hidden, and the tappable tv_net text is
				// shown in its place.
				ll_show.setVisibility(View.VISIBLE);
				iv_net.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.stop();
				}
				tv_net.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			refresh.stopLoadMore();
			refresh.stopRefresh();
			ll_show.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			tv_net.setVisibility(View.VISIBLE);
			refresh.setVisibility(View.GONE);
			AppToast.makeToast(getActivity(), "无法连接网络");

		}
	}

	@Override
	public void onRefresh() {
		currentpage = 1;
		AddItemToContainer(1, true);

	}

	@Override
	public void onLoadMore() {
		// Example: with totalPages 3, a currentpage of 3 stops here; a currentpage of 2 becomes 3,
		// and page 3 is requested and appended.
		if (currentpage >= ordersPage.totalPages) {
			refresh.stopLoadMore();
			AppToast.showLongText(getActivity(), "没有更多数据");
		} else {
			AddItemToContainer(++currentpage, false);
		}
	}

	/**
	 * Requests the given page; flag becomes the callback's clean, true to replace the list and
	 * false to append to it.
	 */
	private void AddItemToContainer(int pageindex, boolean flag) {
		WS.instance().getData("http://api.booking.example/api/orders/booking_me/" + pageindex, BookingOrderRespPack.class,
				new BookingOrderWSCallback(flag));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_net_show:
			// A retry always restarts at page 1 and shows the running spinner in place of the
			// retry text until the callback settles the view.
			WS.instance().getData("http://api.booking.example/api/orders/booking_me/1", BookingOrderRespPack.class,
					new BookingOrderWSCallback(true));
			tv_net.setVisibility(View.GONE);
			iv_net.setVisibility(View.VISIBLE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.start();
			}
			break;
		default:
			break;
		}
	}

}
