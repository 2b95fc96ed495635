/*
 * Button whose label follows a progress value: 0 shows the original text, 100 the complete text
 * or, if none is set, the original text, a negative value the error text, and any other value the
 * loading text. The original text is saved from the button each time the state leaves 0.
 */
package com.calverix.progressbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** 带状态的按钮：0 原文字，1-99 加载中，100 完成，-1 出错 */
public class ActionProcessButton extends Button {

	private int progress;
	private CharSequence normalText;
	private CharSequence loadingText = "加载中..";
	private CharSequence completeText;
	private CharSequence errorText = "失败，请重试";

	public ActionProcessButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		// Saves the label only while still at 0, so loading or error text is never saved as the
		// normal text. Example: text "Submit", setProgress(50) saves "Submit" and shows loading;
		// setProgress(100) then shows "Submit".
		if (this.progress == 0) {
			normalText = getText();
		}
		this.progress = progress;
		if (progress == 0) {
			setText(normalText);
		} else if (progress == 100) {
			setText(completeText != null ? completeText : normalText);
		} else if (progress < 0) {
			setText(errorText);
		} else {
			setText(loadingText);
		}
	}

	public void setLoadingText(CharSequence loadingText) {
		this.loadingText = loadingText;
	}

	public void setCompleteText(CharSequence completeText) {
		this.completeText = completeText;
	}
}
