/*
 * Callback interface that reports progress as a current count against a total.
 */
package com.calverix.listener;

public interface OnProgressBarListener {
	public void onProgressChange(int current, int total);
}
