/*
 * Shows a paged list of questions from the issue-list endpoint, under a header row that shows the
 * user's avatar and opens the publish screen. onCreateView builds the list and posts message 0 to
 * the handler, which requests page 1, records totalPage and installs a new adapter.
 * Pull-to-refresh and load-more then go through AddItemToContainer, which replaces or appends
 * items in that adapter's mListInfo. currentpage and totalPage are shared by these paths. Failed
 * responses end in showError or the equivalent error view, whose retry text posts message 0 again.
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
import android.widget.TextView;

import com.android.volley.Request;
import com.calverix.activity.PublishActivity;
import com.calverix.activity.QuestionDetialActivity;
import com.calverix.adapter.AllQuestionAdapter;
import com.calverix.app.LocalUserInfo;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalIssue;
import com.calverix.util.AppToast;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllQuestionFragment extends Fragment implements View.OnClickListener, RefreshListView.IHListViewListener {
    /**
     * Base of the list endpoint; the page number is appended as a path segment, so page 3 is
     * requested as this URL plus "/3".
     */
    private static final String all_question_url = "http://beta.qa-app.example/api/issue/list";
    private RefreshListView mListView;
    private LinearLayout ll_loading;
    private TextView tv_show_net;
    private LinearLayout ll_ask;
    private ImageView iv_ask_head;
    /**
     * Scratch fields that getIssueData overwrites on every call; callers keep the list it returns,
     * not these fields.
     */
    LocalIssue issue;
    List<LocalIssue> list;
    /**
     * Set only by the initial load from page.totalPages; it stays 0 until that load succeeds, so
     * onLoadMore then reports no more data because currentpage 1 is already >= 0.
     */
    private int totalPage;
    /**
     * Created only by the initial load; refresh and load-more change its mListInfo in place, so
     * they rely on that load having succeeded first.
     */
    private AllQuestionAdapter mAdapter;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static AllQuestionFragment newInstance() {
        Bundle bundle = new Bundle();
        AllQuestionFragment fragment = new AllQuestionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_allquestion, container, false);
        mListView = (RefreshListView) contentView.findViewById(R.id.listview);
        // Needs mListView assigned first, and adds the header before any adapter is set, since
        // setAdapter runs later in the load callback.
        addHeadView(inflater);
        ll_loading = (LinearLayout) contentView.findViewById(R.id.ll_allissue_loading);
        tv_show_net = (TextView) contentView.findViewById(R.id.tv_allissue_show);
        // Message 0 starts the first-page load; the loading view stays visible until a response or
        // error arrives.
        handler.sendEmptyMessage(0);
        tv_show_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry path: swap the error text back to the loading view, then reload page 1 the
                // same way as on creation.
                ll_loading.setVisibility(View.VISIBLE);
                tv_show_net.setVisibility(View.GONE);
                handler.sendEmptyMessage(0);
            }
        });
        // Enables pull-up loading so onLoadMore fires; this fragment receives both refresh
        // callbacks.
        mListView.setPullLoadEnable(true);
        mListView.setHListViewListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats the first two positions as header rows, one of them the ask
                // header from addHeadView, so position 2 maps to item 0 and position 5 to item 3.
                if (position > 1) {
                    int i = position - 2;
                    LocalIssue info = mAdapter.mListInfo.get(i);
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

    private List<LocalIssue> getIssueData(JSONArray currents) throws Exception {
        // Builds a fresh list on each call, so the refresh path can swap it in whole and the
        // load-more path can append it.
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
            // Uses avatarURL when present and non-null, otherwise falls back to
            // avatarImageSet.iconUrl; a missing fallback throws, and the caller handles it through
            // showError.
            if(!currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").isNull("avatarURL")){
                issue.setUrl(currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").getString("avatarURL"));
            }else {
                issue.setUrl(currents.getJSONObject(i).getJSONObject("asker").getJSONObject("profile").getJSONObject("avatarImageSet").getString("iconUrl"));
            }

            list.add(issue);
        }
        return list;
    }

    /**
     * Runs on the thread that created the fragment; message 0 is the only case and always fetches
     * page 1 with no query parameters.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Resets paging so the next load-more requests page 2.
                    currentpage = 1;
                    Map<String, String> map = new HashMap<String, String>();
                    VolleyClent.getInstance().getData(Request.Method.GET, getActivity(), all_question_url + "/" + 1, map);
                    VolleyClent.setListener(new VolleyClent.ResponseListener() {
                        @Override
                        public void getJsonObject(int code, JSONObject response) {
                            if (code == 1) {
                                tv_show_net.setVisibility(View.GONE);
                                ll_loading.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                try {
                                    // With no page object, loading is already hidden and the list
                                    // keeps whatever adapter it had, or none.
                                    if (!response.isNull("page")) {
                                        JSONObject page = response.getJSONObject("page");
                                        // Recorded only here, so later loads never update the page
                                        // count.
                                        totalPage = page.getInt("totalPages");
                                        JSONArray currents = page.getJSONArray("currents");
                                        mAdapter = new AllQuestionAdapter(getActivity(), getIssueData(currents));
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
                    // Shows the same retry view as showError but does not stop the list's refresh
                    // or load-more indicators.
                    VolleyClent.setErrorListener(new VolleyClent.MyErrorListener() {
                        @Override
                        public void getMessage(String string) {
                            tv_show_net.setVisibility(View.VISIBLE);
                            ll_loading.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            AppToast.makeToast(getActivity(), "无法连接网络");
                            Log.e("error", string);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Inflates the ask header, wires its click to onClick and loads the stored avatar into it
     * before attaching it to the list.
     */
    private void addHeadView(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.topic_head, null);
        ll_ask = (LinearLayout) headView.findViewById(R.id.ll_ask);
        ll_ask.setOnClickListener(this);
        iv_ask_head = (ImageView) headView.findViewById(R.id.iv_ask_head);
        // Avatar URL comes from locally stored user info under the key "avatar".
        String url = LocalUserInfo.getInstance(getActivity()).getString("avatar");
        Log.e("aaaaaaaaurl", url);
        ImageLoaderUtil.setImageLader(getActivity(), iv_ask_head, url);
        mListView.addHeaderView(headView);
    }

    /**
     * Last page number requested; 1 after the initial load or a refresh, raised by onLoadMore.
     */
    int currentpage = 1;

    @Override
    public void onRefresh() {
        currentpage = 1;
        // Passes true so the response replaces the list rather than appending to it.
        AddItemToContainer(1, true);
    }

    @Override
    public void onLoadMore() {
        // Example: with totalPage 3 and currentpage 3, loading stops with a toast; with
        // currentpage 2 it requests page 3.
        if (currentpage >= totalPage) {
            mListView.stopLoadMore();
            AppToast.showLongText(getActivity(), "没有更多数据");
        } else {
            // Pre-increment: the page counter advances before the request, so it already holds the
            // requested page.
            AddItemToContainer(++currentpage, false);
        }
    }

    /**
     * Fetches one page; flag true replaces the adapter's items (refresh), false appends them (load
     * more).
     */
    private void AddItemToContainer(int pageindex, final boolean flag) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("page", "1");
        map.put("sort", "price");
        VolleyClent.getInstance().getData(Request.Method.GET, getActivity(), all_question_url + "/" + pageindex, map);
        VolleyClent.setListener(new VolleyClent.ResponseListener() {
            @Override
            public void getJsonObject(int code, JSONObject response) {
                // Stopped for success and failure alike, before the response code is checked.
                mListView.stopLoadMore();
                if (code == 1) {
                    ll_loading.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    try {
                        // Unlike the initial load, page is read without a null check, so a missing
                        // page throws and lands in showError.
                        JSONArray currents = response.getJSONObject("page").getJSONArray("currents");
                        if (flag) {
                            mListView.stopRefresh();
                            // Replaces the list reference and invalidates, so rows are rebuilt
                            // from the new first page.
                            mAdapter.mListInfo = getIssueData(currents);
                            mAdapter.notifyDataSetInvalidated();
                        } else {
                            // Appends after existing items, so earlier pages stay in place while
                            // the new one is added at the end.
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
            public void getMessage(String string) {
                showError();
                Log.e("error", string);
            }
        });
    }

    /** 加载失败：同网络错误，停止刷新、加载，显示“点击重新加载” */
    private void showError() {
        // Stops both indicators because it is reached from the refresh, load-more and initial-load
        // callbacks.
        mListView.stopLoadMore();
        mListView.stopRefresh();
        tv_show_net.setVisibility(View.VISIBLE);
        ll_loading.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        AppToast.makeToast(getActivity(), "无法连接网络");
    }

    @Override
    public void onClick(View v) {
        // Only the ask header is registered with this listener; it opens the publish screen.
        switch (v.getId()) {
            case R.id.ll_ask:
                startActivity(new Intent(getActivity(), PublishActivity.class));
                break;

            default:
                break;
        }

    }
}
