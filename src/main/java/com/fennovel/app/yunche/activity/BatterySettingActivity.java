/*
 * Shows a vehicle's battery setting (type, range, voltage, capacity) and saves it to the server.
 * onCreate fetches the stored setting for the imei, and setBatteryInfo both keeps it and fills the
 * four rows. Each row opens a picker screen that posts an updateBatterySetting event, and this
 * screen redraws from that event. Sure sends the held setting with Save_Battery_Type_For_Vehicle.
 * On success, JumpToHome posts add_device_success, returns the voltage text as the result and
 * closes. Skip runs the same step without saving.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.baterry_setting_activity)
public class BatterySettingActivity extends BaseActivity implements View.OnClickListener{
	private String mImei;
	@ViewInject(R.id.tvBatteryType)
	TextView tvBatteryType;
	@ViewInject(R.id.tvBatteryKM)
	TextView tvBatteryKM;
	@ViewInject(R.id.tvBatteryV)
	TextView tvBatteryV;
	@ViewInject(R.id.tvBatteryI)
	TextView tvBatteryI;
	@ViewInject(R.id.btSure)
	Button btSure;
	/**
	 * Null until the query reply or an update event arrives. While it is null, Sure sends nothing.
	 */
	BatterySetting mBatterySetting;

	private boolean isFromBind;

	private boolean isSetting;

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle("电池设置");
			getNavigation().setShowRightButton(true);
			getNavigation().getRightButton().setText("跳过");
			getNavigation().getRightButton().setTextColor(Color.parseColor("#ff868686"));
			getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					JumpToHome();
				}
			});


	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);	
		// Sure is wired by hand here, while the four rows are bound through the OnClick annotation
		// on onClick.
		initView();
		mImei = getIntent().getStringExtra("imei");
		// Both extras can be set. The bind check runs second, so in that case the Skip button
		// stays visible.
		if (getIntent().getBooleanExtra("isFromHone", false)) {
			getNavigation().setShowRightButton(false);
		}
		if (getIntent().getBooleanExtra("isFromBind", false)) {
			getNavigation().setShowRightButton(true);
		}
		getSettingInfo();
	}


	private void getSettingInfo() {
		mSProxy.Method("query_Battery_Type_Info", new String[]{mImei});
	}




	private void initView() {
		btSure.setOnClickListener(this);
	}


	/**
	 * Each row opens its picker with the imei and the current setting. The picker answers by
	 * posting updateBatterySetting, not through an activity result.
	 */
	@Override
	@OnClick({R.id.flBatteryType,R.id.flBatteryKM,R.id.flBatteryV,R.id.flBatteryI})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.flBatteryType:{
			Intent intent = new Intent(this,BatteryTypeActivity.class);
			intent.putExtra("imei", mImei);
			intent.putExtra("mBatterySetting", mBatterySetting);
			startActivity(intent);}
			break;
		case R.id.flBatteryKM:{
			Intent intent = new Intent(this,BatteryKilometreActivity.class);
			intent.putExtra("imei", mImei);
			intent.putExtra("mBatterySetting", mBatterySetting);
			startActivity(intent);}
			break;
		case R.id.flBatteryV:{
			Intent intent = new Intent(this,BatteryVoltageActivity.class);
			intent.putExtra("imei", mImei);
			intent.putExtra("mBatterySetting", mBatterySetting);
			startActivity(intent);}
			break;
		case R.id.flBatteryI:{
			Intent intent = new Intent(this,BatteryElectricityActivity.class);
			intent.putExtra("imei", mImei);
			intent.putExtra("mBatterySetting", mBatterySetting);
			startActivity(intent);}
			break;

		case R.id.btSure:
			
			if (mBatterySetting != null) {
				// Order is imei, type, type name, capacitance, kilometre. Numbers become strings
				// by concatenation, e.g. capacitance 20 and kilometre 60 are sent as "20" and
				// "60".
				mSProxy.Method("Save_Battery_Type_For_Vehicle", new String[]{mImei,mBatterySetting.getBatteryType(),mBatterySetting.getTypeName(),mBatterySetting.getCapacitance()+"",mBatterySetting.getKilometre()+""});
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Used by the Skip button and after a successful save. The result carries the voltage row's
	 * text under batteryV with CODE_SET_BATTERY.
	 */
	private void JumpToHome(){
		EventBusModel<String> eventBusModel = new EventBusModel<String>();
		eventBusModel.flag = "add_device_success";
		eventBusModel.caller = "add_device_success";
		EventBus.getDefault().post(eventBusModel);
		Intent intent = new Intent();
		intent.putExtra("batteryV", tvBatteryV.getText().toString());
		setResult(VehicleNameEditActivity.CODE_SET_BATTERY, intent);
		finish();
	}


	public void onEventMainThread(EventBusModel pEventBusModel) {
		// For this command the server message is shown whatever the code is.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_Ble_Switch"))) {
			closeProgressDialog();
			pEventBusModel.getData();
			if (pEventBusModel.getCode() == 0) {
				showToast(pEventBusModel.getData().msg);
			} else {
				showToast(pEventBusModel.getData().msg);
			}
		}else if(pEventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_Ble_Switch"))){
			closeProgressDialog();
			showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		}

		// Code 0 means the stored setting came back and is shown. Other codes show the server
		// message instead.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("query_Battery_Type_Info"))) {
			closeProgressDialog();
			PackageModel<BatterySetting> vPackageModel = (PackageModel<BatterySetting>) pEventBusModel.getData();
			if (pEventBusModel.getCode() == 0) {
				setBatteryInfo(vPackageModel.getData());
			} else {
				showToast(pEventBusModel.getData().msg);
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("query_Battery_Type_Info"))) {
			closeProgressDialog();
			showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		}

		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Save_Battery_Type_For_Vehicle"))) {
			closeProgressDialog();
			if (pEventBusModel.getCode() == 0) {
				showToast("操作成功");
				JumpToHome();
			} else {
				showToast("操作失败");
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("Save_Battery_Type_For_Vehicle"))) {
			closeProgressDialog();
			showToast("操作失败");
		} else if(pEventBusModel.flag.equals("updateBatterySetting")||pEventBusModel.caller.equals("updateBatterySetting")){
			BatterySetting mBatterySetting = (BatterySetting) pEventBusModel.data;
			refreshData(mBatterySetting);
		}
	}
	
	private void refreshData(BatterySetting batterySetting) {
		setBatteryInfo(batterySetting);		
	}

	private void setBatteryInfo(BatterySetting data) {
		// Replaces the held setting with the one given, so a later Sure saves exactly what is on
		// screen.
		mBatterySetting = data;
		tvBatteryType.setText(getBatteryType(mBatterySetting.getBatteryType()));
		// E.g. kilometre 60 shows as "60KM" and capacitance 20 as "20AH". The type name fills the
		// voltage row as is.
		tvBatteryKM.setText(mBatterySetting.getKilometre()+"KM");
		tvBatteryV.setText(mBatterySetting.getTypeName());
		tvBatteryI.setText(mBatterySetting.getCapacitance()+"AH");
	}

	/**
	 * Maps the two known type codes to display labels. Any other value, null included, is returned
	 * unchanged.
	 */
	String getBatteryType(String type ){
		if("LEAD_ACID_BATTERY".equals(type)){
			type = "铅酸电池";
		}else if("LI_BATTERY".equals(type)){
			type = "锂电池";
		}
		return type;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}




}
