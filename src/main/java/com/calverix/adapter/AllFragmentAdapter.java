/*
 * Pager adapter with two fixed pages: position 0 gives AllQuestionFragment and position 1
 * PriceFragment. Returning POSITION_NONE makes the pager rebuild its fragments whenever the
 * adapter is notified of a change.
 */
package com.calverix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calverix.fragment.AllQuestionFragment;
import com.calverix.fragment.PriceFragment;

public class AllFragmentAdapter extends FragmentPagerAdapter {

	private int pageCount = 2;

	/**
	 * The context argument is accepted but not stored.
	 */
	public AllFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	public AllFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = AllQuestionFragment.newInstance();
			break;
		case 1:
			fragment = PriceFragment.newInstance();
			break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// No page titles are supplied.
		return null;
	}

	public int getItemPosition(Object object) {
		// Treats every fragment as changed, so notifyDataSetChanged recreates both pages.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
