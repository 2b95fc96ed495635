/*
 * Drop-down list of strings shown in a popup of the given width. Choosing a row passes its
 * position and view to the listener and then closes the popup.
 */
package com.calverix.view;

import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calverix.adapter.MyListAdapter;

/** 下拉选择框：在控件下方列出选项，点选后回调并关闭 */
public class MyPopupWindow extends PopupWindow {

	private final ListView listView;

	public MyPopupWindow(Context context, int width, List<String> items) {
		super(context);
		listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		setContentView(listView);
		setWidth(width);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An opaque white background is set together with focusable and outside-touchable, so a
		// touch outside the popup closes it.
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * The listener must be non-null. It runs before dismiss, with the row position as the adapter
	 * gives it.
	 */
	public void setOnItemClickListener(final MyListAdapter.onItemClickListener listener) {
		listView.setOnItemClickListener((parent, view, position, id) -> {
			listener.click(position, view);
			dismiss();
		});
	}
}
