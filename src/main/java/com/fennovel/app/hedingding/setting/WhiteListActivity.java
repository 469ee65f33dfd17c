/*
 * Loads a device's white-list instruction details, shows them in a list, and sends the instruction
 * when the navigation bar's right button is pressed. onCreate requests QueryInsInfoByParam with
 * "WHITE_LIST", and a successful reply builds the adapter and stores the list through initList.
 * The send button uses the first InstructionDetail's id and order content plus the phone numbers
 * gathered by the adapter. A successful SendInstruction reply closes the screen.
 */
package com.fennovel.app.hedingding.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.hedingding.adapter.WhiteListBaseAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.view.MyListView;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_white_list)
public class WhiteListActivity extends BaseActivity implements View.OnClickListener
{
    @ViewInject(R.id.listView)
    MyListView listView;
    private String mImei , mDeviceType;
    private WhiteListBaseAdapter settingBaseAdapter;
    private List<InstructionDetail> mInstructionDetail;


    @Override
    public void initNavigationBar()
    {
        getNavigation().setNavTitle("白名单");
        getNavigation().getRightButton().setTextSize(12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText("发送指令");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff04c63c"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Until a successful query reply has filled the list, pressing send shows a toast
                // instead of sending.
                if(mInstructionDetail==null||mInstructionDetail.size()==0|| mInstructionDetail.get(0) ==null )
                {
                    WhiteListActivity.this.showToast("网络连接失败，请稍后");
                }else {
                    WhiteListActivity.this.showProgressDialog("请稍后");
                    // Any exception thrown while building or sending the request is caught, so the
                    // progress dialog does not stay open.
                    try{
                        // The instruction id is joined with "" to pass it as a string.
                        mSProxy.Method("SendInstruction", mImei, mInstructionDetail.get(0).getInstructionId()+"", mInstructionDetail.get(0).getOrderContent(), settingBaseAdapter.getPhoneNumber());
                    }catch (Exception e){
                        WhiteListActivity.this.closeProgressDialog();
                        LogUtil.e("响应 操作失败 " + e);
                        WhiteListActivity.this.showToast("网络连接失败，请稍后");
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The bus is registered before the query below is sent, so its reply reaches
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mDeviceType = getIntent().getStringExtra("deviceType");
        mImei = getIntent().getStringExtra("imei");
        showProgressDialog("请稍后");
        mSProxy.Method("QueryInsInfoByParam", mImei, "WHITE_LIST", mDeviceType);
        setStatusBar(-1);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventBusModel pEventBusModel)
    {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryInsInfoByParam")))
        {
            closeProgressDialog();
            PackageModel<List<InstructionDetail>> vPackageModel = pEventBusModel.getData();
            // A code of 0 hands the instruction details to initList; any other code shows the
            // server's message and leaves the list unset.
            if (pEventBusModel.getCode() == 0)
            {
                initList(vPackageModel.getData());
            }else{
                showToast(pEventBusModel.getData().msg);
            }
        }else  if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryInsInfoByParam"))){
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SendInstruction")))
        {
            closeProgressDialog();
            // On success, the server's message is shown and the screen closes, returning to the
            // previous screen.
            if (pEventBusModel.getCode() == 0)
            {
                showToast(pEventBusModel.getData().msg);
                finish();
            }else {
                showToast(pEventBusModel.getData().msg);
            }
        } else  if (pEventBusModel.flag.equals(C.message.getFailureFlag("SendInstruction"))){
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }

    @Override
    public void onClick(View view)
    {

    }

    /**
     * Each successful query replaces both the stored list and the adapter, and the send button
     * reads both of these fields.
     */
    private void initList(List<InstructionDetail> mInstructionDetail)
    {
        this.mInstructionDetail = mInstructionDetail;
        settingBaseAdapter = new WhiteListBaseAdapter(mInstructionDetail, this);
        listView.setAdapter(settingBaseAdapter);
    }
}
