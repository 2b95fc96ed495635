/*
 * Loads one profile by the id passed in the intent and fills a detail screen with its name, title,
 * avatar, HTML description and experience, rating stars, response rate, service items and comment
 * count. loadData sends an asynchronous request whose result reaches CalverixWSCallback, which
 * writes the views and stores the adapter, the comment list and the share fields. Click handlers
 * read that shared state later: the all-comments button needs comments, list taps need adapter,
 * and the share icon needs the share fields. On a network error a retry panel is shown, and
 * tapping it restarts the spinner and calls loadData again.
 */
package com.calverix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calverix.adapter.CalverixOfSubjectAdapter;
import com.calverix.factory.RevealFactory;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.CalverixRespPack;
import com.calverix.model.vo.CommentVO;
import com.calverix.model.vo.InstantCalverixVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.MyPhone;
import com.calverix.util.ShareUtil;
import com.calverix.util.SkipUtils;
import com.calverix.util.WebViewUtil;
import com.calverix.view.CircularProgressDrawable;
import com.calverix.view.TopBarView;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.Serializable;
import java.util.List;

public class CalverixDetialActivity extends BaseActivity implements View.OnClickListener{
	
	private CalverixOfSubjectAdapter adapter;
	/**
	 * Read from the intent extra "calverixId" in onCreate and concatenated into both the request
	 * URL and the share URL, so a missing extra becomes the text "null" in each.
	 */
	private String calverixId;
	
	private TopBarView top_user;
	private TextView tv_name,tv_name_content,tv_pl_num,tv_show_net,tv_rate;
	private ImageView iv_head,iv_net;
	private WebView web_user_descr,web_user_intr;
	private ListView lv_subject;
	/**
	 * Set only when a successful response carries a comment list; while it is null or empty the
	 * all-comments button shows a toast instead of opening the list.
	 */
	private List<CommentVO> comments;
	private Button btn_all_pl;
	/**
	 * Built once and reused on every retry: the retry tap starts it and an error response stops
	 * it.
	 */
	private CircularProgressDrawable circularProgressDrawable;
	private LinearLayout ll_show;
	private ScrollView sv_show;

	private ImageView iv_share;
	//五颗星星
	private ImageView iv_star1,iv_star2,iv_star3,iv_star4,iv_star5;
	
	//Share
	private String shareUrl;
	/**
	 * The four share fields stay null until getUserInfo fills them from a successful response, and
	 * they are passed unchanged to ShareUtil on a share tap.
	 */
	private String shareTitle;
	private String shareIcon;
	private String shareDesc;
	
	/**
	 * The UMeng social controller handed to ShareUtil each time the share icon is tapped.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saihudetial);
		
		PushAgent.getInstance(this).onAppStart();
		calverixId=getIntent().getStringExtra("calverixId");
		// Views must be bound before initEvent attaches listeners to them and before loadData's
		// callback writes into them.
		initView();
		initEvent();
		loadData();
	}
	
	private void initEvent() {
		iv_head.setOnClickListener(this);
		tv_show_net.setOnClickListener(this);
		btn_all_pl.setOnClickListener(this);
		iv_share.setOnClickListener(this);
	}

	private void initView() {
		top_user=(TopBarView) findViewById(R.id.top_calverix);
		top_user.setActivity(this);
		iv_share=(ImageView) findViewById(R.id.top_right_iv);
		tv_name=(TextView) findViewById(R.id.tv_calverix_name);
		tv_name_content=(TextView) findViewById(R.id.tv_calverix_content);
		tv_pl_num=(TextView) findViewById(R.id.tv_calverix_pl);
		iv_head=(ImageView) findViewById(R.id.iv_calverix_head);
		tv_rate=(TextView) findViewById(R.id.tv_calverix_rate);
		
		circularProgressDrawable=new CircularProgressDrawable(getResources().getColor(R.color.zone_title_bg),5.0f);
		iv_net=(ImageView) findViewById(R.id.iv_net);
		iv_net.setImageDrawable(circularProgressDrawable);
		
		btn_all_pl=(Button) findViewById(R.id.btn_calverix_detial_all_pl);
		
		web_user_descr=(WebView) findViewById(R.id.web_calverix_descr);
		web_user_intr=(WebView) findViewById(R.id.web_calverix_intr);
		tv_show_net=(TextView) findViewById(R.id.tv_net_show);
		ll_show=(LinearLayout) findViewById(R.id.ll_show);
		sv_show=(ScrollView) findViewById(R.id.sv_show);
		
		iv_star1=(ImageView) findViewById(R.id.iv_star1);
		iv_star2=(ImageView) findViewById(R.id.iv_star2);
		iv_star3=(ImageView) findViewById(R.id.iv_star3);
		iv_star4=(ImageView) findViewById(R.id.iv_star4);
		iv_star5=(ImageView) findViewById(R.id.iv_star5);
		
		lv_subject=(ListView) findViewById(R.id.lv_calverix_detial_subject);
		// Positions index adapter.mListInfo, the list built from the response's service items; the
		// tap opens ServiceItemDetialActivity with that item's id under "serviceItemId" and closes
		// this screen.
		lv_subject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ServiceItemVO info=adapter.mListInfo.get(position);
				Intent intent=new Intent(CalverixDetialActivity.this, ServiceItemDetialActivity.class);
				Bundle mBundle=new Bundle();
				mBundle.putSerializable("serviceItemId", info.id);
				intent.putExtras(mBundle);
				startActivity(intent);
				finish();
			}
		});
	}
	
	private void loadData(){
		// Returns at once; the result or the error arrives later in CalverixWSCallback.
		WS.instance().getData("http://app.example/api/calverix/"+calverixId, CalverixRespPack.class, new CalverixWSCallback());
	}
	
	/**
	 * Description and experience are each placed into WebViewUtil.default_tmpl by replacing
	 * ###innerText### and loaded as HTML; a null field leaves its view as it was, while name,
	 * title-bar text and avatar are read without checks.
	 */
	private void getUserInfo(InstantCalverixVO calverix){
		
		shareUrl="http://app.example/calverix/"+calverixId;
		shareTitle=calverix.user.profile.name;
		shareIcon=calverix.user.profile.avatarImageSet.largeUrl;
		shareDesc=calverix.user.profile.title;
		
		top_user.setTitle(calverix.user.profile.name);
		if(calverix.user.profile.description!=null){
			String html_descr=WebViewUtil.default_tmpl;
			html_descr=html_descr.replace("###innerText###", calverix.user.profile.description);
			web_user_descr.loadDataWithBaseURL("", html_descr, "text/html", "utf-8", "");
		}
		if(calverix.user.profile.title!=null){
			tv_name_content.setText(calverix.user.profile.title);
		}
		if(calverix.user.profile.experience!=null){
			String html_intr=WebViewUtil.default_tmpl;
			html_intr=html_intr.replace("###innerText###", calverix.user.profile.experience);
			web_user_intr.loadDataWithBaseURL("", html_intr, "text/html", "utf-8", "");
		}
		ImageLoaderUtil.setImageLader(this, iv_head, calverix.user.profile.avatarImageSet.largeUrl);
		tv_name.setText(calverix.user.profile.name);
		
		// Revealed here so the share icon appears only after the share fields have values.
		iv_share.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Gives the first star icons the star drawable, e.g. 3 sets it on iv_star1 to iv_star3 and
	 * leaves 4 and 5 alone; any value outside 1 to 5, including the 0 used for a missing rate,
	 * changes nothing.
	 */
	private void setStar(int star){
		switch (star) {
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
		default:
			break;
		}
	}
	
	/**
	 * Sets the list's height to the sum of all row heights plus one divider between each pair,
	 * e.g. 3 rows of 100px with 2px dividers gives 304; with no adapter the height is unchanged.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int len=listAdapter.getCount();
			for (int i = 0; i<len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// Zero is MeasureSpec.UNSPECIFIED for both dimensions, so each row reports its
				// natural height.
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_calverix_detial_all_pl:
			if(comments==null||comments.size()==0){
				AppToast.makeToast(this, "暂无评论");
			}else{
				RevealFactory factory=new RevealFactory();
				// The reveal starts from the screen centre with duration 1000, and the list
				// travels under the key "commemts", which CommentActivity must read with the same
				// spelling.
				factory.setStartX(MyPhone.getScreenWidth()/2).setStartY(MyPhone.getScreenHeight()/2).setDuration(1000);
				SkipUtils.gotoActivityExtra(this,
						CommentActivity.class,
						"commemts",
						(Serializable) comments,
						factory);
			}
			break;
		case R.id.tv_net_show:
			// Swaps the retry text for the spinner before resending; the callback then hides or
			// restores the panel.
			iv_net.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.GONE);
			if(circularProgressDrawable!=null){
				circularProgressDrawable.start();
			}
			loadData();
			break;
		case R.id.top_right_iv:
			ShareUtil.shareTo(this, mController, shareUrl, shareTitle, shareIcon, shareDesc);
			break;
		default:
			break;
		}
	}
	
	public class CalverixWSCallback implements IWebServiceCallback<CalverixRespPack>{

		@Override
		public void onResponse(CalverixRespPack resp) {
			// Status code 1 means success; any other code hides the loading panel, shows the
			// server message and leaves the content hidden.
			if(resp.status.code.intValue()==1){
				getUserInfo(resp.calverix);
				// Stars and the rate text appear only when responseRate is present, e.g. 95 shows
				// "95%"; a null rate counts as 0 and lights no stars.
				if(resp.responseRate!=null){
					setStar(resp.calverix.rate == null ? 0 : resp.calverix.rate.intValue());
					tv_rate.setText(resp.responseRate+"%");
				}
				// Replaced on every successful load; the list item click handler reads this field.
				adapter=new CalverixOfSubjectAdapter(CalverixDetialActivity.this, resp.serviceItems);
				lv_subject.setAdapter(adapter);
				// Must run after setAdapter so the measurement sees the new rows.
				setListViewHeight(lv_subject);
				if(resp.comments!=null){
					comments=resp.comments;
					tv_pl_num.setText(comments.size()+" 评论");
				}
				ll_show.setVisibility(View.GONE);
				sv_show.setVisibility(View.VISIBLE);
				
			}else{
				ll_show.setVisibility(View.GONE);
				AppToast.makeToast(CalverixDetialActivity.this, resp.status.message);
			}
		}

		@Override
		public void onErrorResponse(String message) {
			// Shows the retry text instead of the spinner, and hides the content until a later
			// load succeeds.
			ll_show.setVisibility(View.VISIBLE);
			tv_show_net.setVisibility(View.VISIBLE);
			iv_net.setVisibility(View.GONE);
			if(circularProgressDrawable!=null){
				circularProgressDrawable.stop();
			}
			sv_show.setVisibility(View.GONE);
			AppToast.makeToast(CalverixDetialActivity.this, "无法连接网络");
		}
		
	}

}
