/*
 * Shows keyword search results as a flat, paged device list with pull-down refresh and pull-up
 * loading. PageHelper tracks the page index, and each page request reaches onNextPage. onNextPage
 * sends GetDeviceByUserId through mSProxy with the user's org ID, the keyword from the arguments,
 * the page index and the page size. Replies come back on the EventBus, which is registered in
 * onCreate and unregistered in onDestroy. onEventMainThread replaces the adapter data on page 1,
 * appends on later pages and reports the page's size back to PageHelper. The loading view covers
 * the list until the first page arrives, then shows the empty or network-error state when needed.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.DeviceSearchResultListViewAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchResultListViewFragment extends BaseFragment implements LoadingView.onNetworkRetryListener, PageHelper.onPageHelperListener {
    /**
     * Arguments key for the keyword. newInstance writes it and onNextPage reads it.
     */
    public static final String KEYWORD = "keyword";
    /**
     * Holds only the most recently received page, not the accumulated list.
     */
    private List<Device> mAllCarList = new ArrayList<>();
    private PullToRefreshListView mListView;
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    private DeviceSearchResultListViewAdapter mAdapter;

    @Override
    public void initNavigationBar() {

    }

    public static DeviceSearchResultListViewFragment newInstance(String pKeyWord) {
        DeviceSearchResultListViewFragment resultFragment = new DeviceSearchResultListViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD, pKeyWord);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_searchdevice_listview, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        // The loading indicator is shown before the first request, so the list never appears empty
        // while page 1 loads.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        // The adapter starts with no data, and setData and addData fill it from events.
        mAdapter = new DeviceSearchResultListViewAdapter(getActivity(), null);
        mListView.setAdapter(mAdapter);
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts at the first page with a page size of 20. A pull-up asks
                // for the next page only when PageHelper reports one. Otherwise it shows a toast
                // and ends the refresh at once, since no reply will arrive to end it.
                if (refreshView.isHeaderShown()) {
                    mPageHelper.reset();
                    mPageHelper.setmPageSize(20);
                    mPageHelper.nextPage();
                } else {
                    if (!mPageHelper.hasNextPage()) {
                        ToastUtil.showToast(getActivity(), "没有更多数据了");
                        mListView.onRefreshComplete();
                    } else {
                        mPageHelper.nextPage();
                    }
                }
            }
        });
        // The initial load: reset, then request the first page.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onNetworkRetryEvent() {
        // A retry from the error view restarts at the first page.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByUserId"))) {
            final PackageModel<List<Device>> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mAllCarList = vPackageModel.getData();
                    // Page 1 replaces the list, or shows the empty state when it has no devices.
                    // Later pages are appended.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        if (mAllCarList.size() == 0) {
                            mLoadingView.setVisibility(View.VISIBLE);
                            mLoadingView.showNoResultData();
                        } else {
                            mAdapter.setData(mAllCarList);
                            mLoadingView.setVisibility(View.GONE);
                        }
                    } else {
                        mAdapter.addData(mAllCarList);
                    }
                    // pageDone is called only for replies with records. A null-record reply never
                    // reports a count.
                    mPageHelper.pageDone(mAllCarList.size());
                } else {
                    // A null record on a later page leaves the list as it is. On page 1 it shows
                    // the empty state.
                    if (mPageHelper.getCurPageIdx() == 1) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    }
                }
            } else {
                // A non-zero code shows the empty state over the list even when earlier pages were
                // loaded, and a toast shows the server message.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                showToast(vPackageModel.msg);
            }
            // Stops the refresh indicator after every success-flag reply, whatever its code.
            mListView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByUserId"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // The page index and size are sent as strings after the org ID and keyword.
        mSProxy.Method("GetDeviceByUserId", "" + GlobalData.getUser().orgId, getArguments().getString(KEYWORD), pageIdx + "", pageSize + "");
    }
}
