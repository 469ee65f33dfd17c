/*
 * Lists the user's devices and lets each one be unbound after a confirmation dialog. onCreate
 * registers with EventBus, binds an adapter over mDevices and asks mSProxy for "GetCarDetailList".
 * The reply comes back as an EventBusModel in onEventMainThread, which fills the list. A confirmed
 * row tap stores its position in currentIndex and sends "RemoveCart" with that device's imei. On
 * success the row at currentIndex is removed and an "add_device_success" event is posted for other
 * subscribers.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.yunche.adapter.UnbindDeviceAdapter;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.unbind_device_activity)
public class UnbindDeviceActicity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.viewDiv)
    View viewDiv;

    /**
     * The adapter holds this same list instance, so it is only changed in place (clear, addAll,
     * remove) and never reassigned.
     */
    private List<Device> mDevices;
    private UnbindDeviceAdapter mUnbindDeviceAdapter;
    /**
     * Position of the device whose RemoveCart request is pending: set when the dialog is confirmed
     * and read when the success event arrives.
     */
    private int currentIndex = 0;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("解绑");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before getInfo sends its request so the reply can reach onEventMainThread;
        // paired with unregister in onDestroy.
        EventBus.getDefault().register(this);
        viewDiv.setVisibility(View.GONE);
        mDevices = new ArrayList<>();
        // The adapter calls back with the row position, which indexes mDevices directly.
        mUnbindDeviceAdapter = new UnbindDeviceAdapter(mDevices, this, new MyOnItemClick() {
            @Override
            public void onClick(int index) {
                final AlertDialog alertDialog = new AlertDialog(UnbindDeviceActicity.this);
                alertDialog.createDialog();
                alertDialog.setMsg("确定解绑？");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        showProgressDialog("请稍后");
                        // Saved here because the RemoveCart success branch removes the row at
                        // currentIndex.
                        currentIndex = index;
                        mSProxy.Method("RemoveCart", mDevices.get(index).imei);
                    }
                });
                alertDialog.show();

            }
        });
        listView.setAdapter(mUnbindDeviceAdapter);
        getInfo();
    }

    /**
     * The success branch below only accepts a list reply whose caller is
     * "UnbindDeviceActicity.getInfo", so other GetCarDetailList successes leave this list alone.
     */
    private void getInfo() {
        showProgressDialog("请稍后");
        mSProxy.Method("GetCarDetailList");
    }

    public interface MyOnItemClick {
        void onClick(int index);
    }

    /**
     * The list block and the RemoveCart block are two separate if-chains, so every event is
     * checked against both.
     */
    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("GetCarDetailList")) &&
                "UnbindDeviceActicity.getInfo".equals(event.caller)) {
            closeProgressDialog();
            PackageModel<List<Device>> packageModel = event.getData();
            if (event.getCode() == 0) {
                // A null payload shows a "no devices" toast and returns, keeping whatever rows
                // were already shown.
                if (packageModel.getData() == null) {
                    showToast("暂无设备");
                    return;
                }
                // Contents are replaced rather than the field reassigned, because the adapter
                // keeps a reference to this list.
                mDevices.clear();
                mDevices.addAll(packageModel.getData());
                mUnbindDeviceAdapter.notifyDataSetChanged();
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }


        if (event.flag.equals(C.message.getSuccessFlag("RemoveCart"))) {
            closeProgressDialog();
            if (event.getCode() == 0) {
                showToast(event.getData().msg);
                // Removes by the saved position, for example index 2 drops the third row.
                mDevices.remove(currentIndex);
                mUnbindDeviceAdapter.notifyDataSetChanged();
                // The event's flag and caller are both "add_device_success".
                EventBusModel<String> eventBusModel = new EventBusModel<>();
                eventBusModel.flag="add_device_success";
                eventBusModel.caller="add_device_success";
                EventBus.getDefault().post(eventBusModel);
            } else {
                showToast(event.getData().msg);
            }
        } else if (event.flag.equals(C.message.getFailureFlag("RemoveCart"))) {
            closeProgressDialog();
            showToast(event.getData().msg);
        }
    }

    private void setBatteryInfo(Device data) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
