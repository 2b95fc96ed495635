/*
 * String ArrayAdapter on the platform's one-line list item, created with no entries.
 */
package com.calverix.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/** 我的问题/问答页的评论列表，暂无数据 */
public class MyPingLunAdapter extends ArrayAdapter<String> {

	public MyPingLunAdapter(Context context) {
		super(context, android.R.layout.simple_list_item_1);
	}
}
