/*
 * Shows one loss report passed in by the list screen and lets the user revoke it while it is still
 * active. setData draws the status, number, vehicle, IMEI and time, and shows the submit button
 * only for status "1". Tapping the button shows a progress dialog and sends LossUndo with the
 * report id. The EventBus reply closes the dialog, shows the server message as a toast and, on
 * code 0, redraws the screen from the returned report, which can hide the button.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

@ContentView(R.layout.activity_report_car_history__two)
public class LostCarHistory2Activity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvCarStatus)
    TextView tvCarStatus;

    @ViewInject(R.id.tvReportNumber)
    TextView tvReportNumber;
    @ViewInject(R.id.tvReportCarName)
    TextView tvReportCarName;
    @ViewInject(R.id.tvReportCarImei)
    TextView tvReportCarImei;
    @ViewInject(R.id.tvReportTime)
    TextView tvReportTime;
    @ViewInject(R.id.btSubmit)
    Button btSubmit;



    /**
     * Set once in onCreate from the intent extra; onClick reads its id, while a successful
     * LossUndo reply redraws the views without replacing this field.
     */
    ReportResponse mReportResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The screen must be started with a ReportResponse under this key, as
        // LostCarHistory1Activity does; with no extra, this is null and setData fails on it.
        mReportResponse = (ReportResponse) getIntent().getSerializableExtra("mReportResponse");
        setData(mReportResponse);
    }

    private void setData(ReportResponse mReportResponse) {
        // Comparing from the literal side means a null status does not throw and simply falls into
        // the revoked branch.
        if("1".equals(mReportResponse.getStatus())){
            tvCarStatus.setText("挂失中");
            btSubmit.setVisibility(View.VISIBLE);
            tvCarStatus.setTextColor(Color.parseColor("#ffaa05"));
        }else{
            tvCarStatus.setText("已撤销");
            btSubmit.setVisibility(View.GONE);
            tvCarStatus.setTextColor(Color.parseColor("#c9c9c9"));

        }
        tvReportNumber.setText("挂失编号："+mReportResponse.getId());
        tvReportCarName.setText("挂失车辆："+mReportResponse.getVehicleName());
        tvReportCarImei.setText("挂失IMEI："+mReportResponse.getImei());
        // The update time is shown as the string the server sent, with no label and no date
        // formatting.
        tvReportTime.setText(mReportResponse.getUpdateTime());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("挂失记录");
    }

    @Override
    @OnClick({R.id.btSubmit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btSubmit:
                showProgressDialog("请稍后");
                // Appending an empty string turns the id into the String argument this call is
                // given.
                mSProxy.Method("LossUndo", mReportResponse.getId() + "");
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("LossUndo"))) {//请求成功
            closeProgressDialog();
            PackageModel<ReportResponse> packageModel = eventBusModel.getData();
            // The server message is shown whatever the code is, but the screen is only redrawn
            // when the code is 0.
            showToast(eventBusModel.getData().msg);
            if (packageModel.code == 0) {
                // Redrawing with the returned report switches the status text and hides the button
                // once the returned status is no longer "1".
                setData(packageModel.getData());
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("LossUndo"))) {
            closeProgressDialog();
            // On failure the dialog is still closed, so the button can be tapped again.
            showToast(eventBusModel.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
