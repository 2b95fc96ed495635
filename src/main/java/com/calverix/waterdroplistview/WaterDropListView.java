/*
 * RefreshListView under another name. Its listener interface adds nothing to IHListViewListener,
 * and setWaterDropListViewListener only forwards to setHListViewListener.
 */
package com.calverix.waterdroplistview;

import android.content.Context;
import android.util.AttributeSet;

import com.calverix.view.RefreshListView;

/** 下拉刷新列表，以 IWaterDropListViewListener 回调 */
public class WaterDropListView extends RefreshListView {

	public interface IWaterDropListViewListener extends IHListViewListener {
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		setHListViewListener(listener);
	}
}
