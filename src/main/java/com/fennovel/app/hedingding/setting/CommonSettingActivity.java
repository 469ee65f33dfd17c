/*
 * Shows one of four alarm screens (power-on, power-off, low power, card change), chosen by the
 * "flag" extra, with two tickable options whose state comes from the server. onCreate sets the
 * labels and requests GetSensorInstructionInfo. The reply fills mVibrateSettings and sets the
 * ticks. A tap on either option ticks it and sends UpdateSensorFroVehicle with the matching
 * entry's sensor value, and a successful update closes the screen.
 */
package com.fennovel.app.hedingding.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_common_setting_layout)
public class CommonSettingActivity extends BaseActivity {
    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tvAlarmMethod)
    TextView tvAlarmMethod;

    /**
     * One of the four FLAG_ constants below; it only changes the label and title, not the request
     * that is sent.
     */
    private String flag;
    public static final String FLAG_OPEN_ALARM="flag_open_alarm";//开机
    public static final String FLAG_CLOSE_ALARM="flag_close_alarm";//关机
    public static final String FLAG_LOW_POWER_ALARM="flag_low_power_alarm";//低电
    public static final String FLAG_SIM_CHANGE_ALARM="flag_sim_change_alarm";//换卡

    private String mImei;
    /**
     * Server entries matched to the options by position: index 0 to the first row, index 1 to the
     * second.
     */
    private List<VibrateSetting> mVibrateSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei =  getIntent().getStringExtra("imei");
        flag=getIntent().getStringExtra("flag");
        // With no flag extra, the screen acts as the power-on alarm.
        if(flag==null)flag=FLAG_OPEN_ALARM;
        initview();
        setStatusBar(-1);
    }

    private void initview() {
        // A flag that matches none of the constants leaves the label and title unset, and the data
        // is still fetched.
        if(flag.equals(FLAG_OPEN_ALARM)){
            tvAlarmMethod.setText("开机提醒");
            getNavigation().setNavTitle("开机提醒");
        }else if(flag.equals(FLAG_CLOSE_ALARM)){
            tvAlarmMethod.setText("关机提醒");
            getNavigation().setNavTitle("关机提醒");
        }else if(flag.equals(FLAG_LOW_POWER_ALARM)){
            tvAlarmMethod.setText("低电提醒");
            getNavigation().setNavTitle("低电提醒");
        }else if(flag.equals(FLAG_SIM_CHANGE_ALARM)){
            tvAlarmMethod.setText("换卡提醒");
            getNavigation().setNavTitle("换卡提醒");
        }
        getNetData();
    }

    private void getNetData(){
        // Only the imei is sent, so every flag variant asks the same query.
        mSProxy.Method("GetSensorInstructionInfo", mImei);
    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden and a right image is shown instead.
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.ll1, R.id.ll2,R.id.rl1,R.id.rl2})
    public void onClick(View view) {
        // Each option has two clickable views, and both map to the same index; until the query
        // reply arrives, mVibrateSettings is null, so a tap only moves the tick.
        switch (view.getId()) {
            case R.id.ll1:
            case R.id.rl1:
                setImage(0, true);
                break;
            case R.id.ll2:
            case R.id.rl2:
                setImage(1, true);
        }
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            PackageModel<List<VibrateSetting>> vPackageModel = eventBusModel.getData();
            if (eventBusModel.getCode() != 0){
                showToast(eventBusModel.getData().msg);
            } else {
                mVibrateSettings = vPackageModel.getData();
                // Each entry with a non-empty sensor flag (a null flag counts too) calls setImage,
                // which first clears both ticks, so the last flagged entry wins. If entries 0 and
                // 1 are both flagged, only iv2 ends up ticked, and a flagged entry at index 2 or
                // above leaves neither ticked.
                for (int i = 0; i < mVibrateSettings.size(); i++) {
                    if (!"".equals(mVibrateSettings.get(i).getVehicleSensorFlag())) {
                        setImage(i, false);
                    }
                }
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
        // A separate if, not an else-if, because these flags belong to the update call and cannot
        // match the query flags checked above.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            eventBusModel.getData();
            if (eventBusModel.getCode() == 0){
                showToast(eventBusModel.getData().msg);
                finish();
            }
            else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
    }

    /**
     * With i 0 only iv1 shows the tick, with 1 only iv2 does, and any other value clears both.
     * When shoudUpdata is true, the update is sent only if mVibrateSettings holds an entry at i.
     */
    private void setImage(int i,boolean shoudUpdata) {
        iv1.setImageDrawable(null);
        iv2.setImageDrawable(null);
        if (i == 0) {
            iv1.setImageResource(R.drawable.password_choose_icon);
            iv2.setImageDrawable(null);
        } else if (i == 1) {
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
        }
        if(shoudUpdata && mVibrateSettings != null && i < mVibrateSettings.size()){
            mSProxy.Method("UpdateSensorFroVehicle", mImei,mVibrateSettings.get(i).getSensorValue());
        }
    }
}
