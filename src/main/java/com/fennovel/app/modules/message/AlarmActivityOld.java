/*
 * Older alarm list screen with the same paging flow as AlarmActivity. It requests "AlarmDetail"
 * pages by index and the "imei" extra, takes EventBus replies in onEventMainThread, and uses
 * doOnSucc and doOnFail to fill the adapter and update PageHelper. The first page is requested
 * once from initView during onCreate, and tapping an alarm opens AlarmDetailActivity. Clearing the
 * red point here only happens after a push. It posts a push-named event and cancels the app's
 * notifications.
 */
package com.fennovel.app.modules.message;

import android.app.NotificationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_alarm)
public class AlarmActivityOld extends BaseActivity implements PullToRefreshBase.OnRefreshListener,
        AdapterView.OnItemClickListener, PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.common_loadingview)
    private LoadingView mLoadingView;
    private PageHelper mPageHelper;
    @ViewInject(R.id.common_listview)
    private PullToRefreshListView mRefreshView;
    private AlarmFragmentAdapter mAdapter;
    private List<AlarmInfo> mAlarmInfoList;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Null when the extra is absent, and then sent as null with each request.
        keyword = getIntent().getStringExtra("imei");
        Log.e("AlarmActivityOld", "onCreate: "+keyword );
        initView();
        closeRedPoint();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("alarm_title"));
    }

    private void initView() {
        mRefreshView.getRefreshableView().setDividerHeight(16);
        mAdapter = new AlarmFragmentAdapter(this, null,null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // The only automatic first load, because this class does not override onResume.
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        // The refresh animation is ended for every event delivered, whatever its flag.
        mRefreshView.onRefreshComplete();
        // Only the pages this screen's onNextPage asked for are taken.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AlarmDetail")) && pEventBusModel.caller.equals("AlarmActivityOld.onNextPage")) {
            PackageModel<List<AlarmInfo>> vPackageModel = (PackageModel<List<AlarmInfo>>) pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mAlarmInfoList = vPackageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(vPackageModel);
                }
            } else {
                doOnFail(null);
            }
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AlarmDetail"))) {
            mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
        // Any event of type 3 reloads page 1, without checking its flag or caller.
        if (pEventBusModel.type == 3) {
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
            closeRedPoint();
        }
    }

    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (mAlarmInfoList.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                mAdapter.setData(mAlarmInfoList);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            mAdapter.addData(mAlarmInfoList);
        }
        mPageHelper.pageDone(mAlarmInfoList.size());
    }

    /**
     * On pages after the first, a non-zero code is shown as RetCode's message for that code.
     */
    private void doOnFail(PackageModel pPackageModel) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pPackageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (pPackageModel == null)
                showToast(mLanguageUtil.getString("version_operation_failed"));
            else if(pPackageModel.code == 0){
                showToast(mLanguageUtil.getString("data_nomore"));
            }else
                showToast(RetCode.getCodeMsg(this,pPackageModel.code));
        }
        mPageHelper.pageFail();
    }


    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // Without a logged-in user id no request is sent for the page PageHelper asked for.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("AlarmDetail", pageIdx + "",keyword);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(mLanguageUtil.getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else
                mPageHelper.nextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent's adapter with the raw position, not through
        // mAdapter with an adjusted index.
        AlarmInfo vAlarmInfo = (AlarmInfo) parent.getAdapter().getItem(position);
        Bundle vBundle = new Bundle();
        vBundle.putSerializable("alarm", vAlarmInfo);
        startActivity(AlarmDetailActivity.class, vBundle);
    }


    private void closeRedPoint() {
        // Runs only after a push, and clears the flag first so that one push leads to one post and
        // one notification clear.
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModel = new EventBusModel<>(4);
            eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModel);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Removes every notification this app has shown, not only alarm notifications.
            manager.cancelAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
