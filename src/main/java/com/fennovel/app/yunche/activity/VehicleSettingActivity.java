/*
 * Vehicle settings menu that routes each row tap to a sub-screen for the vehicle given by the
 * "imei" extra. The imei is forwarded to every target except the alarm settings screen. The "icon"
 * extra goes only to the command screen. The battery screen is opened with both isFromHone and
 * isSetting set to true.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.setting.AlarmReceiveSettingActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.vehicle_setting_activity)
public class VehicleSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both are read once in onCreate and forwarded unchanged; if an extra is absent, null is
     * passed on.
     */
    private String mImei;
    private String mIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImei = getIntent().getStringExtra("imei");
        mIcon = getIntent().getStringExtra("icon");

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆设置");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    @OnClick({R.id.llVibrate, R.id.llInstruct, R.id.llBattery, R.id.llAlarm, R.id.llVehicle, R.id.llAutoLock})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.llVibrate://震动
                intent = new Intent(this, VibrateSettingActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            case R.id.llInstruct://指令
                intent = new Intent(this, CommandActivity.class);
                intent.putExtra("imei", mImei);
                intent.putExtra("icon", mIcon);
                startActivity(intent);
                break;
            case R.id.llBattery://电池
                // Unlike the edit screen, this launch also sets isSetting and does not wait for a
                // result.
                intent = new Intent(this, BatterySettingActivity.class);
                intent.putExtra("imei", mImei);
                intent.putExtra("isFromHone", true);
                intent.putExtra("isSetting", true);
                startActivity(intent);
                break;
            case R.id.llAlarm://提醒设置
                // Opened with no imei or other extras.
                startActivity(AlarmReceiveSettingActivity.class);
                break;
            case R.id.llVehicle://车辆信息
                intent = new Intent(this, VehicleNameActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            case R.id.llAutoLock://自动落锁
                intent = new Intent(this, AutoLockActivity.class);
                intent.putExtra("imei", mImei);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
