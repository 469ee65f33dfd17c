/*
 * Feeds a list of media fragments to a ViewPager through FragmentStatePagerAdapter. setdata must
 * run before the pager queries getCount or getItem, because the list is only created there.
 */
package com.fennovel.app.modules.device.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fennovel.app.modules.device.MediaBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaComentDetailAdapter extends FragmentStatePagerAdapter{
	private List<MediaBaseFragment> mFragments  ;
	public MediaComentDetailAdapter(FragmentManager fm) {
		super(fm);
	}

	
	public void setdata(List<MediaBaseFragment> lists){
		if (mFragments == null) {
			mFragments  = new ArrayList<MediaBaseFragment>();
		}
		// Replaces the previous contents instead of appending to them, and keeps the same list
		// object.
		mFragments.clear();
		mFragments.addAll(lists);
		
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		
		// Reporting every fragment as gone makes the pager rebuild all its pages from the new list
		// after notifyDataSetChanged.
		return POSITION_NONE;
	}
	
	@Override
	public Fragment getItem(int position) {

		return mFragments.get(position);
	}

	@Override
	public int getCount() {

		return mFragments.size();
	}

}
