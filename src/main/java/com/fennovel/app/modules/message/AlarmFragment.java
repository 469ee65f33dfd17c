/*
 * Lists alarms one page at a time, with keyword search, pull-to-refresh, scroll-to-load and delete
 * mode. PageHelper drives paging: reset then nextPage calls onNextPage, which sends an
 * "AlarmDetail" request with the page index and keyword. Results arrive through EventBus in
 * onEventMainThread and are routed to doOnSucc or doOnFail. Those fill the adapter or the loading
 * view and report back with pageDone or pageFail. Page 1 is reloaded on resume, on show or hide,
 * on pull-down, search, retry, a successful delete and a visible push event. Deletes go through a
 * confirmation dialog, and their results also come back by EventBus.
 */
package com.fennovel.app.modules.message;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.AlarmFragmentAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class AlarmFragment extends BaseFragment implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {

    private LoadingView mLoadingView;
    private PullToRefreshListView mRefreshView;
    private PageHelper mPageHelper;
    /**
     * Holds only the most recently received page, not the full list shown in the adapter.
     */
    private List<AlarmInfo> mAlarmInfoList;
    private AlarmFragmentAdapter mAdapter;
    private EditText mSearchText;
    private View contralBar;
    private TextView tvDelete, tvClear;
    private View mDeleteLl;
    /**
     * Sent with every page request. It is set by search() and cleared when the fragment is hidden.
     */
    private String keyword = "";
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog mDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so responses reach the fragment for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        closeRedPoint();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vInflate = inflater.inflate(R.layout.device_alarm_page, container, false);
        mLoadingView = (LoadingView) vInflate.findViewById(R.id.common_loadingview);
        mRefreshView = (PullToRefreshListView) vInflate.findViewById(R.id.common_listview);
        mRefreshView.getRefreshableView().setDividerHeight(0);
        // The scroll listener goes on the inner list view; it drives automatic next-page loading.
        mRefreshView.getRefreshableView().setOnScrollListener(this);
        mSearchText = (EditText) vInflate.findViewById(R.id.common_search_text);
        mSearchText.setHint(LanguageUtil.getInstance().getString("common_input_imei_five_or_name"));
        contralBar = vInflate.findViewById(R.id.device_alarm_delete_contral_bar);
        vInflate.findViewById(R.id.common_filtrate).setOnClickListener(this);
        mDeleteLl = vInflate.findViewById(R.id.common_delete_ll);
        vInflate.findViewById(R.id.common_delete).setOnClickListener(this);
        tvDelete = (TextView) vInflate.findViewById(R.id.device_alarm_delete_contral_delete);
        tvDelete.setText(mLanguageUtil.getString("common_delete"));
        tvDelete.setOnClickListener(this);
        tvClear = (TextView) vInflate.findViewById(R.id.device_alarm_delete_contral_clear);
        tvClear.setText(mLanguageUtil.getString("common_emptied_text"));
        tvClear.setOnClickListener(this);
        return vInflate;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs once the views from onCreateView exist. It creates mPageHelper and
        // mAdapter, which onResume and onHiddenChanged rely on.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding clears the search and leaves delete mode, so the next show lists every alarm.
        // Both branches then reload from page 1.
        if (hidden) {
            mSearchText.getText().clear();
            keyword = "";
            contralBar.setVisibility(View.GONE);
            mAdapter.showSelect(false);
        } else {
            closeRedPoint();
        }
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(LanguageUtil.getInstance().getString("main_alarm"));
        getNavigation().setHiddenSysLeftButton();
    }

    private void initView() {
        mAdapter = new AlarmFragmentAdapter(getActivity(), null, this);
        mRefreshView.setOnItemClickListener(this);
        mRefreshView.setAdapter(mAdapter);
        // Pull-down is handled as a full reload and pull-up as the next page in onRefresh.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);
        mRefreshView.setOnRefreshListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mSearchText.setOnEditorActionListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Only page responses tagged with this fragment's caller are handled. The failure branch
        // below matches on the flag alone.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AlarmDetail"))
                && pEventBusModel.caller.equals("AlarmFragment.onNextPage")) {
            PackageModel<List<AlarmInfo>> vPackageModel = pEventBusModel.getData();
            // Code 0 with an empty record set goes to doOnFail with the model ("no result" or "no
            // more"). A non-zero code goes to doOnFail(null), which shows a network error on page
            // 1.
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
            if (mRefreshView != null) mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AlarmDetail"))) {
            if (mRefreshView != null) mRefreshView.onRefreshComplete();
            mPageHelper.pageFail();
            // The loading view is hidden for later pages and shown again with a retry-capable
            // network error only when page 1 failed.
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        }

        // This is a separate if chain, so the same event is also tested against the delete and
        // push flags.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("DeleteAlarms"))) {
            PackageModel vPackageModel = pEventBusModel.getData();
            // The list reloads only on success, but the result-code message and the closing
            // progress dialog happen for every response.
            if (vPackageModel.code == 0) {
                mPageHelper.reset();
                mPageHelper.nextPage();
            }
            showToast(RetCode.getCodeMsg(getActivity(), vPackageModel.code));
            closeProgressDialog();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("DeleteAlarms"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_network_none"));
        }

        // A type-3 push event reloads the list only while the fragment is attached and visible.
        // setRefreshing shows the header spinner during the reload.
        if (pEventBusModel.type == 3
                && pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                && !isDetached()
                && !isHidden()) {
            closeRedPoint();
            mRefreshView.setRefreshing();
            mPageHelper.reset();
            mPageHelper.nextPage();
        }
    }

    private void doOnSucc() {
        // Page 1 replaces the adapter data, or shows "no result" when empty; later pages are
        // appended. The page's size is then passed to PageHelper through pageDone.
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
        // Page 1 failures go to the loading view: null gives a network error and a model gives
        // no-result. Later pages show a toast instead: operation failed, no more data, or the
        // code's message.
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pPackageModel == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else if (pPackageModel == null) {
            ToastUtil.showToast(getActivity(), LanguageUtil.getInstance().getString("version_operation_failed"));
        } else if (pPackageModel.code == 0) {
            ToastUtil.showToast(getActivity(), LanguageUtil.getInstance().getString("data_nomore"));
        } else {
            ToastUtil.showToast(getActivity(), pPackageModel.code);
        }

        // pageFail is reported on every path, including the "no more data" case.
        mPageHelper.pageFail();
    }

    private void closeRedPoint() {
        // Runs only while a push is pending. It clears the flag and posts a type-4 event with the
        // push flag and caller; this fragment's handler reacts only to type 3, so it ignores that
        // event. All of the app's notifications are then cancelled.
        if (GlobalData.isPush) {
            GlobalData.isPush = false;
            EventBusModel eventBusModel = new EventBusModel(4);
            eventBusModel.flag = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            eventBusModel.caller = "com.fennovel.app.modules.message.jpush.JPushReceiver";
            EventBus.getDefault().post(eventBusModel);

            NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // No request is sent without a logged-in user with an id. In that case no response arrives
        // to end a refresh.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            // Only the page index, as a string, and the keyword are sent; pageSize is not passed
            // on.
            mSProxy.Method("AlarmDetail", pageIdx + "", keyword);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Pull-down reloads from page 1. Pull-up either loads the next page or, when none remains,
        // shows "no more" and ends the refresh at once, because no response would end it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else mPageHelper.nextPage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (contralBar.getVisibility() == View.VISIBLE) {
            // Taps select rows only in delete mode. The position is shifted down by one to index
            // the adapter, so position 1 maps to item 0.
            onSelectClick(position - 1);
        }
    }

    @Override
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.common_filtrate:
                startActivity(FiltrateActivity.class);
                break;
            case R.id.common_delete:
                // Delete mode toggles only when the last received page had rows.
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
            case R.id.device_alarm_delete_contral_clear:
                // 清空
                deleteAlarms("");
                break;
            case R.id.device_alarm_delete_contral_delete:
                String vIds = mAdapter.getSelectedIds();
                // With nothing selected, the ids are empty and the tap does nothing, so it never
                // turns into a clear-all.
                if (!vIds.isEmpty()) {
                    deleteAlarms(vIds);
                }
                break;
        }
    }

    /**
     * 删除警告
     */
    private void deleteAlarms(final String alarmIds) {
        mDialog = new AlertDialog.Builder(getActivity()).setMessage(alarmIds.isEmpty() ?
                mLanguageUtil.getString("common_confirm_empty_2") : mLanguageUtil.getString("is_sure_delete"))
                .setPositiveButton(mLanguageUtil.getString("common_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        showProgressDialog(mLanguageUtil.getString("common_wait_text"));
                        mDialog.dismiss();
                        // Sends the ids, empty for clear-all, with the user's orgId. The
                        // "DeleteAlarms" response closes the progress dialog and reloads on
                        // success.
                        mSProxy.Method("DeleteAlarms", alarmIds, GlobalData.getUser().orgId + "");
                    }
                }).setNegativeButton(mLanguageUtil.getString("common_cancel_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialogInterface, int pI) {
                        mDialog.dismiss();
                    }
                }).show();
    }

    public void onSelectClick(int position) {
        // Flips the row's selection flag, then redraws so the check state updates.
        mAdapter.getItem(position).setSelect(!mAdapter.getItem(position).isSelect());
        mAdapter.notifyDataSetChanged();
    }

    private void search() {
        KeyBoardUtils.closeKeybord(mSearchText, getActivity());
        // The trimmed keyword is used for this and all later page requests until the fragment is
        // hidden.
        keyword = mSearchText.getText().toString().trim();
        mPageHelper.reset();
        mPageHelper.nextPage();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
    }

    private TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the keyboard's search action and an Enter key start a search. Returning true
            // consumes the event.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                search();
                return true;
            }
            return false;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll-state change with the last row visible loads the next page, when PageHelper
        // reports one, and shows the pull-up loading indicator.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private boolean isLastItemVisible(AbsListView listView) {
        // True only when the last visible position is the final adapter position.
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            return true;
        }
        return false;
    }
}
