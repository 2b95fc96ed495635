/*
 * Shows a recruitment web page in a WebView with a progress spinner and offers to share it. The
 * page load and the share-data request start independently in onCreate. The spinner area is hidden
 * once the page finishes loading, and the share icon is made visible only after the share request
 * succeeds. Clicking the icon passes the stored share fields and mController to ShareUtil.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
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

/**
 * 立即认证
 */
public class IdentificationActivity extends BaseActivity implements
		View.OnClickListener {
	private TopBarView topBarView;
	WebView web_identification;
	ImageView iv_show;
	private LinearLayout ll_show;
	private ImageView iv_share;

	private String shareUrl;
	private String shareDesc;
	private String shareIcon;
	private String shareTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification);

		initView();
		initEvent();

		WS.instance().getData("http://app.example/api/app/share/url/recruit", ShareRespPack.class,
				new WSCallback());
	}

	private void initEvent() {
		iv_share.setOnClickListener(this);
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_identification);
		topBarView.setTitle("成为师父");
		topBarView.setActivity(this);

		web_identification = (WebView) findViewById(R.id.web_identification);
		iv_share = (ImageView) findViewById(R.id.top_right_iv);

		iv_show = (ImageView) findViewById(R.id.iv_identification_show);
		ll_show = (LinearLayout) findViewById(R.id.ll_show);
		// Assigned here although it is declared at the end of the class; onPageFinished checks it
		// for null before hiding the spinner.
		circularProgressDrawable = new CircularProgressDrawable(getResources()
				.getColor(R.color.zone_title_bg), 5.0f);
		iv_show.setImageDrawable(circularProgressDrawable);
		WebSettings wvs = web_identification.getSettings();
		// 是否允许加载Javascript
		wvs.setJavaScriptEnabled(true);
		// 去掉竖直的滚动条（WebView垂直滚动）
		web_identification.setVerticalScrollBarEnabled(false);

		web_identification.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				ll_show.setVisibility(View.GONE);
				if (circularProgressDrawable != null) {
					iv_show.setVisibility(View.GONE);
					circularProgressDrawable.stop();
				}
			}
		});
		web_identification.loadUrl("http://app.example/mobile/recruit");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_right_iv) {
			// The share fields are those stored by the last successful WSCallback response.
			ShareUtil.shareTo(this, mController, shareUrl, shareTitle,
					shareIcon, shareDesc);
		}
	}

	public class WSCallback implements IWebServiceCallback<ShareRespPack> {
		@Override
		public void onResponse(ShareRespPack resp) {
			// Only status 1 fills the share fields and shows the icon; other codes leave both
			// unchanged and show no message.
			if (resp.status.code == 1) {
				shareUrl = resp.shareUrl;
				shareDesc = resp.shareDesc;
				shareIcon = resp.shareIcon;
				shareTitle = resp.shareTitle;
				iv_share.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			AppToast.makeToast(IdentificationActivity.this, "无法连接网络");
		}
	}

	// 页面加载进度动画
	private CircularProgressDrawable circularProgressDrawable;

	/**
	 * Social service controller passed to ShareUtil on every share click.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
}
