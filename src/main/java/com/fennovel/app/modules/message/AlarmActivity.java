/*
 * Shows the alarm message list with paging, keyword search, selection delete and clear-all.
 * PageHelper holds the page index and calls onNextPage, which asks the service proxy for
 * "AlarmDetail". The reply comes back through EventBus to onEventMainThread, which passes it to
 * doOnSucc or doOnFail. Those replace or append adapter data and report back to PageHelper with
 * pageDone or pageFail. Loads restart from page 1 on resume, pull-down, search, retry, a
 * successful delete and a push event. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.fennovel.app.modules.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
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

@ContentView(R.layout.device_alarm_page)
public class AlarmActivity extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {


    @ViewInject(R.id.viewAllAlarm)
    View viewAllAlarm;

    private LoadingView mLoadingView;
    private AlertDialog mDialog;
    private PageHelper mPageHelper;
    private PullToRefreshListView mRefreshView;
    private AlarmFragmentAdapter mAdapter;
    private List<AlarmInfo> mAlarmInfoList;

    private EditText mSearchText;

    private View contralBar;
    private TextView tvDelete;
    private View mDeleteLl;
    private TextView tvClear;
    /**
     * Sent with every page request. It starts empty, takes the "imei" extra when one is given, and
     * takes the trimmed search text after each search.
     */
    private String keyword = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        closeRedPoint();
        // When opened for one device, its IMEI becomes the keyword, the navigation bar is shown
        // and the "all alarms" view is hidden.
        if(getIntent().getStringExtra("imei")!=null){
            keyword = getIntent().getStringExtra("imei");
            getNavigation().setVisibility(View.VISIBLE);
            viewAllAlarm.setVisibility(View.GONE);

        }
        initView();
        setStatusBar(Color.WHITE);

    }

    @Override
    public void initNavigationBar() {
        if(keyword != null){
            getNavigation().setNavTitle("消息");
        }else {
            getNavigation().setNavTitle("");
        }
    }

    private void initView() {

        mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        // The listener is set on the inner ListView so that onScrollStateChanged can load the next
        // page when the list end is reached.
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

        // The adapter starts empty. doOnSucc fills it once the first page arrives.
        mAdapter = new AlarmFragmentAdapter(this, null, null);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // BOTH lets a header pull reload page 1 and a footer pull load the next page, as onRefresh
        // decides.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        // Typing alone does not filter. Only a search action or Enter reaches search().
        mSearchText.setOnEditorActionListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, reloads from page 1. initView only
        // shows the loading view.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Success replies are taken only when the caller tag matches this screen's page request.
        // The failure branch below checks the flag alone.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AlarmDetail")) && pEventBusModel.caller.equals("AlarmActivity.onNextPage")) {
            PackageModel<List<AlarmInfo>> vPackageModel = (PackageModel<List<AlarmInfo>>) pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                // Code 0 with isNullRecord goes to doOnFail with the package. On page 1 that shows
                // the no-data view, and on later pages it shows a "no more data" toast.
                if (!vPackageModel.isNullRecord) {
                    mAlarmInfoList = vPackageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(vPackageModel);
                }
            } else {
                // A non-zero code is passed as null, so page 1 shows the network-error view with
                // retry and later pages show a failure toast.
                doOnFail(null);
            }
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AlarmDetail"))) {
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
            // pageFail runs before the page check. The network-error view replaces the list only
            // while page 1 is the current page.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

        // After a delete or clear succeeds, the list reloads from page 1. The code's message is
        // shown in every case, and the progress dialog from deleteAlarms is closed.
        if(pEventBusModel.flag.equals(C.message.getSuccessFlag("DeleteAlarms"))) {
            PackageModel vPackageModel = (PackageModel) pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
            showToast(RetCode.getCodeMsg(AlarmActivity.this,vPackageModel.code));
            closeProgressDialog();
        }else if(pEventBusModel.flag.equals(C.message.getFailureFlag("DeleteAlarms"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_network_none"));
        }

        // A type-3 event whose flag and caller are both the push receiver's class name clears the
        // red point, shows the refreshing header and reloads page 1.
        if (pEventBusModel.type == 3 && pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver") && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")){
            closeRedPoint();
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    /**
     * mAlarmInfoList holds only the last page received, not the whole list. On page 1 it replaces
     * the adapter data, or shows the empty view when it has no rows. Later pages are appended. The
     * row count is passed to pageDone in both cases.
     */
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
     * A null package means a request error, and a non-null package with code 0 means an empty
     * result. pageFail is called on every path.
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
            if (pPackageModel == null) {
                ToastUtil.showToast(AlarmActivity.this,LanguageUtil.getInstance().getString("version_operation_failed"));
            } else {
                if (pPackageModel.code == 0) {
                    ToastUtil.showToast(AlarmActivity.this,LanguageUtil.getInstance().getString("data_nomore"));
                } else {
                    ToastUtil.showToast(AlarmActivity.this,pPackageModel.code);
                }
            }

        }
        mPageHelper.pageFail();
    }

    /**
     * Posts a CLOSE_RED_POINT event for any subscriber that clears the unread marker. No other
     * state is changed here.
     */
    private void closeRedPoint(){
        EventBusModel eventBusModel = new EventBusModel<>();
        eventBusModel.flag = "CLOSE_RED_POINT";
        eventBusModel.caller = "CLOSE_RED_POINT";
        EventBus.getDefault().post(eventBusModel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // Sends the page index as a string together with the current keyword. onEventMainThread
        // matches the reply by its flag and caller.
        mSProxy.Method("AlarmDetail", pageIdx + "",keyword);
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A header pull always reloads page 1. A footer pull loads more only when PageHelper
        // reports another page, and otherwise ends the refresh animation itself.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast("暂无更多数据");
                mRefreshView.onRefreshComplete();
            } else
                mPageHelper.nextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item taps only toggle selection while the delete bar is shown.
        if (contralBar.getVisibility() == View.VISIBLE) {
            // The list's position is one ahead of the adapter index. For example, a tap reported
            // at position 1 toggles adapter item 0.
            onSelectClick(position - 1);
        }
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.common_delete:
                // The check uses only the last page received, so an empty final page also blocks
                // the selection mode.
                if (mAlarmInfoList == null || mAlarmInfoList.size() <= 0)
                    return;
                // Each tap toggles the delete bar and the adapter's selection boxes together.
                if (contralBar.getVisibility() == View.GONE) {
                    contralBar.setVisibility(View.VISIBLE);
                    mAdapter.showSelect(true);
                } else {
                    contralBar.setVisibility(View.GONE);
                    mAdapter.showSelect(false);
                }
                break;
            case R.id.device_alarm_delete_contral_clear:
                // An empty id string stands for "all". deleteAlarms then shows the clear-all
                // confirmation and sends "".
                deleteAlarms("");
                break;
            case R.id.device_alarm_delete_contral_delete:
                String vIds = mAdapter.getSelectedIds();
                // An empty selection sends nothing, so "" is never sent as a list of selected ids.
                if (!vIds.isEmpty()) {
                    deleteAlarms(vIds);
                }
                break;
            case R.id.common_filtrate:
                startActivity(FiltrateActivity.class);
                break;
        }

    }

    /**
     * Asks for confirmation before deleting. OK shows a progress dialog and sends DeleteAlarms
     * with the ids and the user's orgId. The DeleteAlarms reply in onEventMainThread closes the
     * progress dialog.
     */
    private void deleteAlarms(final String alarmIds) {
        mDialog = new AlertDialog.Builder(this).setMessage(alarmIds.isEmpty() ?
                mLanguageUtil.getString("common_confirm_empty_2") : mLanguageUtil.getString("is_sure_delete"))
                .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
                        mDialog.dismiss();
                        mSProxy.Method("DeleteAlarms", alarmIds, GlobalData.getUser().orgId + "");
                    }
                }).setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        mDialog.dismiss();
                    }
                }).show();
    }

    /**
     * Takes an adapter index, not a list position, and flips that item's flag.
     * notifyDataSetChanged redraws its checkbox.
     */
    public void onSelectClick(int position) {
        mAdapter.getItem(position).setSelect(!mAdapter.getItem(position).isSelect());
        mAdapter.notifyDataSetChanged();
    }

    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // event is null for most IME actions, so the Enter key check is guarded. Either path
            // runs search() and consumes the action.
            if(actionId == EditorInfo.IME_ACTION_SEARCH||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                search();
                handled = true;

            }
            return handled;
        }
    };

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchText,this);
        // The trimmed text replaces the keyword, including the IMEI the screen may have been
        // opened with. The next requests then use it from page 1.
        keyword = mSearchText.getText().toString().trim();
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when the list's last position is visible at a scroll state change
        // and PageHelper reports more pages.
        if(isLastItemVisible(view)){
            if(mPageHelper.hasNextPage()){
                mRefreshView.setAutoPullUpLoading(true);
                mPageHelper.nextPage();

            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * getCount includes the list's header and footer views. For example, with a count of 12, a
     * last visible position of 11 returns true.
     */
    private boolean isLastItemVisible(AbsListView listView) {
        int lastVisiblePosition =listView.getLastVisiblePosition();
        int count = listView.getCount();
        if(lastVisiblePosition == count-1){
            return true;
        }else {
            return false;
        }
    }
}
