/*
 * Shows the offline command log as a paged, pull-to-refresh list, reusing paging and loading
 * behaviour from BaseCommandFragment. onCreateView creates the lists and PageHelper and points the
 * page, retry and refresh listeners back at this fragment. onActivityCreated attaches a
 * CommandListAdapter built with mSProxy. getNetData sends a QueryInstructionLog request. Replies
 * arrive as EventBus events in onEventMainThread, which appends each page to mSumLogList and calls
 * doOnSucc, or reports doOnFail. The same handler reacts to CancelInstruction results by marking
 * the entry at itemPosition.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.device.adapter.CommandListAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的指令离线Fragment
 */
public class MineCommandFragmentOffline extends  BaseCommandFragment{

    private CommandListAdapter mCommandListAdapter;// 指令记录数据适配器

    /**
     * Public and static, so shared by every instance. It is read as the index into mSumLogList of
     * the entry to mark when a cancel succeeds.
     */
    public static int itemPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.device_commont_list_item_fragment,container,false);
        // New lists on each view creation, so a recreated view starts with an empty accumulated
        // log.
        mLogList=new ArrayList<>();
        mSumLogList=new ArrayList<>();
        mPageHelper=new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mLoadingView= (LoadingView) view.findViewById(R.id.common_loadingview);
        mLoadingView.setNetworkRetryListener(this);
        mRefreshView= (PullToRefreshListView) view.findViewById(R.id.common_listview);

        //设置分割线高度
        mRefreshView.getRefreshableView().setDividerHeight(16);

        //设置刷新监听
        mRefreshView.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts with no data and is filled later through doOnSucc and setData.
        mCommandListAdapter=new CommandListAdapter(getActivity(),null,mSProxy);


        mRefreshView.setAdapter(mCommandListAdapter);


    }

    @Override
    public void onEventMainThread(EventBusModel pEventBusModel) {
        super.onEventMainThread(pEventBusModel);

        // Stops the refresh indicator for every event, including ones for other requests.
        if (mRefreshView!=null)
            mRefreshView.onRefreshComplete();

        // The caller check ignores QueryInstructionLog replies meant for other screens.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInstructionLog"))
                && pEventBusModel.caller.equals("MineCommandFragmentOffline.getNetData")) {

            final PackageModel<List<QueryInstructionLogResult>> vPackageModel = pEventBusModel.getData();

            if (vPackageModel.code == 0) {
                // isNullRecord marks an empty page, which goes to doOnFail the same way a non-zero
                // code does.
                if(!vPackageModel.isNullRecord){// 数据不为空
                    // mLogList holds only the latest page. mSumLogList accumulates every page
                    // loaded and is what the adapter shows.
                    mLogList = (ArrayList<QueryInstructionLogResult>) vPackageModel.getData();
                    mSumLogList.addAll(mLogList);
                    doOnSucc(mCommandListAdapter);
                }else{
                    doOnFail(vPackageModel);
                }
            } else {
                doOnFail(vPackageModel);
            }
            mRefreshView.onRefreshComplete();

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInstructionLog"))
                && pEventBusModel.caller.equals("MineCommandFragmentOffline.getNetData")) {
            mRefreshView.onRefreshComplete();
            doOnFail(null);
        }
        //指令取消成功后，状态置为4
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
            if (pEventBusModel.getCode()==0){
                // itemPosition must be a valid index into mSumLogList, or get throws
                // IndexOutOfBoundsException. The whole accumulated list is then pushed back to the
                // adapter.
                mSumLogList.get(itemPosition).isExecute = "4";
                mCommandListAdapter.setData(mSumLogList);
            }else if (pEventBusModel.getCode() == 100001){
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(),pEventBusModel.getCode()));
            }else {
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(),pEventBusModel.getCode()));
            }
        }else if (pEventBusModel.flag.equals(C.message.getFailureFlag("CancelInstruction"))){
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("cancle_fail"));
        }
    }

    @Override
    public void getNetData(String pageIdx,String pageSize) {
        // Page index and size are the last two arguments. The reply is handled as a
        // QueryInstructionLog event in onEventMainThread.
        mSProxy.Method("QueryInstructionLog","","1", "",pageIdx,pageSize);
    }
}
