/*
 * Shows instruction log entries matching the keyword passed in the "keyword" extra, as a list that
 * pages forward on pull-up and restarts on pull-down or retry. A PageHelper drives paging: reset
 * plus nextPage starts from the first page, and onNextPage turns the page indices into strings for
 * getNetData. The reply arrives through onEventMainThread and goes on to doOnSucc or doOnFail,
 * both of which branch on whether the current page is the first. The same handler also reacts to
 * instruction-cancel replies by marking the row at the static itemPosition and redrawing. The
 * activity registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryInstructionLogResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.adapter.SearchCommandAllAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.command_list_item_fragment)
public class CommandSearchResultActivity extends BaseActivity implements PageHelper.onPageHelperListener, LoadingView.onNetworkRetryListener,
        PullToRefreshBase.OnRefreshListener2 {
    private EditText                    mSearch_tv;
    private String                      mKeyword;

    private ArrayList<QueryInstructionLogResult>  mLogList = new ArrayList<QueryInstructionLogResult>();
    private SearchCommandAllAdapter                             mCommandAllAdapter;
    /**
     * Row index read when a cancel reply succeeds. Nothing in this class assigns it, so it holds
     * whatever value was last stored from outside.
     */
    public static int itemPosition;

    @ViewInject(R.id.common_loadingview) LoadingView            mLoadingView;
    @ViewInject(R.id.common_listview) PullToRefreshListView     mRefreshView;
    private PageHelper                  mHelper;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initView, so the reply to the first-page request made inside initView
        // can already be delivered.
        EventBus.getDefault().register(this);
        mKeyword = getIntent().getStringExtra("keyword");
        initNav();
        initView();

    }

    private void initView () {
        mHelper = new PageHelper();
        mHelper.setOnPageHelperListener(this);
        mLoadingView.setNetworkRetryListener(this);
        mCommandAllAdapter = new SearchCommandAllAdapter(CommandSearchResultActivity.this);
        mRefreshView.setAdapter(mCommandAllAdapter);
        // BOTH enables pull-down, which restarts the list, and pull-up, which loads the next page,
        // handled by the two OnRefreshListener2 callbacks.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.setOnRefreshListener(this);
        mRefreshView.getRefreshableView().setDividerHeight(16);

        mHelper.reset();
        mHelper.nextPage();
    }

    private void initNav () {
        View vView = findViewById(R.id.common_search_back);
        vView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                finish();
            }
        });
        mSearch_tv = (EditText) findViewById(R.id.common_search_et);
        // The keyword appears only as a hint. Tapping the field, like tapping back, closes this
        // screen and returns to the screen that started the search.
        mSearch_tv.setHint(mKeyword);
        mSearch_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick (View v) {
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread (EventBusModel pEventBusModel) {
        // Only replies tagged with this activity's caller are handled, so the log fragments'
        // replies under the same flag are skipped.
        if (pEventBusModel.flag
                .equals(C.message.getSuccessFlag("QueryInstructionLog"))
                && pEventBusModel.caller.equals("CommandSearchResultActivity.getNetData")) {
            PackageModel<List<QueryInstructionLogResult>> vPackageModel = (PackageModel<List<QueryInstructionLogResult>>) pEventBusModel
                    .getData();

            if (vPackageModel.code == 0) {
                if (vPackageModel.isNullRecord == false) {
                    // mLogList holds only this page's rows, not the running total; doOnSucc
                    // decides whether they replace or extend the adapter's data.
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
            // Stops the refresh indicator after both the success and the failure path of a server
            // reply.
            mRefreshView.onRefreshComplete();
        }
        else if (pEventBusModel.flag.equals(C.message
                .getFailureFlag("QueryInstructionLog"))
                && pEventBusModel.caller
                        .equals("CommandSearchResultActivity.getNetData")) {
            mRefreshView.onRefreshComplete();
            doOnFail(null);
        }

        // 取消请求返回值
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("CancelInstruction"))) {
            // Cancel replies are matched on flag alone, with no caller check, so any
            // CancelInstruction result posted while this activity is registered is handled here.
            if (pEventBusModel.getCode() == 0) {
                // On code 0, the row at itemPosition gets isExecute "4", and the adapter is given
                // its own list again so the changed row is redrawn.
                showToast(mLanguageUtil.getString("cancle_suss"));

                // 刷新数据
                mCommandAllAdapter.getItem(itemPosition).isExecute = "4";
                mCommandAllAdapter.setData(mCommandAllAdapter.getList());
            } else if(pEventBusModel.getCode() == 100001) {
                // Code 100001 shows the RetCode message for that code; any other nonzero code
                // shows the generic cancel-failed text.
                showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
            } else {
                showToast(mLanguageUtil.getString("cancle_fail"));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("CancelInstruction"))) {
            showToast(mLanguageUtil.getString("cancle_fail"));
        }
    }

    public void getNetData (String pageIdx, String pageSize) {
        mSProxy.Method("QueryInstructionLog", mKeyword, "", "", pageIdx, pageSize);
    }

    @Override
    public void initNavigationBar () {
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNextPage (int pageIdx, int pageSize) {
        // PageHelper supplies ints but the request takes strings, so each is concatenated with "".
        getNetData("" + pageIdx, "" + pageSize);
    }

    @Override
    public void onNetworkRetryEvent () {
        // Retry, like pull-down below, resets the helper and asks again for the first page.
        mHelper.reset();
        mHelper.nextPage();
    }

    @Override
    public void onPullDownToRefresh (PullToRefreshBase refreshView) {
        mHelper.reset();
        mHelper.nextPage();
    }

    @Override
    public void onPullUpToRefresh (PullToRefreshBase refreshView) {
        // When the helper reports no further page, no request is sent. onRefreshComplete must
        // therefore be called here, or the pull-up indicator would keep spinning with no reply to
        // stop it.
        if (mHelper.hasNextPage() == false) {
            showToast(mLanguageUtil.getString("data_nomore"));
            mRefreshView.onRefreshComplete();
        }
        else {
            mHelper.nextPage();
        }
    }

    protected void doOnSucc (BaseViewHolderAdapter pAdapter) {
        // On page 1 the rows replace the adapter's contents, or, when there are none, the
        // no-result view is shown. Later pages append. Example: page 1 returns 10 rows, so setData
        // gets 10 and pageDone(10) follows; page 2 returns 4, so addData brings the adapter to 14
        // and pageDone(4) follows.
        if (mHelper.getCurPageIdx() == 1) {
            if (mLogList.size() == 0) {
                // 空数据 显示提示页面
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            else {
                pAdapter.setData(mLogList);
                mLoadingView.setVisibility(View.GONE);
            }
        }
        else {
            pAdapter.addData(mLogList);
        }
        mHelper.pageDone(mLogList.size());
    }

    protected void doOnFail (PackageModel pPackageModel) {
        // On the first page the loading view is shown in place of the list. Null means the request
        // itself failed, so the network error view is shown; a package means the server answered
        // without rows, so the no-result view is shown. Later pages keep the list and only show a
        // toast.
        if (mHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);
            if (pPackageModel == null) {
                mLoadingView.showNetworkError();
            }
            else {
                mLoadingView.showNoResultData();
            }
        }
        else {
            if (pPackageModel == null) {
                showToast(mLanguageUtil.getString("common_network_error1"));
            }
            else {
                // Code 0 arrives here only from an isNullRecord reply, so it is shown as no more
                // data; any other code gets its RetCode message.
                if (pPackageModel.code == 0) {
                    showToast(mLanguageUtil.getString("data_nomore"));
                }
                else {
                    showToast(RetCode.getCodeMsg(this, pPackageModel.code));
                }
            }
        }
        mHelper.pageFail();
    }
}
