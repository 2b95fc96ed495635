/*
 * Binds LocalMyIssue items to item_myquestion rows, showing title, answer count, view count and a
 * status label. Rows are recycled through a ViewHolder that also keeps the label's original text
 * colors, so each bind can restore them before applying status-specific styling.
 */
package com.calverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.local.LocalMyIssue;

import java.util.List;

public class MyQuestionAdapter extends BaseAdapter {

	private Context mContext;
	private List<LocalMyIssue> mList;
	/**
	 * Shared field reassigned on every getView call; only valid for the row currently being bound.
	 */
	ViewHolder holder;

	public MyQuestionAdapter(Context context, List<LocalMyIssue> list) {
		mContext = context;
		mList = list;

		Log.e("adapter------------", "1111111111");
		for (int i = 0; i < mList.size(); i++) {
			Log.e("myIssue", mList.get(i).toString());
		}
	}

	@Override
	public int getCount() {
		return mList == null ? 1 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_myquestion, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(mList.get(position).getTitle());// 标题
		holder.answer.setText("回答" + mList.get(position).getAnswernum() + " |");// 回答数
		holder.viewCount.setText("观看" + mList.get(position).getViewCount());// 查看次数

		String status = mList.get(position).getStatus();// 问题状态
		// Clears text and restores the original color first, because a recycled row may still show
		// a previous item's status.
		holder.context.setText("");
		holder.context.setTextColor(holder.color);
		// 未解决
		if (status.equals("timeout")) {
			holder.context.setText("未解决");
		}
		// 已解决
		else if (status.equals("finish")) {
			holder.context.setText("已采纳");
			holder.context.setTextColor(Color.GRAY);//文字颜色
		}
		return convertView;
	}

	// 加载布局
	class ViewHolder {

		TextView viewCount, title, context, answer;
		/**
		 * Captured once at inflate time, before any status color is applied, so it always reflects
		 * the layout's own colors.
		 */
		ColorStateList color;

		public ViewHolder(View view) {
			viewCount = (TextView) view.findViewById(R.id.tv_my_viewCount);// 查看次数
			title = (TextView) view.findViewById(R.id.tv_myquestion_title);// 标题
			context = (TextView) view.findViewById(R.id.tv_myquestion_context);// 内容
			answer = (TextView) view.findViewById(R.id.tv_myquestion_num);// 回答数量
			color = context.getTextColors();// 文字原来的颜色
		}
	}
}
