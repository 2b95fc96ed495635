/*
 * Shows one question in detail. The question object passed in the intent fills the header fields,
 * and a GET request by its id fetches the answers. The response listener turns the "answers" array
 * into LocalSaihus items and shows them in a horizontal list, hiding the no-answer text; an empty
 * array leaves the layout as it is. The listener uses views that initView assigns.
 */
package com.calverix.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calverix.adapter.AnswerAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalIssue;
import com.calverix.local.LocalSaihus;
import com.calverix.util.DateUtil;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.CircleImageView;
import com.calverix.view.HorizontalListView;
import com.calverix.view.TopBarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题详情类
 */
public class QuestionDetialActivity extends Activity implements
		View.OnClickListener {

	private TopBarView top_question;
	private TextView tv_right, tv_title, tv_time, tv_money, tv_name, tv_time_limlt, tv_answer,
	tv_is_answer,tv_look;
	private CircleImageView circle;
	private WebView tv_context;
	private LocalIssue info = new LocalIssue();
	private HorizontalListView listview;
	private LinearLayout llayout;
	private String id;
	List<LocalSaihus> list;
	LocalSaihus answer;
	private AnswerAdapter adapter;
View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_detail);
		// The intent must carry a "question" extra of type LocalIssue, and its id forms the
		// request path.
		info = (LocalIssue) getIntent().getSerializableExtra("question");
		id = info.getId();
		VolleyClent.getInstance().getData(Request.Method.GET, this,
				"http://beta.service.example/api/issue/info/" + id, new HashMap<>());
		VolleyClent.setListener(new VolleyClent.ResponseListener() {

			@Override
			public void getJsonObject(int code, JSONObject object) {
				// Only code 1 is handled; JSON errors are printed and not shown to the user.
				if(code==1){
					try {
						JSONArray array = object.getJSONArray("answers");
						if (array.length() > 0) {
							tv_is_answer.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							list=getAnswer(array);
							adapter=new AnswerAdapter(QuestionDetialActivity.this, list);
							listview.setAdapter(adapter);
						
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		initView();
		initEvent();
	}

	/**
	 * Builds one LocalSaihus per array element with id, profile name and avatar. It reassigns the
	 * list and answer fields and throws JSONException when id, profile or name is missing.
	 */
	protected List<LocalSaihus> getAnswer(JSONArray Jarray) throws JSONException {
		list=new ArrayList<>();
			for (int i = 0; i < Jarray.length(); i++) {
				answer=new LocalSaihus();
				answer.setId(Jarray.getJSONObject(i).getString("id"));
				answer.setName(Jarray.getJSONObject(i).getJSONObject("profile").getString("name"));
				// isNull is true for both a missing key and a JSON null, so either case falls back
				// to avatarImageSet.iconUrl; for example a profile with avatarURL null uses the
				// icon set's URL.
				if(!Jarray.getJSONObject(i).getJSONObject("profile").isNull("avatarURL")){
				answer.setUrl(Jarray.getJSONObject(i).getJSONObject("profile").getString("avatarURL"));
				}else{
					answer.setUrl(Jarray.getJSONObject(i).getJSONObject("profile")
							.getJSONObject("avatarImageSet").getString("iconUrl"));
				}
				list.add(answer);
			}
		return list;
	}

	private void initView() {

		top_question = (TopBarView) findViewById(R.id.top_question);
		top_question.setRightText("回答");
		tv_right = (TextView) findViewById(R.id.top_right_tv);
		tv_right.setVisibility(View.VISIBLE);

		// This listener is replaced by initEvent, which sets the activity itself as the handler.
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		top_question.setTitle("详情");
		top_question.setActivity(this);

		llayout = (LinearLayout) findViewById(R.id.ll_question_detial);
		tv_name = (TextView) findViewById(R.id.tv_detial_name);
		tv_title = (TextView) findViewById(R.id.tv_detial_tile);
		tv_money = (TextView) findViewById(R.id.tv_detial_money);
		tv_time = (TextView) findViewById(R.id.tv_detial_send_time);
		tv_context = (WebView) findViewById(R.id.tv_detial_context);
		tv_time_limlt = (TextView) findViewById(R.id.tv_detial_time_limlt);
		tv_answer = (TextView) findViewById(R.id.tv_detial_answer_person);
		tv_look=(TextView)findViewById(R.id.tv_detial_look_person);
		circle = (CircleImageView) findViewById(R.id.circle_issue_head);
		tv_is_answer = (TextView) findViewById(R.id.tv_is_answer);
		listview=(HorizontalListView)findViewById(R.id.lv_issue_answer);
		tv_title.setText(info.getTitle());
		// A zero price gets the gray badge style; any other price gets the red text and the
		// alternate background.
		if(info.getPrice()==0){
			tv_money.setTextColor(Color.GRAY);
			tv_money.setBackgroundResource(R.drawable.money_bg1);
		}else{
			tv_money.setBackgroundResource(R.drawable.money_bg);
			tv_money.setTextColor(Color.parseColor("#ce4c5c"));
		}
		// The price is cast to int before display, so any fraction is dropped.
		tv_money.setText("￥"+(int)info.getPrice());
		ImageLoaderUtil.setCircleImageLader(this, circle, info.getUrl());		
		tv_time.setText(DateUtil.DateturnLong(info.getCreatTime()));
		// An empty base URL is given, and the content is rendered as UTF-8 HTML rather than plain
		// text.
		tv_context.loadDataWithBaseURL("", info.getContent(), "text/html",
				"utf-8", "");
		tv_time_limlt.setText("回答期限："+DateUtil.longTurnDate(info.getTime()));
		tv_answer.setText("回答人数："+info.getAnswerCount());
		tv_look.setText("观看人数："+info.getViewCount());
		// If StringUtil.corrent throws UnsupportedEncodingException, the name view keeps its
		// layout text.
		try {
			tv_name.setText(StringUtil.corrent(info.getName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	
	}

	private void initEvent() {
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
