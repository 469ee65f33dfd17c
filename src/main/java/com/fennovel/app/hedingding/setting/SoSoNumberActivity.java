/*
 * Sends the SOS phone number instruction for one device. onCreate requests QueryInsInfoByParam for
 * "SOS_NUMBER", and a successful reply hands the instruction list to initList. initList keeps the
 * list and binds it to SoSNumberSettingBaseAdapter. The right navigation button then sends
 * SendInstruction with the first instruction's id and order content plus the phone number read
 * from the adapter. A successful send closes the screen.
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
import com.fennovel.app.hedingding.adapter.SoSNumberSettingBaseAdapter;
import com.fennovel.app.hedingding.entity.InstructionDetail;
import com.fennovel.app.hedingding.view.MyListView;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * SOS-号码
 */
@ContentView(R.layout.activity_soso_number)
public class SoSoNumberActivity extends BaseActivity {
    @ViewInject(R.id.listView)
    MyListView listView;
    private String mDeviceType;
    private String mImei;
    /**
     * Null until the query succeeds; the send button reads only the first element.
     */
    private List<InstructionDetail> mInstructionDetail;
    private SoSNumberSettingBaseAdapter settingBaseAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("SOS号码");
        getNavigation().getRightButton().setTextSize(12);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText("发送指令");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff04c63c"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before a successful query, or when the list or its first instruction is empty or
                // null, nothing is sent and a connection error message is shown instead.
                if (mInstructionDetail != null && mInstructionDetail.size() != 0) {
                    if (mInstructionDetail.get(0) != null) {
                        showProgressDialog("请稍后");
                        try {
                            // The instruction id is concatenated to text while the order content
                            // is passed as is, and the number is taken from the adapter at the
                            // moment the button is tapped.
                            mSProxy.Method("SendInstruction", mImei, mInstructionDetail.get(0).getInstructionId() + "", mInstructionDetail.get(0).getOrderContent(), settingBaseAdapter.getPhoneNumber());
                        } catch (Exception e) {
                            // A thrown call closes the dialog shown above, logs the exception and
                            // reports a connection error.
                            closeProgressDialog();
                            LogUtil.e("响应 操作失败 " + e);

                            showToast("网络连接失败，请稍后");
                        }

                    } else {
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
        // query command details
        showProgressDialog("请稍后");
        // The progress dialog stays up until the matching success or failure event closes it.
        mSProxy.Method("QueryInsInfoByParam", mImei, "SOS_NUMBER", mDeviceType);
        setStatusBar(-1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The handler is one else-if chain, so each event matches at most one query or send flag; the
     * failure flags show the text RetCode maps from the code.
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
                // Only a code of 0 closes the screen; otherwise the server message is shown and
                // the user can send again.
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
		// Storing the list lets the send button read the first instruction; the adapter receives
		// the same list.
		this.mInstructionDetail = mInstructionDetail;

        settingBaseAdapter = new SoSNumberSettingBaseAdapter(mInstructionDetail, SoSoNumberActivity.this);
        listView.setAdapter(settingBaseAdapter);
    }
}
