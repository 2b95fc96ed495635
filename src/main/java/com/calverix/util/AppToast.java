/*
 * Shows short or long toasts with the given text.
 */
package com.calverix.util;

import android.content.Context;
import android.widget.Toast;

public class AppToast {
	public static void makeToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
