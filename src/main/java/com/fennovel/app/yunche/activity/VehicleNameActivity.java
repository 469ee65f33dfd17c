/*
 * Shows the stored details of one vehicle, identified by the "imei" extra. Every onResume shows a
 * progress dialog and asks mSProxy for "GetVehicleInfoByImei". The reply reaches
 * onEventMainThread, and setInfo puts the first record into six text views. The edit icon opens
 * VehicleNameEditActivity with the imei and the last loaded record. When that screen closes,
 * onResume runs again and refetches, so saved edits appear.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VehicleName;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.vehicle_name_activity)
public class VehicleNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The last loaded record, forwarded to the edit screen; it stays null until the first
     * successful reply.
     */
    private VehicleName vehicleName;
    private String mImei;

    @ViewInject(R.id.tvCarName)
    TextView tvCarName;
    @ViewInject(R.id.tvCarCard)
    TextView tvCarCard;
    @ViewInject(R.id.tvCarColor)
    TextView tvCarColor;
    @ViewInject(R.id.tvDriverName)
    TextView tvDriverName;
    @ViewInject(R.id.tvPhoneNum)
    TextView tvPhoneNum;
    @ViewInject(R.id.tvVehicleTypeName)
    TextView tvVehicleTypeName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; it must be in place before onResume sends the
        // request.
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆信息");
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getNavigation().getRightIv().setVisibility(View.VISIBLE);
        getNavigation().getRightIv().setImageResource(R.drawable.ic_vehicle_name_edit);
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleNameActivity.this, VehicleNameEditActivity.class);
                intent.putExtra("imei", mImei);
                // The edit screen reads this back with getSerializableExtra and treats null as
                // nothing to prefill.
                intent.putExtra("vehicleName", vehicleName);
                startActivity(intent);
            }
        });
    }

    @Override
    @OnClick({})
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    public void onEventMainThread(EventBusModel event) {
        // No caller check, so any GetVehicleInfoByImei success updates this screen.
        if (event.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel<List<VehicleName>> packageModel = event.getData();

            if (event.getCode() == 0) {
                // Only the first record of the returned list is shown.
                setInfo(packageModel.getData().get(0));
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            // The failure path turns the numeric code into a message with RetCode, while a success
            // with a nonzero code shows the server's msg.
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    private void setInfo(VehicleName data) {
        vehicleName = data;
        tvCarName.setText(data.getVehicleName());
        tvCarCard.setText(data.getPlateNum());
        tvCarColor.setText(data.getVehicleColor());
        tvDriverName.setText(data.getDriverName());
        tvPhoneNum.setText(data.getDriverPhone());
        tvVehicleTypeName.setText(data.getVehicleTypeName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this runs on every resume, returning from the edit screen reloads the details.
        showProgressDialog("加载中");
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }
}
