/*
 * Lists every instruction log page by page and reflects cancellations made from the list.
 * getNetData requests QueryInstructionLog with empty filters. onEventMainThread keeps only replies
 * tagged with this fragment's caller, appends each successful page to mSumLogList and passes it to
 * doOnSucc. A CancelInstruction success marks the entry at itemPosition.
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
import com.fennovel.app.modules.device.adapter.CommandAllAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CommandAllFragment extends BaseCommandFragment {

	private CommandAllAdapter mCommandAllAdapter;
	/**
	 * Static, so it is shared by all instances; a successful cancel marks the mSumLogList entry at
	 * this position.
	 */
	public static int itemPosition;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View vRootView = inflater.inflate(R.layout.device_commont_list_item_fragment, container, false);
		
		mCommandAllAdapter = new CommandAllAdapter(getActivity(), null);
		mLogList = new ArrayList<QueryInstructionLogResult>();
		// Accumulates every page received since the view was created; the cancel handler indexes
		// into it.
		mSumLogList = new ArrayList<QueryInstructionLogResult>();
		mPageHelper = new PageHelper();
		mPageHelper.setOnPageHelperListener(this);
		
		mLoadingView = (LoadingView)vRootView.findViewById(R.id.common_loadingview);
		mLoadingView.setNetworkRetryListener(this);
		mRefreshView = (PullToRefreshListView)vRootView.findViewById(R.id.common_listview);
		mRefreshView.getRefreshableView().setDividerHeight(16);
		mRefreshView.setAdapter(mCommandAllAdapter);
		mRefreshView.setOnRefreshListener(this);
		
		return vRootView;
	}
	
	@Override
	public void onEventMainThread(EventBusModel pEventBusModel) {
		super.onEventMainThread(pEventBusModel);
		// The caller check keeps out replies meant for CommandCancleFragment, which sends the same
		// request.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInstructionLog")) && pEventBusModel.caller.equals("CommandAllFragment.getNetData"))  {
			PackageModel<List<QueryInstructionLogResult>> vPackageModel = pEventBusModel.getData();
			
			if (vPackageModel.code == 0) {// 获取数据成功
				if (!vPackageModel.isNullRecord) {// 数据不为空
					mLogList = (ArrayList<QueryInstructionLogResult>) vPackageModel.getData();
					mSumLogList.addAll(mLogList);
					doOnSucc(mCommandAllAdapter);
				} else {// 数据为空
					doOnFail(vPackageModel);
				}
			} else {// 数据获取失败
				doOnFail(vPackageModel);
			}
			mRefreshView.onRefreshComplete();
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInstructionLog")) && pEventBusModel.caller.equals("CommandAllFragment.getNetData")) {
			mRefreshView.onRefreshComplete();
			doOnFail(null);
		}
		
		// Cancel replies are not filtered by caller, so any CancelInstruction result delivered
		// here is acted on.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("CancelInstruction"))){
			if (pEventBusModel.getCode() == 0) {
				ToastUtil.showToast(getActivity(), mLanguageUtil.getString("cancle_suss"));
				// "4" is the same value CommandCancleFragment passes as its query filter.
				mSumLogList.get(itemPosition).isExecute = "4";
				mCommandAllAdapter.setData(mSumLogList);
			} else if (pEventBusModel.getCode() == 100001) {
				ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), pEventBusModel.getCode()));
			} else{
				ToastUtil.showToast(getActivity(), mLanguageUtil.getString("cancle_fail"));
			}

		} else if(pEventBusModel.flag.equals(C.message.getFailureFlag("CancelInstruction"))){
			
			ToastUtil.showToast(getActivity(), mLanguageUtil.getString("cancle_fail"));
		}
		
		
	}

	@Override
	public void getNetData(String pageIdx, String pageSize) {
		mSProxy.Method("QueryInstructionLog", "", "","",pageIdx,pageSize);
	}
}
