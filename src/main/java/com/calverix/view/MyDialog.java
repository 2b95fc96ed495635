/*
 * Shows a standard alert with a cancel button and up to two more buttons, and reports clicks to an
 * optional listener.
 */
package com.calverix.view;

import android.app.AlertDialog;
import android.content.Context;

/** 提示框：一个取消按钮和若干其它按钮，点击回调 */
public class MyDialog {

	public interface OnAlertViewClickListener {
		void confirm(String result);

		void cancel();
	}

	public static void showAlertView(Context context, int icon, String title, String message, String cancel,
			String[] others, final OnAlertViewClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setNegativeButton(cancel, (d, which) -> {
					if (listener != null) {
						listener.cancel();
					}
				});
		// Only others[0] and others[1] become buttons, as positive and then neutral; any further
		// entries are ignored. confirm receives the text of the button that was clicked.
		if (others != null && others.length > 0) {
			builder.setPositiveButton(others[0], (d, which) -> {
				if (listener != null) {
					listener.confirm(others[0]);
				}
			});
		}
		if (others != null && others.length > 1) {
			builder.setNeutralButton(others[1], (d, which) -> {
				if (listener != null) {
					listener.confirm(others[1]);
				}
			});
		}
		builder.show();
	}
}
