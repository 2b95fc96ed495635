/*
 * Feeds one list that shows two kinds of row: category rows first, then service item rows.
 * Positions past the category count are mapped into mItems by subtracting sorts.size(). getView
 * picks a layout from getItemViewType, reuses holders stored as view tags, and binds prices, sale
 * badge, like state, images and click listeners. Tapping the heart calls send when the user is
 * authorized. send flips the item's awesome flag at once and asks the server, and
 * AwesomeWebServiceCallback then settles the flag and count from the reply. It reverts the flag if
 * the request fails. The rows and the callback change the same ServiceItemVO objects held in
 * mItems.
 */
package com.calverix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calverix.activity.CalverixDetialActivity;
import com.calverix.http.IWebServiceCallback;
import com.calverix.http.WS;
import com.calverix.io.R;
import com.calverix.model.SocialConnectRespPack;
import com.calverix.model.vo.CategoryVO;
import com.calverix.model.vo.ServiceItemVO;
import com.calverix.util.AppToast;
import com.calverix.util.AuthManager;
import com.calverix.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class AllServiceAdapter extends BaseAdapter {

	public List<ServiceItemVO> mItems;
	public List<CategoryVO> sorts;
	private Context mContext;

	private List<ViewHolder1> holders = new ArrayList<ViewHolder1>();
	/**
	 * Both holder fields point at the holder of the row bound most recently; each getView call
	 * reassigns them before use.
	 */
	ViewHolder0 holder0;
	ViewHolder1 holder1;

	public AllServiceAdapter(Context mContext, List<CategoryVO> sortsList,
			List<ServiceItemVO> list) {
		this.mContext = mContext;
		this.mItems = list;
		this.sorts = sortsList;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Categories take the first sorts.size() positions. With 3 categories, position 2 gives p
		// = -1 (type 0) and position 3 gives p = 0 (type 1). When sorts is null, every position is
		// type 1.
		int p;
		if (sorts != null) {
			p = position - sorts.size();
		} else {
			p = position;
		}
		return p < 0 ? 0 : 1;
	}

	@Override
	public int getCount() {
		// Count is zero whenever sorts is null, even if mItems has entries; otherwise it is
		// categories plus items, e.g. 3 + 5 = 8.
		return sorts == null ? 0 : sorts.size() + (mItems == null ? 0 : mItems.size());
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a data object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// A fresh view is inflated per type and its holder stored as the tag. ListView only hands
		// back a recycled view of the same type, because getViewTypeCount is 2, so the casts in
		// the else branch match.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_sorts, null);
				holder0 = new ViewHolder0(convertView);
				convertView.setTag(holder0);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_all_question, null);
				holder1 = new ViewHolder1(convertView);
				// The item index is stored as a string tag; it is rewritten on every bind, so this
				// first value is only provisional.
				holder1.iv_like.setTag(position-sorts.size()+""); // 标记点赞按钮
				holders.add(holder1);
				convertView.setTag(holder1);
				break;
			}
		} else {
			switch (type) {
			case 0:
				holder0 = (ViewHolder0) convertView.getTag();
				break;
			case 1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case 0:
			holder0.sort_name.setText(sorts.get(position).title);
			holder0.sort_desc.setText(sorts.get(position).description);
			ImageLoaderUtil.setImageLader(mContext, holder0.iv_sorts_bg,
					sorts.get(position).imgUrl);
			break;
		case 1: {
			// Item index is the position minus the category count, e.g. with 3 categories position
			// 4 binds mItems[1].
			ServiceItemVO item = mItems.get(position - sorts.size());
			// With an ice-breaking price, that price is shown, the regular price's integer part
			// appears struck through, and the sale badge is shown. Otherwise only the regular
			// price is shown. Both branches set visibility because a recycled row may carry the
			// other state.
			if (item.iceBreakingPrice != null) {
				holder1.price.setText("￥" + item.iceBreakingPrice);
				holder1.old_price.setVisibility(View.VISIBLE);
				holder1.old_price.setText("￥" + item.price.intValue());
				holder1.old_price.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder1.iv_sale.setVisibility(View.VISIBLE);
			} else {
				holder1.price.setText("￥" + item.price.intValue());
				holder1.old_price.setVisibility(View.GONE);
				holder1.iv_sale.setVisibility(View.GONE);
			}
			holder1.title.setText(item.owner.profile.title);
			holder1.name.setText(item.owner.profile.name);
			holder1.subject.setText(item.subject);
			holder1.time.setText(item.parseItemType());
			if (item.awesome) {
				holder1.iv_like
						.setBackgroundResource(R.drawable.heart_selected);
			} else {
				holder1.iv_like.setBackgroundResource(R.drawable.heart);
			}
			holder1.like.setText("" + item.awesomeCount);
			// Rebinding the tag keeps a recycled heart pointing at the item now shown, since the
			// click listener reads the index from the tag at click time.
			holder1.iv_like.setTag(position-sorts.size()+"");
			holder1.iv_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (AuthManager.manager().isAuthorized()) {
						send(Integer.parseInt((String) v.getTag()),v);
					} else {
						AppToast.makeToast(mContext, "请先登录");
					}
				}
			});
			ImageLoaderUtil.setImageLader(mContext, holder1.iv_head,
					item.owner.profile.avatarURL);
			ImageLoaderUtil.setImageLader(mContext, holder1.iv_bg,
					item.imgSet.mediumUrl);
			// Same tag scheme for the avatar; its click opens CalverixDetialActivity with that
			// item owner's calverixId.
			holder1.iv_head.setTag(position - sorts.size()+"");
			holder1.iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, CalverixDetialActivity.class);
					intent.putExtra("calverixId", mItems.get(Integer.parseInt((String) v.getTag())).owner.calverixId);
					mContext.startActivity(intent);
				}
			});
		}
			break;
		}
		return convertView;
	}

	/**
	 * 点赞
	 * 
	 * @param index
	 */
	private void send(int index, View v) {
		// Toggles the like on the client before the server answers: it flips awesome and the heart
		// drawable, then redraws. awesomeCount is not touched here and is only updated from the
		// server reply. The request carries vo.id, and the callback keeps vo and index so it can
		// settle or undo this toggle.
		ServiceItemVO vo = mItems.get(index);
		// 客户端逻辑
		if (vo.awesome) {
			v.setBackgroundResource(R.drawable.heart);
			vo.awesome = false;
		} else {
			v.setBackgroundResource(R.drawable.heart_selected);
			vo.awesome = true;
		}
		notifyDataSetChanged();
		// 服务器逻辑
		WS.instance().getData(
				"http://app.example/api/social/doAwesome/" + vo.id,
				SocialConnectRespPack.class,
				new AwesomeWebServiceCallback(vo, index));
	}

	/**
	 * Status code 1 means liked and code 2 means unliked; both take the server's count. Any other
	 * code, and any network error, flips awesome back to undo the toggle in send and shows a
	 * toast. Each path ends with notifyDataSetChanged so the heart and count redraw.
	 */
	public class AwesomeWebServiceCallback implements
			IWebServiceCallback<SocialConnectRespPack> {

		private ServiceItemVO item;
		private int index;

		public AwesomeWebServiceCallback(ServiceItemVO vo, int index) {
			item = vo;
			this.index = index;
		}

		@Override
		public void onResponse(SocialConnectRespPack response) {
			if (response.status.code == 1) {
				item.awesome = true;
				item.awesomeCount = response.awesome;
				// Stores the same object back at its index; the fields were already changed in
				// place.
				mItems.set(index, item);
			} else if (response.status.code == 2) {
				item.awesome = false;
				item.awesomeCount = response.awesome;
				mItems.set(index, item);
			} else {
				item.awesome = !item.awesome;
				AppToast.makeToast(mContext,response.status.message);
			}
			notifyDataSetChanged();
		}

		@Override
		public void onErrorResponse(String message) {
			item.awesome = !item.awesome;
			AppToast.makeToast(mContext, "无网络连接");
			notifyDataSetChanged();
		}
	};

	/**
	 * Holder for category rows (type 0).
	 */
	class ViewHolder0 {
		private TextView sort_name;
		private ImageView iv_sorts_bg;
		private TextView sort_desc;

		public ViewHolder0(View view) {
			sort_name = (TextView) view.findViewById(R.id.tv_sorts_name);
			iv_sorts_bg = (ImageView) view.findViewById(R.id.iv_sorts_bg);
			sort_desc = (TextView) view.findViewById(R.id.tv_sorts_desc);
		}
	}

	/**
	 * Holder for service item rows (type 1); old_price and iv_sale are shown only for ice-breaking
	 * prices.
	 */
	class ViewHolder1 {
		private TextView name;
		private TextView title;
		private TextView price;
		private TextView subject;
		private ImageView iv_bg;
		private ImageView iv_head;
		private TextView time;
		private TextView like;
		private ImageView iv_like;
		private ImageView iv_sale;
		private TextView old_price;

		public ViewHolder1(View view) {
			name = (TextView) view.findViewById(R.id.tv_service_name);
			title = (TextView) view.findViewById(R.id.tv_service_title);
			price = (TextView) view.findViewById(R.id.tv_service_price);
			subject = (TextView) view.findViewById(R.id.tv_subject);
			iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
			iv_head = (ImageView) view.findViewById(R.id.iv_service_head);
			time = (TextView) view.findViewById(R.id.tv_service_time);
			like = (TextView) view.findViewById(R.id.tv_service_like);
			iv_like = (ImageView) view.findViewById(R.id.iv_service_like);
			iv_sale = (ImageView) view.findViewById(R.id.iv_service_sale);
			old_price = (TextView) view
					.findViewById(R.id.tv_service_price_old);
		}
	}
}
