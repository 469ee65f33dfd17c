/*
 * Shows the other instruction log list. It differs from CommandFailFragment in its request
 * argument and in how a failed request is shown. onCreateView wires the adapter, PageHelper,
 * loading view and pull-to-refresh list into the inherited fields and listeners. getNetData sends
 * "QueryInstructionLog", and onEventMainThread handles only replies tagged with this fragment's
 * caller; pages with records go to the inherited doOnSucc, and empty or error replies go to
 * doOnFail.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.adapter.CommandAllAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommandSuccFragment extends BaseCommandFragment {
    private CommandAllAdapter                            mCommandAllAdapter;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_commont_list_item_fragment,
                container, false);

        mCommandAllAdapter = new CommandAllAdapter(getActivity(), null);

        mLogList = new ArrayList<QueryInstructionLogResult>();
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);

        mLoadingView = (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mRefreshView = (PullToRefreshListView) view.findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(16);
        mRefreshView.setAdapter(mCommandAllAdapter);
        mRefreshView.setOnRefreshListener(this);
        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // The base handler runs first on every event, before the caller filter below.
        super.onEventMainThread(pEventBusModel);
        if(pEventBusModel.flag.
                equals(C.message.getSuccessFlag("QueryInstructionLog"))
                && pEventBusModel.caller.
                equals("CommandSuccFragment.getNetData")) {
            PackageModel<List<QueryInstructionLogResult>> vPackageModel = (PackageModel<List<QueryInstructionLogResult>>) pEventBusModel
                    .getData();

            // Code 0 with records goes to doOnSucc. Code 0 with isNullRecord set, or any nonzero
            // code, goes to doOnFail with the package.
            if(vPackageModel.code == 0) {
                if(vPackageModel.isNullRecord == false) {
                    mLogList = (ArrayList<QueryInstructionLogResult>) vPackageModel
                            .getData();
                    doOnSucc(mCommandAllAdapter);
                }
                else {
                    doOnFail(vPackageModel);
                }
            }
            else {
                doOnFail(vPackageModel);
            }
            mRefreshView.onRefreshComplete();
        }
        else if(pEventBusModel.flag.
                equals(C.message.getFailureFlag("QueryInstructionLog"))
                && pEventBusModel.caller.
                equals("CommandSuccFragment.getNetData")) {
            // A transport failure is handled inline instead of through doOnFail: the page is
            // marked failed and the loading view hidden. The view is shown again with the network
            // error only if getCurPageIdx, read after pageFail, returns 1. On later pages the list
            // stays as it was and no message appears.
            mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if(mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    @Override
    public void getNetData(String pageIdx, String pageSize) {
        // The fourth argument is "1" here, against "0" in CommandFailFragment.
        mSProxy.Method("QueryInstructionLog", "", "", "1", pageIdx, pageSize);
    }
}
