/*
 * Binds a list of LocalIssue items to rows of item_all_question, showing the reward, answer
 * deadline, title and HTML content. Rows are recycled through a ViewHolder kept in the view's tag,
 * so every bind resets the reward styling for both the zero and non-zero case.
 */
package com.calverix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.local.LocalIssue;
import com.calverix.util.DateUtil;
import com.calverix.view.CircleImageView;

import java.util.List;

public class AllQuestionAdapter extends BaseAdapter {

	private Context mContext;
	public List<LocalIssue> mListInfo;
	private LocalIssue localIssue;

	public AllQuestionAdapter(Context context, List<LocalIssue> listInfo) {
		mContext = context;
		mListInfo = listInfo;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mListInfo == null ? 0 : mListInfo.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_all_question, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept in a field but only used within this call.
		localIssue = mListInfo.get(position);
		//悬赏的设置
		if (localIssue.getPrice() == 0) {
			holder.mLevel.setTextColor(Color.parseColor("#969696"));
			holder.mLevel.setBackgroundResource(R.drawable.money_bg1);
		} else {
			holder.mLevel.setTextColor(Color.parseColor("#ce4c5c"));
			holder.mLevel.setBackgroundResource(R.drawable.money_bg);
		}
		// The price is truncated to an int, e.g. 12.8 shows as "￥12".
		holder.mLevel.setText("￥" + (int) localIssue.getPrice());
		//设置时间
		holder.limmit.setText("回答期限："
				+ DateUtil.longTurnDate(localIssue.getTime()));// 回答的期限
		holder.title.setText(localIssue.getTitle());
		// Content is parsed as HTML, so tags in it are rendered rather than shown as text.
		holder.content.setText(Html.fromHtml(localIssue.getContent()));
		
		return convertView;
	}

	class ViewHolder {
		CircleImageView mIvHead;//头像
		TextView mLevel,title,limmit,content;

		public ViewHolder(View view) {
			mLevel = (TextView) view.findViewById(R.id.tv_money);
			title = (TextView) view.findViewById(R.id.tv_title);
			limmit = (TextView) view.findViewById(R.id.tv_issuelimmit);
			content = (TextView) view.findViewById(R.id.tv_issue_content);
		}
	}

}
