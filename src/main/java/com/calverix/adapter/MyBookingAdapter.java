/*
 * Lists BookingOrderVO entries in the item_myanswer layout. Each row shows the provider's name and
 * round avatar, the service subject and small image, the creation time in DATE_PATTERN form, and
 * the status's public description. Views are reused through a holder kept in the view tag.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.io.R;
import com.calverix.model.vo.BookingOrderVO;
import com.calverix.util.ImageLoaderUtil;
import com.calverix.view.CircleImageView;

import java.util.List;

import org.apache.commons.lang3.time.DateFormatUtils;

public class MyBookingAdapter extends SXBaseAdapter {

	private Context mContext;
	public List<BookingOrderVO> mList;
	/**
	 * Holder of the row bound most recently; reassigned on each getView call.
	 */
	ViewHolder holder;

	public MyBookingAdapter(Context context, List<BookingOrderVO> mList) {
		super();
		this.mContext = context;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the booking.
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
					R.layout.item_myanswer, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BookingOrderVO booking = mList.get(position);
		// Each booking needs a non-null serviceProvider.profile, serviceItem with imgSet, createAt
		// and status, since they are dereferenced without checks.
		holder.name.setText(booking.serviceProvider.profile.name);
		holder.title.setText(booking.serviceItem.subject);
		holder.time.setText(DateFormatUtils.format(booking.createAt,DATE_PATTERN));
		holder.status.setText(booking.status.pubDesc);
		// The avatar goes through the circular loader; the background uses the plain loader with
		// the small image.
		ImageLoaderUtil.setCircleImageLader(mContext, holder.iv_head, booking.serviceProvider.profile.avatarURL);
		ImageLoaderUtil.setImageLader(mContext, holder.iv_bg,booking.serviceItem.imgSet.smallUrl);
		return convertView;
	}

	class ViewHolder {
		private TextView title;
		private TextView name;
		private TextView time;
		private TextView status;
		private CircleImageView iv_head;
		private ImageView iv_bg;

		public ViewHolder(View view) {
			this.title = (TextView) view.findViewById(R.id.tv_mybooking_title);
			this.name = (TextView) view.findViewById(R.id.tv_mybooking_name);
			this.time = (TextView) view.findViewById(R.id.tv_mybooking_time);
			this.status = (TextView) view.findViewById(R.id.tv_mybooking_status);
			// iv_head is cast to CircleImageView, so the layout view with this id must be of that
			// type.
			this.iv_head = (CircleImageView) view.findViewById(R.id.iv_mybooking_calverix);
			this.iv_bg = (ImageView) view.findViewById(R.id.iv_mybooking_bg);
		}
	}
}
