/*
 * Shows a paged list of questions sorted by price, with the first three items of each first page
 * moved out of the list into a three-column header. A first-page load starts when the fragment
 * becomes visible, through empty message 0 to the handler, and fetches page 1 through VolleyClent.
 * Pull-to-refresh and load-more from RefreshListView go through AddItemToContainer with a page
 * index. getIssueData turns each response into LocalIssue objects, putTopThreeInHead fills
 * listHead and the header, and any failure swaps the list for a tap-to-retry text.
 */
package com.calverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calverix.activity.QuestionDetialActivity;
import com.calverix.adapter.PriceAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalIssue;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.CircleImageView;
import com.calverix.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own RefreshListView listener, so onRefresh and onLoadMore below are called by
 * mListView.
 */
public class PriceFragment extends Fragment implements View.OnClickListener, RefreshListView.IHListViewListener {

	private LinearLayout ll_loading;

	private RefreshListView mListView;
	private PriceAdapter mAdapter;
	/**
	 * Created together with headView the first time addHeadView runs, then kept as headView's tag
	 * and read back from it on later loads.
	 */
	private ViewHeadHolder mHolder;

	View headView;
	/**
	 * Set only by the handler's first-page load; onLoadMore stops requesting pages once
	 * currentpage reaches it.
	 */
	private int totalPage;
	
	private TextView tv_show;
	LocalIssue issue;
	/**
	 * list is rebound by every getIssueData call to the page it just parsed; listHead holds up to
	 * three items shown in the header and is rebuilt on each first-page load or refresh.
	 */
	List<LocalIssue> list,listHead;

	public static PriceFragment newInstance() {
		PriceFragment fragment = new PriceFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Looks up the header's views once so addHeadView can refill them on each load; the digits 1,
	 * 2, 3 in each name match items 0, 1, 2 of listHead.
	 */
	class ViewHeadHolder {
		
		LinearLayout mTop1Layout1, mTop2Layout1, mTop3Layout1;
		RelativeLayout mTop1Layout2, mTop2Layout2, mTop3Layout2;
		RelativeLayout mTop1Layout3, mTop2Layout3, mTop3Layout3;
		
		ImageView mTopImg1, mTopImg2, mTopImg3, mLineIv1, mLineIv2;
		
		TextView mPrice1, mPrice2, mPrice3;
		TextView mNameTv1, mNameTv2,mNameTv3,mLevelTv1, mLevelTv2,mLevelTv3;
		
		CircleImageView mHeadIv1, mHeadIv2, mHeadIv3;
		
		public ViewHeadHolder(View view) {
			
			mLineIv1 = (ImageView) view.findViewById(R.id.line_1);
			mLineIv2 = (ImageView) view.findViewById(R.id.line_2);

			mPrice1 = (TextView) view.findViewById(R.id.scan_top_img1);
			mPrice2 = (TextView) view.findViewById(R.id.scan_top_img2);
			mPrice3 = (TextView) view.findViewById(R.id.scan_top_img3);
			
			mNameTv1 = (TextView) view.findViewById(R.id.scan_top_username1);
			mNameTv2 = (TextView) view.findViewById(R.id.scan_top_username2);
			mNameTv3 = (TextView) view.findViewById(R.id.scan_top_username3);
			
			mLevelTv1 = (TextView) view.findViewById(R.id.scan_top_lv1);
			mLevelTv2 = (TextView) view.findViewById(R.id.scan_top_lv2);
			mLevelTv3 = (TextView) view.findViewById(R.id.scan_top_lv3);
			
			mHeadIv1 = (CircleImageView) view.findViewById(R.id.scan_top_head1);
			mHeadIv2 = (CircleImageView) view.findViewById(R.id.scan_top_head2);
			mHeadIv3 = (CircleImageView) view.findViewById(R.id.scan_top_head3);
			
			mTop1Layout1 = (LinearLayout) view.findViewById(R.id.scan_info_top1_layout1);
			mTop2Layout1 = (LinearLayout) view.findViewById(R.id.scan_info_top2_layout1);
			mTop3Layout1 = (LinearLayout) view.findViewById(R.id.scan_info_top3_layout1);
			
			mTop1Layout2 = (RelativeLayout) view.findViewById(R.id.scan_info_top1_layout2);
			mTop2Layout2 = (RelativeLayout) view.findViewById(R.id.scan_info_top2_layout2);
			mTop3Layout2 = (RelativeLayout) view.findViewById(R.id.scan_info_top3_layout2);
			
			mTop1Layout3 = (RelativeLayout) view.findViewById(R.id.scan_info_top1_layout3);
			mTop2Layout3 = (RelativeLayout) view.findViewById(R.id.scan_info_top2_layout3);
			mTop3Layout3 = (RelativeLayout) view.findViewById(R.id.scan_info_top3_layout3);
		}
	}
	/**
	 * Only message 0 is handled: it runs a fresh first-page load on the handler's thread and is
	 * sent by setUserVisibleHint and by the retry text.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				// Resets paging so the next load-more asks for page 2.
				currentpage = 1;
				Map<String, String> params = new HashMap<String,String>();
				VolleyClent.getInstance().getData(Request.Method.GET, getActivity(),"http://api.questions.example/api/issue/list/1?sort=price", params);
				VolleyClent.setListener(new VolleyClent.ResponseListener() {
					
					@Override
					public void getJsonObject(int code, JSONObject jsonObject) {
						if (code == 1) {
							tv_show.setVisibility(View.GONE);
							ll_loading.setVisibility(View.GONE);
							mListView.setVisibility(View.VISIBLE);
							try {
								// When the response has no page object, the list is made visible
								// but the adapter stays as it was.
								if (!jsonObject.isNull("page")) {
									JSONObject pageObject = jsonObject.getJSONObject("page");
									totalPage = pageObject.getInt("totalPages");
									JSONArray currents = pageObject.getJSONArray("currents");
									// putTopThreeInHead removes up to three items from list, so
									// the adapter gets only the rest: a page of 10 puts 3 in the
									// header and 7 in the list.
									list = getIssueData(currents);
									putTopThreeInHead(list);
									
									mAdapter = new PriceAdapter(getActivity(), list);
									mListView.setAdapter(mAdapter);
								}
							} catch (Exception e) {
								e.printStackTrace();
								showError();
							}
						} else {
							showError();
						}
					}
				});
				VolleyClent.setErrorListener(new VolleyClent.MyErrorListener() {
					
					@Override
					public void getMessage(String str) {
						// Network errors on this first load show the retry text and log the
						// message, but unlike showError they leave the refresh and load-more state
						// alone.
						tv_show.setVisibility(View.VISIBLE);
						ll_loading.setVisibility(View.GONE);
						mListView.setVisibility(View.GONE);
						AppToast.makeToast(getActivity(), "无法连接网络");
						Log.e("error", str);
					}
				});
				
				break;
			}
			default:
				break;
			}
		};
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contentView = inflater.inflate(R.layout.hot_tag, container, false);
		mListView = (RefreshListView) contentView.findViewById(R.id.refesh_price);
		
		ll_loading = (LinearLayout) contentView.findViewById(R.id.ll_price_loading);
		tv_show = (TextView) contentView.findViewById(R.id.tv_price_show);
		
		// Retry: shows the loading view again and repeats the first-page load through message 0.
		tv_show.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ll_loading.setVisibility(View.VISIBLE);
				tv_show.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
			
		});
		
		// Load-more is enabled here; onLoadMore decides whether another page exists.
		mListView.setPullLoadEnable(true);
		mListView.setHListViewListener(this);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the first two rows are the list's headers
				if (position>1) {
					view.setSelected(true);
					
					// Position 2 maps to index 0 of the adapter's list; the chosen item is sent to
					// QuestionDetialActivity as the serializable extra "question".
					LocalIssue info = mAdapter.mListInfo.get(position-2);
					Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("question", info);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
		});

		return contentView;
	}
	
	@SuppressWarnings("deprecation")
	void addHeadView() {
		// The header is inflated and added to the list only on the first call, so repeated loads
		// never add a second header.
		if (headView == null) {
			
			headView = getActivity().getLayoutInflater().inflate(R.layout.price_top_view, null);
			mHolder = new ViewHeadHolder(headView);
			headView.setTag(mHolder);
			mListView.addHeaderView(headView);
		} else {
			mHolder = (ViewHeadHolder) headView.getTag();
		}
		
		mHolder.mTop1Layout1.setVisibility(View.VISIBLE);
		// A column is set INVISIBLE, keeping its space, when listHead has no item for it: with two
		// items only column 3 is hidden. Column 1 is always shown and read, so listHead must hold
		// at least one item here.
		mHolder.mTop2Layout1.setVisibility(listHead.size() > 1 ? View.VISIBLE : View.INVISIBLE);
		mHolder.mTop3Layout1.setVisibility(listHead.size() > 2 ? View.VISIBLE : View.INVISIBLE);
		mHolder.mTop1Layout2.setVisibility(View.VISIBLE);
		mHolder.mTop2Layout2.setVisibility(View.VISIBLE);
		mHolder.mTop3Layout2.setVisibility(View.VISIBLE);
		mHolder.mTop1Layout3.setVisibility(View.VISIBLE);
		mHolder.mTop2Layout3.setVisibility(View.VISIBLE);
		mHolder.mTop3Layout3.setVisibility(View.VISIBLE);
		mHolder.mLineIv1.setVisibility(View.VISIBLE);
		mHolder.mLineIv2.setVisibility(View.VISIBLE);

		// Each text is set only for an index listHead has; if the checked exception is thrown, it
		// is printed and the fields after it keep their previous text.
		try {
			mHolder.mLevelTv1.setText(listHead.get(0).getTitle());
			if (listHead.size() > 1) mHolder.mLevelTv2.setText(listHead.get(1).getTitle());
			if (listHead.size() > 2) mHolder.mLevelTv3.setText(listHead.get(2).getTitle());
			
			mHolder.mNameTv1.setText(""+StringUtil.corrent(listHead.get(0).getName()));
			if (listHead.size() > 1) mHolder.mNameTv2.setText(""+StringUtil.corrent(listHead.get(1).getName()));
			if (listHead.size() > 2) mHolder.mNameTv3.setText(""+StringUtil.corrent(listHead.get(2).getName()));

			// The price is cast to int, which drops the fraction: 12.9 shows as ￥12.
			mHolder.mPrice1.setText("￥"+(int)listHead.get(0).getPrice());
			if (listHead.size() > 1) mHolder.mPrice2.setText("￥"+(int)listHead.get(1).getPrice());
			if (listHead.size() > 2) mHolder.mPrice3.setText("￥"+(int)listHead.get(2).getPrice());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Avatars are loaded only for the columns that have an item.
		ImageLoaderUtil.setCircleImageLader(getActivity(), mHolder.mHeadIv1, listHead.get(0).getUrl());
		if (listHead.size() > 1) ImageLoaderUtil.setCircleImageLader(getActivity(), mHolder.mHeadIv2, listHead.get(1).getUrl());
		if (listHead.size() > 2) ImageLoaderUtil.setCircleImageLader(getActivity(), mHolder.mHeadIv3, listHead.get(2).getUrl());
		
		// Each column's listener reads listHead when tapped, not when set, so it opens the item
		// from the latest load.
		mHolder.mTop1Layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalIssue info = listHead.get(0);
				Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("question", info);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		mHolder.mTop2Layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalIssue info = listHead.get(1);
				Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("question", info);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
		mHolder.mTop3Layout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LocalIssue info = listHead.get(2);
				Intent intent = new Intent(getActivity(), QuestionDetialActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("question", info);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the page becomes visible a first-page load is queued; when it is hidden, a
		// message 0 not yet handled is dropped.
		if (isVisibleToUser) {
			handler.sendEmptyMessage(0);
		} else {
			handler.removeMessages(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}

	/**
	 * With flag true (refresh) the adapter's list is replaced and its first items moved into the
	 * header again; with flag false (load-more) the new page is appended as is and nothing goes to
	 * the header.
	 */
	private void AddItemToContainer(int pageindex,final boolean flag) {
		Map<String, String> params = new HashMap<String,String>();
		VolleyClent.getInstance().getData(Request.Method.GET, getActivity(),"http://api.questions.example/api/issue/list/"+pageindex+"?sort=price", params);
		VolleyClent.setListener(new VolleyClent.ResponseListener() {

			@Override
			public void getJsonObject(int code, JSONObject jsonObject) {
				// The load-more indicator is stopped on every response, before the result code is
				// checked.
				mListView.stopLoadMore();
				if (code==1) {
					mListView.setVisibility(View.VISIBLE);
					try {
						JSONObject pageObject = jsonObject.getJSONObject("page");
						JSONArray currents = pageObject.getJSONArray("currents");

						if(flag){
							// The refresh indicator is stopped only here or in showError.
							mListView.stopRefresh();
							mAdapter.mListInfo = getIssueData(currents);
							putTopThreeInHead(mAdapter.mListInfo);
							// Invalidated rather than changed because the whole list object was
							// replaced.
							mAdapter.notifyDataSetInvalidated();
						}else{
							mAdapter.mListInfo.addAll(getIssueData(currents));
							mAdapter.notifyDataSetChanged();
							mListView.setSelection(mListView.getCheckedItemPosition());
							
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						showError();
					}
				} else {
					showError();
				}
			}

		});
		VolleyClent.setErrorListener(new VolleyClent.MyErrorListener() {

			@Override
			public void getMessage(String str) {
				// Any network error, on refresh or load-more, hides the list behind the retry
				// text.
				showError();
				Log.e("error", str);
			}
		});
	}

	/** 前三个放进头部（不足三个时有几个放几个），其余的留在列表里 */
	private void putTopThreeInHead(List<LocalIssue> issues) {
		// With five issues the loop moves indexes 0, 1 and 2 into listHead and leaves two in
		// issues; with two issues it stops once issues is empty. The caller's list is changed in
		// place.
		listHead = new ArrayList<LocalIssue>();
		while (listHead.size() < 3 && !issues.isEmpty())
			listHead.add(issues.remove(0));
		addHeadView();
	}

	/** 加载失败：同网络错误，停止刷新、加载，显示“点击重新加载” */
	private void showError() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		tv_show.setVisibility(View.VISIBLE);
		ll_loading.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		AppToast.makeToast(getActivity(), "无法连接网络");
	}
	
	/**
	 * Builds one LocalIssue per object in currents, in order. A missing key throws, so one bad
	 * item fails the whole page. The result is also stored in the field list, and the field issue
	 * is left holding the last item.
	 */
	private List<LocalIssue> getIssueData(JSONArray currents) throws Exception {
		list = new ArrayList<LocalIssue>();
		for (int i = 0; i < currents.length(); i++) {
			issue = new LocalIssue();
			issue.setId(currents.getJSONObject(i).getString("id"));
			issue.setTitle(StringUtil.corrent(currents.getJSONObject(i).getString("title")));
			issue.setContent(StringUtil.corrent(currents.getJSONObject(i).getString("contents")));
			issue.setPrice(currents.getJSONObject(i).getDouble("price"));
			issue.setTime(currents.getJSONObject(i).getLong("deadLineDate"));
			issue.setAnswerCount(currents.getJSONObject(i).getInt("answerCount"));
			issue.setViewCount(currents.getJSONObject(i).getInt("viewCount"));
			issue.setCreatTime(currents.getJSONObject(i).getString("createAt"));
			issue.setName(currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").getString("name"));
			
			// The avatar comes from avatarURL when that key is present and not null, otherwise
			// from avatarImageSet.iconUrl.
			if (!currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").isNull("avatarURL")) {
				issue.setUrl(currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").getString("avatarURL"));
			}else {
				issue.setUrl(currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").getJSONObject("avatarImageSet").getString("iconUrl"));
			}
			list.add(issue);
		}
		return list;
	}

	/**
	 * Last page requested: 1 after a first-page load or refresh, raised by onLoadMore.
	 */
	int currentpage = 1;

	@Override
	public void onRefresh() {
		currentpage = 1;
		// A refresh always reloads page 1 and rebuilds both the header and the list from it.
		AddItemToContainer(1, true);
	}

	@Override
	public void onLoadMore() {

		// With totalPage 3, calls from pages 1 and 2 request pages 2 and 3; at page 3 the
		// load-more stops and a no-more-data toast is shown. The counter is raised before the
		// request is sent.
		if (currentpage>=totalPage) {
			mListView.stopLoadMore();
			AppToast.showLongText(getActivity(), "没有更多数据");
		}else {
			AddItemToContainer(++currentpage, false);
		}
	}
}
