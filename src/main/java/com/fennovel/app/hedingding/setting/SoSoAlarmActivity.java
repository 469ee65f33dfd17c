/*
 * Lets the user pick one SOS alarm option for a device and send it as an instruction. onCreate
 * requests QueryInsInfoByParam for "SOS_ALARM", and the reply handler passes the instruction list
 * to initList. initList parses the selectable values of the first instruction into list rows and
 * preselects the server's current value. Row clicks update curentSelectedId, and the navigation
 * bar's right button sends SendInstruction with the instruction id, order content and that id; a
 * successful send closes the screen. Each request shows a progress dialog that the matching reply
 * closes.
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

/**
 * SOS报警
 */
@ContentView(R.layout.activity_soso_alarm)
public class SoSoAlarmActivity extends BaseActivity {
    private SettingSelectedBaseAdapter settingBaseAdapter;
    @ViewInject(R.id.listView)
    MyListView listView;
    private String mDeviceType, mImei;
    private List<SettingSelected> mSettingSelectedBeans;
    /**
     * Option id sent with the instruction; it is seeded from the select parameter's current record
     * in initList, replaced on each row click, and null until the query succeeds.
     */
    String curentSelectedId;
    private String currentSelectedId = "";
    private int currentPosition = 0;
    String instructionId;
    String orderContent;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("SOS报警");
        getNavigation().getRightButton().setTextSize(12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText("发送指令");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff04c63c"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Without a loaded or chosen option nothing is sent, and the user is asked to
                    // tick one.
                    if(curentSelectedId == null || "".equals(curentSelectedId)){
                        showToast("请勾选设置项");
                        return;
                    }else{
                        showProgressDialog("请稍后");
                        // curentSelectedId is only set in initList or by a row click, so by this
                        // point initList has also filled instructionId and orderContent.
                        mSProxy.Method("SendInstruction", mImei, instructionId, orderContent, curentSelectedId);

                    }

                } catch (Exception e) {
                    // A thrown call dismisses the progress dialog opened just above and reports a
                    // connection error.
                    closeProgressDialog();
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
        // query command details
        showProgressDialog("请稍后");
        // The progress dialog stays up until the matching success or failure event closes it.
        mSProxy.Method("QueryInsInfoByParam", mImei, "SOS_ALARM", mDeviceType);
        setStatusBar(-1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; the handler is one else-if chain, so each event matches at most one
     * query or send flag.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInsInfoByParam"))) {
            closeProgressDialog();
            PackageModel<List<InstructionDetail>> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                initList(vPackageModel.getData());
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInsInfoByParam"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		} else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SendInstruction"))) {
            closeProgressDialog();

            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
                // A code of 0 on the send reply closes the screen; any other code keeps it open
                // and shows the server message.
                finish();
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SendInstruction"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		}
    }

    private void initList(List<InstructionDetail> mInstructionDetail) {
        // Returns without building rows when there is no instruction or the first one has no other
        // params, leaving the list empty and the selection null.
        if (mInstructionDetail.size() == 0
                || mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().size() == 0) {
            return;
        }

		mSettingSelectedBeans = new ArrayList<>();


        int index = 0;
        // Picks the last parameter whose type is "select"; when none matches, index stays 0 and
        // the first parameter is used.
        for (int i = 0; i < mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().size(); i++) {
            if ("select".equals(mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(i).getParamType())) {
                index = i;
            }
        }

        String value = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamVals();
        curentSelectedId  = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();

        // Concatenating with an empty string turns these values into text, so a null becomes
        // "null".
        instructionId = mInstructionDetail.get(0).getInstructionId()+"";
        orderContent = mInstructionDetail.get(0).getOrderContent()+"";

        // paramVals is a ";"-separated list of "name:id" pairs; for example, "Off:0;On:1" with
        // record "1" gives rows Off and On, with On preselected.
        String[] arg = value.split(";");

        if (arg != null && arg.length > 0) {
            for (int i = 0; i < arg.length; i++) {
                // Each entry must contain a colon, since tag[1] is read unconditionally.
                String[] tag = arg[i].split(":");
                SettingSelected SettingSelected = new SettingSelected();
                currentSelectedId  = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();
                SettingSelected.seletedId  = mInstructionDetail.get(0).getCommandParamGroupingVo().getOtherParams().get(index).getParamRecord();
                SettingSelected.name = tag[0];
                SettingSelected.id = tag[1];

                // Selection compares ids as strings against the value held in curentSelectedId.
                if(tag[1].equals(curentSelectedId)){
                    SettingSelected.isSelected = true;
                }

                mSettingSelectedBeans.add(SettingSelected);
            }

        }


        settingBaseAdapter = new SettingSelectedBaseAdapter(mSettingSelectedBeans,SoSoAlarmActivity.this);
        listView.setAdapter(settingBaseAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
                currentPosition = postion;
                // A click makes the clicked row the only selected one and stores its id for the
                // next send; for example, clicking position 0 in the rows above sets the id to
                // "0".
                curentSelectedId = mSettingSelectedBeans.get(postion).id;
                for(int i=0 ; i<mSettingSelectedBeans.size(); i++){

                    if(i==postion){
                        mSettingSelectedBeans.get(i).isSelected = true;
                    }else{
                        mSettingSelectedBeans.get(i).isSelected = false;

                    }
                    settingBaseAdapter.notifyDataSetChanged();
                }

            }
        });
    }
}
