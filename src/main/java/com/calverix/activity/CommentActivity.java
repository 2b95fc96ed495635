/*
 * Shows a list of comments passed in the intent inside a reveal-style screen, with a count in the
 * header and a close button that leaves through the base class's exitActivity.
 */
package com.calverix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calverix.activity.base.BaseRevealActivity;
import com.calverix.adapter.MyCommentsAdapter;
import com.calverix.io.R;
import com.calverix.model.vo.CommentVO;
import com.calverix.util.MyPhone;
import com.umeng.message.PushAgent;

import java.util.List;

public class CommentActivity extends BaseRevealActivity {
	private ListView lv_pl;
	private TextView tv_pl;
	private Button btn_close;
	private List<CommentVO> list;
	private MyCommentsAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		// The list is read without a null check, so callers must supply it under the key
		// "commemts".
		list = (List<CommentVO>) getIntent().getSerializableExtra("commemts");

		tv_pl = (TextView) findViewById(R.id.tv_dialog_pl);
		lv_pl = (ListView) findViewById(R.id.lv_dialog_lp);
		btn_close = (Button) findViewById(R.id.btn_dialog_dismiss);
		tv_pl.setText(list.size() + " 条评论");
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The exit point is the horizontal centre, 130 units above the bottom edge; on a
				// 1080x1920 screen that is (540, 1790).
				exitActivity(MyPhone.getScreenWidth() / 2,
						MyPhone.getScreenHeight() - 130);
			}
		});
		adapter = new MyCommentsAdapter(this, list, false);
		lv_pl.setAdapter(adapter);
	}

	@Override
	public int getLayoutID() {
		return R.layout.popupwindow_pl;
	}

}
