/*
 * Lists the chat rooms where the user answered, fetched once when the view is created. The request
 * is a POST carrying the session id stored in shared preferences. getList maps the response's
 * roomList to each room's question title, newest comment and that comment's time, and the result
 * becomes the refresh list's adapter. Tapping any row opens MyAnswerActivity, and the refresh and
 * load-more callbacks have empty bodies.
 */
package com.calverix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.calverix.activity.MyAnswerActivity;
import com.calverix.adapter.MyAnswerAdapter;
import com.calverix.http.VolleyClent;
import com.calverix.io.R;
import com.calverix.local.LocalMyAnswer;
import com.calverix.util.SharePreferenceUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class MyAnswerFragment extends Fragment implements RefreshListView.IHListViewListener {
    private static final String MYANSWER_URL = "https://beta.qa-app.example/api/my/chatroom/answer/list";
    private RefreshListView refresh;
    private MyAnswerAdapter adapter;
    /**
     * Scratch fields that getList overwrites for each room; only the returned list is kept.
     */
    LocalMyAnswer answer;
    List<LocalMyAnswer> myAnswers;
    String content;
    String title;
    String time;

    public static Fragment newInstance() {
        MyAnswerFragment fragment = new MyAnswerFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_question, container, false);
        refresh = (RefreshListView)contentView.findViewById(R.id.refresh_question);
        // Reads the session id from the "config" preferences; it is passed to VolleyClent
        // unchanged.
        String sessionId = SharePreferenceUtil.getSharePreStr(getActivity(),"config","sessionId");
        VolleyClent.getInstance().getBySessionId(getActivity(), Request.Method.POST, MYANSWER_URL,sessionId,null);
        // Only code 1 builds the adapter; other codes and parse errors leave the list without an
        // adapter and show no message.
        VolleyClent.setListener(new VolleyClent.ResponseListener() {
            @Override
            public void getJsonObject(int code, JSONObject response) {
                if(code==1){
                    try {
                        JSONArray list = response.getJSONArray("roomList");
                        adapter = new MyAnswerAdapter(getActivity(),getList(list));
                        refresh.setAdapter(adapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        refresh.setPullLoadEnable(true);
        refresh.setHListViewListener(this);
        // Opens the answer screen without passing the tapped item or its position.
        refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MyAnswerActivity.class);
                startActivity(intent);
            }
        });

        return contentView;
    }

    /**
     * Keeps the response order; a room lacking newestComment or answer.issue throws JSONException,
     * which the response callback catches, so one bad room discards the whole list.
     */
    protected List<LocalMyAnswer> getList(JSONArray list) throws JSONException, UnsupportedEncodingException {
        myAnswers = new ArrayList<LocalMyAnswer>();
        for (int i = 0; i < list.length(); i++) {
            answer = new LocalMyAnswer();
              content = list.getJSONObject(i).getJSONObject("newestComment").getString("comment");
              time = list.getJSONObject(i).getJSONObject("newestComment").getString("createAt");
              title =list.getJSONObject(i).getJSONObject("answer").getJSONObject("issue").getString("title");
            answer.setTitle(StringUtil.corrent(title));
            answer.setContent(StringUtil.corrent(content));
            answer.setTime(StringUtil.corrent(time));
            myAnswers.add(answer);
        }
        return myAnswers;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }


}
