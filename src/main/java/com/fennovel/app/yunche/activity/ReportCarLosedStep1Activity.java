/*
 * Lets the user report one of their vehicles as lost, as the first of two screens. onCreate
 * registers with EventBus and asks mSProxy for the car list. The reply comes back through
 * onEventMainThread, matched by a flag built from the request name, and fills devices. Tapping the
 * IMEI row fills and opens a one-column picker whose choice goes through setCurrentCar. Submit
 * then sends AddCartLoss with the chosen imei, and a code-0 reply opens
 * ReportCarLosedStep2Activity with the returned ReportResponse.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.fennovel.app.yunche.view.singlepick.MyOptionsPickerView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆挂失第一页
 */
@ContentView(R.layout.activity_report_car_lose__step_one)
public class ReportCarLosedStep1Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvNotice)
    TextView tvNotice;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.tvImei)
    TextView tvImei;
    @ViewInject(R.id.btSubmit)
    Button btSubmit;
    MyOptionsPickerView singlePicker;
    private List<Device> devices;
    /**
     * Stays true until setCurrentCar runs; while it is true the submit click does nothing, so a
     * request only goes out after a car is shown in tvName and tvImei.
     */
    private boolean isNotSelectCar = true;
    /**
     * Index into devices of the car on screen; it starts at 0 and is read both by
     * setSelectOptions, to place the picker wheel, and by the submit request.
     */
    private int currentIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        singlePicker = new MyOptionsPickerView<>(this);
        // Greyed text marks submit as not yet usable; setCurrentCar switches it to a darker colour
        // once a car is chosen.
        btSubmit.setTextColor(Color.parseColor("#746e6e"));
        //做挂失时,默认自动加载车的信息
        showProgressDialog("加载中");
        // The list arrives later in onEventMainThread under the GetCarDetailList success or
        // failure flag, and both branches close this progress dialog.
        mSProxy.Method("GetCarDetailList");
    }


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");
    }

    @Override
    @OnClick({R.id.view1, R.id.view2, R.id.viewImei, R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.view2:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.viewImei:
                if (devices == null || devices.size() == 0) {
                    showToast("暂无设备");
                } else {
                    // setData selects the first device if none is chosen yet, so opening the picker
                    // enables submit even if the user cancels.
                    setData(devices);
                    singlePicker.show();
                }
                break;
            case R.id.btSubmit:
                //车辆挂失
                if (devices != null && devices.size() != 0 && !isNotSelectCar) {
                    // devices can still be null here if the list call failed or came back empty,
                    // and currentIndex only means something after a car was picked, hence all
                    // three checks.
                    showProgressDialog("请稍后");
                    mSProxy.Method("AddCartLoss", devices.get(currentIndex).imei);
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel; flags for requests
     * this screen did not send match no branch and are ignored.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel<List<Device>> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                // An empty or null list leaves devices as it was, so with no earlier data the IMEI
                // row keeps showing the no-device toast.
                if (vPackageModel.getData() == null || vPackageModel.getData().size() == 0) {
                    showToast("暂无设备");
                } else {
                    this.devices = vPackageModel.getData();
                }
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(pEventBusModel.getData().msg);
        } else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("AddCartLoss"))) {
            closeProgressDialog();
            PackageModel<ReportResponse> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
                //挂失成功跳到下一步
                Intent intent = new Intent(ReportCarLosedStep1Activity.this, ReportCarLosedStep2Activity.class);
                // The key must match the getSerializableExtra call in
                // ReportCarLosedStep2Activity.onCreate.
                intent.putExtra("mReportResponse", vPackageModel.getData());
                startActivity(intent);
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("AddCartLoss"))) {
            closeProgressDialog();
            showToast(pEventBusModel.getData().msg);
        }
    }

    private void setData(List<Device> data) {
        // Preselects row 0 on first open; later opens keep the current car, matching setSelectOptions below.
        if (isNotSelectCar) {
            setCurrentCar(data.get(0), 0);
        }
        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Device device = data.get(i);
            // Each row is the vehicle name followed directly by its IMEI with no separator, and
            // row i matches devices index i, which the select listener relies on.
            items.add(device.vehicleName+device.imei);
        }
        singlePicker.setPicker(items);
        singlePicker.setCancelButtonText("取消");
        singlePicker.setSubmitButtonText("确定");
        singlePicker.setTitle("选择车辆");
        ((Button) singlePicker.getBtnSubmit()).setTextSize(14);
        ((Button) singlePicker.getBtnCancel()).setTextSize(14);
        ((Button) singlePicker.getBtnCancel()).setTextColor(getResources().getColor(R.color.color_yellow));
        ((Button) singlePicker.getBtnSubmit()).setTextColor(getResources().getColor(R.color.color_yellow));

        singlePicker.setCyclic(false);
        singlePicker.setSelectOptions(currentIndex);
        singlePicker.setOnoptionsSelectListener(new MyOptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // options1 is the chosen row, used directly as an index into devices; the other
                // two values are ignored because only one column is set.
                setCurrentCar(devices.get(options1), options1);
            }
        });
    }

    /**
     * Picking row 2 of three devices sets currentIndex to 2, so a later submit sends
     * devices.get(2).imei; the notice is hidden at the same time.
     */
    private void setCurrentCar(Device device, int index) {
        isNotSelectCar = false;
        btSubmit.setTextColor(Color.parseColor("#222222"));
        tvNotice.setVisibility(View.GONE);
        currentIndex = index;
        tvName.setText(device.vehicleName);
        tvImei.setText("IMEI:" + device.imei);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
