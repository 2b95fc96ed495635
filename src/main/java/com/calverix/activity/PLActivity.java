/*
 * Lets the user submit one of three texts about a booking order, chosen by the intent's status
 * extra: a review with a one-to-five star rating (0), a reason for rejecting the order (1) or an
 * appeal reason (2). The submit button trims the text and, if it is non-empty, posts it to the
 * handler with a what code. The handler checks the rating, marks the button busy and sends the
 * form to the matching endpoint. Each result callback then either opens the order detail screen
 * and finishes, or shows the error and resets the button through handler message 3 after 1.5
 * seconds.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.model.CommentRespPack;
import com.calverix.model.vo.BookingOrderVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

public class PLActivity extends BaseActivity implements View.OnClickListener {
	private TopBarView topBarView;
	private ActionProcessButton btn_pl;
	private ImageView iv_star1, iv_star2, iv_star3, iv_star4, iv_star5;
	private EditText et_pl;
	private LinearLayout ll_pl;
	/**
	 * Not used in this screen except to be forwarded as the "flag" extra to the detail screen
	 * after a review or appeal; the reject path sends false instead.
	 */
	private boolean flag;//点击评论状态的，点进来，相对于另一方评论
	private String title;
	private BookingOrderVO order;
	/**
	 * 0 selects the review form, 1 the reject reason, 2 the appeal reason; it sets the input hint,
	 * whether ll_pl is shown and which request is sent.
	 */
	private int status;//评论状态
	/**
	 * Number of highlighted stars, 0 until a star is tapped; only the review path reads it and
	 * refuses to submit while it is still 0.
	 */
	private int star_rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pl);
		PushAgent.getInstance(this).onAppStart();
		// flag defaults to true and status to 0, so an intent without extras opens the review
		// form.
		flag = getIntent().getBooleanExtra("flag", true);
		title = getIntent().getStringExtra("title");
		order = (BookingOrderVO) getIntent().getSerializableExtra("order");
		status = getIntent().getIntExtra("status", 0);
		initView();
		initEvent();
		// Any other status value leaves the layout's own hint in place.
		if (status == 0) {
			et_pl.setHint("请描述您对本次服务的评价");
		} else if (status == 1) {
			et_pl.setHint("请说明您拒绝接单的理由");
		} else if (status == 2) {
			et_pl.setHint("请描述您申诉的理由");
		}
	}

	private void initEvent() {
		iv_star1.setOnClickListener(this);
		iv_star2.setOnClickListener(this);
		iv_star3.setOnClickListener(this);
		iv_star4.setOnClickListener(this);
		iv_star5.setOnClickListener(this);
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_pl);
		topBarView.setTitle(title);
		topBarView.setActivity(this);
		ll_pl = (LinearLayout) findViewById(R.id.ll_plpl);
		et_pl = (EditText) findViewById(R.id.et_pl);
		btn_pl = (ActionProcessButton) findViewById(R.id.btn_pl_ok);
		iv_star1 = (ImageView) findViewById(R.id.iv_pl_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_pl_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_pl_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_pl_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_pl_star5);
		// ll_pl is shown only for status 0, the one mode that sends a rating.
		if (status == 0) {
			ll_pl.setVisibility(View.VISIBLE);
		} else {
			ll_pl.setVisibility(View.GONE);
		}
		btn_pl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str = et_pl.getText().toString().trim();
				if (TextUtils.isEmpty(str)) {
					AppToast.makeToast(PLActivity.this, "请写点什么...");
				} else {
					// Message.obtain() starts with what 0, so a status outside 0..2 is handled as
					// a review.
					Message mes = Message.obtain();
					mes.obj = str;
					if (status == 0) {//评论
						mes.what = 0;
					} else if (status == 1) {// 拒绝接单
						mes.what = 1;
					} else if (status == 2) {// 申诉
						mes.what = 2;
					}
					// Validation and sending happen in the handler, which runs on the main thread,
					// so the button and other views can be changed there directly.
					handler.sendMessage(mes);
				}

			}
		});
	}

	/**
	 * Codes 0-2 come from the submit button and carry the trimmed text in obj; code 3 is sent
	 * delayed by the callbacks after a failure and carries no text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = (String) msg.obj;
			switch (msg.what) {
			case 0:// 评论
				// Star rating is checked only here, after the text check in the click listener, so
				// a review needs both text and at least one star.
				if (star_rate == 0) {
					AppToast.makeToast(PLActivity.this, "请选择星星");
				} else {

					// Disabling the button while progress shows 50 keeps a second tap from sending
					// the same request again until a callback resets it.
					btn_pl.setEnabled(false);
					btn_pl.setProgress(50);
					Map<String, Object> map = new HashMap<>();
					map.put("comment", str);
					// Rate goes as a string, e.g. three stars gives "3".
					map.put("rate", star_rate + "");
					WS.instance().sendData(
							"https://service.example/api/comment/bookingOrder/"
									+ order.id + "/create", map,
							CommentRespPack.class, new CreateCommentWSCallback());

				}
				break;
			case 1:// 拒绝接单
				btn_pl.setEnabled(false);
				btn_pl.setProgress(50);
				Map<String, Object> rejectMap = new HashMap<>();
				rejectMap.put("rejectReason", str);
				WS.instance().sendData(
						"https://service.example/api/booking_order/reject/" + order.id,
						rejectMap, BaseRespPack.class,
						new RejectOrderWSCallback());

				break;
			case 2:// 申诉
				btn_pl.setEnabled(false);
				btn_pl.setProgress(50);
				Map<String, Object> blockedMap = new HashMap<>();
				blockedMap.put("appealReason", str);
				WS.instance().sendData(
						"https://service.example/api/booking_order/blocked/" + order.id,
						blockedMap, BaseRespPack.class,
						new BlockedOrderWSCallback());
				
				break;
			// Delayed reset after a failed request: the button is usable again and its progress
			// goes back to 0.
			case 3:
				btn_pl.setEnabled(true);
				btn_pl.setProgress(0);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_pl_star1:
			setNormalStar();
			// Each case resets all five stars first, then highlights stars 1..n, so tapping star 3
			// after star 5 leaves stars 1-3 lit and star_rate 3.
			star_rate = 1;
			iv_star1.setBackgroundResource(R.drawable.star);
			break;
		case R.id.iv_pl_star2:
			setNormalStar();
			star_rate = 2;
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			break;
		case R.id.iv_pl_star3:
			setNormalStar();
			star_rate = 3;
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			break;
		case R.id.iv_pl_star4:
			setNormalStar();
			star_rate = 4;
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			iv_star4.setBackgroundResource(R.drawable.star);
			break;
		case R.id.iv_pl_star5:
			setNormalStar();
			star_rate = 5;
			iv_star1.setBackgroundResource(R.drawable.star);
			iv_star2.setBackgroundResource(R.drawable.star);
			iv_star3.setBackgroundResource(R.drawable.star);
			iv_star4.setBackgroundResource(R.drawable.star);
			iv_star5.setBackgroundResource(R.drawable.star);
			break;
		}
	}

	/**
	 * Sets every star back to the unlit drawable; onClick calls it before lighting the chosen ones
	 * so a lower choice clears the higher stars.
	 */
	private void setNormalStar() {
		iv_star1.setBackgroundResource(R.drawable.star_normal);
		iv_star2.setBackgroundResource(R.drawable.star_normal);
		iv_star3.setBackgroundResource(R.drawable.star_normal);
		iv_star4.setBackgroundResource(R.drawable.star_normal);
		iv_star5.setBackgroundResource(R.drawable.star_normal);
	}
	/**
	 * Handles the appeal request: a status code of 1 counts as success; any other code or a
	 * network error shows a message, sets progress to -1 and schedules the reset message.
	 */
	public class BlockedOrderWSCallback implements
			IWebServiceCallback<BaseRespPack> {

		@Override
		public void onResponse(BaseRespPack response) {
			if (response.status.code == 1) {
				btn_pl.setEnabled(true);
				btn_pl.setProgress(100);
				AppToast.makeToast(PLActivity.this,
						"申诉成功，请等待结果");
				Intent intent = new Intent(PLActivity.this,
						BookingDetialActivity.class);
				intent.putExtra("orderId", order.id);
				intent.putExtra("flag", flag);
				startActivity(intent);
				// Finishing removes this form so going back from the detail screen does not return
				// to it.
				finish();
			} else {
				AppToast.makeToast(PLActivity.this, response.status.message);
				btn_pl.setProgress(-1);
				// Progress stays at -1 for 1.5 seconds before message 3 clears it and re-enables
				// the button.
				handler.sendEmptyMessageDelayed(3, 1500);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(PLActivity.this, "无法连接网络");
			btn_pl.setProgress(-1);
			handler.sendEmptyMessageDelayed(3, 1500);
		}

	}

	/**
	 * Handles the review request in the same way as the appeal callback, differing only in the
	 * success text and the response type.
	 */
	public class CreateCommentWSCallback implements
			IWebServiceCallback<CommentRespPack> {

		@Override
		public void onResponse(CommentRespPack response) {
			if (response.status.code == 1) {
				btn_pl.setEnabled(true);
				btn_pl.setProgress(100);
				AppToast.makeToast(PLActivity.this,
						"评论成功");
				Intent intent = new Intent(PLActivity.this,
						BookingDetialActivity.class);
				intent.putExtra("orderId", order.id);
				intent.putExtra("flag", flag);
				startActivity(intent);
				finish();
			} else {
				AppToast.makeToast(PLActivity.this, response.status.message);
				btn_pl.setProgress(-1);
				handler.sendEmptyMessageDelayed(3, 1500);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(PLActivity.this, "无法连接网络");
			btn_pl.setProgress(-1);
			handler.sendEmptyMessageDelayed(3, 1500);
		}

	}

	/**
	 * Handles the reject request in the same way as the other callbacks, except that the detail
	 * screen always gets flag false instead of this screen's flag.
	 */
	public class RejectOrderWSCallback implements
			IWebServiceCallback<BaseRespPack> {

		@Override
		public void onResponse(BaseRespPack response) {
			if (response.status.code == 1) {
				btn_pl.setEnabled(true);
				btn_pl.setProgress(100);
				AppToast.makeToast(PLActivity.this,
						"拒绝接单成功");
				Intent intent = new Intent(PLActivity.this,
						BookingDetialActivity.class);
				intent.putExtra("orderId", order.id);
				intent.putExtra("flag", false);
				startActivity(intent);
				finish();
			} else {
				AppToast.makeToast(PLActivity.this, response.status.message);
				btn_pl.setProgress(-1);
				handler.sendEmptyMessageDelayed(3, 1500);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(PLActivity.this, "无法连接网络");
			btn_pl.setProgress(-1);
			handler.sendEmptyMessageDelayed(3, 1500);
		}

	}

}
