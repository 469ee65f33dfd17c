/*
 * Lets the user pick devices from the server's car list, then either hands the chosen IMEIs back
 * to the caller or saves them straight into a fence. onCreate reads the intent extras, binds
 * mDevices to the list view and requests GetCarDetailList. onEventMainThread fills mDevices and
 * pre-selects the IMEIs passed in, and item taps toggle each device's selected flag. On submit,
 * the screen either returns the selected IMEIs with result code 99 or, when shouldEdit is set,
 * sends EditFence built from mGeoBean and the selection, finishing once the server accepts it.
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
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.DeviceSelectAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_select_activity)
public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener{
    public static final int CODE_SELECT_DEVICE = 222;
    @ViewInject(R.id.listView)
    ListView listView;
    /**
     * IMEIs the caller marks as already chosen. Null or empty leaves the selection flags as the
     * server sent them.
     */
    public ArrayList<String> mImeis;
    private List<Device> mDevices;

    private DeviceSelectAdapter mDeviceSelectAdapter;

    private Device mDevice;
    public GEOBean mGeoBean;
    private String imeis = "";
    /**
     * Picks the submit path: true saves through EditFence, false returns an activity result.
     */
    private boolean shouldEdit;
    private String imeisForAddDevice;
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("添加设备");
        // The right button closes the screen without calling setResult, so the caller receives no
        // selection.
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
        mImeis = getIntent().getStringArrayListExtra("imeis");
        shouldEdit = getIntent().getBooleanExtra("shouldEdit",false);
        mDevices = new ArrayList<>();
        mGeoBean = (GEOBean) getIntent().getSerializableExtra("geobean");
        imeisForAddDevice = getIntent().getStringExtra("imeisForAddDevice");
        // The adapter is given mDevices. The code later changes that list and calls
        // notifyDataSetChanged to refresh the rows.
        mDeviceSelectAdapter = new DeviceSelectAdapter(mDevices,this,0);
        listView.setAdapter(mDeviceSelectAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap flips the device's flag, and submit reads the flags back.
                mDevices.get(position).setSelected(!mDevices.get(position).isSelected());
                mDeviceSelectAdapter.notifyDataSetChanged();

            }
        });
        getInfo();
    }
    private void getInfo() {
        // Closed in onEventMainThread on either outcome of GetCarDetailList.
        showProgressDialog("请稍后");
        mSProxy.Method("GetCarDetailList");
    }


    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {

            closeProgressDialog();
            PackageModel<List<Device>> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                // A zero code with no data returns here. The dialog is already closed and the list
                // stays as it was.
                if (vPackageModel.getData() == null) {
                    return;
                }
                // Devices are appended rather than replaced, so every success event adds the
                // returned devices again.
                mDevices.addAll(vPackageModel.getData());
                // Each device is cleared, then set if its imei matches any passed IMEI. For
                // example, passed [A] over devices A and B selects A and clears B. Duplicates in
                // mImeis change nothing.
                if(mImeis != null && mImeis.size() > 0){
                    for (int i = 0; i < mDevices.size(); i++) {
                        mDevices.get(i).setSelected(false);
                        for (int j = 0; j < mImeis.size(); j++) {
                            if (mDevices.get(i).imei.equals(mImeis.get(j))) {
                                mDevices.get(i).setSelected(true);
                            }
                        }
                    }
                }

                mDeviceSelectAdapter.notifyDataSetChanged();
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this,pEventBusModel.getCode()));
        }

        // A zero code shows the server's message and closes the screen. A nonzero code keeps the
        // user here to adjust the selection.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("EditFence"))) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
                finish();
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("EditFence"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this,pEventBusModel.getCode()));
        }
    }


    private void setBatteryInfo(BatterySetting data) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @OnClick({R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btSubmit:
                if (shouldEdit) {
                    doSave();
                } else {
                    // Collects the selected IMEIs in list order. With nothing selected, an empty
                    // list is still returned under "imeis".
                    ArrayList<String> list = new ArrayList<>();
                    imeis = "";
                    for (int j = 0; j < mDevices.size(); j++) {
                        if (mDevices.get(j).isSelected()) {
                            list.add(mDevices.get(j).imei);
                        }
                    }
                    Intent vIntent = new Intent();
                    vIntent.putStringArrayListExtra("imeis", list);
                    // The caller receives result code 99 with only the "imeis" list in the Intent.
                    setResult(99, vIntent);
                    finish();
                }
        }

    }

    private void doSave() {
        imeis = "";
        // Joins the selected IMEIs with commas, then drops the trailing one: A and B selected
        // gives "A,B," and then "A,B". With no selection, imeis stays empty and is sent that way.
        for (int j = 0; j < mDevices.size(); j++) {
            if (mDevices.get(j).isSelected()) {
                imeis = imeis + mDevices.get(j).imei + ",";
            }
        }
        if (imeis.length() > 2)
            imeis = imeis.substring(0, imeis.length() - 1);

        // mGeoBean comes from the "geobean" extra. The radius is sent as text through string
        // concatenation.
        mSProxy.Method("EditFence", mGeoBean.geonId, mGeoBean.scale, mGeoBean.geoname, imeis, mGeoBean.geom, mGeoBean.radius + "", mGeoBean.alertType);

    }

    private void returnResult(String pAllImei) {
        Intent vIntent = new Intent();
        ArrayList<String> list = new ArrayList<>();
        for (int j = 0; j < mDevices.size(); j++) {
                list.add(mDevices.get(j).imei);
        }
        vIntent.putStringArrayListExtra("imeis", list);
        vIntent.putExtra("imei", pAllImei);
        setResult(99, vIntent);
        finish();
    }
}
