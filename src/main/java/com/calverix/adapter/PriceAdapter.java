/*
 * Binds LocalIssue items to item_price rows with avatar, title, deadline and reward. A zero reward
 * gets the gray money background and point0 marker, any other amount the red style and point1; the
 * row background follows the recycled view's selected state. Rows are recycled through a
 * ViewHolder stored in the view's tag.
 */
package com.calverix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.local.LocalIssue;
import com.calverix.util.DateUtil;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.view.CircleImageView;

import java.util.List;

public class PriceAdapter extends BaseAdapter {

	private Context mContext;
	public List<LocalIssue> mListInfo;

	public PriceAdapter(Context context, List<LocalIssue> listInfo) {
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
					R.layout.item_price, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置背景
		int price = (int) mListInfo.get(position).getPrice();
		if (price == 0) {
			holder.price.setTextColor(Color.parseColor("#969696"));
			holder.price.setBackgroundResource(R.drawable.money_bg1);
			holder.iv_point.setBackgroundResource(R.drawable.point0);
		} else {
			holder.iv_point.setBackgroundResource(R.drawable.point1);
			holder.price.setTextColor(Color.parseColor("#ce4c5c"));
			holder.price.setBackgroundResource(R.drawable.money_bg);
		}
		// Chooses the gray rounded background for a selected view and the black one otherwise;
		// both branches set it so recycling cannot leak the previous state.
		if (convertView.isSelected()) {
			holder.ll_background
					.setBackgroundResource(R.drawable.radius_layout_shape_huise);
		} else {
			holder.ll_background
					.setBackgroundResource(R.drawable.radius_layout_shape_black);
		}
		// 头像
		String url = mListInfo.get(position).getUrl();
		// Loads the avatar into a circular image through ImageLoaderUtil.
		ImageLoaderUtil.setCircleImageLader(mContext, holder.mHeadIv, url);
		holder.price.setText("￥" + price);
		// The deadline is formatted by DateUtil.longTurnDate from the issue's stored time value.
		holder.time.setText("回答期限："
				+ DateUtil.longTurnDate(mListInfo.get(position).getTime()));// 回答的期限
		holder.title.setText(mListInfo.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		CircleImageView mHeadIv;
		TextView title, time, price;
		LinearLayout ll_background;
		ImageView iv_point;

		public ViewHolder(View view) {
			mHeadIv = (CircleImageView) view.findViewById(R.id.scan_item_head);// 头像
			title = (TextView) view.findViewById(R.id.scan_comment_content);// 标题
			time = (TextView) view.findViewById(R.id.scan_comment_time);// 时间
			price = (TextView) view.findViewById(R.id.tv_price_price);// 悬赏价格
			ll_background = (LinearLayout) view
					.findViewById(R.id.ll_is_clicked_price);// 背景变化
			iv_point = (ImageView) view.findViewById(R.id.iv_point);// 点的颜色变化
		}
	}

}
