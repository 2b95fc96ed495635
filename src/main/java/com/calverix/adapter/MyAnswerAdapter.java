/*
 * Binds LocalMyAnswer entries to item_my_answer rows, setting the title, content and time text. A
 * ViewHolder stored in each row's tag lets recycled rows skip findViewById.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.local.LocalMyAnswer;

import java.util.List;

/** 我回答过的问题：问题标题、最新评论和时间 */
public class MyAnswerAdapter extends BaseAdapter {

	private Context mContext;
	private List<LocalMyAnswer> mList;
	/**
	 * Reassigned on every getView call and holds only the current row's views.
	 */
	ViewHolder holder;

	public MyAnswerAdapter(Context context, List<LocalMyAnswer> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the answer at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_answer, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalMyAnswer answer = mList.get(position);
		// All three views are set on every bind, so a recycled row keeps nothing from its old
		// answer.
		holder.title.setText(answer.getTitle());
		holder.content.setText(answer.getContent());
		holder.time.setText(answer.getTime());
		return convertView;
	}

	class ViewHolder {
		TextView title, content, time;

		public ViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.tv_my_answer_title);
			content = (TextView) view.findViewById(R.id.tv_my_answer_context);
			time = (TextView) view.findViewById(R.id.tv_my_answer_time);
		}
	}
}
