/*
 * Lists the rated-capacity options for the battery type and voltage taken from the BatterySetting
 * passed in the intent. onCreate binds an adapter to mBatterySettings and sends
 * "QueryCapacitanceByTypeAndVoltage"; the reply appends the returned items and refreshes the list.
 * Tapping an item posts that item under "updateBatterySetting" and closes the screen. viewDiv
 * opens BatteryDivSettingActivity in capacity mode, and that screen's "updateBatterySetting" post
 * also closes this one through onEventMainThread.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.battery_type_activity)

public class BatteryElectricityActivity extends BaseActivity {
    @ViewInject(R.id.listView) ListView listView;
    @ViewInject(R.id.viewDiv) View viewDiv;

    private List<BatterySetting> mBatterySettings;
    private BatteryTypeAdapter mBatteryTypeAdapter;
    private String mImei;
    private BatterySetting mBatterySetting;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("额定电容");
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

        mImei = getIntent().getStringExtra("imei");
        // The list is created before the adapter and shared with it, so appending to it and then
        // calling notifyDataSetChanged updates the view.
        mBatterySettings = new ArrayList<>();
        // The setting must be non-null, because getInfo reads its battery type and type name.
        mBatterySetting = (BatterySetting) getIntent().getSerializableExtra("mBatterySetting");
        mBatteryTypeAdapter = new BatteryTypeAdapter( mBatterySettings,this,2);
        listView.setAdapter(mBatteryTypeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped server entry replaces the setting that came in the intent, so the
                // posted object is the list item.
                mBatterySetting = mBatterySettings.get(position);
                
                JumpFinish();
            }
        });

        getInfo();
    }


    private void getInfo() {
        // The query runs once, from onCreate. Its type and name come from the incoming setting.
        mSProxy.Method("QueryCapacitanceByTypeAndVoltage", mImei, mBatterySetting.getBatteryType(),mBatterySetting.getTypeName());
    }


    @OnClick({R.id.viewDiv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewDiv:
                JumpDiv();
                break;
        }
    }

    private void JumpDiv() {
        Intent intent = new Intent(this, BatteryDivSettingActivity.class);
        // The current setting is passed on, which is the intent's setting unless an item was
        // tapped first. Flag 0 selects capacity entry.
        intent.putExtra("mBatterySetting",mBatterySetting);
        intent.putExtra("flag",0);
        startActivity(intent);
    }

    private void JumpFinish() {
        EventBusModel<BatterySetting> busModel = new EventBusModel<>();
        busModel.flag = "updateBatterySetting";
        busModel.caller = "updateBatterySetting";
        busModel.data = mBatterySetting;
        // This activity is registered, so its own post also reaches its handler, which matches the
        // flag and calls finish again.
        EventBus.getDefault().post(busModel);
        finish();
    }


    public void onEventMainThread(EventBusModel msg) {
        if (msg.flag.equals(C.message.getSuccessFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            PackageModel<List<BatterySetting>> getStaus = (PackageModel<List<BatterySetting>>) msg.getData();
            if (msg.getCode() == 0) {
                // addAll appends to the existing list rather than replacing it.
                mBatterySettings.addAll(getStaus.getData());
                mBatteryTypeAdapter.notifyDataSetChanged();
            } else {
                showToast(msg.getData().msg);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("QueryCapacitanceByTypeAndVoltage"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, msg.getCode()));
        }else if (msg.flag.equals("updateBatterySetting") ||msg.caller.equals("updateBatterySetting")) {
            finish();
        }

    }

    private void setBatteryInfo ( BatterySetting data){



    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
