/*
 * Shows an online-masters screen: one featured master on top and a horizontally scrolling list of
 * saihus below, both filled from a single JSON response. onCreate binds the views and posts
 * message 0 to the handler, which issues the GET request and registers the success and error
 * listeners. On success the "masters" array is parsed by getMaster and the first entry is drawn by
 * setMaster, then the "saihus" array is parsed by getSaihus and handed to the adapter. The shared
 * list field ends up holding the saihus, so item clicks open the detail screen with that entry's
 * id. The retry text re-posts message 0.
 */
package com.calverix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calverix.adapter.CalveRixAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalSaihus;
import com.calverix.local.LocalTag;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.HorizontalListView;
import com.calverix.view.TopBarView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalverixActivity extends Activity {

	private TopBarView topBarView;

	private HorizontalListView listview;// 横向滚动 listview
	/**
	 * Written by both getMaster and getSaihus, and read by the item click listener; after a
	 * successful load it holds the saihus list shown by the adapter.
	 */
	List<LocalSaihus> list;
	LocalSaihus calverix;
	JSONArray calverixTag;// 标签
	List<LocalTag> tagList;
	LocalTag tag;
	private CalveRixAdapter adapter;

	// 师傅
	private ImageView iv_master_head;
	private TextView tv_master_name;
	private TextView tv_master_title;
	private TextView tv_tag1, tv_tag2, tv_tag3;// 师父的标签
	JSONArray tags;// 标签

	// 加载状态
	private TextView tv_show;
	private LinearLayout ll_loading;
	private LinearLayout ll_calverix_show;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calverix);
		listview = (HorizontalListView) findViewById(R.id.hor_listView);

		initView();

		// Starts the first load; the same message is re-sent when the retry text is tapped.
		handler.sendEmptyMessage(0);// 获取赛葫图的信息

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(CalverixActivity.this,
						CalverixDetialActivity.class);
				// Positions map onto list only because getSaihus runs after getMaster in the
				// success callback, leaving list equal to the adapter's data.
				intent.putExtra("calverixId", list.get(position).getId());
				startActivity(intent);

			}
		});
	}

	// 设置师傅信息
	protected void setMaster(List<LocalSaihus> list, int i)
			throws UnsupportedEncodingException {
		String url = list.get(i).getUrl();

		ImageLoaderUtil.setImageLader(this, iv_master_head, url);
		tv_master_name.setText(StringUtil.corrent(list.get(i).getName()));
		tv_master_title.setText("" + StringUtil.corrent(list.get(i).getTitle()));

		List<LocalTag> tag = list.get(i).getTags();

		// Shows up to three tags, filling views in order; e.g. two tags make tv_tag1 and tv_tag2
		// visible, while tv_tag3 keeps the visibility the layout gave it.
		if (tag.size() > 2) {
			tv_tag1.setVisibility(View.VISIBLE);
			tv_tag2.setVisibility(View.VISIBLE);
			tv_tag3.setVisibility(View.VISIBLE);

			tv_tag1.setText(StringUtil.corrent(tag.get(0).getTag()));
			tv_tag2.setText(StringUtil.corrent(tag.get(1).getTag()));
			tv_tag3.setText(StringUtil.corrent(tag.get(2).getTag()));
		} else if (tag.size() > 1) {
			tv_tag1.setVisibility(View.VISIBLE);
			tv_tag2.setVisibility(View.VISIBLE);

			tv_tag1.setText(StringUtil.corrent(tag.get(0).getTag()));
			tv_tag2.setText(StringUtil.corrent(tag.get(1).getTag()));
		} else if (tag.size() > 0) {
			tv_tag1.setVisibility(View.VISIBLE);

			tv_tag1.setText(StringUtil.corrent(tag.get(0).getTag()));
		}

	}

	// 获取赛葫列表信息
	public List<LocalSaihus> getSaihus(JSONArray jsonArray)
			throws JSONException {
		// Replaces the shared list field, so it must run after getMaster for click positions to
		// match.
		list = new ArrayList<LocalSaihus>();

		for (int i = 0; i < jsonArray.length(); i++) {
			calverix = new LocalSaihus();

			calverix.setName(jsonArray.getJSONObject(i).getJSONObject("user")
					.getJSONObject("profile").getString("name"));

			// Uses profile.avatarURL when present, otherwise falls back to
			// profile.avatarImageSet.iconUrl.
			if (!jsonArray.getJSONObject(i).getJSONObject("user")
					.getJSONObject("profile").isNull("avatarURL")) {
				calverix.setUrl(jsonArray.getJSONObject(i).getJSONObject("user")
						.getJSONObject("profile").getString("avatarURL"));
			} else {
				calverix.setUrl(jsonArray.getJSONObject(i).getJSONObject("user")
						.getJSONObject("profile")
						.getJSONObject("avatarImageSet").getString("iconUrl"));
			}
			// When user.tags is null no setTags call is made for this entry.
			if (!jsonArray.getJSONObject(i).getJSONObject("user").isNull("tags")) {
				calverixTag = jsonArray.getJSONObject(i).getJSONObject("user")
						.getJSONArray("tags");

				calverix.setTags(getTag(calverixTag));
			} 
			
			calverix.setId(jsonArray.getJSONObject(i).getJSONObject("user")
					.getString("calverixId"));

			list.add(calverix);
		}
		return list;
	}

	// 获取师傅信息
	public List<LocalSaihus> getMaster(JSONArray jsonArray)
			throws JSONException {
		// Also writes the shared list field; getSaihus must overwrite it afterwards.
		list = new ArrayList<LocalSaihus>();

		for (int i = 0; i < jsonArray.length(); i++) {
			calverix = new LocalSaihus();

			calverix.setName(jsonArray.getJSONObject(i).getJSONObject("is")
					.getJSONObject("user").getJSONObject("profile")
					.getString("name"));

			// Title is optional; it is set only when profile.title is present.
			if (!jsonArray.getJSONObject(i).getJSONObject("is")
					.getJSONObject("user").getJSONObject("profile")
					.isNull("title")) {
				calverix.setTitle(jsonArray.getJSONObject(i)
						.getJSONObject("is").getJSONObject("user")
						.getJSONObject("profile").getString("title"));
			}

			if (!jsonArray.getJSONObject(i).getJSONObject("is")
					.getJSONObject("user").getJSONObject("profile")
					.isNull("avatarURL")) {
				calverix.setUrl(jsonArray.getJSONObject(i)
						.getJSONObject("is").getJSONObject("user")
						.getJSONObject("profile").getString("avatarURL"));
			} else {
				calverix.setUrl(jsonArray.getJSONObject(i)
						.getJSONObject("is").getJSONObject("user")
						.getJSONObject("profile")
						.getJSONObject("avatarImageSet").getString("iconUrl"));
			}

			// 标签
			if (!jsonArray.getJSONObject(i).getJSONObject("is")
					.getJSONObject("user").isNull("tags")) {
				tags = jsonArray.getJSONObject(i).getJSONObject("is")
						.getJSONObject("user").getJSONArray("tags");
			} else {
				// Substitutes an empty array so every master gets a tag list and setMaster can
				// call size() on it.
				tags = new JSONArray();
			}

			calverix.setTags(getTag(tags));

			list.add(calverix);
		}
		return list;
	}

	// 标签
	private List<LocalTag> getTag(JSONArray tags) throws JSONException {
		tagList = new ArrayList<LocalTag>();
		// Each element is read as {"tag":{"name":...},"perCent":number}; a missing key throws
		// JSONException to the caller.
		for (int i = 0; i < tags.length(); i++) {
			tag = new LocalTag();
			tag.setTag(tags.getJSONObject(i).getJSONObject("tag")
					.getString("name"));
			tag.setPerCent(tags.getJSONObject(i).getDouble("perCent"));
			tagList.add(tag);

		}
		return tagList;

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				VolleyClent.getInstance().getData(Request.Method.GET,
						CalverixActivity.this,
						"http://beta.appservice.example/api/index/calverix", new HashMap<String, String>());

				VolleyClent.setListener(new VolleyClent.ResponseListener() {

					@Override
					public void getJsonObject(int code, JSONObject response) {
						// Only code 1 is handled; any other code leaves the loading views as they
						// are.
						if (code == 1) {
							try {
								ll_loading.setVisibility(View.GONE);
								tv_show.setVisibility(View.GONE);
								ll_calverix_show.setVisibility(View.VISIBLE);

								JSONArray saihus = response
										.getJSONArray("saihus");
								JSONArray master = response
										.getJSONArray("masters");

								// Only the first master is drawn; an empty masters array throws
								// here and lands in the catch, which shows the retry text.
								setMaster(getMaster(master), 0);
								list = getSaihus(saihus);

								adapter = new CalveRixAdapter(CalverixActivity.this,
										list);
								listview.setAdapter(adapter);
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse or index failure swaps the content area for the retry
								// text.
								tv_show.setVisibility(View.VISIBLE);
								ll_calverix_show.setVisibility(View.GONE);
							}

						}
					}
				});

				VolleyClent.setErrorListener(new VolleyClent.MyErrorListener() {

					@Override
					public void getMessage(String errortext) {
						// Network errors hide both the loading and content areas, leaving the
						// retry text as the only way to reload.
						tv_show.setVisibility(View.VISIBLE);

						ll_loading.setVisibility(View.GONE);
						ll_calverix_show.setVisibility(View.GONE);
						AppToast.makeToast(CalverixActivity.this, "无法连接网络");
					}
				});

				break;
			}

		};
	};

	private void initView() {
		topBarView = (TopBarView) findViewById(R.id.top_calverix);
		topBarView.setTitle("师父在线");
		topBarView.setActivity(CalverixActivity.this);

		iv_master_head = (ImageView) findViewById(R.id.iv_master_head);
		tv_master_name = (TextView) findViewById(R.id.tv_master_name);
		tv_master_title = (TextView) findViewById(R.id.tv_master_title);

		tv_tag1 = (TextView) findViewById(R.id.tv_calverix_tag1);
		tv_tag2 = (TextView) findViewById(R.id.tv_calverix_tag2);
		tv_tag3 = (TextView) findViewById(R.id.tv_calverix_tag3);

		ll_loading = (LinearLayout) findViewById(R.id.ll_calverix_loading);
		ll_calverix_show = (LinearLayout) findViewById(R.id.ll_calverix_show);
		tv_show = (TextView) findViewById(R.id.tv_calverix_show);
		tv_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the loading view back before re-sending message 0, so the retry text cannot
				// be tapped again until the request ends.
				ll_loading.setVisibility(View.VISIBLE);
				tv_show.setVisibility(View.GONE);

				handler.sendEmptyMessage(0);
			}
		});
	}

}
