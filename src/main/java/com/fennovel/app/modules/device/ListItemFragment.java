/*
 * Provides the base for the device list pages. It inflates a pull-to-refresh expandable list with
 * a docking group header and a DeviceListAdapter, and leaves data loading, header drawing, group
 * clicks and event handling to subclasses through abstract methods. getNetData runs when the
 * activity is created, on a pull-down refresh and on a network retry from the loading view. Each
 * instance stays registered with EventBus from onCreate to onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;
import com.fennovel.app.utils.HanziComparator;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;
import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;

import de.greenrobot.event.EventBus;

public abstract class ListItemFragment extends BaseFragment implements LoadingView.onNetworkRetryListener {

    protected ListFragment mListFragment;
    protected LoadingView mLoadingView;
    protected PullToRefreshExpandableListView mRefreshView;
    public DeviceListAdapter mAdapter;
    protected HanziComparator hanziComparator = new HanziComparator();
    /** True while a child request is waiting for its reply; group clicks are ignored meanwhile. */
    protected boolean mChildLoading;


    /**
     * Can run several times over the fragment's life: once at start, then on each refresh and each
     * network retry.
     */
    public abstract void getNetData();

    /**
     * Called by the docking list with the header view, the group index it represents and whether
     * that group is expanded.
     */
    public abstract void DockingHeaderUpdate(View headerView, int groupPosition, boolean isExpanded);

    public abstract void GroupClick(ExpandableListView parent, View v, int groupPosition, long id);

    public abstract void getChildNetData(int group);

    /**
     * EventBus 2 calls methods with this name on the main thread, so implementations may update
     * views directly.
     */
    public abstract void onEventMainThread(EventBusModel eventBusModel);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mRootActivity != null) {

        }
        // Loading starts only once the activity exists.
        getNetData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.device_list_item_fragment, container, false);
        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);

        mRefreshView = (PullToRefreshExpandableListView) view.findViewById(R.id.common_listview);
        mAdapter = new DeviceListAdapter(getActivity(), mRefreshView.getRefreshableView());
        // A refresh starts only by pulling from the top of the list.
        mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mRefreshView.getRefreshableView().setGroupIndicator(null);//隐藏自带的小三角
        mRefreshView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);//去除上下两端的阴影

        // The header is inflated with the list as parent only for layout parameters and is not
        // attached; the docking list draws it over the top group.
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, mRefreshView.getRefreshableView(), false);

        mRefreshView.getRefreshableView().setDockingHeader(headerView, new IDockingHeaderUpdateListener() {
            @Override
            public void onUpdate(View headerView, int giHeader, boolean isExpanded) {
                DockingHeaderUpdate(headerView, giHeader, isExpanded);
            }
        });

        mRefreshView.getRefreshableView().setAdapter(mAdapter);

        mRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<DockingExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<DockingExpandableListView> refreshView) {
                refresh();
            }
        });

        mRefreshView.getRefreshableView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Clicks during a child load are dropped. Returning false in both cases still lets
                // ExpandableListView expand or collapse the group in its default way.
                if (!mChildLoading) {
                    GroupClick(parent, v, groupPosition, id);
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Refresh simply reloads the page's data through the subclass.
     */
    public void refresh() {
        getNetData();
    }

    @Override
    public void initNavigationBar() {
    }

    /**
     * 网络重试
     */
    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }
}
