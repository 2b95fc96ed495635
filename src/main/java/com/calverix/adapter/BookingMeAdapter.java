/*
 * Reuses the MyBookingAdapter row for each booking order and replaces its name and picture with
 * the buyer's profile.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.model.vo.BookingOrderVO;
import com.calverix.util.ImageLoaderUtil;

import java.util.List;

/** 预约我的订单：同我的预约，但显示预约者 */
public class BookingMeAdapter extends MyBookingAdapter {

	public BookingMeAdapter(Context context, List<BookingOrderVO> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent binds the row first, and the two views set below overwrite what it put there.
		View view = super.getView(position, convertView, parent);
		BookingOrderVO booking = mList.get(position);
		((TextView) view.findViewById(R.id.tv_mybooking_name)).setText(booking.buyer.profile.name);
		ImageLoaderUtil.setCircleImageLader(view.getContext(), (ImageView) view.findViewById(R.id.iv_mybooking_calverix),
				booking.buyer.profile.avatarURL);
		return view;
	}
}
