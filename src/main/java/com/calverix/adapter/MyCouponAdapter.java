/*
 * Lists the user's coupons with name, price and a state line chosen from the coupon's status
 * description. Usable coupons show their expiry and keep the layout's original text colors. Used
 * and any other coupons show a fixed label and are greyed with COLOR_C2C2C2.
 */
package com.calverix.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calverix.app.Colors;
import com.calverix.io.R;
import com.calverix.model.vo.CouponVO;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MyCouponAdapter extends SXBaseAdapter {

	private Context mContext;
	public List<CouponVO> list;

	public MyCouponAdapter(Context context, List<CouponVO> list) {
		this.mContext = context;
		this.list = list;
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
					R.layout.item_myocupon, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CouponVO juan = list.get(position);
		holder.tv_name.setText(juan.name);
		holder.tv_price.setText("¥ " + juan.price);
		// Logs each coupon's status description at error level on every bind.
		Log.e("status", juan.status.desc);
		// The branch is chosen by comparing the status description text: "可使用" shows the expiry,
		// and "已使用" shows the used label. Any other description shows "已过期". Every branch sets all
		// three colors, so a row recycled from a greyed coupon gets its original colors back.
		if (juan.status.desc.equals("可使用")) {
			holder.tv_time.setText("期限至 " + DateFormatUtils.format(juan.invalidDate,DATE_PATTERN));
			holder.tv_name.setTextColor(holder.color);
			holder.tv_price.setTextColor(holder.color);
			holder.tv_time.setTextColor(holder.color);
		} else if (juan.status.desc.equals("已使用")) {
			holder.tv_time.setText("已使用");
			holder.tv_name.setTextColor(Colors.COLOR_C2C2C2);
			holder.tv_price.setTextColor(Colors.COLOR_C2C2C2);
			holder.tv_time.setTextColor(Colors.COLOR_C2C2C2);
		} else {
			holder.tv_time.setText("已过期");
			holder.tv_name.setTextColor(Colors.COLOR_C2C2C2);
			holder.tv_price.setTextColor(Colors.COLOR_C2C2C2);
			holder.tv_time.setTextColor(Colors.COLOR_C2C2C2);
		}
		return convertView;
	}

	class ViewHolder {
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_price;
		/**
		 * Captured once from tv_name when the holder is built, before any grey is applied, so it
		 * holds the layout's default colors for usable coupons.
		 */
		private ColorStateList color;// 可使用时的文字颜色

		public ViewHolder(View view) {
			this.tv_name = (TextView) view.findViewById(R.id.tv_myocupon_name);
			this.tv_time = (TextView) view.findViewById(R.id.tv_myocupon_time);
			this.tv_price = (TextView) view
					.findViewById(R.id.tv_myocupon_price);
			this.color = tv_name.getTextColors();
		}
	}
}
