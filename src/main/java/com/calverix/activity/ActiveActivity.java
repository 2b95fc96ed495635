/*
 * Shows a campaign page in an embedded WebView and, at the same time, fetches share metadata for
 * the top-right share icon. initView sets up the views, the loading spinner and the WebView
 * client, then starts the page load. onCreate then sends the share request. Its callback stores
 * the title, description, icon and URL in fields and makes the share icon visible. onClick passes
 * those fields to the share helper, so sharing uses whatever the last successful response set.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.ShareRespPack;
import com.calverix.util.AppToast;
import com.calverix.util.ShareUtil;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class ActiveActivity extends BaseActivity implements View.OnClickListener{
	WebView web_active;
	TopBarView topBarView;
	private LinearLayout ll_show;
	private ImageView iv_share;
	private CircularProgressDrawable circularProgressDrawable;
	ImageView iv_show;
	/**
	 * Share controller handed to ShareUtil on each click; it is created once per activity
	 * instance.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private String shareDesc;
	private String shareIcon;
	private String shareTitle;
	private String shareUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		initView();
		initEvent();
		
		  // This request runs alongside the WebView load started in initView, and only a response
		  // with status code 1 fills the share fields.
		  WS.instance().getData("http://app.example/api/app/share/url/campaign",
					ShareRespPack.class, new WSCallback());
	}

	

	 private void initEvent() {
         iv_share.setOnClickListener(this);
	}



	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_active);
		topBarView.setTitle("最新活动");
		topBarView.setActivity(this);
		iv_share = (ImageView) findViewById(R.id.top_right_iv);
		iv_show = (ImageView) findViewById(R.id.iv_active_show);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		// Spinner in the title-bar colour, shown in iv_show until onPageFinished hides it.
		circularProgressDrawable = new CircularProgressDrawable(getResources().getColor(R.color.zone_title_bg), 5.0F);
		iv_show.setImageDrawable(circularProgressDrawable);

		web_active = (WebView) findViewById(R.id.web_active);
		web_active.getSettings().setJavaScriptEnabled(true);
		web_active.setVerticalScrollBarEnabled(false);
		web_active.setWebViewClient(new WebViewClient() {

			// 在点击请求的是链接是才会调用，重写此方法返回true表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// This runs after every page load, including links followed inside the view, so
				// later calls hide views that are already gone.
				ll_show.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					iv_show.setVisibility(View.GONE);
					circularProgressDrawable.stop();
				}
				super.onPageFinished(view, url);
			}

		});

		// 调用loadUrl方法为WebView加入链接

		web_active.loadUrl("http://app.example/mobile/ios/campaign_page");
		

	}




	public class WSCallback implements IWebServiceCallback<ShareRespPack> {

		@Override
		public void onResponse(ShareRespPack resp) {
			if (resp.status.code == 1) {
				shareUrl = resp.shareUrl;
				shareDesc = resp.shareDesc;
				shareIcon = resp.shareIcon;
				shareTitle = resp.shareTitle;
				// The share icon is made visible only here, after the share fields have been set.
				iv_share.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(ActiveActivity.this, "无法连接网络");

		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_right_iv:
			// Passes the fields set by WSCallback; they stay null until a successful response
			// arrives.
			ShareUtil.shareTo(this, mController, shareUrl, shareTitle, shareIcon, shareDesc);
			break;

		default:
			break;
		}
	}
}
