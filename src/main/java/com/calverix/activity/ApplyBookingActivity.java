/*
 * Booking form for one service item. onCreate reads the item id from the intent and loads the
 * item, and setData fills the header, type and price once it arrives. The submit handler checks
 * the question and, for every type except the single-session one, the date. It then posts both to
 * the create endpoint with the item id in the path. On success the order id goes to PayActivity;
 * on failure the progress button shows an error and mHandler resets it two seconds later.
 * serviceItem also serves as the loaded flag that gates submission.
 */
package com.calverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BookingOrderRespPack;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.enums.ServiceItemType;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class ApplyBookingActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ll_layout;
	private TopBarView topBarView;
	private ImageView iv_bg;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_title;
	private LinearLayout ll_show_time;
	private EditText et_date;
	private TextView tv_itemType;
	private TextView tv_price;
	private ActionProcessButton btn_ok;
	private EditText et_booking_desc;
	private String serviceItemId;
	private ServiceItemVO serviceItem;
	int count;
	private InputMethodManager manager;

	/**
	 * Resets the submit button after an error: both failure paths post what 0 with a 2000 ms
	 * delay, and this re-enables the button and clears the error progress state.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_ok.setEnabled(true);
				btn_ok.setProgress(0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		PushAgent.getInstance(this).onAppStart();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Used in both request URLs; a missing extra leaves it null, which string concatenation
		// turns into the text "null".
		serviceItemId = getIntent().getStringExtra("serviceItemId");
		initView();
		initEvent();
		loadServiceItem();
	}

	private void initEvent() {
		btn_ok.setOnClickListener(this);
		// Tapping the root layout hides the keyboard, as handled in the first case of onClick.
		ll_layout.setOnClickListener(this);
	}

	private void initView() {
		ll_layout = (LinearLayout) findViewById(R.id.ll_applybooking);
		topBarView = (TopBarView) findViewById(R.id.top_booking);
		topBarView.setTitle("预约填写");
		topBarView.setActivity(this);
		iv_bg = (ImageView) findViewById(R.id.iv_booking_bg);
		iv_head = (ImageView) findViewById(R.id.iv_booking_head);
		tv_name = (TextView) findViewById(R.id.tv_booking_name);
		tv_title = (TextView) findViewById(R.id.tv_booking_title);
		ll_show_time = (LinearLayout) findViewById(R.id.ll_show_time);
		et_date = (EditText) findViewById(R.id.et_booking_dates);
		tv_itemType = (TextView) findViewById(R.id.tv_booking_itemType);
		tv_price = (TextView) findViewById(R.id.tv_booking_price);
		et_booking_desc = (EditText) findViewById(R.id.et_booking_desc);
		btn_ok = (ActionProcessButton) findViewById(R.id.btn_booking_ok);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_applybooking:
			// Hides the keyboard only when the window's soft input mode is not the hidden state
			// and some view holds focus, because the focused view's window token is needed.
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.btn_booking_ok:
			if (serviceItem == null) // 服务项目尚未加载
				break;
			Map<String, Object> map = new HashMap<String, Object>();
			String question = et_booking_desc.getEditableText().toString()
					.trim();
			String dates = et_date.getEditableText().toString().trim();
			// The question is checked first, so with both fields blank only the question toast
			// appears.
			if (TextUtils.isEmpty(question)) {
				AppToast.makeToast(ApplyBookingActivity.this, "请输入问题详细内容");
			} else if (ServiceItemType.number != serviceItem.itemType
					&& TextUtils.isEmpty(dates)) {
				AppToast.makeToast(ApplyBookingActivity.this, "请输入你想预约的日期");
			} else {
				map.put("question", question);
				// For the single-session type the date is not required, so an empty string may be
				// sent here.
				map.put("reservation", dates);
				// 50 marks the request as pending, and disabling the button blocks a second
				// submission until a callback or mHandler enables it again.
				btn_ok.setProgress(50);
				btn_ok.setEnabled(false);
				WS.instance().sendData(
						"http://app.example/api/booking_order/create/" + serviceItemId, map,
						BookingOrderRespPack.class,
						new CreateOrderWebServiceCallback());
			}
			break;

		default:
			break;
		}
	}

	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	private void loadServiceItem() {
		WS.instance().getData("http://app.example/api/service_item/" + serviceItemId,
				ServiceItemRespPack.class, new WSCallback());
	}

	public class WSCallback implements
			IWebServiceCallback<ServiceItemRespPack> {

		@Override
		public void onResponse(ServiceItemRespPack resp) {
			if (resp.status.code == 1) {
				// Storing the item here is what lets the submit button act, since onClick ignores
				// taps while serviceItem is null.
				serviceItem = resp.item;
				setData(resp.item);
			} else {
				AppToast.makeToast(ApplyBookingActivity.this, resp.status.message);
			}

		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(ApplyBookingActivity.this, "网络错误");
		}
	}

	public class CreateOrderWebServiceCallback implements
			IWebServiceCallback<BookingOrderRespPack> {
		@Override
		public void onResponse(BookingOrderRespPack response) {
			if (response.status.code == 1) {
				// 100 marks success; the activity is not finished, so it stays beneath
				// PayActivity.
				btn_ok.setProgress(100);
				btn_ok.setEnabled(true);
				Intent intent = new Intent(ApplyBookingActivity.this,
						PayActivity.class);
				intent.putExtra("bookingOrderId", response.bookingOrderId);
				intent.putExtra("serviceItemId", serviceItemId);
				intent.putExtra("flag", true);
				startActivity(intent);
			} else {
				// -1 shows the error state until mHandler resets the button.
				btn_ok.setProgress(-1);
				AppToast.makeToast(ApplyBookingActivity.this, response.status.message);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

		}

		@Override
		public void onErrorResponse(String message) {
			btn_ok.setProgress(-1);
			AppToast.makeToast(ApplyBookingActivity.this, "网络错误");
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}

	public void setData(ServiceItemVO item) {
		// Reads imgSet, owner and owner.profile directly, so the response must include them.
		ImageLoaderUtil.setImageLader(this, iv_bg, item.imgSet.mediumUrl);
		ImageLoaderUtil.setImageLader(this, iv_head, item.owner.profile.avatarURL);
		tv_name.setText(item.owner.profile.name);
		tv_title.setText(item.subject);
		// Single-session items show a fixed label and keep the date row hidden. Every other type
		// shows its own description and reveals the date row, which is why onClick demands a date
		// for those types.
		if (ServiceItemType.number == item.itemType) {
			tv_itemType.setText("单次");
		} else {
			tv_itemType.setText(item.itemType.desc);
			ll_show_time.setVisibility(View.VISIBLE);
		}
		// The price is shown as concatenated: if it prints as 99, the label reads "¥ 99".
		tv_price.setText("¥ " + item.price);
	}
}
