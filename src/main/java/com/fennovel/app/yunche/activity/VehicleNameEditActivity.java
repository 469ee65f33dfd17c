/*
 * Edit form for one vehicle's details, prefilled from the "vehicleName" extra and keyed by the
 * "imei" extra. Save sends "UpdateVehicleInfo" through mSProxy. A success reply in
 * onEventMainThread posts an "add_device_success" event and closes the screen. The battery row
 * opens BatterySettingActivity for a result and shows the "batteryV" string it returns. Clear
 * icons blank their own fields.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VehicleName;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.vehicle_name_edit_activity)
public class VehicleNameEditActivity extends BaseActivity implements View.OnClickListener {
    private VehicleName vehicleName;
    private String mImei;
    /**
     * Used both as the request code and as the result code that onActivityResult expects back.
     */
    public static int CODE_SET_BATTERY = 100;

    @ViewInject(R.id.etCarName)
    EditText etCarName;
    @ViewInject(R.id.etCarCard)
    EditText etCarCard;
    @ViewInject(R.id.etCarColor)
    EditText etCarColor;
    /**
     * The driver name and battery type fields are TextViews, not EditTexts, although save reads
     * the driver name text like the others.
     */
    @ViewInject(R.id.etDriverName)
    TextView etDriverName;
    @ViewInject(R.id.etPhoneNum)
    EditText etPhoneNum;
    @ViewInject(R.id.etBateryType)
    TextView etBateryType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        // Null when the previous screen had not loaded a record yet; setInfo then leaves the
        // fields as laid out.
        vehicleName = (VehicleName) getIntent().getSerializableExtra("vehicleName");
        setInfo(vehicleName);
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
    }

    @Override
    @OnClick({R.id.btvSave, R.id.ivClearName, R.id.ivClearCarCard, R.id.ivClearDriverName, R.id.ivClearPhoneNum, R.id.ivCarColor, R.id.viewBateryType})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btvSave:
                showProgressDialog("请稍后");
                // Argument order is imei, name, plate, driver name, phone, then color last; the
                // battery type text is not sent.
                mSProxy.Method("UpdateVehicleInfo", mImei, etCarName.getText().toString(), etCarCard.getText().toString(),
                        etDriverName.getText().toString(), etPhoneNum.getText().toString(), etCarColor.getText().toString());
                break;
            case R.id.ivClearName:
                etCarName.setText("");
                break;
            case R.id.ivClearCarCard:
                etCarCard.setText("");
                break;
            case R.id.ivClearDriverName:
                etDriverName.setText("");
                break;
            case R.id.ivClearPhoneNum:
                etPhoneNum.setText("");
                break;
            // The ivCarColor icon clears the color field.
            case R.id.ivCarColor:
                etCarColor.setText("");
                break;
            case R.id.viewBateryType:
                Intent intent = new Intent(VehicleNameEditActivity.this, BatterySettingActivity.class);
                intent.putExtra("imei", mImei);
                intent.putExtra("isFromHone", true);
                // The result is handled in onActivityResult under CODE_SET_BATTERY.
                startActivityForResult(intent, CODE_SET_BATTERY);
                break;
            default:
                break;
        }
    }

    private void setInfo(VehicleName data) {
        if (data != null) {
            etCarName.setText(data.getVehicleName());
            etCarCard.setText(data.getPlateNum());
            etCarColor.setText(data.getVehicleColor());
            etDriverName.setText(data.getDriverName());
            etPhoneNum.setText(data.getDriverPhone());
            // The battery type field starts with the vehicle type name until a battery setting
            // comes back.
            etBateryType.setText(data.getVehicleTypeName());
        }
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("UpdateVehicleInfo"))) {
            closeProgressDialog();
            event.getData();
            if (event.getCode() == 0) {
                // The event is posted before finish, so other subscribers receive it while this
                // screen is closing.
                EventBusModel<String> eventBusModel = new EventBusModel<>();
                eventBusModel.flag="add_device_success";
                eventBusModel.caller="add_device_success";
                EventBus.getDefault().post(eventBusModel);
                showToast(event.getData().msg);
                finish();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("UpdateVehicleInfo"))) {
            closeProgressDialog();
            // A transport failure shows the RetCode text for the code, while a nonzero code in a
            // success reply shows the server's msg.
            showToast(RetCode.getCodeMsg(this, event.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 100, so a plain RESULT_OK or a cancelled return leaves the field
        // unchanged.
        if (requestCode == CODE_SET_BATTERY && resultCode == CODE_SET_BATTERY) {
            etBateryType.setText(data.getStringExtra("batteryV"));
        }
    }


}
