/*
 * Lists the rated voltages the server offers for the battery type already chosen, and returns the
 * one tapped. onCreate reads the imei and the caller's setting and binds an empty list to the
 * shared adapter. It then sends Query_Voltage_By_Type keyed by that setting's type. The success
 * reply fills the list. A tap replaces the setting with that row, posts it as updateBatterySetting
 * and closes.
 */
package com.fennovel.app.yunche.activity;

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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.battery_type_activity)
public class BatteryVoltageActivity extends BaseActivity{
	private String mImei;
	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.viewDiv)
	View viewDiv;
	private List<BatterySetting> mBatterySettings;
	private BatteryTypeAdapter mBatteryTypeAdapter;
	private BatterySetting mBatterySetting;

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle("额定电压");
		// Voltages come only from the server list, so the custom-value entry is hidden.
		viewDiv.setVisibility(View.GONE);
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
		// Setting from the settings screen. Only its battery type is used, as the query key.
		mBatterySetting = (BatterySetting)getIntent().getSerializableExtra("mBatterySetting");
		mBatterySettings = new ArrayList<BatterySetting>();
		// Mode 1 tells the shared adapter this list holds voltages.
		mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 1);
		listView.setAdapter(mBatteryTypeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The whole row replaces the setting. The range screen, by contrast, copies a
				// single field.
				mBatterySetting = mBatterySettings.get(position);
				JumpFinish();
			}											
		});
		getInfo();
	}
	private void getInfo() {
		// With no setting there is no type to query by, so nothing is sent and the list stays
		// empty.
		if (mBatterySetting!=null) {
		mSProxy.Method("Query_Voltage_By_Type", new String[]{mImei,mBatterySetting.getBatteryType()});
		} 
	}






	private void setBatteryInfo(BatterySetting data) {
	}



	/**
	 * Posts the choice to registered subscribers, which is how the settings screen picks it up,
	 * then closes.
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
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Query_Voltage_By_Type"))) {
			closeProgressDialog();
			PackageModel<List<BatterySetting>>  vPackageModel = pEventBusModel.getData();
			if (pEventBusModel.getCode() == 0) {
				// Appending to the adapter's own list means notifying it is enough to redraw.
				mBatterySettings.addAll(vPackageModel.getData());
				mBatteryTypeAdapter.notifyDataSetChanged();
			} else {
				showToast(pEventBusModel.getData().msg);
			}
		}else if(pEventBusModel.flag.equals(C.message.getFailureFlag("Query_Voltage_By_Type"))){
			closeProgressDialog();
			showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
		}
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}




}
