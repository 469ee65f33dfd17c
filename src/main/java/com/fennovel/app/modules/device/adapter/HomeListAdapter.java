package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** The pages of the device list: one fragment a tab, in the order given. */
public class HomeListAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public HomeListAdapter(FragmentManager pFm, List<Fragment> pFragments, Context pContext) {
        super(pFm);
        mFragments = pFragments;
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
