/*
 * Hosts the online command log as four command-list fragments in a ViewPager linked to a
 * TabLayout. onCreateView only inflates the page and looks up the two views. initView, run from
 * onActivityCreated, builds the four child fragments and a CommandPagerAdapter over them using the
 * child fragment manager, then binds the tabs to the pager. The tab bar is a public static field,
 * so it holds whichever instance's view was created last.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.CommandPagerAdapter;

import java.util.ArrayList;

/**
 *  我的指令在线Fragment
 */
public class MineCommandFragmentOnline extends BaseFragment {
    private ViewPager mViewPager;
    private CommandPagerAdapter mPagerAdapter;
    /**
     * Static, so shared across instances and overwritten each time onCreateView runs.
     */
    public static TabLayout mTabLayout;

    @Override
    public void initNavigationBar() {
        // Hides the shared navigation bar, leaving the tab bar at the top of this page.
        getNavigation().setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vInflate = inflater.inflate(R.layout.device_list_page,container,false);
        mTabLayout= (TabLayout) vInflate.findViewById(R.id.tab_bar);
        mViewPager= (ViewPager) vInflate.findViewById(R.id.viewpager);//ViewPage滑动切换到相应页面
        mViewPager.setOffscreenPageLimit(0);//设置缓存的页面数，当前Page的左右各(缓存数)个页面，默认是1，最小也是1，设置为0时无效。
        return vInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here, once the host activity has been created.
        initView();
    }

    private void initView(){
        ArrayList<Fragment> vFragmentList = new ArrayList<>();

        //指令在线需要四个标题
        CommandAllFragment vFragment0 = new CommandAllFragment();
        CommandSuccFragment vFragment1 = new CommandSuccFragment();
        CommandFailFragment vFragment2 = new CommandFailFragment();
        CommandCancleFragment vFragment3 = new CommandCancleFragment();

        // The order added is the order of pages and tabs, left to right.
        vFragmentList.add(vFragment0);
        vFragmentList.add(vFragment1);
        vFragmentList.add(vFragment2);
        vFragmentList.add(vFragment3);
        //创建适配器
        mPagerAdapter = new CommandPagerAdapter(getChildFragmentManager(),vFragmentList);//这里必须使用support包下的PagerAdapter
        mViewPager.setAdapter(mPagerAdapter);//这里的PagerAdapter类是自定义的
        //TabLayout与ViewPager联动
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager keeps tab taps and page swipes in sync. This call then rebuilds the
        // tabs from the adapter's titles.
        mTabLayout.setTabsFromPagerAdapter(mPagerAdapter);
    }


}
