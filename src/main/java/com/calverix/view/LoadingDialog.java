/*
 * Builds a modal progress dialog with no title bar that shows the given message in the
 * view_loading_dialog layout. The back key cannot close it, so callers must call dismiss
 * themselves.
 */
package com.calverix.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.calverix.io.R;

/** 转圈加提示文字的等待框 */
public class LoadingDialog {

	public Dialog createLoadingDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_loading_dialog);
		((TextView) dialog.findViewById(R.id.loading_dialog_text)).setText(msg);
		dialog.setCancelable(false);
		return dialog;
	}
}
