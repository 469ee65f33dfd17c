/*
 * Lists instruction logs requested with "4" as a filter value, page by page. getNetData sends
 * QueryInstructionLog. onEventMainThread takes only replies whose caller is this fragment's
 * getNetData, passes each page to doOnSucc or doOnFail, and ends the pull-to-refresh.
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

public class CommandCancleFragment extends BaseCommandFragment {

	private CommandAllAdapter mCommandAllAdapter;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View vRootView = inflater.inflate(R.layout.device_commont_list_item_fragment, container, false);
		
		mCommandAllAdapter = new CommandAllAdapter(getActivity(), null);
		// Unlike CommandAllFragment, no running total is kept, and each page replaces mLogList.
		mLogList = new ArrayList<QueryInstructionLogResult>();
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
		// Replies to CommandAllFragment carry a different caller and are ignored here.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInstructionLog")) && pEventBusModel.caller.equals("CommandCancleFragment.getNetData"))  {
			PackageModel<List<QueryInstructionLogResult>> vPackageModel = pEventBusModel.getData();
			
			if (vPackageModel.code == 0) {// 获取数据成功
				if (!vPackageModel.isNullRecord) {// 数据不为空
					mLogList = (ArrayList<QueryInstructionLogResult>) vPackageModel.getData();
					doOnSucc(mCommandAllAdapter);
				} else {// 数据为空
					// An empty result goes to doOnFail just as an error code does.
					doOnFail(vPackageModel);
				}
			} else {// 数据获取失败
				doOnFail(vPackageModel);
			}
			
			mRefreshView.onRefreshComplete();
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInstructionLog")) && pEventBusModel.caller.equals("CommandCancleFragment.getNetData")) {
			mRefreshView.onRefreshComplete();
			doOnFail(null);
		}
	}

	@Override
	public void getNetData(String pageIdx, String pageSize) {
		// Same request as CommandAllFragment except that the fourth argument is "4".
		mSProxy.Method("QueryInstructionLog", "", "","4",pageIdx,pageSize);
	}
}
