/*
 * Lists CommentVO entries: commenter avatar and name, comment text and creation time. When the
 * flag given at construction is set, each bound row's subject text is also cleared.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.model.vo.CommentVO;
import com.calverix.util.ImageLoaderUtil;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MyCommentsAdapter extends SXBaseAdapter {

	private Context mContext;
	private List<CommentVO> list;
	/**
	 * When true, tv_subject is cleared on every bind. When false it is never written, so it keeps
	 * whatever text the view already holds.
	 */
	private boolean flag;

	public MyCommentsAdapter(Context context,List<CommentVO> list,boolean flag) {
		this.mContext = context;
		this.list = list;
		this.flag=flag;
	}

	@Override
	public int getCount() {
		// list must be non-null, since its size is read directly.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_pinglun, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CommentVO pl = list.get(position);
		// Each comment needs a non-null commenter.profile and createAt; both are dereferenced
		// without checks.
		ImageLoaderUtil.setImageLader(mContext, holder.iv_head,pl.commenter.profile.avatarURL);
		holder.tv_name.setText(pl.commenter.profile.name);
		holder.tv_content.setText(pl.commentText);
		if (flag)
			holder.tv_subject.setText("");
		holder.tv_time.setText(DateFormatUtils.format(pl.createAt, DATE_PATTERN));
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_head;
		private TextView tv_name;
		private TextView tv_content;
		private TextView tv_time;
		private TextView tv_subject;

		public ViewHolder(View view) {
			this.iv_head = (ImageView) view.findViewById(R.id.iv_dialog_head);
			this.tv_name = (TextView) view.findViewById(R.id.tv_dialog_name);
			this.tv_content = (TextView) view
					.findViewById(R.id.tv_dialog_content);
			this.tv_time = (TextView) view.findViewById(R.id.tv_dialog_time);
			this.tv_subject = (TextView) view.findViewById(R.id.tv_dialog_subject);
		}
	}
}
