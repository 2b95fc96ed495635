/*
 * Shows one booking order and, depending on its status and on the boolean flag extra, sets up a
 * chat button and two action buttons. onCreate reads orderId and flag, binds the views, then posts
 * message 0 to the handler, which passes the order address to WS.instance().getData with a
 * BookingOrderWebServiceCallback. A successful response runs setComments and then getData, and
 * getData ends by calling setButtonStatus. Most button clicks post a what-code to the handler,
 * often 1500 ms later, and the handler either starts another activity or makes a request whose
 * callback posts 0 to reload or STATUS_ERROR to restore the buttons. The order field is written by
 * getData and read by the handler cases, so those cases depend on a completed load.
 */
package com.calverix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calverix.app.MyApplication;
import com.calverix.db.UserDao;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.huanxin.User;
import com.calverix.io.R;
import com.calverix.model.BaseRespPack;
import com.calverix.model.BookingOrderRespPack;
import com.calverix.model.UserRespPack;
import com.calverix.model.enums.OrderStatus;
import com.calverix.model.vo.BookingOrderVO;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.WebViewUtil;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.MyDialog;
import com.calverix.view.MyDialog.OnAlertViewClickListener;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class BookingDetialActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the "flag" extra, default true. When true, the chat partner built in
	 * STATUS_SAVE_USER is the service provider and the buyer-side button set is used; when false,
	 * the partner is the buyer and the provider-side set is used.
	 */
	boolean flag;
	/**
	 * What-codes for the handler. 0 is taken by the load-order case, so these start at 1; any new
	 * code must avoid 0 and the values already listed.
	 */
	private static final int STATUS_CANCEL = 1;
	private static final int STATUS_BUYER_CONFIRM = 3;
	private static final int STATUS_PL = 4;
	private static final int STATUS_REJECT = 5;
	private static final int STATUS_RESET = 2;
	private static final int STATUS_BLOCKED = 6;
	private static final int STATUS_ACCEPT = 7;
	private static final int STATUS_PROVIDER_CONFIRM = 8;
	private static final int STATUS_PAY = 9;
	private static final int STATUS_ERROR = 10;
	private static final int STATUS_SAVE_USER = 11;
	private LinearLayout ll_show_calverix_pl;
	private TextView tv_itemtype, tv_calverix_time;
	private ImageView iv_bg, iv_head, iv_pl_head, iv_star1, iv_star2, iv_star3,
			iv_star4, iv_star5;
	private TextView tv_subject, tv_name, tv_price, tv_status, tv_pay, tv_juan;
	private TextView tv_pl_name, tv_pl_time;
	private WebView web_ask, web_calverix_accept, web_calverix_pl, web_calverix_reject;
	private ActionProcessButton btn1, btn2, btn_chat;
	private LinearLayout ll_show, ll_show_calverix_accept, ll_show_calverix_time,
			ll_show_calverix_reject;
	private ScrollView scro;
	private TopBarView topBarView;
	private TextView tv_service_time, tv_service_status_time, tv_message;
	private BookingOrderVO order;
	String orderId;
	private CircularProgressDrawable circularProgressDrawable;
	private ImageView iv_net;
	private TextView tv_show_net;
	/**
	 * isService is set in getData from providerConfirmAt, and isPL is set by setComments when a
	 * comment exists. setButtonStatus reads both, so setComments has to run before getData, which
	 * is the order the load callback uses.
	 */
	boolean isService=false,isPL=false;
	List<String> list_start = new ArrayList<String>();
	List<Integer> list_index = new ArrayList<Integer>();
	/**
	 * The orderId extra is read before the layout is set because the handler cases use it, and the
	 * load message is posted only after initView has bound every view the callbacks touch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = getIntent().getStringExtra("orderId");
		setContentView(R.layout.activity_mybookingdetial);
		// PushAgent is the push library's per-activity start hook.
		PushAgent.getInstance(this).onAppStart();
		flag = getIntent().getBooleanExtra("flag", true);
		initView();
		initEvent();
		// Message 0 is queued on the handler rather than run inline, so the request starts after
		// onCreate returns.
		handler.sendEmptyMessage(0);

	}


	/**
	 * btn1 and btn2 get the activity as listener here, but setButtonStatus installs its own
	 * listeners per status, and the activity's onClick only handles the retry text and the chat
	 * button ids.
	 */
	private void initEvent() {
		tv_show_net.setOnClickListener(this);
		btn_chat.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	/**
	 * Only the first comment is shown. A null or empty list returns early, leaving isPL false so a
	 * confirmed order still offers the rating button. The comment text goes into the shared HTML
	 * template by replacing its placeholder, and the rating is passed to setStar.
	 */
	private void setComments(List<CommentVO> comments) {
		if (comments == null||comments.size()==0)
			return;
		isPL=true;
		CommentVO c = comments.get(0);
		if (StringUtils.isNotBlank(c.commentText)) {
			String html_pl = WebViewUtil.default_tmpl;
			html_pl = html_pl.replace("###innerText###",
					c.commentText);
			web_calverix_pl.loadDataWithBaseURL("", html_pl, "text/html", "utf-8",
					"");
		}
		tv_pl_name.setText(c.commenter.profile.name);
		ImageLoaderUtil.setImageLader(this, iv_pl_head,
				c.commenter.profile.avatarURL);
		tv_pl_time.setText(DateFormatUtils.format(c.createAt, "yyyy/MM/dd HH:mm"));
		int star_rate = c.rate;
		setStar(star_rate);
		ll_show_calverix_pl.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the first N star images for a rating N from 1 to 5. For example, 3 sets star1 to star3
	 * and leaves star4 and star5 as the layout set them. Any other value, such as 0 or 6, changes
	 * nothing, and no star is ever cleared here.
	 */
	private void setStar(int star_rate) {
		switch (star_rate) {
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

	/**
	 * Copies the order into the views and stores it in the order field that the handler cases read
	 * later. Amounts are shown with a yen sign in front. The accept, reject and accept-time blocks
	 * become visible only when their values are non-blank or non-null. Button setup runs last
	 * because it depends on isService, which is set just before it.
	 */
	private void getData(BookingOrderRespPack resp_pack) {
		order = resp_pack.order;
		ServiceItemVO service_item = resp_pack.order.serviceItem;
		// info:
		tv_pay.setText("¥ " + order.walletPay);
		tv_juan.setText("¥ " + order.couponPay);
		tv_price.setText("¥ " + order.needToPay);

		tv_status.setText(order.status.pubDesc);
		ImageLoaderUtil.setImageLader(this, iv_bg,
				service_item.imgSet.mediumUrl);
		tv_subject.setText(service_item.subject);
		ImageLoaderUtil.setImageLader(this, iv_head,
				order.serviceProvider.profile.avatarURL);
		tv_name.setText(order.serviceProvider.profile.name);
		String ask = order.question ;

		// Duration-type items show the duration's own description; any other item shows a fixed
		// single-session label.
		if (service_item.isDurationType()) {
			tv_itemtype.setText(service_item.duration.desc) ;
		} else {
			tv_itemtype.setText("单次") ;
		}
		// The buyer's question is placed into the same template through the same placeholder as
		// the other HTML blocks.
		String html_ask = WebViewUtil.default_tmpl.replace("###innerText###", ask) ;
		web_ask.loadDataWithBaseURL("", html_ask, "text/html", "utf-8", "");
		web_ask.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		if (StringUtils.isNotBlank(order.acceptResponse)) {
			ll_show_calverix_accept.setVisibility(View.VISIBLE);
			String html_accept = WebViewUtil.default_tmpl;
			html_accept = html_accept.replace(
					"###innerText###",order.acceptResponse);
			web_calverix_accept.loadDataWithBaseURL("", html_accept, "text/html",
					"utf-8", "");
		}
		if (StringUtils.isNotBlank(order.rejectReason)) {
			ll_show_calverix_reject.setVisibility(View.VISIBLE);
			String html_reject = WebViewUtil.default_tmpl;
			html_reject = html_reject.replace(
					"###innerText###",order.rejectReason);
			web_calverix_reject.loadDataWithBaseURL("", html_reject, "text/html",
					"utf-8", "");
		}
		if (order.acceptDuration != null) {
			ll_show_calverix_time.setVisibility(View.VISIBLE);
			tv_calverix_time.setText(order.acceptDuration.hStart);
		}
		tv_service_time.setText(DateFormatUtils.format(order.createAt,
				"yyyy/MM/dd HH:mm"));
		tv_service_status_time.setText(DateFormatUtils.format(order.updateAt,
				"yyyy/MM/dd HH:mm"));

		
		// 服务方是否已确认完成服务
		isService=order.providerConfirmAt!=null;
		setButtonStatus(order.status, flag);
	}

	/**
	 * Picks labels, visibility and click actions for the chat button and the two action buttons.
	 * The flag value chooses between the buyer and provider sets, and then the order status
	 * chooses within the set. A status that matches no branch leaves the buttons as the layout and
	 * earlier calls set them. Each call replaces btn1 and btn2 listeners only in the branches that
	 * set one.
	 */
	private void setButtonStatus(final OrderStatus status, boolean flag) {
		if (flag) {
			// A draft order offers continue-to-pay on btn1 and cancel on btn2.
			if (OrderStatus.draft == status) {
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.VISIBLE);
				btn1.setText("继续结账");
				btn1.setLoadingText("提交中..");
				btn1.setCompleteText("继续结账");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("取消订单");
				btn2.setLoadingText("提交中..");
				btn2.setCompleteText("取消订单");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Both buttons are disabled during the 1500 ms delay so a second tap
						// cannot queue another message. The STATUS_PAY case turns them back on
						// before opening the payment screen.
						btn1.setEnabled(false);
						btn2.setEnabled(false);
						btn1.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_PAY, 1500);
					}
				});
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirm dialog has a single button label, and only that result posts
						// STATUS_CANCEL. Dismissing it through cancel() does nothing, so the
						// buttons stay as they were.
						MyDialog.showAlertView(BookingDetialActivity.this,
								0, "取消订单？", null, "取消",
								new String[] { "确认" },
								new OnAlertViewClickListener() {

								@Override
					public void confirm(String result) {
						if (result.equals("确认")) {
							handler.sendEmptyMessage(STATUS_CANCEL);
						}
					}

					@Override
					public void cancel() {

					}
								});

					}
				});
			} else if (OrderStatus.wait == status) {
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("取消订单");
				btn2.setLoadingText("提交中..");
				btn2.setCompleteText("取消订单");
				btn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						MyDialog.showAlertView(BookingDetialActivity.this,
								0, "取消订单？", null, "取消",
								new String[] { "确认" },
								new OnAlertViewClickListener() {

									@Override
									public void confirm(String result) {
										if (result.equals("确认")) {
											handler.sendEmptyMessage(STATUS_CANCEL);
										}
									}

									@Override
									public void cancel() {

									}
								});

					}
				});
			} else if (OrderStatus.cancel == status
					| OrderStatus.timeout == status
					| OrderStatus.reject == status) {
				btn_chat.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
				btn1.setVisibility(View.VISIBLE);
				btn1.setText("重新订单");
				btn1.setLoadingText("提交中..");
				btn1.setCompleteText("重新订单");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btn1.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_RESET, 1500);
					}
				});
			} else if (OrderStatus.accept == status) {
				btn_chat.setVisibility(View.VISIBLE);
				btn1.setText("完成服务");
				btn1.setLoadingText("提交中..");
				btn1.setCompleteText("完成服务");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("申诉");
				btn2.setLoadingText("加载中..");
				btn2.setCompleteText("申诉");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(STATUS_BUYER_CONFIRM);
					}
				});
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// All three buttons are disabled before the delayed appeal message;
						// STATUS_BLOCKED turns them back on when it opens the appeal screen.
						btn_chat.setEnabled(false);
						btn1.setEnabled(false);
						btn2.setEnabled(false);
						btn2.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_BLOCKED, 1500);
					}
				});

			} else if (OrderStatus.complete == status) {
				btn_chat.setVisibility(View.VISIBLE);
				btn1.setText("确认(师父已完成服务)");
				btn1.setLoadingText("提交中..");
				btn1.setCompleteText("确认(师父已完成服务)");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("申诉");
				btn2.setLoadingText("加载中..");
				btn2.setCompleteText("申诉");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(STATUS_BUYER_CONFIRM);
					}
				});
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btn_chat.setEnabled(false);
						btn1.setEnabled(false);
						btn2.setEnabled(false);
						btn2.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_BLOCKED, 1500);
					}
				});
			} else if (OrderStatus.confirm == status) {
				if(isPL){
					btn_chat.setVisibility(View.GONE);
					btn1.setVisibility(View.GONE);
					btn2.setVisibility(View.GONE);
				}else{
					btn_chat.setVisibility(View.GONE);
					btn1.setText("评价");
					btn1.setLoadingText("加载中..");
					btn1.setCompleteText("评价");
					btn2.setVisibility(View.GONE);
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
								btn1.setEnabled(false);
								btn2.setEnabled(false);
								btn1.setProgress(50);
								handler.sendEmptyMessageDelayed(STATUS_PL, 1500);
					}
				});
				}
			}else if(OrderStatus.blocked==status){
				btn_chat.setVisibility(View.GONE);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示:您已申诉，待工作人员处理后通知你");
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}else if(OrderStatus.refund==status){
				btn_chat.setVisibility(View.GONE);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示:申诉成功，钱已退回你的账户");
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}
		} else {
			// On the provider side, a waiting order offers accept, which opens the
			// booking-handling screen, or reject, which opens the comment form in reject mode.
			if (OrderStatus.wait == status) {
				btn_chat.setVisibility(View.GONE);
				btn1.setText("接受预约");
				btn1.setLoadingText("提交中..");
				btn1.setCompleteText("接受预约");
				btn2.setVisibility(View.VISIBLE);
				btn2.setText("拒绝接单");
				btn2.setLoadingText("提交中..");
				btn2.setCompleteText("拒绝接单");
				btn1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btn1.setEnabled(false);
						btn2.setEnabled(false);
						btn1.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_ACCEPT, 1500);
					}

				});
				btn2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						btn1.setEnabled(false);
						btn2.setEnabled(false);
						btn2.setProgress(50);
						handler.sendEmptyMessageDelayed(STATUS_REJECT, 1500);
					}
				});
			} else if (OrderStatus.accept == status) {
				// isService is true once providerConfirmAt is set. In that case the provider has
				// already confirmed, so btn1 is disabled and hidden instead of offering the
				// confirm action again.
				if(!isService){
					btn1.setText("完成服务");
					btn1.setLoadingText("提交中..");
					btn1.setCompleteText("完成服务");
					btn_chat.setVisibility(View.VISIBLE);
					btn1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							handler.sendEmptyMessage(STATUS_PROVIDER_CONFIRM);
						}
					});
				}else{
					btn_chat.setVisibility(View.GONE);
					btn1.setEnabled(false);
					btn1.setVisibility(View.GONE);
				}
				btn2.setVisibility(View.GONE);
			}else if (OrderStatus.complete == status) {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示：待预约者确认完成服务，如未确认，最迟将在七个工作日自动完成服务");
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}else if (OrderStatus.confirm == status) {
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}else if (OrderStatus.reject == status) {
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示:您已拒绝接单！");
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}else if(OrderStatus.blocked==status){
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示:预约者提出申诉，请等待工作人员处理结果");
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}else if(OrderStatus.refund==status){
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText("温馨提示:预约者申诉成功，钱已退回");
				btn_chat.setVisibility(View.GONE);
				btn1.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds every view the other methods use. It must run before any callback or handler case,
	 * because those dereference these fields without null checks.
	 */
	private void initView() {
		tv_message = (TextView) findViewById(R.id.tv_mybooking_message);
		// top
		topBarView = (TopBarView) findViewById(R.id.top_serviceitem);
		topBarView.setTitle("预约详情");
		topBarView.setActivity(this);
		// info:
		tv_service_time = (TextView) findViewById(R.id.tv_mybooking_detial_service_time);
		tv_service_status_time = (TextView) findViewById(R.id.tv_mybooking_detial_service_status_time);
		tv_pay = (TextView) findViewById(R.id.tv_mybooking_detial_service_pay);
		tv_juan = (TextView) findViewById(R.id.tv_mybooking_detial_service_pay_juan);
		tv_price = (TextView) findViewById(R.id.tv_mybooking_price);
		tv_status = (TextView) findViewById(R.id.tv_mybooking_detial_service_status);
		iv_bg = (ImageView) findViewById(R.id.iv_mybooking_detial_bg);
		iv_head = (ImageView) findViewById(R.id.iv_mybooking_detial_head);
		tv_subject = (TextView) findViewById(R.id.tv_mybooking_subject);
		tv_name = (TextView) findViewById(R.id.tv_mybooking_detial_name);
		tv_itemtype = (TextView) findViewById(R.id.tv_mybooking_itemtype);
		web_ask = (WebView) findViewById(R.id.tv_mybooking_detial_ask);
		web_calverix_accept = (WebView) findViewById(R.id.web_mybooking_detial_calverix_accept);
		web_calverix_reject = (WebView) findViewById(R.id.web_mybooking_detial_calverix_reject);
		tv_calverix_time = (TextView) findViewById(R.id.tv_mybooking_detial_calverix_accept_time);
		iv_pl_head = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_head);
		web_calverix_pl = (WebView) findViewById(R.id.web_mybooking_detial_calverix_pl);
		iv_star1 = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_star1);
		iv_star2 = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_star2);
		iv_star3 = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_star3);
		iv_star4 = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_star4);
		iv_star5 = (ImageView) findViewById(R.id.iv_mybooking_detial_calverix_pl_star5);
		tv_pl_name = (TextView) findViewById(R.id.tv_mybooking_detial_calverix_pl_name);
		tv_pl_time = (TextView) findViewById(R.id.tv_mybooking_detial_calverix_pl_time);
		ll_show_calverix_accept = (LinearLayout) findViewById(R.id.ll_mybooking_detial_calverix_accept);
		ll_show_calverix_time = (LinearLayout) findViewById(R.id.ll_mybooking_detial_calverix_accept_time);
		ll_show_calverix_reject = (LinearLayout) findViewById(R.id.ll_mybooking_detial_calverix_reject);
		ll_show_calverix_pl = (LinearLayout) findViewById(R.id.ll_mybooking_detial_calverix_pl);
		scro = (ScrollView) findViewById(R.id.ll_show_booking_detial);
		// 显示隐藏
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		// 加载进度
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5);
		iv_net = (ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		tv_show_net = (TextView) findViewById(R.id.tv_net_show);

		btn_chat = (ActionProcessButton) this
				.findViewById(R.id.btn_booking_detial_booking0);
		// 两个并排
		btn1 = (ActionProcessButton) this
				.findViewById(R.id.btn_booking_detial_booking1);
		btn2 = (ActionProcessButton) this
				.findViewById(R.id.btn_booking_detial_booking2);
	}
	/**
	 * Handler() with no Looper binds to the thread that builds the activity, so every case runs
	 * there and may touch views directly. Each case reads the order field, except 0,
	 * STATUS_CANCEL, STATUS_ERROR and STATUS_BUYER_CONFIRM.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes orderId, the service item id and the reservation to the booking-handling
			// screen, after restoring both buttons.
			case STATUS_ACCEPT:
				// 接受预约
				Intent do_booking_intent = new Intent(
						BookingDetialActivity.this,
						CalverixDoBookingActivity.class);
				do_booking_intent.putExtra("orderId", orderId);
				do_booking_intent.putExtra("serviceItemId", order.serviceItem.id);
				do_booking_intent.putExtra("reservation", order.reservation);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn1.setProgress(100);
				startActivity(do_booking_intent);
				break;
			// Disables both buttons and shows half progress on btn2, then sends the cancel address
			// with orderId to getData; CancelBookingWebServiceCallback handles the result.
			case STATUS_CANCEL:
				// 取消订单
				btn1.setEnabled(false);
				btn2.setEnabled(false);
				btn2.setProgress(50);
				WS.instance().getData(
						"http://booking.example/api/booking_order/cancel/"
								+ orderId, BaseRespPack.class,
						new CancelBookingWebServiceCallback());
				break;
			// Posted 1500 ms after a failure sets a button's progress to -1. It re-enables both
			// action buttons and sets both progress values to 100.
			case STATUS_ERROR:
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn1.setProgress(100);
				btn2.setProgress(100);
				break;
			// Builds a one-entry contact map for the other party, keyed by "calverix" plus that
			// party's id. For example, provider id 42 gives "calverix42". The map is set as the
			// application's contact list and saved through UserDao, and the same string is passed
			// as userId to ChatActivity, so key, username and userId must stay identical.
			case STATUS_SAVE_USER:
				Map<String, User> map = new HashMap<String, User>();
				if (flag) {
					User user = new User();
					user.setUsername("calverix" + order.serviceProvider.id);
					user.setNick(order.serviceProvider.profile.name);
					user.setAvatar(order.serviceProvider.profile.avatarURL);
					map.put("calverix" + order.serviceProvider.id, user);
				} else {
					User user = new User();
					user.setUsername("calverix"+order.buyer.id);
					user.setAvatar(order.buyer.profile.avatarURL);
					user.setNick(order.buyer.profile.name);
					map.put("calverix"+order.buyer.id, user);
				}
				MyApplication.getInstance().setContactList(map);
				UserDao dao = new UserDao(BookingDetialActivity.this);
				Collection<User> users = map.values();
				List<User> list = new ArrayList<User>(users);
				dao.saveContactList(list);
				// 聊天
				Intent intent = new Intent(BookingDetialActivity.this,ChatActivity.class);
				if (flag) {
					intent.putExtra("userId", "calverix"+order.serviceProvider.id);
					intent.putExtra("userNick", order.serviceProvider.profile.name);
				} else {
					intent.putExtra("userNick", order.buyer.profile.name);
					intent.putExtra("userId", "calverix" + order.buyer.id);
				}
				btn_chat.setEnabled(true);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn_chat.setProgress(100);
				startActivity(intent);
				break;
			// Status 1 with a reject title opens the comment form for a rejection; the order
			// object and flag go along as extras.
			case STATUS_REJECT:
				// 拒绝接单
				Intent reject_do_booking_intent = new Intent(
						BookingDetialActivity.this, PLActivity.class);
				reject_do_booking_intent.putExtra("status", 1);
				reject_do_booking_intent.putExtra("title", "拒绝接单");
				reject_do_booking_intent.putExtra("order", order);
				reject_do_booking_intent.putExtra("flag", flag);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn2.setProgress(100);
				startActivity(reject_do_booking_intent);
				break;
			// Starts a new booking for the same service item; only btn1 is restored because btn2
			// is hidden in the branch that posts this.
			case STATUS_RESET:
				// 重新预约
				Intent intent_reset = new Intent(BookingDetialActivity.this,
						ApplyBookingActivity.class);
				intent_reset.putExtra("serviceItemId", order.serviceItem.id);
				btn1.setProgress(100);
				btn1.setEnabled(true);
				startActivity(intent_reset);
				break;
			// Status 2 with an appeal title opens the same form used for comments and rejections.
			case STATUS_BLOCKED:
				// 有异议 申诉
				Intent intent_blocked = new Intent(BookingDetialActivity.this,
						PLActivity.class);
				intent_blocked.putExtra("status", 2);
				intent_blocked.putExtra("title", "提出申诉");
				intent_blocked.putExtra("flag", flag);
				intent_blocked.putExtra("order", order);
				btn_chat.setEnabled(true);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn2.setProgress(100);
				startActivity(intent_blocked);
				break;
			// The payment screen gets the booking order id, the service item id and flag.
			case STATUS_PAY:
				// 付款
				Intent intent_pay = new Intent(BookingDetialActivity.this,
						PayActivity.class);
				// 预约单id
				intent_pay.putExtra("bookingOrderId", orderId);
				intent_pay.putExtra("serviceItemId", order.serviceItem.id);
				intent_pay.putExtra("flag", flag);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn1.setProgress(100);
				startActivity(intent_pay);
				break;
			// Status 0 opens the form for writing a review of this order.
			case STATUS_PL:
				// 写评论
				Intent pl_intent = new Intent(BookingDetialActivity.this,
						PLActivity.class);
				pl_intent.putExtra("status", 0);
				pl_intent.putExtra("title", "写评论");
				pl_intent.putExtra("flag", flag);
				pl_intent.putExtra("order", order);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				btn1.setProgress(100);
				startActivity(pl_intent);
				break;
			// Buyer-side confirmation builds its address from the orderId extra, while the
			// provider case below uses order.id from the loaded order; both share
			// ConfirmOrderWebServiceCallback.
			case STATUS_BUYER_CONFIRM:
				// 预约者确认完成服务
				btn_chat.setEnabled(false);
				btn1.setEnabled(false);
				btn2.setEnabled(false);
				btn1.setProgress(50);
				WS.instance().getData(
						"http://booking.example/api/booking_order/buyerConfirm/" + orderId,
						BaseRespPack.class, new ConfirmOrderWebServiceCallback());
				break;
			case STATUS_PROVIDER_CONFIRM:
				btn_chat.setEnabled(false);
				btn1.setEnabled(false);
				btn2.setEnabled(false);
				btn1.setProgress(50);
				WS.instance().getData(
						"http://booking.example/api/booking_order/providerConfirm/" + order.id,
						BaseRespPack.class, new ConfirmOrderWebServiceCallback());
				break;
			// Loads or reloads the order. It is posted from onCreate, the retry text, and the
			// success paths of the cancel and confirm callbacks, so each successful action redraws
			// the whole screen.
			case 0:
				// 开始加载数据
				WS.instance().getData(
						"http://booking.example/api/booking_order/"
								+ orderId, BookingOrderRespPack.class,
						new BookingOrderWebServiceCallback());
				break;
			}
		}
	};

	/**
	 * A status code of 1 counts as success. Comments are set before getData so isPL is ready for
	 * setButtonStatus. On any other code the content is hidden, the retry text is shown and the
	 * server's message appears as a toast.
	 */
	public class BookingOrderWebServiceCallback implements
			IWebServiceCallback<BookingOrderRespPack> {
		@Override
		public void onResponse(BookingOrderRespPack resp_pack) {
			if (resp_pack.status.code == 1) {
				if (resp_pack.comments!=null) {
					setComments(resp_pack.comments);
				}
				getData(resp_pack);
				ll_show.setVisibility(View.GONE);
				ll_show.setVisibility(View.GONE);
				tv_show_net.setVisibility(View.GONE);
				iv_net.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.stop();
				}
				scro.setVisibility(View.VISIBLE);
			} else {
				// 没获取到数据
				tv_show_net.setVisibility(View.VISIBLE);
				iv_net.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					circularProgressDrawable.stop();
				}
				scro.setVisibility(View.GONE);
				AppToast.makeToast(BookingDetialActivity.this,
						resp_pack.status.message);
			}
		}

		/**
		 * On a request failure the ll_show container and the retry text become visible; tapping
		 * that text goes through onClick and posts 0 again.
		 */
		@Override
		public void onErrorResponse(String message) {
			// 显示网络链接
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			scro.setVisibility(View.GONE);
			AppToast.makeToast(BookingDetialActivity.this, "无法连接网络");
		}
	}

	/**
	 * On success the buttons are restored and message 0 reloads the order, so the new status
	 * rebuilds the buttons. On a failure code btn2 shows -1 until STATUS_ERROR resets it 1500 ms
	 * later.
	 */
	public class CancelBookingWebServiceCallback implements
			IWebServiceCallback<BaseRespPack> {
		@Override
		public void onResponse(BaseRespPack resp_pack) {
			if (resp_pack.status.code == 1) {
				btn2.setEnabled(true);
				btn1.setEnabled(true);
				btn2.setProgress(100);
				handler.sendEmptyMessage(0);
			} else {
				btn2.setProgress(-1);
				handler.sendEmptyMessageDelayed(STATUS_ERROR, 1500);
				AppToast.makeToast(BookingDetialActivity.this,
						resp_pack.status.message);
			}
		}

		/**
		 * A network failure also hides the scroll content and shows the retry view, so the screen
		 * returns to its unloaded state.
		 */
		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(BookingDetialActivity.this, "无法连接网络");
			btn2.setProgress(-1);
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			handler.sendEmptyMessageDelayed(STATUS_ERROR, 1500);
			scro.setVisibility(View.GONE);
		}
	}

	/**
	 * Used by both the buyer and provider confirm cases, both of which drive btn1's progress. On
	 * failure the chat button is re-enabled at once, while btn1 and btn2 wait for STATUS_ERROR.
	 */
	public class ConfirmOrderWebServiceCallback implements
			IWebServiceCallback<BaseRespPack> {
		@Override
		public void onResponse(BaseRespPack resp_pack) {
			if (resp_pack.status.code == 1) {
				btn1.setProgress(100);
				btn_chat.setEnabled(true);
				btn1.setEnabled(true);
				btn2.setEnabled(true);
				handler.sendEmptyMessage(0);
			} else {
				AppToast.makeToast(BookingDetialActivity.this,
						resp_pack.status.message);
				btn1.setProgress(-1);
				btn_chat.setEnabled(true);
				handler.sendEmptyMessageDelayed(STATUS_ERROR, 1500);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(BookingDetialActivity.this, "无法连接网络");
			btn1.setProgress(-1);
			btn_chat.setEnabled(true);
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			handler.sendEmptyMessageDelayed(STATUS_ERROR, 1500);
			scro.setVisibility(View.GONE);
		}
	}

	/**
	 * Only two ids reach this method: the retry text and the chat button. btn1 and btn2 are routed
	 * through the listeners from setButtonStatus.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_net_show:
			// Retry shows the spinner again, restarts the drawable and posts 0 to request the
			// order once more.
			iv_net.setVisibility(View.VISIBLE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.start();
			}
			tv_show_net.setVisibility(View.GONE);
			// 重新loading
			handler.sendEmptyMessage(0);
			break;
			
		case R.id.btn_booking_detial_booking0:
			// With no current user a session request is started. The chat step is still posted
			// 1500 ms later, whether or not that request has returned.
			if(AuthManager.manager().currentUser==null){
				loadSession();
			}
			btn_chat.setEnabled(false);
			btn1.setEnabled(false);
			btn2.setEnabled(false);
			btn_chat.setProgress(50);
			handler.sendEmptyMessageDelayed(STATUS_SAVE_USER, 1500);
			break;
		}
	}
	
	/**
	 * Sends the session address with a UserSessionWebServiceCallback; nothing else in this class
	 * waits for it.
	 */
	private void loadSession(){
		WS.instance().getData("https://booking.example/api/session", UserRespPack.class, new UserSessionWebServiceCallback());
	}
	
	/**
	 * A code of 1 logs in with the returned session id and stores the user on AuthManager. Other
	 * codes change nothing, and a failed request only shows a retry toast.
	 */
	public class UserSessionWebServiceCallback implements IWebServiceCallback<UserRespPack>{

		@Override
		public void onResponse(UserRespPack resp) {
			if(resp.status.code==1){
				AuthManager.manager().login(resp.sessionId);
				AuthManager.manager().currentUser = resp.user;
				return;
			}
		}

		@Override
		public void onErrorResponse(String message) {
			// 请重试
			AppToast.makeToast(BookingDetialActivity.this, "无网络连接，请重试");
		}
		
	}
}
