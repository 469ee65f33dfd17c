package com.fennovel.app.modules.device.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;

/**
 * The instruction log's tabs, in the order given: all, succeeded, failed, cancelled.
 */
public class CommandPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"common_all_text", "common_success", "common_fail", "command_wait_cancled"};
    private final ArrayList<Fragment> mFragments;

    public CommandPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return LanguageUtil.getInstance().getString(TITLES[position]);
    }
}
