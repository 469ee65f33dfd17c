/*
 * Lets the user pick a driving range for the vehicle's battery from a server-supplied list, or
 * open a screen to enter a custom value. onCreate reads the imei and the caller's BatterySetting,
 * then asks mSProxy for options matching that setting's type and voltage. The reply comes back as
 * an EventBus event, matched by its success or failure flag, and fills the list. A list tap, or an
 * updateBatterySetting event tagged for this screen, copies the kilometre into the held setting.
 * JumpFinish then posts it as updateBatterySetting and closes.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.adapter.BatteryTypeAdapter;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.battery_type_activity)
public class BatteryKilometreActivity extends BaseActivity{
	private String mImei;
	@ViewInject(R.id.listView)
	ListView listView;
	private List<BatterySetting> mBatterySettings;
	private BatteryTypeAdapter mBatteryTypeAdapter;
	/**
	 * Setting handed in by the caller. List picks and the custom-value reply overwrite only its
	 * kilometre, and it is what JumpFinish sends back.
	 */
	private BatterySetting mBatterySetting;

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle("续航里程");
		getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
		getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);	

		mImei = getIntent().getStringExtra("imei");
		mBatterySetting = (BatterySetting)getIntent().getSerializableExtra("mBatterySetting");
		mBatterySettings = new ArrayList<BatterySetting>();
		// Mode 3 goes to the shared BatteryTypeAdapter. The list starts empty and fills from the
		// query reply.
		mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 3);
		listView.setAdapter(mBatteryTypeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Copies just the tapped row's kilometre, so the type, voltage and capacity chosen
				// earlier stay as they were.
				mBatterySetting.setKilometre(mBatterySettings.get(position).getKilometre());
				JumpFinish();
			}											
		});
		getInfo();
	}
	private void getInfo() {
		// Without a setting there is no type or voltage to query by, so no request is sent and the
		// list stays empty.
		if (mBatterySetting!=null) {
		mSProxy.Method("QueryCapacitanceByTypeAndVoltage", new String[]{mImei,mBatterySetting.getBatteryType(),mBatterySetting.getTypeName()});
		}
	}

	
	@OnClick({R.id.viewDiv})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.viewDiv:
				JumpDiv();
				break;
		default:
			break;
		}
	}





	private void setBatteryInfo(BatterySetting data) {
	}


	/**
	 * Opens the custom-value screen with the current setting and flag 1. Its answer comes back
	 * through the updateBatterySetting event handled in onEventMainThread.
	 */
	private void JumpDiv(){
		Intent intent = new Intent(this,BatteryDivSettingActivity.class);
		intent.putExtra("mBatterySetting", mBatterySetting);
		intent.putExtra("flag", 1);
		startActivity(intent);
	}



	/**
	 * Posts to every registered subscriber before closing, which is how the settings screen learns
	 * of the change.
	 */
	private void JumpFinish() {
		EventBusModel<BatterySetting> eventBusModel = new EventBusModel<>();
		eventBusModel.flag = "updateBatterySetting";
		eventBusModel.caller = "updateBatterySetting";
		eventBusModel.data = mBatterySetting;
		EventBus.getDefault().post(eventBusModel);
		finish();
	}
	

	public void onEventMainThread(EventBusModel pEventBusModel) {
	
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryCapacitanceByTypeAndVoltage"))) {
			closeProgressDialog();
			PackageModel<List<BatterySetting>>  vPackageModel = pEventBusModel.getData();
			if (pEventBusModel.getCode() == 0) {
				// Replies are appended to the adapter's own list rather than replacing it, so
				// notifying the adapter is enough to redraw.
				mBatterySettings.addAll(vPackageModel.getData());
				mBatteryTypeAdapter.notifyDataSetChanged();
			} else {
				showToast(pEventBusModel.getData().msg);
			}
		}else if(pEventBusModel.flag.equals(C.message.getFailureFlag("QueryCapacitanceByTypeAndVoltage"))){
			closeProgressDialog();
			showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		}
		if(pEventBusModel.flag.equals("updateBatterySetting")&&pEventBusModel.caller.equals("updateBatterySetting")){
			// JumpFinish sets no tag on its own post, so only events carrying this tag are acted
			// on here.
			if("toBatteryKilometreActivity".equals(pEventBusModel.tag)){
				BatterySetting mBatterySetting = (BatterySetting) pEventBusModel.data;
				this.mBatterySetting.setKilometre(mBatterySetting.getKilometre());
				JumpFinish();
			}

		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}




}
