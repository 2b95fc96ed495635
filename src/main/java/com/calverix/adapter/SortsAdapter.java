/*
 * Binds a list of ServiceItemVO entries into item_all_question rows and lets a signed-in user
 * toggle a like on each row. A heart tap flips the item's awesome flag and icon at once, then
 * send() reports the change to the server. The response sets the flag and the count. On a status
 * other than 1 or 2, or on a network error, the flag is flipped back. Each change ends with
 * notifyDataSetChanged, so getView redraws rows from the shared mListInfo.
 */
package com.calverix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.SocialConnectRespPack;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;

import java.util.List;

public class SortsAdapter extends SXBaseAdapter {
	private Context mContext;
	/**
	 * Public field; the like callbacks change these same item objects in place, so a caller
	 * holding the list sees the new flags and counts.
	 */
	public List<ServiceItemVO> mListInfo;

	public SortsAdapter(Context c, List<ServiceItemVO> listInfo) {
		this.mContext = c;
		this.mListInfo = listInfo;
	}

	@Override
	public int getCount() {
		// A null list yields an empty view rather than a NullPointerException.
		return mListInfo == null ? 0 : mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ServiceItemVO; code that needs the item reads mListInfo
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_all_question, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ServiceItemVO item = mListInfo.get(position);
		// intValue drops the fractional part, so a price of 12.9 shows as ￥12.
		holder.price.setText( "￥"+(item.price.intValue()));
		holder.title.setText(item.owner.profile.title);
		holder.name.setText(item.owner.profile.name);
		holder.subject.setText(item.subject);
		holder.like.setText("" + item.awesomeCount);

		if (item.awesome) {
			holder.iv_like
					.setBackgroundResource(R.drawable.heart_selected);

		} else {
			holder.iv_like.setBackgroundResource(R.drawable.heart);

		}

		// The row position is stored as a String tag so the click handler can tell which item the
		// recycled view currently shows.
		holder.iv_like.setTag("" + position);

		holder.iv_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 这里处理点赞的点击事件
				if (!AuthManager.manager().isAuthorized()) {
					AppToast.makeToast(mContext, "请先登录");
				}else{
					send(Integer.parseInt((String) arg0.getTag()), arg0);
				}
			}
		});
		holder.time.setText(item.parseItemType());
		ImageLoaderUtil.setImageLader(mContext, holder.iv_head, item.owner.profile.avatarURL);
		ImageLoaderUtil.setImageLader(mContext, holder.iv_bg, item.imgSet.mediumUrl);
		return convertView;
	}

	/**
	 * One field reused by every getView call; it is only meaningful during the current call.
	 */
	ViewHolder holder;

	class ViewHolder {
		TextView name, title, price, subject,  time, like;
		ImageView iv_like, iv_bg, iv_head;

		public ViewHolder(View view) {

			name = (TextView) view.findViewById(R.id.tv_service_name);
			title = (TextView) view.findViewById(R.id.tv_service_title);
			price = (TextView) view.findViewById(R.id.tv_service_price);
			subject = (TextView) view.findViewById(R.id.tv_subject);
			iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
			iv_head = (ImageView) view.findViewById(R.id.iv_service_head);
			time = (TextView) view.findViewById(R.id.tv_service_time);
			like = (TextView) view.findViewById(R.id.tv_service_like);
			iv_like = (ImageView) view.findViewById(R.id.iv_service_like);
		}
	}

	// 点赞功能发送网络请求
		private void send(final  int index, final View v) {

			final ServiceItemVO vo = mListInfo.get(index);
			// The icon and flag change before the request is sent, so the row responds at once.
			if (vo.awesome) {
				v.setBackgroundResource(R.drawable.heart);
				vo.awesome = false;
			} else {
				v.setBackgroundResource(R.drawable.heart_selected);
				vo.awesome = true;
			}
			notifyDataSetChanged();
			// 这里提交网络请求 告知服务端为或取消点赞
			WS.instance().getData(	
					"http://service.example/api/social/doAwesome/" + vo.id,
					SocialConnectRespPack.class, new IWebServiceCallback<SocialConnectRespPack>() {
						@Override
						public void onResponse(SocialConnectRespPack response) {
							
							// Status 1 sets the item to liked and status 2 to unliked, and both
							// take the server's count. Any other status flips awesome again, which
							// undoes the toggle made before the request, and shows the server's
							// message.
							if (  response.status.code == 1) {
								// 认为我们对ServiceItemVO已经点过了赞
								vo.awesome=true;
								vo.awesomeCount= response.awesome;
								mListInfo.set(index, vo);	

							} else if (  response.status.code == 2) {
								vo.awesome=false;
								vo.awesomeCount= response.awesome;
								mListInfo.set(index, vo);								
							} else {
								vo.awesome = !vo.awesome;
								AppToast.makeToast(mContext,  response.status.message);
							}
							notifyDataSetChanged();
						}

						@Override
						public void onErrorResponse(String msg) {
							// Undoes the toggle made before the request when the request fails.
							vo.awesome = !vo.awesome;
							AppToast.makeToast(mContext, "无网络连接");
							notifyDataSetChanged();
						}
			});
		}
}
