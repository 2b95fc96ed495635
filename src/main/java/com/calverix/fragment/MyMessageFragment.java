/*
 * Factory that gives a fresh fragment; all behaviour comes from FragmentCoversation.
 */
package com.calverix.fragment;

import android.support.v4.app.Fragment;

/** 消息页里的会话列表 */
public class MyMessageFragment extends FragmentCoversation {

	public static Fragment newInstance() {
		return new MyMessageFragment();
	}
}
