/*
 * Shows a paged, pull-to-refresh list of RunDetail records and opens DevicePointActivity for the
 * day of a tapped row. Paging state lives in PageHelper, and every reload calls reset() then
 * nextPage(). onNextPage, the PageHelper listener callback, sends a "RunDetail" request through
 * mSProxy with the page index and the current keyword. The reply arrives later as an EventBusModel
 * in onEventMainThread, which replaces or appends adapter rows and then reports pageDone or
 * pageFail back to PageHelper. Reloads come from onResume, network retry, header pull and search;
 * further pages come from footer pull or from scrolling to the last row.
 */
package com.fennovel.app.hedingding.track;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.hedingding.entity.RunDetail;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.message.FiltrateActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @Desc 历史足迹
 */

@ContentView(R.layout.device_alarm_page)
public class HistoryTrackActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    private PullToRefreshListView mRefreshView;
    private PageHelper mPageHelper;
    private HistoryTrackAdapter mAdapter;
    /**
     * Holds only the most recently received page, not every loaded row; the delete toggle in
     * onClick checks it to decide whether there are rows to select.
     */
    private List<RunDetail> mAlarmInfoList;
    private LoadingView mLoadingView;
    /**
     * Search term sent with every page request. It starts empty, is set to the imei extra in
     * onCreate, and is replaced by the search box text in search().
     */
    private String keyword = "";
    private EditText mSearchText;
    private View mDeleteLl;
    private TextView tvDelete;
    private TextView tvClear;
    private View contralBar;
    private String mImei, mName;
    private AlertDialog mDialog;
    @ViewInject(R.id.viewAllAlarm)
    View viewAllAlarm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so request results reach
        // onEventMainThread for the whole activity lifetime.
        EventBus.getDefault().register(this);
        closeRedPoint();
        mImei = getIntent().getStringExtra("imei");
        mName = getIntent().getStringExtra("devicename");
        // With an imei extra the list is filtered to that device: the imei becomes the keyword,
        // the navigation bar is shown and viewAllAlarm is hidden.
        if (getIntent().getStringExtra("imei") != null) {
            keyword = getIntent().getStringExtra("imei");
            getNavigation().setVisibility(View.VISIBLE);
            viewAllAlarm.setVisibility(View.GONE);
        }
        initView();
        setStatusBar(Color.WHITE);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("历史足迹");
    }

    /**
     * Runs search() on the keyboard search action or on an Enter key event; returning true
     * consumes the event, and false lets other editor actions through.
     */
    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        }
    };

    /**
     * Passes the imei and device name read from the launch intent, fixed values for the other
     * keys, and the tapped row's atDay; mImei is null when the activity was started without that
     * extra.
     */
    private void goPlayTrackActivity(String atDay) {
        Bundle vBundle = new Bundle();
        vBundle.putString("imei", mImei);
        vBundle.putString("devicename", mName);
        vBundle.putString("icon", "");
        vBundle.putString("tripflag", "0");
        vBundle.putString("isobd", "0");
        vBundle.putString("atDay", atDay);
        startActivity(DevicePointActivity.class, vBundle);
    }

    private void initView() {
        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mSearchText = (EditText) findViewById(R.id.common_search_text);
        contralBar = findViewById(R.id.device_alarm_delete_contral_bar);
        findViewById(R.id.common_filtrate).setOnClickListener(this);
        mDeleteLl = findViewById(R.id.common_delete_ll);
        findViewById(R.id.common_delete).setOnClickListener(this);
        tvDelete = (TextView) findViewById(R.id.device_alarm_delete_contral_delete);
        tvDelete.setOnClickListener(this);
        tvClear = (TextView) findViewById(R.id.device_alarm_delete_contral_clear);
        tvClear.setOnClickListener(this);
        mAdapter = new HistoryTrackAdapter(this, null, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH enables header pull, which reloads, and footer pull, which loads the next page;
        // both are handled in onRefresh.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        // The loading view stays up until the first page result arrives, since the first request
        // is sent from onResume.
        mLoadingView.showLoadingView();
        mSearchText.setOnEditorActionListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page every time the activity returns to the foreground, which
        // also performs the initial load after onCreate.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Success results are accepted only when the caller tag matches this activity's request,
        // while failure results are matched on the flag alone.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("RunDetail")) && pEventBusModel.caller.equals("HistoryTrackActivity.onNextPage")) {
            PackageModel<List<RunDetail>> vPackageModel = pEventBusModel.getData();
            // Code 0 with records shows them; code 0 with isNullRecord goes to doOnFail with the
            // package (no data); any other code goes to doOnFail(null), handled like a request
            // failure.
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
            // The pull spinner is stopped whatever the outcome.
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("RunDetail"))) {
            if (mRefreshView != null) {
                mRefreshView.onRefreshComplete();
            }
            // The page is marked failed. A failure on page 1 replaces the list area with the
            // network error view; on later pages the loading view is only hidden.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }
    }

    private void doOnSucc() {
        // Page 1 replaces the adapter contents or shows the empty view; any later page is appended
        // to what is already shown. pageDone is then told how many rows arrived.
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

    private void doOnFail(PackageModel pPackageModel) {
        // On page 1 the whole list area shows an error: network error for a null package,
        // no-result otherwise. On later pages the rows stay and a toast is shown instead:
        // operation failed for null, no more data for a code-0 package.
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pPackageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (pPackageModel == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (pPackageModel.code == 0) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, pPackageModel.code);
            }
        }
        mPageHelper.pageFail();
    }

    private void closeRedPoint() {
        // Posts a CLOSE_RED_POINT event once on open; subscribers to that flag act on it.
        EventBusModel eventBusModel = new EventBusModel();
        eventBusModel.flag = "CLOSE_RED_POINT";
        eventBusModel.caller = "CLOSE_RED_POINT";
        EventBus.getDefault().post(eventBusModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //======================================PageHelper回调操作
    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // The page index is sent as a string together with the keyword; pageSize is not sent.
        mSProxy.Method("RunDetail", pageIdx + "", keyword);
    }

    //======================================刷新触发操作
    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A header pull restarts from page 1. A footer pull with no page left shows a toast and
        // ends the refresh at once, because no request will arrive to end it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            //加载下一页操作
            if (!mPageHelper.hasNextPage()) {
                showToast("暂无更多数据");
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    //======================================ListView项的点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is one higher than the adapter index: position 1 opens the atDay of the
        // first loaded RunDetail.
        goPlayTrackActivity(((RunDetail) mAdapter.getList().get(position - 1)).atDay);
    }

    public void onSelectClick(int position) {

    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.device_alarm_delete_contral_clear:
                deleteAlarms("");
                break;
            case R.id.common_filtrate:
                startActivity(FiltrateActivity.class);
                break;
            case R.id.common_delete:
                // Select mode is toggled only when the last received page has rows, and contralBar
                // visibility and the adapter select flag are flipped together.
                if (mAlarmInfoList != null && mAlarmInfoList.size() > 0) {
                    if (contralBar.getVisibility() == View.GONE) {
                        contralBar.setVisibility(View.VISIBLE);
                        mAdapter.showSelect(true);
                    } else {
                        contralBar.setVisibility(View.GONE);
                        mAdapter.showSelect(false);
                    }
                }
                break;
        }
    }

    private void deleteAlarms(String alarmIds) {

    }

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchText, this);
        // The trimmed text replaces the keyword, including an imei keyword set in onCreate, so an
        // empty box sends an empty keyword. Paging then restarts from page 1 behind the loading
        // view.
        keyword = mSearchText.getText().toString().trim();
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When the last row is visible at a scroll state change and PageHelper reports another
        // page, that page loads without a footer pull.
        if (isLastItemVisible(view)) {
            if (mPageHelper.hasNextPage()) {
                mRefreshView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView listView) {
        // True when the last visible position is the final index, for example a count of 20 with
        // position 19 visible.
        return listView.getLastVisiblePosition() == listView.getCount() - 1;
    }
}
