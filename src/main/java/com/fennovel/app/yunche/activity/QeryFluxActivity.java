/*
 * Lists the user's devices page by page with pull-to-refresh, using the GetCarDetailList request,
 * and sends each reply through a LoadingView and an adapter. A PageHelper drives the paging:
 * resume, retry and pull-down reset it, and its onNextPage callback sends the request with the
 * page index and page size. The reply comes back as an EventBus event on the main thread, where
 * doOnSucc or doOnFail updates the adapter or the loading states and reports back with pageDone or
 * pageFail. Tapping a row opens MyWebViewActivity on a web page whose URL carries the access
 * token, a timestamp, the method name, the version and a signature over those same values.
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
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.adapter.QueryFluxAdapter;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ContentView(R.layout.activity_query_flux)
public class QeryFluxActivity extends BaseActivity implements PageHelper.onPageHelperListener,
        PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    private PageHelper mPageHelper;
    private LoadingView mLoadingView;
    private PullToRefreshListView mRefreshView;
    private QueryFluxAdapter mAdapter;
    /**
     * Holds only the page most recently received; the adapter keeps the full list through setData
     * and addData.
     */
    private List<Device> mAlarmInfoList;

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
        // Registration comes before onResume sends the first request, so its reply cannot be
        // missed.
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("流量查询");
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mAdapter = new QueryFluxAdapter(this, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH turns on pull-down and pull-up, which onRefresh tells apart by whether the header
        // or the footer is showing.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the foreground reloads from page 1 and drops the pages loaded before.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {//请求成功
            PackageModel<List<Device>> packageModel = eventBusModel.getData();
            // Code 0 with records goes to doOnSucc; code 0 flagged isNullRecord goes to doOnFail
            // with the model; any other code goes to doOnFail with null.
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
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            // pageFail is recorded before the index is read; only page 1 gets the full-screen
            // network error, while on later pages the rows already loaded stay visible.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

    }

    /**
     * Page 1 replaces the adapter contents, or shows the empty state when it has zero items, and
     * later pages are added to the end; in every case the page's item count goes to pageDone.
     */
    private void doOnSucc() {// 查询成功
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
     * Null stands for a non-zero response code and a model for a code-0 reply with no records;
     * page 1 shows the network-error or no-data screen, later pages show only a toast, and
     * pageFail always follows.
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
        // Unregistering stops replies from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // Both numbers are sent as strings, so page index 2 goes out as "2".
        mSProxy.Method("GetCarDetailList", pageIdx + "", pageSize + "");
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
            if (!mPageHelper.hasNextPage()) {// 没有更多数据
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                // No request goes out here, so the footer spinner has to be stopped directly.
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
        // The page is built from the session token and the current time alone; the tapped position
        // and id are not used.
        Intent intent = new Intent(this, MyWebViewActivity.class);
        intent.putExtra("title", "流量查询");
        Map<String, String> param = new HashMap<>();
        // The timestamp is worked out once and used both in the signed map and in the URL, so the
        // two always carry the same value.
        String timestamp = DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null);
        String apiName = "getCarListSim";
        String ver = "1";
        param.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
        param.put("timestamp", timestamp);
        param.put("method", apiName);
        param.put("ver", ver);
        // The signature is computed over exactly the four entries put in the map above, and the
        // query string below repeats those same four values next to it.
        String sing = HttpCrypto.getInstance(this).signRequest(param, "YOUR_SIGN_SECRET", "md5");
        // The parameters follow the "#", so they sit in the URL fragment, which the web page reads
        // on the client side.
        String url = Constant.API_HOST + "static/public/cloudCar/index.html#/Flowquery/?accessToken=" +
                SharedPre.getInstance(MainApplication.getInstance()).getToken() +
                "&sign=" + sing + "&timestamp=" + timestamp + "&ver=" + ver + "&method=" + apiName;
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }
}
