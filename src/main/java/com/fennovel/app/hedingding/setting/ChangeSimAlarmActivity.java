/*
 * Lets the user pick one card-replacement reminder option for a device and send it as an
 * instruction. onCreate requests the instruction info, onEventMainThread routes the reply to
 * initList, and initList fills the list and the fields the send button reads. Tapping a row moves
 * the pick in curentSelectedId, and the right navigation button sends SendInstruction with imei,
 * instructionId, orderContent and that pick. The send only works once the query reply has filled
 * these fields.
 */
package com.fennovel.app.hedingding.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.hedingding.adapter.SettingSelectedBaseAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.entity.SettingSelected;
import com.fennovel.app.hedingding.view.MyListView;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_change_sim_alarm)
public class ChangeSimAlarmActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    MyListView listView;
    private List<SettingSelected> mSettingSelectedBeans;
    private SettingSelectedBaseAdapter settingBaseAdapter;
    private String currentSelectedId = "";
    String curentSelectedId;
    String instructionId;
    String orderContent;
    private String mDeviceType;
    private String mImei;
    private int currentPosition = 0;



    /**
     * Sets up the title and a right "send" button whose listener reads curentSelectedId,
     * instructionId and orderContent when it is tapped, not when it is set up.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("换卡提醒");
        getNavigation().getRightButton().setTextSize            (12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText                ("发送指令");
        getNavigation().getRightButton().setTextColor           (Color.parseColor("#ff04c63c"));
        getNavigation().getRightButton().setOnClickListener     (new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                    // A null or empty id stops the send here.
                    if (curentSelectedId != null && !("".equals(curentSelectedId))){
                        showProgressDialog("请稍后");
                        // Before initList has run, curentSelectedId is still null, so a tap at
                        // that point only shows the toast below.
                        mSProxy.Method("SendInstruction",mImei ,instructionId,orderContent,curentSelectedId );
                    }
                    else {
                        showToast("请勾选设置项");
                    }
                }
                catch (Exception e){
                    // Any exception from the proxy call closes the dialog just opened and shows a
                    // network-failure toast.
                    closeProgressDialog();
                    showToast("网络连接失败，请稍后");
                }


            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is made before the query is sent so that onEventMainThread is in place
        // to take the reply.
        EventBus.getDefault().register(this);
        mDeviceType                         = getIntent().getStringExtra        ("deviceType");
        mImei                               = getIntent().getStringExtra        ("imei");
        showProgressDialog("请稍后");
        // Requests the CARD_REPLACEMENT instruction for this imei and device type; the progress
        // dialog stays up until onEventMainThread gets a success or failure flag for this call.
        mSProxy.Method("QueryInsInfoByParam", mImei, "CARD_REPLACEMENT", mDeviceType);//开始申请数据
        setStatusBar(-1);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the register in onCreate so that events stop reaching this activity once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }
    /**
     * With greenrobot EventBus this method name means delivery on the main thread. It compares the
     * event flag with the success and failure flags of the two calls this screen makes. Code 0 on
     * a query success builds the list. Code 0 on a send success shows the message and closes the
     * screen. Any other code shows the server message, and a failure flag shows the text RetCode
     * gives for the code.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("QueryInsInfoByParam"))) {
            closeProgressDialog();
            PackageModel<List<InstructionDetail>> vPackageModel = eventBusModel.getData();
            if (eventBusModel.getCode() == 0){
                initList(vPackageModel.getData());
            }
            else {
                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("QueryInsInfoByParam"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventBusModel.getCode()));
        }
        else if (eventBusModel.flag.equals(C.message.getSuccessFlag("SendInstruction"))) {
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
    /**
     * Uses only the first InstructionDetail; an empty list or one with no otherParams is ignored. The loop keeps the
     * last otherParam whose type is "select". If none has that type, index stays 0.
     */
    private void initList(List<InstructionDetail> mInstructionDetail) {
        if (mInstructionDetail.size() == 0
                || mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().size() == 0) {
            return;
        }
        mSettingSelectedBeans = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().size(); i++) {
            if ("select".equals(mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(i).getParamType())) {
                index = i;
            }
        }
        String value = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamVals();
        // The stored param record is the starting pick, so sending without tapping a row resends
        // the current setting.
        curentSelectedId=mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();
        // Appending "" turns the id and order content into Strings for the proxy call.
        instructionId=mInstructionDetail.get(0).getInstructionId()+"";
        orderContent = mInstructionDetail.get(0).getOrderContent()+"";
        // paramVals holds "name:id" pairs split by ";"; for example "A:1;B:2" gives rows A with id
        // 1 and B with id 2, and if the record is "2" then only B starts ticked.
        String[] arg = value.split(";");

        if(arg!=null && arg.length>0){
            for (int i = 0; i < arg.length; i++) {

                String s = arg[i];

                // Each pair must contain ":" so that index 1 exists; the part before it is shown
                // and the part after it is sent.
                String[] nameAndId = s.split(":");

                SettingSelected settingSelected = new SettingSelected();
                currentSelectedId= mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();
                settingSelected.seletedId = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();
                settingSelected.name = nameAndId[0];
                settingSelected.id = nameAndId[1];
                if(nameAndId[1].equals(curentSelectedId)){
                    settingSelected.isSelected = true;
                }
                mSettingSelectedBeans.add(settingSelected);
            }
        }
        settingBaseAdapter = new SettingSelectedBaseAdapter(mSettingSelectedBeans, this);
        listView.setAdapter(settingBaseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // Picking a row moves curentSelectedId to that row's id and leaves exactly one row
                // ticked, so the next send uses the tapped option.
                currentPosition = postion;
                curentSelectedId = mSettingSelectedBeans.get(postion).id;
                for (int i = 0; i < mSettingSelectedBeans.size(); i++) {
                    if (i == postion) {
                        mSettingSelectedBeans.get(i).isSelected = true;
                    } else {
                        mSettingSelectedBeans.get(i).isSelected = false;
                    }
                    settingBaseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
