/*
 * Shows a paged, pull-to-refresh list of loss reports loaded with the QueryLossList request, and
 * opens a detail screen for a tapped entry. A PageHelper drives the paging: resume, retry and
 * pull-down reset it and ask for the next page, its onNextPage callback sends the request, and the
 * reply comes back as an EventBus event handled on the main thread. The reply is drawn into the
 * adapter or into the LoadingView, depending on whether page 1 or a later page was asked for, and
 * is then reported back to the helper with pageDone or pageFail. Replies only arrive while the
 * activity is registered on EventBus, between onCreate and onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.LostCarHistoryAdapter;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.lidroid.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * The activity itself takes the paging, refresh, retry, item-tap and scroll callbacks, so every
 * listener set in initView points back here.
 */
@ContentView(R.layout.activity_lost_car_history)
public class LostCarHistory1Activity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    private PageHelper mPageHelper;
    private LoadingView mLoadingView;
    private PullToRefreshListView mRefreshView;
    private LostCarHistoryAdapter mAdapter;
    /**
     * Holds only the page most recently received, not the whole list; the adapter builds up the
     * full list through setData and addData.
     */
    private List<ReportResponse> mAlarmInfoList;

    private TextView tvDelete;
    private TextView tvClear;
    private View contralBar;
    private View mDeleteLl;
    private EditText mSearchText;
    private AlertDialog mDialog;
    private String keyword = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the first request, which is only sent from onResume after
        // onCreate, so no reply can come in unheard.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("挂失记录");
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        // The adapter starts with no data and is filled by doOnSucc once the first page arrives.
        mAdapter = new LostCarHistoryAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH turns on pull-down and pull-up, and onRefresh tells them apart by whether the
        // header or the footer is showing.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        // The loading state stays on screen until the first reply either hides it or swaps it for
        // an empty or error state.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from the first page, so coming back from the
        // detail screen shows the current statuses.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("QueryLossList"))) {//请求成功
            PackageModel<List<ReportResponse>> packageModel = eventBusModel.getData();
            // Three outcomes: code 0 with records goes to doOnSucc; code 0 flagged isNullRecord
            // goes to doOnFail with the model (the "no data" case); any other code goes to
            // doOnFail with null (the error case).
            if (packageModel.code == 0) {
                if (!packageModel.isNullRecord) {// 有数据
                    mAlarmInfoList = packageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(packageModel);
                }
            } else {
                doOnFail(null);
            }
            // The refresh spinner is stopped after every kind of success reply, including the
            // empty and error ones.
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("QueryLossList"))) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            // pageFail runs before the page index is read, so the check below sees the index as it
            // is after the failure is recorded; only page 1 gets the full-screen network error,
            // and on later pages the list already shown stays visible.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

    }

    /**
     * Page 1 replaces the adapter contents, while later pages are added to the end. For example, a
     * first reply of 10 items calls setData, hides the loading view and then pageDone(10); a next
     * reply of 3 items calls addData and then pageDone(3).
     */
    private void doOnSucc() {// 查询成功
        if (mPageHelper.getCurPageIdx() == 1) {
            // A successful reply that still holds zero items shows the empty state rather than an
            // empty list.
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
     * A null argument stands for a non-zero response code, and a model stands for a code-0 reply
     * with no records. On page 1 these become the network-error or no-data screens; on later pages
     * the list stays and a toast is shown instead. Every path ends with pageFail.
     */
    private void doOnFail(PackageModel packageModel) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (packageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (packageModel == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (packageModel.code == 0) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, packageModel.code);// 显示错误码
            }
        }
        mPageHelper.pageFail();
    }

    private void closeRedPoint() {
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModel = new EventBusModel<>(4);
            eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModel);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops replies from reaching an activity that has already been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // The reply is handled by onEventMainThread when an event with the QueryLossList success
        // or failure flag arrives.
        mSProxy.Method("QueryLossList");
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        if (refreshView.isHeaderShown()) {// 下拉刷新
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            // No request is sent on this path, so no reply will end the footer spinner; it has to
            // be stopped here directly.
            if (!mPageHelper.hasNextPage()) {// 没有更多数据
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {// 上拉加载
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter index is taken as position minus one, so a tap reported at position 1 reads
        // adapter item 0.
        ReportResponse reportResponse = mAdapter.getItem(position - 1);
        Intent intent = new Intent(this, LostCarHistory2Activity.class);
        // LostCarHistory2Activity reads this entry back with getSerializableExtra under the same
        // key, so the two names must match.
        intent.putExtra("mReportResponse", reportResponse);
        intent.putExtra("isReportHistory", true);
        startActivity(intent);
    }

    private boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
