/*
 * Screen where the user picks which alarm types and which vehicle settings are switched on, shown
 * as two tabbed lists. For the current tab it sends a request through mSProxy, gets results and
 * save replies on the main thread through EventBus, and shows each list in its own adapter.
 * Tapping a row flips its flag between "0" and "1", the select-all box sets every flag at once,
 * and confirm sends all ids with their flags as two parallel comma-joined strings. The screen
 * registers with EventBus before its first request and unregisters in onDestroy, and a successful
 * save closes it.
 */
package com.fennovel.app.modules.message;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmTypeEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.FilterVehicleInfo;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.FillAdapter;
import com.fennovel.app.modules.message.adapter.FilterVehicleAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 筛选报警类型
 *
 */
@ContentView(R.layout.activity_filtrate)
public class FiltrateActivity extends BaseActivity implements AdapterView.OnItemClickListener, LoadingView.onNetworkRetryListener {
    /**
     * List for the alarm-type tab; the list injected below it serves the vehicle tab. Both share
     * this activity as their item-click listener.
     */
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.common_listview2)
    PullToRefreshListView mRefreshListView2;
    private FillAdapter mAdapter;
    private FilterVehicleAdapter mAdapter2;
    @ViewInject(R.id.fill_select_all)
    CheckBox mSelectAll;
    @ViewInject(R.id.fill_select_all2)
    CheckBox mSelectAll2;
    @ViewInject(R.id.fill_confirm)
    TextView mConfirm;
    @ViewInject(R.id.fill_confirm2)
    TextView mConfirm2;
    /**
     * Alarm types from the last successful load, or null before one arrives; the click handlers
     * check for null. Taps and select-all change the flags in place, and confirm sends them.
     */
    private List<AlarmTypeEntity> mList;
    private List<AlarmTypeEntity> mCopyList;
    private List<FilterVehicleInfo> mList2;
    private List<FilterVehicleInfo> mCopyList2;
    /**
     * Number of alarm types flagged "1", as shown in the confirm label.
     */
    private int mSelected;
    private int mSelected2;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_loadingview2)
    LoadingView mLoadingView2;
    @ViewInject(R.id.lineAlarm)
    View lineAlarm;
    @ViewInject(R.id.lineVehicle)
    View lineVehicle;
    @ViewInject(R.id.listView1)
    View listView1;
    @ViewInject(R.id.listView2)
    View listView2;
    @ViewInject(R.id.tvVehicle)
    TextView tvVehicle;
    @ViewInject(R.id.tvAlarm)
    TextView tvAlarm;
    @ViewInject(R.id.ibFlag1)
    CheckBox ibFlag1;
    @ViewInject(R.id.ibFlag2)
    CheckBox ibFlag2;

    /**
     * Chooses which request getNetData sends and which list onItemClick edits; the two tab labels
     * set it.
     */
    private boolean currentIsFilterAlarm = true; //标示当前过滤的模式，默认是以报警类型过滤

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must register before initview, because initview sends the first request and its reply
        // arrives through onEventMainThread.
        EventBus.getDefault().register(this);
        initview();

    }

    /**
     * Creates both adapters, but only the alarm loading view is shown, because the alarm tab is
     * the default and loads first. The vehicle loading view stays invisible until that tab is
     * opened.
     */
    private void initview() {
        mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
        mConfirm.setText(mLanguageUtil.getString("common_ok"));

        mAdapter = new FillAdapter(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.setNetworkRetryListener(this);
        mRefreshListView.getRefreshableView().setDividerHeight(1);
        mRefreshListView.setOnItemClickListener(this);

        mAdapter2 = new FilterVehicleAdapter(this);
        mLoadingView2.setVisibility(View.INVISIBLE);
        mLoadingView2.setNetworkRetryListener(this);
        mRefreshListView2.getRefreshableView().setDividerHeight(1);
        mRefreshListView2.setOnItemClickListener(this);

        getNetData();
    }

    /**
     * Runs on every tab switch and every retry, so flags that were not confirmed are replaced with
     * fresh server data.
     */
    private void getNetData() {
        if (currentIsFilterAlarm) {
            mSProxy.Method("GetAlarmType");
        } else {
            mSProxy.Method("GetVehicleType");
        }

    }

    /**
     * Receives every posted EventBusModel and compares its flag with the success and failure flags
     * of four calls. Only the GetAlarmType success also requires the caller
     * "FiltrateActivity.getNetData"; the other three accept replies from any caller. A load with
     * code 0 and records fills its list, code 0 with isNullRecord shows the empty view, and any
     * other code shows the network error.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        //获取所有报警类型
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetAlarmType")) && pEventBusModel.caller.equals("FiltrateActivity.getNetData")) {
            PackageModel<List<AlarmTypeEntity>> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mList = vPackageModel.getData();
                    mCopyList = vPackageModel.getData();
                    doOnSucc();
                } else {
                    doOnFail(vPackageModel);
                }
            } else {
                doOnFail(null);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetAlarmType"))) {
            // A failed request shows the error view with retry, and retry reloads whichever tab is
            // current.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        //获取所有车辆设置类型
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetVehicleType"))) {
            PackageModel<List<FilterVehicleInfo>> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mList2 = vPackageModel.getData();
                    mCopyList2 = vPackageModel.getData();
                    doOnSucc2();
                } else {
                    doOnFail2(vPackageModel);
                }
            } else {
                doOnFail2(null);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetVehicleType"))) {
            mLoadingView2.setVisibility(View.VISIBLE);
            mLoadingView2.showNetworkError();
        }

        //设置报警类型
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SetAlarmType"))) {
            PackageModel vPackageModel = pEventBusModel.getData();
            // The toast shows the message for the returned code whatever it is, but the screen
            // closes only on code 0. On any other code the loading view is hidden and the edits
            // stay on screen.
            showToast(RetCode.getCodeMsg(FiltrateActivity.this, vPackageModel.code));
            mLoadingView.setVisibility(View.GONE);
            if (vPackageModel.code == 0) {
                mCopyList = mList;
                finish();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SetAlarmType"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }

        //设置车辆设置类型
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SetVehicleType"))) {
            PackageModel vPackageModel = pEventBusModel.getData();
            showToast(RetCode.getCodeMsg(FiltrateActivity.this, vPackageModel.code));
            // Hides the loading view that confirm2 showed while the save was running.
            mLoadingView2.setVisibility(View.GONE);
            if (vPackageModel.code == 0) {
                mCopyList2 = mList2;
                finish();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SetVehicleType"))) {
            mLoadingView2.setVisibility(View.VISIBLE);
            mLoadingView2.showNetworkError();
        }
    }

    /**
     * Hides the loading view, binds the new list, then recomputes the count and the select-all
     * state from the server's flags.
     */
    private void doOnSucc() {
        mLoadingView.setVisibility(View.GONE);
        mAdapter.setData(mList);
        mRefreshListView.setAdapter(mAdapter);
        excuAllSelect();
    }

    private void doOnSucc2() {
        mLoadingView2.setVisibility(View.GONE);
        mAdapter2.setData(mList2);
        mRefreshListView2.setAdapter(mAdapter2);
        excuAllSelect2();
    }

    /**
     * Counts items whose flag is exactly "1"; any other value, null included, counts as off. For 5
     * types with 3 set, confirm reads the OK text plus "(3)" and select-all is unchecked. With all
     * 5 set, the box is checked and its text becomes the cancel-all string. An empty list gives 0
     * == 0, so the box is checked.
     */
    private void excuAllSelect() {
        int count = 0;
        for (AlarmTypeEntity filterAlarmTypeInfo : mList) {
            String alarmConfig = filterAlarmTypeInfo.getAlarmConfig();
            if ("1".equals(alarmConfig)) {
                count++;
            }
        }
        mSelected = count;
        mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + count + ")");
        if (count == mList.size()) {
            mSelectAll.setChecked(true);
            mSelectAll.setText(mLanguageUtil.getString("cancel_check_all"));
        } else {
            mSelectAll.setChecked(false);
            mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
        }
    }

    /**
     * Same count as excuAllSelect, using the vehicle items' set flag.
     */
    private void excuAllSelect2() {
        int count = 0;
        for (FilterVehicleInfo filterVehicleInfo : mList2) {
            String alarmConfig = filterVehicleInfo.getSetFlag();
            if ("1".equals(alarmConfig)) {
                count++;
            }
        }
        mSelected2 = count;
        mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + count + ")");
        if (count == mList2.size()) {
            mSelectAll2.setChecked(true);
            mSelectAll2.setText(mLanguageUtil.getString("cancel_check_all"));
        } else {
            mSelectAll2.setChecked(false);
            mSelectAll2.setText(mLanguageUtil.getString("common_all_text"));
        }
    }

    /**
     * A null package means the request failed and shows the network error; a non-null one means
     * the server returned no records and shows the empty view.
     */
    private void doOnFail(PackageModel pPackageModel) {
        mLoadingView.setVisibility(View.VISIBLE);
        if (pPackageModel == null) {
            mLoadingView.showNetworkError();
        } else {
            mLoadingView.showNoResultData();
        }
    }

    private void doOnFail2(PackageModel pPackageModel) {
        mLoadingView2.setVisibility(View.VISIBLE);
        if (pPackageModel == null) {
            mLoadingView2.showNetworkError();
        } else {
            mLoadingView2.showNoResultData();
        }
    }

    /**
     * Hides the back button and puts the cancel text in the left view.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(mLanguageUtil.getString("common_cancel_text"));
        getNavigation().setNavTitle(mLanguageUtil.getString("common_filtrate_text"));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Positions come offset by one from list indices, so the first data row arrives as pI 1. A
     * flag of "0" becomes "1", and anything else becomes "0". The edited list follows
     * currentIsFilterAlarm, which matches the visible tab.
     */
    @Override
    public void onItemClick(AdapterView<?> pAdapterView, View pView, int pI, long pL) {
        if (currentIsFilterAlarm) {
            String alarmConfig = mList.get(pI - 1).getAlarmConfig();
            if ("0".equals(alarmConfig)) {
                alarmConfig = "1";
            } else {
                alarmConfig = "0";
            }
            mList.get(pI - 1).setAlarmConfig(alarmConfig);
            mAdapter.setData(mList);
            excuAllSelect();
        } else {
            // Same toggle on the vehicle item's set flag.
            String dw = mList2.get(pI - 1).getSetFlag();
            if ("0".equals(dw)) {
                dw = "1";
            } else {
                dw = "0";
            }
            mList2.get(pI - 1).setSetFlag(dw);
            mAdapter2.setData(mList2);
            excuAllSelect2();
        }
    }

    @OnClick({R.id.tvVehicle, R.id.tvAlarm, R.id.ibBack, R.id.fill_select_all, R.id.fill_confirm, R.id.fill_select_all2, R.id.fill_confirm2})
    public void onClick(View pV) {
        switch (pV.getId()) {
            case R.id.ibBack:
                finish();
                break;
            case R.id.fill_select_all:
                //全选
                if (mList == null) break;
                // The CheckBox has already toggled when this runs, so isChecked gives its new
                // state; ibFlag1 is set to the opposite of it.
                ibFlag1.setChecked(!(mSelectAll.isChecked()));
                String statu = "";
                if (mSelectAll.isChecked()) {
                    mSelectAll.setText(mLanguageUtil.getString("cancel_check_all"));
                    statu = "1";
                    mSelected = mList.size();
                    mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected + ")");
                } else {
                    mSelectAll.setText(mLanguageUtil.getString("common_all_text"));
                    statu = "0";
                    mSelected = 0;
                    mConfirm.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected + ")");
                }

                // Writes the same flag into every item, then refreshes the adapter. The count was
                // set directly above, so excuAllSelect is not needed here.
                for (AlarmTypeEntity filterAlarmTypeInfo : mList) {
                    filterAlarmTypeInfo.setAlarmConfig(statu);
                }
                mAdapter.setData(mList);
                break;
            case R.id.fill_select_all2:
                //全选
                if (mList2 == null) break;
                // Same as the alarm select-all, applied to the vehicle list and ibFlag2.
                ibFlag2.setChecked(!(mSelectAll2.isChecked()));
                statu = "";
                if (mSelectAll2.isChecked()) {
                    mSelectAll2.setText(mLanguageUtil.getString("cancel_check_all"));
                    statu = "1";
                    mSelected2 = mList2.size();
                    mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected2 + ")");
                } else {
                    mSelectAll2.setText(mLanguageUtil.getString("common_all_text"));
                    statu = "0";
                    mSelected2 = 0;
                    mConfirm2.setText(mLanguageUtil.getString("common_ok") + "(" + mSelected2 + ")");
                }

                for (FilterVehicleInfo filterVehicleInfo : mList2) {
                    filterVehicleInfo.setSetFlag(statu);
                }
                mAdapter2.setData(mList2);
                break;
            case R.id.fill_confirm:
                //提交
                if (mList == null) break;
                // Builds two strings in the same item order, ids and flags, so the server can pair
                // them by position. For types 1, 2 and 3 flagged 1, 0 and 1, it sends "1,2,3" and
                // "1,0,1". The trailing comma is removed, and an empty list sends two empty
                // strings.
                StringBuffer alarmIds = new StringBuffer();
                StringBuffer alarmIds2 = new StringBuffer();
                for (AlarmTypeEntity filterAlarmTypeInfo : mList) {
                    alarmIds.append(filterAlarmTypeInfo.getAlarmType()).append(",");
                    alarmIds2.append(filterAlarmTypeInfo.getAlarmConfig()).append(",");
                }
                if (alarmIds.length() > 0)
                    alarmIds.deleteCharAt(alarmIds.length() - 1);

                if (alarmIds2.length() > 0)
                    alarmIds2.deleteCharAt(alarmIds2.length() - 1);

                mSProxy.Method("SetAlarmType", alarmIds.toString(), alarmIds2.toString());
                // The loading view stays up until the SetAlarmType reply hides it or shows the
                // network error.
                mLoadingView.setVisibility(View.VISIBLE);
                break;
            case R.id.fill_confirm2:

                //提交
                if (mList2 == null) break;
                // Reuses the two buffers to pair each vehicle item's id with its set flag, in the
                // same format as the alarm confirm.
                alarmIds = new StringBuffer();
                alarmIds2 = new StringBuffer();
                for (FilterVehicleInfo filterVehicleInfo : mList2) {
                    alarmIds.append(filterVehicleInfo.getId()).append(",");
                    alarmIds2.append(filterVehicleInfo.getSetFlag()).append(",");
                }
                if (alarmIds.length() > 0)
                    alarmIds.deleteCharAt(alarmIds.length() - 1);

                if (alarmIds2.length() > 0)
                    alarmIds2.deleteCharAt(alarmIds2.length() - 1);

                mSProxy.Method("SetVehicleType", alarmIds.toString(), alarmIds2.toString());
                mLoadingView2.setVisibility(View.VISIBLE);
                break;

            // Moves the underline and the visible list to the alarm tab, highlights its label with
            // a shadow, clears the other label's shadow, and reloads.
            case R.id.tvAlarm:
                currentIsFilterAlarm = true;
                lineVehicle.setVisibility(View.INVISIBLE);
                lineAlarm.setVisibility(View.VISIBLE);
                listView1.setVisibility(View.VISIBLE);
                listView2.setVisibility(View.GONE);
                tvAlarm.setShadowLayer(3, 0, 2, Color.parseColor("#ffffed97"));
                tvVehicle.setShadowLayer(0, 0, 0, Color.parseColor("#ffffff"));
                getNetData();
                break;

            // Mirror of the alarm tab for the vehicle settings.
            case R.id.tvVehicle:
                currentIsFilterAlarm = false;
                lineVehicle.setVisibility(View.VISIBLE);
                lineAlarm.setVisibility(View.INVISIBLE);
                listView1.setVisibility(View.GONE);
                listView2.setVisibility(View.VISIBLE);
                tvVehicle.setShadowLayer(3, 0, 2, Color.parseColor("#ffffed97"));
                tvAlarm.setShadowLayer(0, 0, 0, Color.parseColor("#ffffff"));
                getNetData();
                break;
        }
    }

    /**
     * One retry handler serves both loading views; it reloads whichever tab is current.
     */
    @Override
    public void onNetworkRetryEvent() {
        getNetData();
    }
}
