package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * One page list of the instruction log: subclasses set up the list, the loading view and the paging
 * in onCreateView and ask the server for a page in getNetData; the reply reaches their
 * onEventMainThread, which hands it to doOnSucc or doOnFail. Page one is loaded when the view is
 * made, again on pull-down or retry; pull-up loads the next page.
 */
public abstract class BaseCommandFragment extends BaseFragment implements PageHelper.onPageHelperListener,
        LoadingView.onNetworkRetryListener, PullToRefreshBase.OnRefreshListener2 {

    /** The page just received. */
    protected ArrayList<QueryInstructionLogResult> mLogList;
    /** Every page received since page one, in list order (the rows' positions). */
    protected ArrayList<QueryInstructionLogResult> mSumLogList;
    protected PageHelper mPageHelper;
    protected LoadingView mLoadingView;
    protected PullToRefreshListView mRefreshView;

    public abstract void getNetData(String pageIdx, String pageSize);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        reload();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setVisibility(View.GONE);
    }

    /** Replies of every call pass here; subclasses pick theirs by flag and caller. */
    public void onEventMainThread(EventBusModel pEventBusModel) {
    }

    private void reload() {
        if (mSumLogList != null) {
            mSumLogList.clear();
        }
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        getNetData("" + pageIdx, "" + pageSize);
    }

    @Override
    public void onNetworkRetryEvent() {
        reload();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        reload();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (mPageHelper.hasNextPage()) {
            mPageHelper.nextPage();
        } else {
            showToast(mLanguageUtil.getString("data_nomore"));
            mRefreshView.onRefreshComplete();
        }
    }

    /**
     * Page one replaces the rows, or shows the no-result view when empty; later pages are added.
     */
    protected void doOnSucc(BaseViewHolderAdapter pAdapter) {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mLogList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                pAdapter.setData(mLogList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            pAdapter.addData(mLogList);
        }
        mPageHelper.pageDone(mLogList.size());
    }

    /**
     * A null package is a failed request. On page one the loading view shows the error or that
     * there is nothing; on later pages a toast does.
     */
    protected void doOnFail(PackageModel pPackageModel) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pPackageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else if (pPackageModel == null) {
            showToast(mLanguageUtil.getString("common_network_error1"));
        } else if (pPackageModel.code == 0) {
            showToast(mLanguageUtil.getString("data_nomore"));
        } else {
            showToast(RetCode.getCodeMsg(getActivity(), pPackageModel.code));
        }
        mPageHelper.pageFail();
    }
}
