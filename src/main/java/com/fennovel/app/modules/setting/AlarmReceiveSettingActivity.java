/*
 * Loads the alarm-receive settings with a "GetAppSet" request and lists them, with one master
 * checkbox that switches all of them on or off. Requests go out through mSProxy, and replies come
 * back as EventBusModel events in onEventMainThread, matched by success and failure flags per
 * method name. A row toggle sends "SetAppSet" and the master box sends "SetAppSetAll"; a
 * successful set reloads the list, and a failed one rolls back the row or the master box. The
 * EventBus registration made in onCreate is removed in onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmReceiveEntity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.activity_alarm_receive_setting)
public class AlarmReceiveSettingActivity extends BaseActivity implements View.OnClickListener, LoadingView.onNetworkRetryListener {

    @ViewInject(R.id.alarm_receive_setting_layout)
    View layoutView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshListView;
    @ViewInject(R.id.alarm_receive_setting_item_cb)
    CheckBox mAlarmCB;
    @ViewInject(R.id.alarm_receive_setting_item_tv)
    TextView tvSettingsItem;
    @ViewInject(R.id.tv_alert_notify)
    TextView tvAlertNotify;

    private ArrayList<AlarmReceiveEntity> mList;
    private AlarmReceiveSettingAdapter mAdapter;
    private AlarmReceiveEntity mEntity;
    /**
     * Row whose change is in flight, kept so resetClick can revert it; -1 and a null holder mean
     * none, and both are cleared after each successful load.
     */
    private int currentPosition = -1;
    private AlarmReceiveSettingAdapter.ViewHolder tempHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before initview because initview already sends the first GetAppSet
        // request, whose reply must find a subscriber.
        EventBus.getDefault().register(this);
        initview();
    }

    private void initview() {
        tvAlertNotify.setText(mLanguageUtil.getString("setting_notice2"));
        tvSettingsItem.setText(mLanguageUtil.getString("common_msg_alarm_text"));
        mAlarmCB.setOnClickListener(this);
        mAdapter = new AlarmReceiveSettingAdapter(this);
        mRefreshListView.setAdapter(mAdapter);
        // Pull-to-refresh is off; the list reloads only on retry or after a successful set.
        mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mRefreshListView.getRefreshableView().setDividerHeight(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        getNetData();

    }

    /**
     * 获取网络数据
     */
    private void getNetData() {
        mSProxy.Method("GetAppSet");
    }

    /**
     * Receives every EventBusModel on the default bus. Each of the three request names is checked
     * separately, and events with other flags fall through with only the progress dialog closed.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        PackageModel<ArrayList<AlarmReceiveEntity>> packageModel;
        closeProgressDialog();
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetAppSet"))) {
            packageModel = eventBusModel.getData();
            // Code 0 means the list is usable; any other code shows the no-result state and hides
            // the settings layout.
            if (packageModel.code == 0) {
                mList = packageModel.getData();
                mAdapter.setData(mList);
                changeMCB();
                mLoadingView.setVisibility(View.GONE);
                layoutView.setVisibility(View.VISIBLE);
                currentPosition = -1;
                tempHolder = null;
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                layoutView.setVisibility(View.GONE);
            }
            closeProgressDialog();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetAppSet"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            layoutView.setVisibility(View.GONE);
        }
        //开关设置后刷新数据
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SetAppSet"))) {
            getNetData();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SetAppSet"))) {
            resetClick();
            showToast(mLanguageUtil.getString("protocol_network_none"));
            closeProgressDialog();
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SetAppSetAll"))) {
            if (eventBusModel.getCode() == 0) {
                getNetData();
            } else {
                showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
                resetAll();
            }
            closeProgressDialog();

        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SetAppSetAll"))) {
            closeProgressDialog();
            resetAll();
            showToast(mLanguageUtil.getString("protocol_network_none"));
        }
    }

    /**
     * The master box is checked as soon as any entry's config is "1", and unchecked only when the
     * loop reaches the last entry without one. For configs "0","1","0" it stops checked at index
     * 1; an empty list leaves the box as it was.
     */
    private void changeMCB() {
        for (int i = 0; i < mList.size(); i++) {
            String config = mList.get(i).getAlarmConfig();
            if ("1".equals(config)) {
                mAlarmCB.setChecked(true);
                break;
            }
            if (i == mList.size() - 1) {
                mAlarmCB.setChecked(false);
            }
        }

    }

    /**
     * The checkbox has already changed state when its click listener runs, so its new state
     * becomes the "1" or "0" written to both the entity's flag and its alarmConfig before sending.
     */
    public void onAlarmClick(AlarmReceiveEntity entity, int position, AlarmReceiveSettingAdapter.ViewHolder holder) {
        showProgressDialog(mLanguageUtil.getString("common_sending_request"), false);
        currentPosition = position;
        if (holder.alarmStatu.isChecked()) {
            entity.setFlag("1");
            entity.setAlarmConfig("1");
        } else {
            entity.setFlag("0");
            entity.setAlarmConfig("0");
        }
        tempHolder = holder;
        setAppSet(entity);
    }

    /**
     * Writes the opposite of the holder's current checked state back into the entry, undoing
     * onAlarmClick: a box just checked (entry "1") goes back to "0". Re-setting the data redraws
     * the row.
     */
    public void resetClick() {
        if (currentPosition != -1 && tempHolder != null) {
            mList.get(currentPosition).setAlarmConfig(getFlag(!tempHolder.alarmStatu.isChecked()));
            mList.get(currentPosition).setFlag(getFlag(tempHolder.alarmStatu.isChecked() ? false : true));
        }
        mAdapter.setData(mList);
    }

    public void resetAll() {
        // The master box had already toggled when clicked, so a failed SetAppSetAll flips it back.
        if (mAlarmCB.isChecked()) {
            mAlarmCB.setChecked(false);
        } else {
            mAlarmCB.setChecked(true);
        }
    }

    private void setAppSet(AlarmReceiveEntity entity) {
        // Only the entity's alarm type and its new config are sent.
        mSProxy.Method("SetAppSet", entity.getAlarmType(), entity.getAlarmConfig());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle( mLanguageUtil.getString("common_msg_alarm_text"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The box's state after the click gives the value sent for all alarms: checked sends "1",
        // unchecked "0".
        String flag;
        if (mAlarmCB.isChecked()) {
            flag = "1";
        } else {
            flag = "0";
        }
        showProgressDialog(mLanguageUtil.getString("common_sending_request"), false);
        mSProxy.Method("SetAppSetAll", flag);
    }

    @Override
    public void onNetworkRetryEvent() {
        getNetData();

    }

    private String getFlag(boolean b) {
        return b ? "1" : "0";
    }
}
