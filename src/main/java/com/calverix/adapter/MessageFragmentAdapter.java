/*
 * Pager adapter with three fixed pages: my questions, my messages and my answers, in that order.
 * POSITION_NONE makes the pager recreate all pages when the adapter is notified.
 */
package com.calverix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calverix.fragment.MyAnswerFragment;
import com.calverix.fragment.MyMessageFragment;
import com.calverix.fragment.MyQuestionFragment;

public class MessageFragmentAdapter extends FragmentPagerAdapter {

	private int pageCount = 3;

	/**
	 * The context argument is accepted but not stored.
	 */
	public MessageFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public MessageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			// Receives its own position, which is always 0 here.
			fragment = MyQuestionFragment.newInstance(position);
			break;
		case 1:
			fragment = MyMessageFragment.newInstance();
			break;
		case 2:
			fragment = MyAnswerFragment.newInstance();
			break;
		
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	public int getItemPosition(Object object) {
		// Treats every fragment as changed, so notifyDataSetChanged rebuilds all three pages.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
