/*
 * Edits a device's family-number list and sends it as an instruction. start passes the device
 * type, imei and one InstructionDetail, and onCreate builds one adapter row from each pair of
 * number and other params. The right navigation button asks the adapter to validate the rows, then
 * sends SendInstruction with the adapter's joined phone numbers. onEventMainThread closes the
 * screen when the send succeeds.
 */
package com.fennovel.app.hedingding.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.hedingding.adapter.FamilyNumberAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.activity_family1_number)
public class FamilyNumber1Activity extends BaseActivity {


    private String mDeviceType;
    private String mImei;
    private InstructionDetail mDetail;

    /*
     * 入口
     * */
    public static void start(Context context, String deviceType, String mImei, InstructionDetail data) {
        Intent intentFamilyNumber = new Intent(context, FamilyNumber1Activity.class);
        intentFamilyNumber.putExtra("deviceType", deviceType);
        intentFamilyNumber.putExtra("imei", mImei);
        intentFamilyNumber.putExtra("EXTRA_ACTIVITY", data);
        context.startActivity(intentFamilyNumber);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("亲情号");
        getNavigation().getRightButton().setTextSize            (12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText (    "发送指令");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff04c63c"));
        // The listener reads settingBaseAdapter and mDetail only when tapped, by which time
        // onCreate has set them.
        getNavigation().getRightButton().setOnClickListener     (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // An empty message from checkIsOk means the rows passed; otherwise that
                    // message is shown and nothing is sent.
                    String msg = settingBaseAdapter.checkIsOk();
                    if (TextUtils.isEmpty(msg)) {
                        String phoneNumber = settingBaseAdapter.getPhoneNumber();
                        log(phoneNumber);
                        showProgressDialog("请稍后");
                        mSProxy.Method("SendInstruction", mImei, mDetail.getInstructionId() + "", mDetail.getOrderContent(), phoneNumber);
                    } else {
                        ToastUtil.showToast(activity, msg);
                    }
                }
                catch (Exception e){
                    // An exception while sending closes the dialog, logs the exception and shows a
                    // network-failure toast.
                    closeProgressDialog();
                    LogUtil.e("响应 操作失败 "+e);
                    showToast("网络连接失败，请稍后");
                }
            }
        });
    }

    @ViewInject(R.id.mRecyclerView)
    RecyclerView mRecyclerView;
    private FamilyNumberAdapter settingBaseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDeviceType = getIntent().getStringExtra("deviceType");
        mImei = getIntent().getStringExtra("imei");
        // The detail is required here: its CommandParamGroupingVo supplies the rows below and,
        // later, the instruction id and order content for the send.
        mDetail = (InstructionDetail) getIntent().getSerializableExtra("EXTRA_ACTIVITY");
        setStatusBar(-1);


        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        settingBaseAdapter = new FamilyNumberAdapter();
        mRecyclerView.setAdapter(settingBaseAdapter);

        ArrayList<FamilyNumberAdapter.NumberModel> dataList = settingBaseAdapter.getDataList();

        InstructionDetail.CommandParamGroupingVoBean paramGroupingVo = mDetail.getCommandParamGroupingVo();

        // Rows pair numberParams[i] with otherParams[i], so surplus entries in the longer list are
        // dropped; for example 3 number params and 2 other params give 2 rows.
        int count = Math.min(paramGroupingVo.getNumberParams().size(), paramGroupingVo.getOtherParams().size());

        for (int i = 0; i < count; i++) {
            dataList.add(new FamilyNumberAdapter.NumberModel(paramGroupingVo.getNumberParams().get(i), paramGroupingVo.getOtherParams().get(i)));
        }
        settingBaseAdapter.setData(dataList);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Code 0 on a send success shows the message and finishes; another code shows the server
     * message, and a failure flag shows RetCode's text for the code.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SendInstruction"))) {
            closeProgressDialog();
            if (eventBusModel.getCode() == 0){
                showToast(eventBusModel.getData().msg);
                finish();
            }
            else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SendInstruction"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
    }

}
