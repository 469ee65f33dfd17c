/*
 * Shows a two-option vibration sensor choice for one device, identified by the "imei" intent
 * extra. onCreate registers for EventBus and requests GetSensorInstructionInfo. The main-thread
 * event handler fills the two labels from the reply and ticks the option the server reports as
 * active. Tapping an option row ticks it and sends UpdateSensorFroVehicle with that option's
 * sensor value, and a successful reply closes the screen. mVibrateSettings is the state shared
 * between the reply handler and the tap handler, and it stays null until the first successful
 * query.
 */
package com.fennovel.app.hedingding.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.VibrateSetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.phone_setting_layout)
public class PhoneSettingActivity extends BaseActivity {
    @ViewInject(R.id.iv1)
    ImageView iv1;

    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;


    /**
     * Server-supplied options in display order; index 0 maps to iv1 and tv1, and index 1 maps to
     * iv2 and tv2.
     */
    private List<VibrateSetting> mVibrateSettings;
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mImei = getIntent().getStringExtra("imei");
        initview();
        setStatusBar(-1);
    }

    private void initview() {
        getNetData();

    }

    private void getNetData() {
        mSProxy.Method("GetSensorInstructionInfo", mImei);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(mLanguageUtil.getString("common_cancel_text"));
        getNavigation().setNavTitle("震动设置");
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops reply events from reaching this activity once
        // it is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.view1, R.id.view2, R.id.tv1, R.id.tv2})
    public void onClick(View pView) {
        switch (pView.getId()) {

            case R.id.view1:
                setImage(0, true);
                break;
            case R.id.view2:
                setImage(1, true);
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {

        // The two if-chains are independent, so every event is tested against both the query flags
        // and the update flags.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();

            PackageModel<List<VibrateSetting>> vPackageModel = pEventBusModel.getData();

            if (pEventBusModel.getCode() != 0) {
                showToast(pEventBusModel.getData().msg);
            } else {
                mVibrateSettings = vPackageModel.getData();
                // Entries 0 and 1 are read directly, so a successful reply must hold at least two
                // settings.
                tv1.setText(mVibrateSettings.get(0).getSensorName());
                tv2.setText(mVibrateSettings.get(1).getSensorName());
                for (int i = 0; i < mVibrateSettings.size(); i++) {
                    // An option counts as active when its vehicle sensor flag is non-empty.
                    // Passing false draws the tick without sending an update, and if several
                    // options are flagged the last one wins.
                    if (!"".equals(mVibrateSettings.get(i).getVehicleSensorFlag())) {
                        setImage(i, false);
                    }
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();

            pEventBusModel.getData();

            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);

                finish();

            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }

    private void setImage(int item, boolean withpaststyle) {
        // Before the first successful query there are no sensor values, so a tap is ignored
        // instead of sending an update.
        if (withpaststyle && mVibrateSettings == null) {
            return;
        }
        this.iv1.setImageDrawable(null);
        this.iv2.setImageDrawable(null);
        // Clears both icons, then ticks only the chosen one; for example, item 1 leaves iv1 empty
        // and marks iv2, and any other item leaves both empty.
        if (item == 0) {
            this.iv1.setImageResource(R.drawable.password_choose_icon);
            this.iv2.setImageDrawable(null);
        } else if (item == 1) {
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
        }

        if (withpaststyle) {
            // Only user taps pass true, so the update request carries the tapped option's sensor
            // value, and its reply is handled in onEventMainThread.
            mSProxy.Method("UpdateSensorFroVehicle", mImei, mVibrateSettings.get(item).getSensorValue());
        }
    }
}
