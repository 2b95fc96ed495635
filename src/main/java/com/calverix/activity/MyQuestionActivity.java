/*
 * Shows the user's own questions in a refreshable list under a titled top bar. onCreate calls
 * initView first to find the list, then adds an inflated header, attaches the adapter and
 * registers this activity as the list's refresh and load-more listener.
 */
package com.calverix.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.calverix.adapter.MyPingLunAdapter;
import com.calverix.io.R;
import com.calverix.view.RefreshListView;
import com.calverix.view.TopBarView;

public class MyQuestionActivity extends Activity implements RefreshListView.IHListViewListener {

	private TopBarView topBarView;
	private RefreshListView refresh;
	private MyPingLunAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		initView();
		View view=LayoutInflater.from(this).inflate(R.layout.myquestion_head, null);
		refresh.addHeaderView(view);
		adapter=new MyPingLunAdapter(this);
		refresh.setAdapter(adapter);
		// Registering after the adapter is set routes the list's refresh and load-more events to
		// onRefresh and onLoadMore below.
		refresh.setHListViewListener(this);
	}


	private void initView() {
		
		topBarView = (TopBarView) findViewById(R.id.top_myquestion);
		topBarView.setTitle("我的问题");
		topBarView.setActivity(this);
		
		refresh = (RefreshListView) findViewById(R.id.refresh_my_question);
	}


	@Override
	public void onRefresh() {
		
	}


	@Override
	public void onLoadMore() {
		
	}

}
