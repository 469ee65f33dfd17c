/*
 * Shows a device's family numbers from a list of InstructionDetail and sends the edited numbers as
 * an instruction. start passes the device type, imei and the list, and onCreate hands the whole
 * list to a WhiteListBaseAdapter. The right navigation button sends SendInstruction built from the
 * first detail's id and order content plus the adapter's phone numbers. onEventMainThread finishes
 * the screen on a successful send.
 */
package com.fennovel.app.hedingding.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.hedingding.adapter.WhiteListBaseAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.view.MyListView;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_family_number)
public class FamilyNumberActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    MyListView listView;
    private WhiteListBaseAdapter settingBaseAdapter;
    private String mDeviceType;
    private String mImei;
    private ArrayList<InstructionDetail> mInstructionDetail;

    /*
    * 入口
    * */
    public static void start(Context context, String deviceType, String mImei, ArrayList<InstructionDetail> data) {
        Intent intentFamilyNumber = new Intent(context, FamilyNumberActivity.class);
        intentFamilyNumber.putExtra("deviceType", deviceType);
        intentFamilyNumber.putExtra("imei", mImei);
        intentFamilyNumber.putExtra("EXTRA_ACTIVITY", data);
        context.startActivity(intentFamilyNumber);
    }


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("亲情号");
        getNavigation().getRightButton().setTextSize(12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText("发送指令");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff04c63c"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs a non-null, non-empty list with a non-null first entry; when this
                // fails, the same network-failure toast is shown as for a thrown exception.
                if (!(mInstructionDetail == null || mInstructionDetail.size() == 0 || mInstructionDetail.get(0) == null)) {
                    // The dialog is opened before the try, so the catch below is where it is
                    // closed when the call throws.
                    showProgressDialog("请稍后");
                    try {
                        mSProxy.Method("SendInstruction", mImei, mInstructionDetail.get(0).getInstructionId() + "", mInstructionDetail.get(0).getOrderContent(), settingBaseAdapter.getPhoneNumber());
                    } catch (Exception e) {
                        closeProgressDialog();
                        LogUtil.e("响应 操作失败 " + e);
                        showToast("网络连接失败，请稍后");
                    }

                } else {
                    showToast("网络连接失败，请稍后");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDeviceType = getIntent().getStringExtra("deviceType");
        mImei = getIntent().getStringExtra("imei");
        // The cast is unchecked; a missing extra leaves the field null, which the send button
        // checks before use.
        mInstructionDetail = (ArrayList<InstructionDetail>) getIntent().getSerializableExtra("EXTRA_ACTIVITY");
        setStatusBar(-1);
        initList(mInstructionDetail);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only send results are handled here: code 0 shows the message and finishes, another code
     * shows the server message, and a failure flag shows RetCode's text.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SendInstruction"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0) {
                showToast(eventBusModel.getData().msg);
                finish();
            } else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SendInstruction"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
    }

    private void initList(List<InstructionDetail> mInstructionDetail) {
        // The adapter receives the list as it came from the intent and supplies the phone numbers
        // that the send button reads.
        settingBaseAdapter = new WhiteListBaseAdapter(mInstructionDetail, this);
        listView.setAdapter(settingBaseAdapter);
    }

}
