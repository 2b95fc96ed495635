/*
 * Text field that shows a clear icon on the right while it has focus and holds text, and empties
 * itself when that icon is tapped. Focus and text changes both call setClearIconVisible, and a
 * touch test on the right padding area does the clearing.
 */
package com.calverix.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/** 有内容且获得焦点时右侧显示清除图标，点击清空 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

	private final Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Context.getDrawable needs API 21 or higher.
		clear = context.getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The icon is sized to 1.2 times the text size, so 40 px text gives a 48 px square.
		int size = (int) (getTextSize() * 1.2f);
		clear.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		addTextChangedListener(this);
		setOnFocusChangeListener(this);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Replaces only the right drawable, so any left, top or bottom drawables from the layout
		// are kept.
		setCompoundDrawables(d[0], d[1], visible ? clear : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only while the icon is shown: a release inside the right padding, which includes the
		// icon, counts as a tap on it.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Setting empty text fires onTextChanged, which hides the icon again.
			setText("");
		}
		// The touch still goes to EditText so that focus and cursor handling keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		setClearIconVisible(hasFocus && length() > 0);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Uses hasFocus so text set while the field is not focused does not show the icon.
		setClearIconVisible(hasFocus() && s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
