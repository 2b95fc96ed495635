/*
 * Pays a booking order with an optional coupon. onCreate sends two independent requests: one for
 * the order's subject and amount due, and one for the first page of the user's coupons, of which
 * only unused ones are kept. Tapping a coupon selects it. The pay button posts the selected coupon
 * id to the order's pay endpoint and, on success, opens the booking detail and closes this page.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.adapter.CouponAdapter;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.model.BookingOrderRespPack;
import com.calverix.model.CouponRespPack;
import com.calverix.model.enums.CouponStatus;
import com.calverix.model.vo.CouponVO;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 支付订单：选一张代金券，其余从钱包扣 */
public class PayActivity extends BaseActivity {

	private String orderId;
	/**
	 * Null until a coupon is tapped. pay() puts it in the request map as it is, null included.
	 */
	private String couponId;
	/**
	 * Read with a default of true and only passed on to the booking detail page.
	 */
	private boolean flag;
	private ListView lv_coupon;
	/**
	 * Filled once by the coupon reply and indexed by list position when a coupon is tapped.
	 */
	private final List<CouponVO> coupons = new ArrayList<CouponVO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		orderId = getIntent().getStringExtra("bookingOrderId");
		flag = getIntent().getBooleanExtra("flag", true);
		TopBarView topBarView = (TopBarView) findViewById(R.id.top_pay);
		topBarView.setTitle("支付订单");
		topBarView.setActivity(this);
		final TextView tv_subject = (TextView) findViewById(R.id.tv_pay_subject);
		final TextView tv_price = (TextView) findViewById(R.id.tv_pay_price);
		lv_coupon = (ListView) findViewById(R.id.lv_pay_coupon);
		lv_coupon.setOnItemClickListener((parent, view, position, id) -> {
			couponId = coupons.get(position).id;
			// A new adapter is set with the chosen id so the list redraws with the new selection.
			lv_coupon.setAdapter(new CouponAdapter(this, coupons, couponId));
		});
		findViewById(R.id.btn_pay_ok).setOnClickListener(v -> pay());
		WS.instance().getData("https://booking.example/api/booking_order/" + orderId, BookingOrderRespPack.class,
				new IWebServiceCallback<BookingOrderRespPack>() {
					@Override
					public void onResponse(BookingOrderRespPack resp) {
						if (resp.status.code == 1) {
							tv_subject.setText(resp.order.serviceItem.subject);
							tv_price.setText("¥ " + resp.order.needToPay);
						} else {
							AppToast.makeToast(PayActivity.this, resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(PayActivity.this, "无法连接网络");
					}
				});
		WS.instance().getData("https://app.example/api/my/coupon/1", CouponRespPack.class,
				new IWebServiceCallback<CouponRespPack>() {
					@Override
					public void onResponse(CouponRespPack resp) {
						// A successful reply with no coupon page sets no adapter and shows
						// nothing. Only a code other than 1 shows the server message.
						if (resp.status.code == 1 && resp.page.currents != null) {
							for (CouponVO c : resp.page.currents)
								if (c.status == CouponStatus.unused)
									coupons.add(c);
							lv_coupon.setAdapter(new CouponAdapter(PayActivity.this, coupons, couponId));
						} else if (resp.status.code != 1) {
							AppToast.makeToast(PayActivity.this, resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(PayActivity.this, "无法连接网络");
					}
				});
	}

	private void pay() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("couponId", couponId);
		WS.instance().sendData("https://booking.example/api/booking_order/pay/" + orderId, map, BaseRespPack.class,
				new IWebServiceCallback<BaseRespPack>() {
					@Override
					public void onResponse(BaseRespPack resp) {
						if (resp.status.code == 1) {
							Intent intent = new Intent(PayActivity.this, BookingDetialActivity.class);
							intent.putExtra("orderId", orderId);
							intent.putExtra("flag", flag);
							startActivity(intent);
							// Finished after the detail page opens, so Back does not lead to the
							// payment screen of the paid order.
							finish();
						} else {
							AppToast.makeToast(PayActivity.this, resp.status.message);
						}
					}

					@Override
					public void onErrorResponse(String message) {
						AppToast.makeToast(PayActivity.this, "无法连接网络");
					}
				});
	}
}
