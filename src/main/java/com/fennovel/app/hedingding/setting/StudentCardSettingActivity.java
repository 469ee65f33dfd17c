/*
 * Shows a student card's settings screen: it forwards the IMEI and device type from the launching
 * intent to sub-screens, and it lists the alarm push toggles through an adapter. Requests go out
 * through mSProxy.Method, and their replies come back as EventBusModel events in
 * onEventMainThread, matched by a success or failure flag per method name. Each toggle sends
 * SetAlarmPushSet and keeps its checkbox, so a failed reply can flip the box back. The
 * family-number entry first queries instruction details, then opens one of two editors depending
 * on which parameter group the first result carries.
 */
package com.fennovel.app.hedingding.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AlarmSetting;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.hedingding.adapter.AlarmSettingAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.view.MyListView;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout and the listView field are bound by xUtils annotations rather than by setContentView
 * or findViewById.
 */
@ContentView(R.layout.student_card_setting_activity)
public class StudentCardSettingActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Both values are read from the launching intent and passed unchanged to every sub-screen and
     * server call made here.
     */
    private String mImei;
    private String deviceType;
    private List<AlarmSetting> alarmSettings;
    private AlarmSettingAdapter alarmSettingAdapter;
    @ViewInject(R.id.listView)
    MyListView listView;
    private boolean isFamilyNumber = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        deviceType = getIntent().getStringExtra("deviceType");
        // Registration happens before any request is sent, so replies are not missed; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        // This dialog is closed when the GetAlarmPushSet reply arrives, and that request is sent
        // from onResume, which runs after onCreate.
        showProgressDialog("请稍后");
        initList();
        setStatusBar(-1);
    }

    /**
     * The adapter keeps the same list instance that setInfo later clears and refills, so
     * alarmSettings must not be reassigned after this.
     */
    private void initList() {
        alarmSettings = new ArrayList<>();
        alarmSettingAdapter = new AlarmSettingAdapter(alarmSettings, this, new AlarmSettingAdapter.AlarmSettingCallBack() {
            @Override
            public void doSetting(final AlarmSetting alarmSetting, CheckBox checkBox) {
                // The box is kept so the reply handler can set it back if the server rejects the
                // change.
                currentCheckBox = checkBox;
                showProgressDialog("请稍后");
                // The box's current checked state picks the value sent: checked sends "1",
                // unchecked sends "0".
                if (checkBox.isChecked()){
                    mSProxy.Method("SetAlarmPushSet", mImei, alarmSetting.getAlarmType(), "1");
                }else{
                    mSProxy.Method("SetAlarmPushSet", mImei, alarmSetting.getAlarmType(), "0");
                }
            }
        });
        listView.setAdapter(alarmSettingAdapter);
    }

    @Override
    public void initNavigationBar()
    {
        getNavigation().setNavTitle("学生卡设置");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }


    @Override
    @OnClick({R.id.viewSOSNumber,R.id.viewFamilyNumber,R.id.viewWhiteList,R.id.viewSOSAlarm,R.id.viewChangeSimAlarm,R.id.viewChangeSim, R.id.viewWipeData})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.viewSOSNumber:
                Intent intentSOSNumber = new Intent(this, SoSoNumberActivity.class);
                intentSOSNumber.putExtra("deviceType", deviceType);
                intentSOSNumber.putExtra("imei", mImei);
                startActivity(intentSOSNumber);
                break;
            case R.id.viewFamilyNumber:
                // Set so that a family-number query result is handled. It is cleared when a
                // QueryInsInfoByParam success or failure event arrives.
                isFamilyNumber = true;
                showProgressDialog("");
                mSProxy.Method("QueryInsInfoByParam", mImei, "FAMILYLOVE_NUMBER", deviceType);
                break;
            case R.id.viewWhiteList:
                Intent intentWhiteList = new Intent(this, WhiteListActivity.class);
                intentWhiteList.putExtra("deviceType", deviceType);
                intentWhiteList.putExtra("imei", mImei);
                startActivity(intentWhiteList);
                break;
            case R.id.viewSOSAlarm:
                Intent intentSOSAlarm = new Intent(this, SoSoAlarmActivity.class);
                intentSOSAlarm.putExtra("deviceType", deviceType);
                intentSOSAlarm.putExtra("imei", mImei);
                startActivity(intentSOSAlarm);
                break;
            case R.id.viewChangeSimAlarm:
                Intent intentChangeSimAlarm = new Intent(this, ChangeSimAlarmActivity.class);
                intentChangeSimAlarm.putExtra("deviceType", deviceType);
                intentChangeSimAlarm.putExtra("imei", mImei);
                startActivity(intentChangeSimAlarm);
                break;
            default:break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The alarm list is fetched again on every resume, so coming back from a sub-screen
        // reloads the toggles.
        mSProxy.Method("GetAlarmPushSet", mImei);
    }

    /**
     * EventBus delivers every posted EventBusModel here on the main thread, whatever request it
     * answers, so each branch matches on its flag.
     */
    public void onEventMainThread(EventBusModel pEventBusModel)
    {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetAlarmPushSet")))
        {
            closeProgressDialog();
            PackageModel<List<AlarmSetting>> vPackageModel = pEventBusModel.getData();
            // A code of 0 means the server accepted the request; any other code shows the message
            // the server sent.
            if (pEventBusModel.getCode() == 0)
            {
                setInfo(vPackageModel.getData());
            }else{
                showToast( pEventBusModel.getData().msg);
            }
        }else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetAlarmPushSet"))){
            closeProgressDialog();
            // A failure flag carries only a code, which RetCode turns into a message for the user.
            showToast( RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SetAlarmPushSet")))
        {
            closeProgressDialog();
            PackageModel<AlarmSetting> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0)
            {
            }else{
                // Setting failed: revert the checkbox to its previous state
                currentCheckBox.setChecked(!currentCheckBox.isChecked());
                showToast( pEventBusModel.getData().msg);
            }
        }else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SetAlarmPushSet"))){
            closeProgressDialog();
            // A transport failure reverts the box the same way a rejected reply does.
            currentCheckBox.setChecked(!currentCheckBox.isChecked());
            showToast( RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }

        // This block sits after the chain above rather than inside it, and it only runs while
        // isFamilyNumber is set, so QueryInsInfoByParam results that were not started from the
        // family-number entry are ignored.
        if (isFamilyNumber)
        {
            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInsInfoByParam"))) {
                isFamilyNumber = false;
                closeProgressDialog();
                PackageModel<List<InstructionDetail>> vPackageModel = pEventBusModel.getData();
                if(pEventBusModel.getCode() == 0){
                    // Only the first InstructionDetail decides which editor opens. Non-empty
                    // nameParams opens FamilyNumberActivity with the whole list; otherwise
                    // non-empty otherParams opens FamilyNumber1Activity with that one item. For
                    // example, a first item with zero nameParams and two otherParams goes to
                    // FamilyNumber1Activity.
                    if (vPackageModel != null && vPackageModel.getData() != null && vPackageModel.getData().size() > 0) {
                        InstructionDetail instructionDetail = vPackageModel.getData().get(0);
                        InstructionDetail.CommandParamGroupingVoBean temp = instructionDetail.getCommandParamGroupingVo();
                        log(" temp : " + temp);
                        if (temp.getNameParams() != null && temp.getNameParams().size() > 0) {
                            FamilyNumberActivity.start(activity,deviceType,mImei, (ArrayList<InstructionDetail>) vPackageModel.getData());
                            return;
                        }
                        if (temp.getOtherParams() != null && temp.getOtherParams().size() > 0) {
                            FamilyNumber1Activity.start(activity,deviceType,mImei,instructionDetail);
                            return;
                        }
                    }
                    // This is reached when the list is null or empty, or when both parameter
                    // groups of the first item are empty.
                    log("flag 数据异常" + pEventBusModel.flag + pEventBusModel.getCode() + pEventBusModel.msg);
                    showToast("数据异常");
                } else {
                    showToast(pEventBusModel.getData().msg);
                }
            } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInsInfoByParam"))) {
                isFamilyNumber = false;
                closeProgressDialog();
                showToast(RetCode.getCodeMsg(activity, pEventBusModel.getCode()));
            }
        }
    }
    /**
     * This field holds the box last toggled in doSetting and is read when a SetAlarmPushSet reply
     * arrives.
     */
    private CheckBox currentCheckBox;

    /**
     * The list is updated in place and the adapter is notified, so the view shows the server's
     * toggles without a new adapter.
     */
    private void setInfo(List<AlarmSetting> alarmSetting) {
        alarmSettings.clear();
        alarmSettings.addAll(alarmSetting);
        alarmSettingAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
