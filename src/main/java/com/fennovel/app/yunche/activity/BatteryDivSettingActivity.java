/*
 * Lets the user type a custom battery value into the BatterySetting passed in the intent. The
 * "flag" extra chooses the field: 0 means rated capacity in AH and 1 means range in KM. Confirming
 * writes the parsed number into the setting, posts it under "updateBatterySetting", and closes the
 * screen. The EventBus handler is registered but ignores every event.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.battery_div_setting_activity)

public class BatteryDivSettingActivity extends BaseActivity {
    @ViewInject(R.id.listView) ListView listView;
    @ViewInject(R.id.tvRight) TextView tvRight;
    @ViewInject(R.id.tvValue) EditText tvValue;
    @ViewInject(R.id.typeName) TextView typeName;

    private List<BatterySetting> mBatterySettings;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    private String mImei;
    private BatterySetting mBatterySetting;
    private int mFlag;

    @Override
    public void initNavigationBar() {
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A missing extra defaults to 0, which is capacity mode. Any value other than 0 or 1
        // leaves the layout's labels in place, and JumpFinish then posts the setting unchanged.
        mFlag = getIntent().getIntExtra("flag",0);
        if (mFlag ==0){
            typeName.setText("额定电容");
            tvRight.setText("AH");
            getNavigation().setNavTitle("自定义电容");
        }else if (mFlag ==1){
            typeName.setText("续航里程");
            tvRight.setText("KM");
            getNavigation().setNavTitle("自定义里程");
        }
        mImei = getIntent().getStringExtra("imei");
        // The setting must be present in the intent, because JumpFinish calls its setters.
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
    }


    private void getInfo() {
        mSProxy.Method("Query_Battery_Type", mImei);
    }


    @OnClick({R.id.btSure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSure:
                JumpFinish();
                break;
        }
    }

    private void JumpFinish() {
        // Blank input is treated as "0". For example, "  35 " trims to "35", which becomes
        // setCapacitance(35) when flag is 0. Non-blank text must parse as an int.
        String trim = tvValue.getText().toString().trim();
        if (trim.equals("")){
            trim="0";
        }
        if (mFlag ==0){
            mBatterySetting.setCapacitance(Integer.parseInt(trim));
        }else if (mFlag==1){
            mBatterySetting.setKilometre(Integer.parseInt(trim));
        }
        EventBusModel<BatterySetting> busModel = new EventBusModel<>();
        busModel.flag = "updateBatterySetting";
        busModel.caller = "updateBatterySetting";
        // BatteryElectricityActivity, if it is still open, matches the "updateBatterySetting" flag
        // and finishes too. Confirming here therefore closes both screens.
        busModel.tag = "toBatteryKilometreActivity";
        busModel.data = mBatterySetting;
        EventBus.getDefault().post(busModel);
        finish();
    }


    public void onEventMainThread(EventBusModel msg) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
