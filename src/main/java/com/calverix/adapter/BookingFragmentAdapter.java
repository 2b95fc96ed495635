/*
 * Two-page pager: position 0 creates a MyBookingFragment and position 1 a BookingMeFragment, each
 * built through newInstance when the pager asks for that page.
 */
package com.calverix.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calverix.fragment.BookingMeFragment;
import com.calverix.fragment.MyBookingFragment;

public class BookingFragmentAdapter extends FragmentPagerAdapter {

	private int pageCount = 2;

	/**
	 * The context argument is not stored or used.
	 */
	public BookingFragmentAdapter(FragmentManager fm, Context context) {
		super(fm);

	}

	public BookingFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions other than 0 and 1 would return null; getCount keeps the pager within those
		// two.
		switch (position) {
		case 0:
			fragment = MyBookingFragment.newInstance();
		    break;
		case 1:
		   fragment= BookingMeFragment.newInstance();
		   break;
		}
		 return fragment;
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the ViewPager drop and re-create every page on notifyDataSetChanged
		// instead of keeping the existing ones.
		return POSITION_NONE;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
