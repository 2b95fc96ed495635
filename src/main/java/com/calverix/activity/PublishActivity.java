/*
 * Lets the user compose and publish a question with a title, body, reward amount and answer
 * deadline. Two tappable rows open drop-down popups over fixed option lists and store the picked
 * values in fields, and the top bar's right text submits. Submission checks the two text fields,
 * then posts the form with the stored session id and opens the main screen when the response code
 * is 1.
 */
package com.calverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calverix.adapter.MyListAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.util.AppToast;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.view.MyPopupWindow;
import com.calverix.view.TopBarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PublishActivity extends Activity implements View.OnClickListener {
	private TopBarView topBarView;
	private RelativeLayout spinnner1,spinnner0;
	private TextView tv_publish;
	private TextView mTitle0,mTitle1;
	private List<String> moneys,days;
	private EditText et_title,et_content;
	/**
	 * Reward and deadline stay 0 until an option is picked, so an unchanged form posts price 0 and
	 * deadLine 0.
	 */
	int money=0,day=0;
	String title;
	String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);
		initView();
	}

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.topbar);
		topBarView.setTitle(getResources().getString(R.string.send));
		// The right-hand text view is looked up from the activity layout and made visible below;
		// it acts as the publish button.
		tv_publish = (TextView) findViewById(R.id.top_right_tv);
		topBarView.setRightText(getResources().getString(R.string.publish));
		spinnner1 = (RelativeLayout) findViewById(R.id.rl_spinner1);
		spinnner0 = (RelativeLayout) findViewById(R.id.rl_spinner0);
		mTitle1 = (TextView) findViewById(R.id.tv_text1);
		mTitle0 = (TextView) findViewById(R.id.tv_text0);
		tv_publish.setVisibility(View.VISIBLE);
	        et_title=(EditText)findViewById(R.id.et_publish_title);
		et_content=(EditText)findViewById(R.id.et_publish_context);
		spinnner1.setOnClickListener(this);
		spinnner0.setOnClickListener(this);
		tv_publish.setOnClickListener(this);
		topBarView.setActivity(this);
		// Options are kept as strings for the popup and parsed to int on selection; for example
		// picking position 3 of moneys shows "10" and sets money to 10.
		moneys = new ArrayList<String>();
		moneys.add("0");
		moneys.add("1");
		moneys.add("5");
		moneys.add("10");
		moneys.add("20");
		moneys.add("30");
		moneys.add("50");
		moneys.add("100");
		moneys.add("250");
		days=new ArrayList<String>();
		days.add("1");
		days.add("3");
		days.add("10");
		days.add("15");
		days.add("20");
		days.add("30");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_spinner0:
			// A new popup is built on each tap, as wide as the tapped row and anchored directly
			// under it with no offset.
			MyPopupWindow window0 = new MyPopupWindow(this,
					spinnner0.getWidth(), days);

			window0.showAsDropDown(spinnner0, 0, 0);
			window0.setOnItemClickListener(new MyListAdapter.onItemClickListener() {

				@Override
				public void click(int position, View view) {

					mTitle0.setText("" + days.get(position));
					day=Integer.parseInt(days.get(position));

				}
			});
			break;

		case R.id.rl_spinner1:
			MyPopupWindow window1 = new MyPopupWindow(this,
					spinnner1.getWidth(), moneys);

			window1.showAsDropDown(spinnner1, 0, 0);
			window1.setOnItemClickListener(new MyListAdapter.onItemClickListener() {

				@Override
				public void click(int position, View view) {

					mTitle1.setText("" + moneys.get(position));
					money=Integer.parseInt(moneys.get(position));

				}
			});
			break;

		// Title is checked before content, so with both empty only the title prompt is shown;
		// either failure breaks out without sending.
		case R.id.top_right_tv:
			title=et_title.getText().toString();
			content=et_content.getText().toString();
			if(TextUtils.isEmpty(title)){
				AppToast.makeToast(this, "请输入标题");
				break;
			}
			if(TextUtils.isEmpty(content)){
				AppToast.makeToast(this, "请输入内容");
				break;
			}
			send(title, content, money, day);
		default:
			break;
		}
		
	}

	private void send(String mTitle, String mContent, int mMoney, int mDay) {
		// The session id is read from the "config" preferences and passed along with the form map.
		String sessionId=SharePreferenceUtil.getSharePreStr(this, "config", "sessionId");
		Map<String,Object> map=new HashMap<>();
		map.put("title",mTitle);
		map.put("contents",mContent);
		map.put("price",mMoney);
		map.put("deadLine",mDay);
		// repost and morePrice are always sent as false from this screen.
		map.put("repost", false);
		map.put("morePrice", false);
		VolleyClent.getInstance().send(PublishActivity.this, Request.Method.POST,"https://beta.service.example/api/issue/doEdit",sessionId,map);
		VolleyClent.setListener(new VolleyClent.ResponseListener() {
			
			@Override
			public void getJsonObject(int code, JSONObject object) {
				// Only code 1 leads on to the main screen; any other code leaves the user on this
				// screen.
				if(code==1){
					startActivity(new Intent(PublishActivity.this,MainActivity.class));
				}
			}
		});
	}

}
