/*
 * Binds a list of LocalSaihus to item_answer rows, showing each name through StringUtil.corrent
 * and each head image through ImageLoaderUtil. Rows are recycled with a ViewHolder kept in the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.local.LocalSaihus;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.util.StringUtil;
import com.calverix.view.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.List;

/** 横向列表里的人：头像和名字 */
public class AnswerAdapter extends BaseAdapter {

	private Context mContext;
	private List<LocalSaihus> mList;
	/**
	 * Reassigned on every getView call and only meaningful within that call.
	 */
	ViewHolder holder;

	public AnswerAdapter(Context context, List<LocalSaihus> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the LocalSaihus at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_answer, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		LocalSaihus saihu = mList.get(position);
		try {
			// If decoding fails, the error is only logged and this row's name is not set.
			holder.name.setText(StringUtil.corrent(saihu.getName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The image is requested on every bind, recycled rows included.
		ImageLoaderUtil.setCircleImageLader(mContext, holder.head, saihu.getUrl());
		return convertView;
	}

	class ViewHolder {
		CircleImageView head;
		TextView name;

		public ViewHolder(View view) {
			head = (CircleImageView) view.findViewById(R.id.iv_answer_head);
			name = (TextView) view.findViewById(R.id.tv_answer_name);
		}
	}
}
