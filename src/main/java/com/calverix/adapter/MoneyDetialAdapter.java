/*
 * Lists PointUsedLogVO entries, one row each, showing order name, update time, status description
 * and amount. Failed entries grey out the status and amount. Otherwise the status gets one fixed
 * color and the amount's color depends on its sign.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calverix.app.Colors;
import com.calverix.io.R;
import com.calverix.model.enums.FeeStatus;
import com.calverix.model.vo.PointUsedLogVO;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MoneyDetialAdapter extends SXBaseAdapter{

	private Context context;
	/**
	 * Must be non-null; getCount reads its size directly.
	 */
	public List<PointUsedLogVO> list;
	ViewHolder holder;
	
	public MoneyDetialAdapter(Context context,List<PointUsedLogVO> list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_money_detial, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PointUsedLogVO entry = list.get(position);
		holder.tv1.setText(entry.orderName);
		holder.tv2.setText(DateFormatUtils.format(entry.updateAt,DATE_PATTERN));
		holder.tv3.setText(entry.statusDesc);
		// Both colored views are set on every branch, so a recycled row never keeps a previous
		// row's colors.
		if (FeeStatus.fail == entry.status) {
			holder.tv3.setTextColor(Colors.COLOR_D5D5D5);
			holder.tv4.setTextColor(Colors.COLOR_D5D5D5);
		} else {
			holder.tv3.setTextColor(Colors.COLOR_FF5E8C);
			// Positive amounts use COLOR_7DCB27 and zero or negative use COLOR_FF1834, e.g. 20
			// gives the first and 0 or -5 the second.
			if (entry.point > 0)
				holder.tv4.setTextColor(Colors.COLOR_7DCB27);
			else
				holder.tv4.setTextColor(Colors.COLOR_FF1834);
		}
		// The amount is printed as stored, including its sign, e.g. "¥ -5".
		holder.tv4.setText("¥ " + entry.point);
		return convertView;
	}
	
	class ViewHolder{
		TextView tv1,tv2,tv3,tv4;

		public ViewHolder(View view) {
			tv1 = (TextView) view.findViewById(R.id.tv_money_detial1);
			tv2 = (TextView) view.findViewById(R.id.tv_money_detial2);
			tv3 = (TextView) view.findViewById(R.id.tv_money_detial3);
			tv4 = (TextView) view.findViewById(R.id.tv_money_detial4);
		}
	}
}
