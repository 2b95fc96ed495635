/*
 * Lists the user's own questions, loading them whenever the fragment becomes visible to the user
 * rather than when its view is created. setUserVisibleHint posts message 0 to the handler or
 * cancels a pending one. Handling message 0 sends a POST with the stored session id. On a code 1
 * response, getLocalIssues maps issueList and a fresh adapter is set. Tapping a row opens
 * MyQuestionActivity, and the refresh and load-more callbacks do nothing.
 */
package com.calverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.calverix.activity.MyQuestionActivity;
import com.calverix.adapter.MyQuestionAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalMyIssue;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestionFragment extends Fragment implements RefreshListView.IHListViewListener {
    private static final String MYQUESTION_URL = "https://beta.qa-app.example/api/my/chatroom/issue/list";
    private RefreshListView refresh;
    private MyQuestionAdapter adapter;

    /**
     * Stores the position under "position" in the argument bundle.
     */
    public static Fragment newInstance(int position) {
        MyQuestionFragment fragment = new MyQuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_question, container, false);
        refresh = (RefreshListView) contentView.findViewById(R.id.refresh_question);
        // Enables pull-up loading, though onLoadMore has an empty body.
        refresh.setPullLoadEnable(true);
        refresh.setHListViewListener(this);
        refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyQuestionActivity.class);
                startActivity(intent);
            }
        });
        return contentView;
    }

    /**
     * Each time the fragment becomes visible, the list is reloaded and its adapter replaced, so
     * switching back to this page refetches.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            handler.sendEmptyMessage(0);
        } else {
            // Cancels a load that was posted but not yet handled, for example when the user pages
            // away quickly.
            handler.removeMessages(0);
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String sessionId = SharePreferenceUtil.getSharePreStr(getActivity(), "config", "sessionId");
                    VolleyClent.getInstance().getBySessionId(getActivity(), Request.Method.POST, MYQUESTION_URL, sessionId, null);
                    // Only code 1 replaces the adapter; other codes and parse failures keep the
                    // previous list unchanged and show nothing.
                    VolleyClent.setListener(new VolleyClent.ResponseListener() {
                        @Override
                        public void getJsonObject(int code, JSONObject response) {
                            if (code == 1) {
                                try {
                                    JSONArray list = response.getJSONArray("issueList");
                                    adapter = new MyQuestionAdapter(getActivity(), getLocalIssues(list));
                                    refresh.setAdapter(adapter);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    break;

            }
        }
    };

    /**
     * Maps each entry's title, status, answerCount and viewCount in response order; a missing key
     * throws JSONException, so the caller keeps no partial list.
     */
    public List<LocalMyIssue> getLocalIssues(JSONArray list) throws UnsupportedEncodingException, JSONException {
        List<LocalMyIssue> localMyIssues = new ArrayList<LocalMyIssue>();
        for (int i = 0; i < list.length(); i++) {
            LocalMyIssue localIssue = new LocalMyIssue();
            String title = list.getJSONObject(i).getString("title");
            localIssue.setTitle(StringUtil.corrent(title));
            localIssue.setStatus(list.getJSONObject(i).getString("status"));
            localIssue.setAnswernum(list.getJSONObject(i).getInt("answerCount"));
            localIssue.setViewCount(list.getJSONObject(i).getInt("viewCount"));
            localMyIssues.add(localIssue);
        }

        return localMyIssues;
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
