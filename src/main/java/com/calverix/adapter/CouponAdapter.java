/*
 * Lists coupons with a single row layout. It binds name, price and expiry, formatted with
 * DATE_PATTERN, and marks the coupon whose id equals couponId with a distinct circle drawable. All
 * other coupons get the grey circle.
 */
package com.calverix.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.model.vo.CouponVO;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class CouponAdapter extends SXBaseAdapter {
	private Context mContext;
	public List<CouponVO> list;
	ViewHolder holder;
	/**
	 * Id of the coupon to mark as chosen; null or empty means none is marked.
	 */
	private String couponId;

	public CouponAdapter(Context context, List<CouponVO> list,String couponId) {
		this.mContext = context;
		this.list = list;
		this.couponId = couponId;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_juan, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponVO c = list.get(position);
		// TextUtils.isEmpty covers both null and "", so equals is never called on null. Every
		// branch sets the background, so a recycled row never keeps a previous row's marker.
		if (TextUtils.isEmpty(couponId)) {
			holder.iv_circle.setBackgroundResource(R.drawable.yuan_huise);
		} else if (couponId.equals(c.id)) {
			holder.iv_circle.setBackgroundResource(R.drawable.yuan);
		} else {
			holder.iv_circle.setBackgroundResource(R.drawable.yuan_huise);
		}
		holder.tv_name.setText(c.name);
		holder.tv_price.setText("¥ " + c.price);
		// Shows the coupon's invalidDate as its expiry, e.g. "期限至 " followed by the date in
		// yyyy/MM/dd HH:mm form.
		holder.tv_time.setText("期限至 " + DateFormatUtils.format(c.invalidDate, DATE_PATTERN));
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_circle;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_price;

		public ViewHolder(View view) {
			this.iv_circle = (ImageView) view.findViewById(R.id.iv_juan_yuan);
			this.tv_name = (TextView) view.findViewById(R.id.tv_juan_name);
			this.tv_time = (TextView) view.findViewById(R.id.tv_juan_time);
			this.tv_price = (TextView) view.findViewById(R.id.tv_juan_price);
		}
	}
}
