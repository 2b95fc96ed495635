/*
 * Shows the detail page for one service item whose id comes from the "serviceItemId" intent extra.
 * onCreate binds the views and listeners, then requests the item from the web service and, for an
 * authorized user, posts a page-view record. WSCallback fills the page through setData and
 * setComments, or shows a retry panel on a network error; tapping the retry text starts another
 * load. The loaded item and comment list are kept in fields that the click handlers for like,
 * share, booking, owner profile and comments read later. When the user is authorized but no
 * current user is cached, setData fetches the session so the like icon and own-item check can be
 * applied afterwards.
 */
package com.calverix.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calverix.factory.RevealFactory;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.ServiceItemRespPack;
import com.calverix.model.SocialConnectRespPack;
import com.calverix.model.UserRespPack;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.progressbutton.ActionProcessButton;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.MyPhone;
import com.calverix.util.ShareUtil;
import com.calverix.util.SkipUtils;
import com.calverix.util.WebViewUtil;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ServiceItemDetialActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_bg;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_tag;
	private TextView tv_itemType;
	private TextView tv_price;
	private TextView tv_old_price;
	private ImageView iv_sale;
	private TextView tv_subject;
	private WebView web_title_desc;
	private ImageView iv_pl_head;
	private TextView tv_pl_name;
	private ImageView iv_serviceitem_star1;
	private ImageView iv_serviceitem_star2;
	private ImageView iv_serviceitem_star3;
	private ImageView iv_serviceitem_star4;
	private ImageView iv_serviceitem_star5;
	private TextView tv_pl_content;
	private TextView tv_pl_time;
	private WebView web_calverix_desc;
	private Button btn_calverix_detial;
	private TextView tv_self;
	private TopBarView top_question;
	private Button btn_pinlun;
	private CircularProgressDrawable circularProgressDrawable;
	private ImageView iv_net;
	private LinearLayout ll_show;
	private TextView tv_show_net;
	private ImageView iv_like;
	private TextView tv_like;
	/**
	 * Share service obtained under a fixed descriptor; ShareUtil.shareTo uses it, and
	 * onActivityResult asks its config for a sign-on handler.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Read once in onCreate and appended to the item, like and page-view request paths.
	 */
	private String serviceItemId;
	/**
	 * Stays null until a load returns a non-empty list, which is why the comment button checks for
	 * both null and empty.
	 */
	private List<CommentVO> comments;
	private LinearLayout ll_show_pl;
	private TextView tv_show_no_pl;
	/**
	 * Assigned in setData and again in WSCallback, then read by the click handlers and the session
	 * callback.
	 */
	private ServiceItemVO serviceItem;
	private ImageView iv_share;
	private ScrollView scro;
	private ActionProcessButton btn_booking;
	// Finishes the booking button progress, then opens booking or login
	private Handler mHandler = new Handler() {
		// Message 0 arrives 2000 ms after a booking tap; progress 100 completes the 50 set in
		// onClick, and re-enabling undoes the setEnabled(false) made there.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_booking.setEnabled(true);
				btn_booking.setProgress(100);
				if (AuthManager.manager().isAuthorized()) {
					Intent intent = new Intent(ServiceItemDetialActivity.this,
							ApplyBookingActivity.class);
					intent.putExtra("serviceItemId", serviceItem.id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ServiceItemDetialActivity.this,
							LoginActivity.class);
					// Request code 0 reaches onActivityResult, which only hands it to a share
					// sign-on handler if one is registered for that code.
					startActivityForResult(intent, 0);
				}
			}
		}
	};

	/**
	 * Stores the item first so the helpers and later callbacks read the same object, then fills
	 * the header, prices, both WebViews and the like state.
	 */
	private void setData(ServiceItemVO item) {
		serviceItem = item;
		// A rate outside 1 to 5 leaves every star drawable as the layout set it.
		setServiceItemStar(item.rate);
		{
			// The template's "###innerText###" marker is replaced everywhere by the owner's
			// introduction, and the result is loaded as UTF-8 HTML with an empty base URL.
			String html = WebViewUtil.default_tmpl;
			top_question.setTitle(serviceItem.subject);
			html = html.replace("###innerText###",
					item.owner.profile.introduction);
			web_calverix_desc
					.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		}

		tv_tag.setText(item.owner.profile.title);
		tv_subject.setText(serviceItem.subject);
		ImageLoaderUtil.setImageLader(this, iv_bg, item.imgSet.mediumUrl);
		ImageLoaderUtil
				.setImageLader(this, iv_head, item.owner.profile.avatarURL);
		tv_name.setText(item.owner.profile.name);
		tv_itemType.setText(item.parseItemType());
		// A discount price shows as the current price, with the regular price struck through and
		// the sale badge visible; for example, discount 99 and price 199 give "¥ 99" and a
		// struck-through "￥199".
		if (item.iceBreakingPrice != null) {
			tv_price.setText("¥ " + (item.iceBreakingPrice));
			tv_old_price.setVisibility(View.VISIBLE);
			tv_old_price.setText("￥" + item.price);
			// The strike-through flag is OR'ed into the existing paint flags so the flags already
			// set are kept.
			tv_old_price.getPaint().setFlags(tv_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			iv_sale.setVisibility(View.VISIBLE);
		} else {
			// Without a discount, only the regular price is written; the old price and badge keep
			// their layout visibility.
			tv_price.setText("¥ " + item.price);
		}

		{
			// Same template step as above, this time with the item description.
			String html = WebViewUtil.default_tmpl;
			html = html.replace("###innerText###", serviceItem.description);
			web_title_desc
					.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		}
		tv_like.setText(serviceItem.awesomeCount + "");

		// The heart and own-item checks need the cached current user; if it is missing,
		// loadSession fetches it and UserSessionWebServiceCallback repeats those checks.
		if (AuthManager.manager().isAuthorized()) {
			if(AuthManager.manager().currentUser!=null){
				if(serviceItem.awesome){
					iv_like.setBackgroundResource(R.drawable.heart_selected);
				}else{
					iv_like.setBackgroundResource(R.drawable.heart);
				}
				// The null check comes before equals; when the viewer owns the item, the booking
				// button is hidden and the self label is shown instead.
				if (AuthManager.manager().currentUser.calverixId != null
						&& AuthManager.manager().currentUser.calverixId
								.equals(serviceItem.owner.calverixId)) {
					btn_booking.setVisibility(View.GONE);
					tv_self.setVisibility(View.VISIBLE);
				}
			}else{
				loadSession();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		serviceItemId = this.getIntent().getStringExtra("serviceItemId");
		// Views must be bound before loading because every callback writes to them.
		initView();
		initEvent();
		loadServiceItem();
		// The page-view record is sent independently of the item request and does not wait for it.
		logServiceItemView();
	}

	/**
	 * Keeps the whole list for the comment screen but previews only the first comment; an empty
	 * list leaves the preview unchanged.
	 */
	private void setComments(List<CommentVO> comments) {
		this.comments = comments;
		if (comments.size() > 0) {
			CommentVO first = comments.get(0);
			ImageLoaderUtil.setImageLader(this, iv_pl_head,
					first.commenter.profile.avatarURL);
			tv_pl_name.setText(first.commenter.profile.name);
			tv_pl_content.setText(first.commentText);
			tv_pl_time.setText(DateFormatUtils.format(first.createAt,
					"yyyy/MM/dd HH:mm"));
		}
	}
	/**
	 * The cases are cumulative, so rate 3 sets the star drawable on the first three views. Stars
	 * are only lit, never reset, so a later call with a lower rate leaves earlier stars lit.
	 */
	private void setServiceItemStar(int star) {
		switch (star) {
		case 1:
			iv_serviceitem_star1.setBackgroundResource(R.drawable.star);
			break;
		case 2:
			iv_serviceitem_star1.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star2.setBackgroundResource(R.drawable.star);
			break;
		case 3:
			iv_serviceitem_star1.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star2.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star3.setBackgroundResource(R.drawable.star);
			break;
		case 4:
			iv_serviceitem_star1.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star2.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star3.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star4.setBackgroundResource(R.drawable.star);
			break;
		case 5:
			iv_serviceitem_star1.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star2.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star3.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star4.setBackgroundResource(R.drawable.star);
			iv_serviceitem_star5.setBackgroundResource(R.drawable.star);
			break;
		default:
			break;
		}
	}

	/**
	 * Every view comes from activity_question_detail; the share icon is the top bar's right image
	 * view.
	 */
	private void initView() {
		top_question = (TopBarView) this.findViewById(R.id.top_question);
		top_question.setActivity(this);
		iv_share = (ImageView)findViewById(R.id.top_right_iv);
		iv_bg = (ImageView) this
				.findViewById(R.id.iv_service_detial_bg);
		iv_head = (ImageView) this
				.findViewById(R.id.iv_service_detial_head);

		iv_pl_head = (ImageView) this
				.findViewById(R.id.iv_pinglun_head);
		tv_name = (TextView) this.findViewById(R.id.tv_service_detial_name);
		tv_tag = (TextView) this.findViewById(R.id.tv_service_detial_tag);
		tv_itemType = (TextView) this
				.findViewById(R.id.tv_service_detial_itemType);
		tv_price = (TextView) this.findViewById(R.id.tv_service_detial_price);

		tv_old_price = (TextView) this
				.findViewById(R.id.tv_service_detial_price_old);
		iv_sale = (ImageView) this
				.findViewById(R.id.iv_service_detial_sale);
		tv_subject = (TextView) this
				.findViewById(R.id.tv_service_detial_title);
		web_title_desc = (WebView) this
				.findViewById(R.id.tv_service_detial_title_descr);
		
		tv_pl_name = (TextView) this.findViewById(R.id.tv_pinglun_name);
		iv_serviceitem_star1 = (ImageView) findViewById(R.id.iv_serviceitems_star1);
		iv_serviceitem_star2 = (ImageView) findViewById(R.id.iv_serviceitems_star2);
		iv_serviceitem_star3 = (ImageView) findViewById(R.id.iv_serviceitems_star3);
		iv_serviceitem_star4 = (ImageView) findViewById(R.id.iv_serviceitems_star4);
		iv_serviceitem_star5 = (ImageView) findViewById(R.id.iv_serviceitems_star5);
		tv_pl_content = (TextView) this
				.findViewById(R.id.tv_pinglun_content);
		tv_pl_time = (TextView) this.findViewById(R.id.tv_pinglun_time);
		tv_like = (TextView) this.findViewById(R.id.tv_service_detial_like);
		iv_like = (ImageView)this.findViewById(R.id.iv_service_detial_like);
		web_calverix_desc = (WebView) this
				.findViewById(R.id.tv_service_detial_calverix_descr);
		scro = (ScrollView) this.findViewById(R.id.ll_show_question_detial);
		// The spinner drawable is tinted with zone_title_bg and shown in iv_net while loading.
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5f);
		iv_net = (ImageView) this.findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		ll_show = (LinearLayout) this.findViewById(R.id.ll_show);
		tv_show_net = (TextView) this.findViewById(R.id.tv_net_show);
		btn_pinlun = (Button) findViewById(R.id.btn_pinglun);
		btn_calverix_detial = (Button) findViewById(R.id.btn_calverix_detial);
		ll_show_pl = (LinearLayout) this.findViewById(R.id.ll_pl_show);
		tv_show_no_pl = (TextView) this.findViewById(R.id.tv_show_no_pl);
		btn_booking = (ActionProcessButton) findViewById(R.id.btn_serivce_detial_booking);
		tv_self = (TextView) findViewById(R.id.tv_service_detial_self);
	}

	/**
	 * The activity is the single listener for all seven views, and onClick dispatches on the view
	 * id.
	 */
	private void initEvent() {
		tv_show_net.setOnClickListener(this);
		btn_pinlun.setOnClickListener(this);
		btn_calverix_detial.setOnClickListener(this);
		btn_booking.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		iv_like.setOnClickListener(this);
	}

	/**
	 * Requests the item path with serviceItemId appended and parses the reply as
	 * ServiceItemRespPack for a new WSCallback; it is called from onCreate and from the retry
	 * text.
	 */
	private void loadServiceItem() {
		WS.instance().getData(
				"http://app.example/api/service_item/" + serviceItemId,
				ServiceItemRespPack.class, new WSCallback());

	}

	/**
	 * Only for authorized users; it sends the device id, the fixed source "android" and the item
	 * id, with no callback from this class attached.
	 */
	private void logServiceItemView() {
		if (AuthManager.manager().isAuthorized()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("deviceId", MyPhone.getDeviceId());
			map.put("from", "android");
			map.put("itemId", serviceItemId);
			WS.instance().sendData("http://app.example/api/pageview/start", map, null,
					null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_service_detial_head:
			// An empty or null owner id skips navigation; the avatar and the detail button open
			// the same profile screen.
			if(!TextUtils.isEmpty(serviceItem.owner.calverixId)){
				Intent intent = new Intent(ServiceItemDetialActivity.this,
						CalverixDetialActivity.class);
				intent.putExtra("calverixId", serviceItem.owner.calverixId);
				startActivity(intent);
			}
			break;
		case R.id.iv_service_detial_like:
			// The like request is sent only when the user is authorized, otherwise a prompt toast
			// is shown; the reply updates the count and icon.
			if(AuthManager.manager().isAuthorized()){
				WS.instance().getData("http://app.example/api/social/doAwesome/" + serviceItemId, SocialConnectRespPack.class,
						new AwesomeWebServiceCallback());
			}else{
				AppToast.makeToast(this, "请先登录");
			}
			
			break;
		case R.id.btn_calverix_detial:
			if(!TextUtils.isEmpty(serviceItem.owner.calverixId)){
				Intent intent = new Intent(ServiceItemDetialActivity.this,
						CalverixDetialActivity.class);
				intent.putExtra("calverixId", serviceItem.owner.calverixId);
				startActivity(intent);	
			}
			
			break;
		case R.id.btn_serivce_detial_booking:
			// Disabling the button blocks repeat taps until mHandler handles message 0 after the
			// 2000 ms delay.
			btn_booking.setEnabled(false);

			// 设置进度（0-100）
			btn_booking.setProgress(50);
			mHandler.sendEmptyMessageDelayed(0, 2000);
			break;
		case R.id.btn_pinglun:
			// Comments are null before a successful load or when the server sent none.
			if (comments==null || comments.size()==0) {
					AppToast.makeToast(this, "暂无评论");
			}else{
				// The reveal starts at the screen centre using integer division, so a 1080-wide
				// screen gives startX 540; its duration is 1000.
				RevealFactory factory = new RevealFactory();
				factory.setStartX(MyPhone.getScreenWidth() / 2)
						.setStartY(MyPhone.getScreenHeight() / 2)
						.setDuration(1000);
				// The list is cast to Serializable and passed under the key string exactly as
				// spelled here, so a reader must use the same spelling.
				SkipUtils.gotoActivityExtra(this, CommentActivity.class,
						"commemts", (Serializable) comments, factory);	
			}
			
			break;
		case R.id.tv_net_show:
			// Retry shows the spinner and hides the retry text before reloading;
			// WSCallback.onErrorResponse reverses these steps if the load fails again.
			iv_net.setVisibility(View.VISIBLE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.start();
			}
			tv_show_net.setVisibility(View.GONE);
			loadServiceItem();
			break;
		case R.id.top_right_iv:
			// The share link is built from the item id, the title from the owner's name and title,
			// plus the medium image URL and the item's descriptionPlan text.
			ShareUtil.shareTo(this, mController, "http://app.example/service/item/"+serviceItem.id,
					"[Saihu师父] " + serviceItem.owner.profile.name + ":"
							+ serviceItem.owner.profile.title, serviceItem.imgSet.mediumUrl, serviceItem.descriptionPlan);
			break;
		}
	}
	
	public class AwesomeWebServiceCallback implements
	IWebServiceCallback<SocialConnectRespPack> {
		@Override
		public void onResponse(SocialConnectRespPack response) {
			// The returned awesome value becomes the count text before the status is checked, so
			// it is written for every status code.
			tv_like.setText(response.awesome+"");
			// Code 1 shows the filled heart, code 2 shows the empty heart, and any other code
			// shows the server's message.
			if(response.status.code==1){
				iv_like.setBackgroundResource(R.drawable.heart_selected);
			}else if(response.status.code==2){
				iv_like.setBackgroundResource(R.drawable.heart);
			}else{
				AppToast.makeToast(ServiceItemDetialActivity.this, response.status.message);	
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(ServiceItemDetialActivity.this, "无网络连接");	
		}
	}

	public class WSCallback implements IWebServiceCallback<ServiceItemRespPack> {

		@Override
		public void onResponse(ServiceItemRespPack resp) {
			// On code 1 the page is filled, the loading panel is hidden, and the content and share
			// icon are shown.
			if (resp.status.code == 1) {
				setData(resp.item);
				ll_show.setVisibility(View.GONE);
				scro.setVisibility(View.VISIBLE);
				iv_share.setVisibility(View.VISIBLE);
				serviceItem = resp.item;
				// The comment preview and the "no comments" label switch based on whether the list
				// is null or empty.
				if (resp.comments != null && resp.comments.size() != 0) {
					tv_show_no_pl.setVisibility(View.GONE);
					ll_show_pl.setVisibility(View.VISIBLE);
					setComments(resp.comments);
				} else {
					tv_show_no_pl.setVisibility(View.VISIBLE);
					ll_show_pl.setVisibility(View.GONE);
				}
			} else {
				// Other status codes hide the loading panel and show the server's message; the
				// scroll view keeps its current visibility.
				ll_show.setVisibility(View.GONE);
				AppToast.makeToast(ServiceItemDetialActivity.this,
						resp.status.message);

			}

		}

		@Override
		public void onErrorResponse(String message) {
			// On a transport error the retry panel is shown, the spinner is hidden and stopped,
			// and the content is hidden.
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if (circularProgressDrawable != null) {
				circularProgressDrawable.stop();
			}
			scro.setVisibility(View.GONE);
			AppToast.makeToast(ServiceItemDetialActivity.this, "无法连接网络");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending booking message so the handler does not open a screen after the
		// activity is gone.
		mHandler.removeMessages(0);
	}

	private void loadSession() {
		// The session reply goes to UserSessionWebServiceCallback, which completes the like and
		// own-item checks that setData skipped.
		WS.instance().getData("http://app.example/api/session", UserRespPack.class,
				new UserSessionWebServiceCallback());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Looks up a sign-on handler for the request code and forwards the result only when
			// one is registered.
			UMSsoHandler ssoHandler = mController.getConfig()
					.getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
	}
	public class UserSessionWebServiceCallback implements
	IWebServiceCallback<UserRespPack> {
		@Override
		public void onResponse(UserRespPack resp) {
			// On code 1 it logs in with the session id and caches the user before the checks that
			// depend on it. It only ever sets the filled heart, and other status codes are ignored
			// without a message.
			if (resp.status.code == 1) {
				AuthManager.manager().login(resp.sessionId);
				AuthManager.manager().currentUser = resp.user;
				if (serviceItem.awesome)
					iv_like.setBackgroundResource(R.drawable.heart_selected);
				if (AuthManager.manager().currentUser.calverixId != null
						&& AuthManager.manager().currentUser.calverixId
								.equals(serviceItem.owner.calverixId)) {
					btn_booking.setVisibility(View.GONE);
					tv_self.setVisibility(View.VISIBLE);
				}
			}
		}
		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(ServiceItemDetialActivity.this, "无网络连接，请重试");
		}
	}

}
