/*
 * Shows the result of a lost-vehicle report and lets the user withdraw it. onCreate reads the
 * ReportResponse handed over by ReportCarLosedStep1Activity and renders it through setData. The
 * submit button sends LossUndo with the report id, and a code-0 reply is rendered through the same
 * setData, so the status label changes in place.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 挂失完成页面
 */
@ContentView(R.layout.activity_report_car_lose__two)
public class ReportCarLosedStep2Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvReportNumber)
    TextView tvReportNumber;
    @ViewInject(R.id.tvReportCarName)
    TextView tvReportCarName;
    @ViewInject(R.id.tvReportCarImei)
    TextView tvReportCarImei;
    @ViewInject(R.id.tvCarStatus)
    TextView tvCarStatus;
    ReportResponse mReportResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // ReportCarLosedStep1Activity stores this value under the same key after a code-0
        // AddCartLoss reply.
        mReportResponse = (ReportResponse) getIntent().getSerializableExtra("mReportResponse");
        setData(mReportResponse);
    }

    private void setData(ReportResponse mReportResponse) {
        // Only status "1" is shown as an active report, in orange; any other value, null included,
        // is shown as withdrawn in grey. Putting the literal first keeps a null status from
        // throwing.
        if ("1".equals(mReportResponse.getStatus())) {
            tvCarStatus.setText("挂失中");
            tvCarStatus.setTextColor(Color.parseColor("#ffaa05"));
        } else {
            tvCarStatus.setText("已撤销");
            tvCarStatus.setTextColor(Color.parseColor("#c9c9c9"));
        }
        tvReportNumber.setText("挂失编号:"+mReportResponse.getId() );
        tvReportCarName.setText("挂失车辆:"+mReportResponse.getVehicleName() );
        tvReportCarImei.setText("设备IMEI:"+mReportResponse.getImei());
    }


    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");
    }

    @Override
    @OnClick({R.id.view1, R.id.view2, R.id.btSubmit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.view2:
                startActivity(UnbindDeviceActicity.class);
                break;
            case R.id.btSubmit:
                //撤销挂失
                showProgressDialog("请稍后");
                // Concatenating with an empty string passes the id to Method as text, whatever
                // type getId returns.
                mSProxy.Method("LossUndo",mReportResponse.getId()+"");
                break;
        }
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("LossUndo"))) {
            closeProgressDialog();
            PackageModel<ReportResponse> vPackageModel = pEventBusModel.getData();
            // The server message is shown on every success-flag reply, but the screen is redrawn
            // only when the package code is 0.
            showToast(pEventBusModel.getData().msg);
            if (vPackageModel.code == 0) {
                setData(vPackageModel.getData());
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("LossUndo"))) {
            closeProgressDialog();
            showToast(pEventBusModel.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
