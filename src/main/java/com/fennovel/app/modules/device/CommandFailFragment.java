/*
 * Shows one paged list of instruction log entries and fills it from "QueryInstructionLog" replies
 * posted on the event bus. onCreateView builds the adapter, PageHelper, loading view and
 * pull-to-refresh list, and registers this fragment as listener for paging, retry and refresh.
 * getNetData sends the request, and onEventMainThread handles only the reply carrying this
 * fragment's caller tag. The list state (mLogList, mPageHelper, mLoadingView, mRefreshView) lives
 * in inherited fields that this class assigns.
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

public class CommandFailFragment extends BaseCommandFragment {
    private CommandAllAdapter mCommandAllAdapter;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_commont_list_item_fragment,
                container, false);

        // The adapter is created with null as its second argument; rows reach it later through
        // doOnSucc.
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
        super.onEventMainThread(pEventBusModel);

        // Only replies whose caller equals this fragment's tag are handled. Replies for
        // CommandSuccFragment or the search screen share the same flag, so they are ignored here.
        if (pEventBusModel.flag.
                equals(C.message.getSuccessFlag("QueryInstructionLog"))
                && pEventBusModel.caller.equals("CommandFailFragment.getNetData")) {
            PackageModel<List<QueryInstructionLogResult>> vPackageModel = (PackageModel<List<QueryInstructionLogResult>>) pEventBusModel
                    .getData();

            // A code-0 reply with isNullRecord set goes to doOnFail with the package rather than
            // null. This keeps it apart from a transport failure, which passes null.
            if (vPackageModel.code == 0) {
                if (vPackageModel.isNullRecord == false) {
                    mLogList = (ArrayList<QueryInstructionLogResult>) vPackageModel.getData();
                    doOnSucc(mCommandAllAdapter);
                }
                else {
                    doOnFail(vPackageModel);
                }
            }
            else {
                doOnFail(vPackageModel);
            }
            // Runs after either branch so the pull-to-refresh indicator stops whatever the
            // outcome.
            mRefreshView.onRefreshComplete();
        }
        else if (pEventBusModel.flag.
                equals(C.message.getFailureFlag("QueryInstructionLog"))
                && pEventBusModel.caller.equals("CommandFailFragment.getNetData")) {
            mRefreshView.onRefreshComplete();
            doOnFail(null);
        }
    }

    @Override
    public void getNetData(String pageIdx, String pageSize) {
        // This request matches CommandSuccFragment.getNetData except for the fourth argument, "0"
        // here and "1" there.
        mSProxy.Method("QueryInstructionLog", "", "", "0", pageIdx, pageSize);
    }
}
