/*
 * Only holds a click callback that takes a position and a view; there is no adapter code.
 */
package com.calverix.adapter;

import android.view.View;

/** 下拉选择框（MyPopupWindow）的选项点击回调 */
public class MyListAdapter {

	public interface onItemClickListener {
		void click(int position, View view);
	}
}
