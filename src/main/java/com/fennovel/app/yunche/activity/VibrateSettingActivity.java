/*
 * Shows four sensor options for the device whose "imei" comes in the intent extra, and lets the
 * user pick one. onCreate registers on EventBus and calls getNetData, which sends
 * "GetSensorInstructionInfo" through mSProxy. The reply arrives in onEventMainThread, which fills
 * the four labels, stores the list and marks the entry already set on the vehicle. A tap on a row
 * calls setImage, which marks that row and sends "UpdateSensorFroVehicle" with the entry's sensor
 * value. A successful update reply closes the screen.
 */
package com.fennovel.app.yunche.activity;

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

@ContentView(R.layout.vibrate_setting_layout)
public class VibrateSettingActivity extends BaseActivity{

    @ViewInject(R.id.iv1)
    ImageView iv1;
    @ViewInject(R.id.iv2)
    ImageView iv2;
    @ViewInject(R.id.iv3)
    ImageView iv3;
    @ViewInject(R.id.iv4)
    ImageView iv4;
    @ViewInject(R.id.tv1)
    TextView tv1;
    @ViewInject(R.id.tv2)
    TextView tv2;
    @ViewInject(R.id.tv3)
    TextView tv3;
    @ViewInject(R.id.tv4)
    TextView tv4;
    /**
     * Holds the list from the last successful load and stays null until then; index i matches
     * iv(i+1) and tv(i+1).
     */
    private List<VibrateSetting> mVibrateSettings;
    private String mImei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before getNetData sends the request makes sure the reply reaches
        // onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // The same mImei is sent with both server calls; if the extra is absent it is null and is
        // still sent.
        mImei=getIntent().getStringExtra("imei");
        initview();
    }


    private void initview() {
        getNetData();
    }

    private void getNetData() {
        // The answer comes back asynchronously as an EventBusModel whose flag is this method's
        // success or failure flag.
        mSProxy.Method("GetSensorInstructionInfo",mImei);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().getLeftView().setText(mLanguageUtil
                .getString("common_cancel_text"));
        getNavigation().setNavTitle("震动设置");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(value={R.id.view1,R.id.view2,R.id.view3,R.id.view4})
    public void onClick(View v){
        // Taps before the first successful load do nothing, so setImage never reads a null list.
        if (mVibrateSettings == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.view1:
                // true makes setImage send the choice to the server as well as mark it.
                setImage(0,true);
                break;
            case R.id.view2:
                setImage(1,true);
                break;
            case R.id.view3:
                setImage(2,true);
                break;
            case R.id.view4:
                setImage(3,true);
                break;

            default:
                break;
        }
    }

    /**
     * The load and update checks are two separate if-chains, so each event is tested against all
     * four flags.
     */
    public void onEventMainThread(EventBusModel eventModel) {
        if (eventModel.flag.equals(C.message.getSuccessFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            PackageModel<List<VibrateSetting>> vPackageModel=eventModel.getData();

                // Code 0 is success. The four labels read indexes 0 to 3 directly, so a list
                // shorter than four throws IndexOutOfBoundsException.
                if (eventModel.getCode() == 0) {
                    mVibrateSettings=vPackageModel.getData();
                    tv1.setText(vPackageModel.getData().get(0).getSensorName());
                    tv2.setText(vPackageModel.getData().get(1).getSensorName());
                    tv3.setText(vPackageModel.getData().get(2).getSensorName());
                    tv4.setText(vPackageModel.getData().get(3).getSensorName());
                    // Every entry whose flag is not "" calls setImage(i,false), including a null
                    // flag. Each call clears the others, so the last match wins: with non-empty
                    // flags at 1 and 3, only iv4 stays marked.
                    for (int i = 0; i < vPackageModel.getData().size(); i++) {
                        if (!"".equals(vPackageModel.getData().get(i).getVehicleSensorFlag())){
                            setImage(i,false);
                        }
                    }
                } else {
                    showToast(eventModel.getData().msg);
                }
        } else if (eventModel.flag
                .equals(C.message.getFailureFlag("GetSensorInstructionInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventModel.getCode()));
        }

        if (eventModel.flag.equals(C.message.getSuccessFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            eventModel.getData();

            // On code 0 the server message is shown and the screen closes; otherwise it stays open
            // so another row can be picked.
            if (eventModel.getCode() == 0) {
                showToast(eventModel.getData().msg);
                finish();
            } else {
                showToast(eventModel.getData().msg);
            }
        } else if (eventModel.flag
                .equals(C.message.getFailureFlag("UpdateSensorFroVehicle"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, eventModel.getCode()));
        }
    }

    /**
     * All four icons are cleared first, then the one at position is marked; a position outside 0–3
     * leaves none marked. The mark is shown before the server answers, so a failed update still
     * leaves it in place.
     */
    private void setImage(int position, boolean shoudUpdata) {
        iv1.setImageDrawable(null);
        iv2.setImageDrawable(null);
        iv3.setImageDrawable(null);
        iv4.setImageDrawable(null);
        if (position==0){
            iv1.setImageResource(R.drawable.password_choose_icon);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        }else if(position==1){
            iv1.setImageDrawable(null);
            iv2.setImageResource(R.drawable.password_choose_icon);
            iv3.setImageDrawable(null);
            iv4.setImageDrawable(null);
        }else if(position==2){
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageResource(R.drawable.password_choose_icon);
            iv4.setImageDrawable(null);
        }else if(position==3){
            iv1.setImageDrawable(null);
            iv2.setImageDrawable(null);
            iv3.setImageDrawable(null);
            iv4.setImageResource(R.drawable.password_choose_icon);
        }
        if (shoudUpdata){
            mSProxy.Method("UpdateSensorFroVehicle",mImei,mVibrateSettings.get(position).getSensorValue());
        }
    }
}
