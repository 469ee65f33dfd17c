/*
 * Lists the battery types the server offers for a vehicle and returns the one tapped. onCreate
 * hides the custom-value entry, binds an empty list to the shared adapter and sends
 * Query_Battery_Type with the imei. The success reply fills the list, and a failure shows a
 * message. A tap takes that row as the new setting, posts it as updateBatterySetting for the
 * settings screen and closes.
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
public class BatteryTypeActivity extends BaseActivity{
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
		getNavigation().setNavTitle("电池类型");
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
		// Types come only from the server list, so the custom-value entry is hidden.
		viewDiv.setVisibility(View.GONE);
		mImei = getIntent().getStringExtra("imei");
		mBatterySettings = new ArrayList<BatterySetting>();
		// Mode 0 tells the shared adapter this list holds battery types.
		mBatteryTypeAdapter = new BatteryTypeAdapter(mBatterySettings, this, 0);
		listView.setAdapter(mBatteryTypeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped row object itself becomes the result rather than having fields merged
				// into an earlier setting.
				mBatterySetting = mBatterySettings.get(position);
				JumpFinish();
			}
		});
		getInfo();
	}

	private void getInfo() {
		// Needs only the imei. The reply arrives in onEventMainThread as a success or failure flag
		// for this method name.
		mSProxy.Method("Query_Battery_Type", new String[]{mImei});
	}






	private void setBatteryInfo(BatterySetting data) {
	}



	/**
	 * Posts the pick to registered subscribers, which the settings screen uses to redraw, then
	 * closes.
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
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Query_Battery_Type"))) {
			closeProgressDialog();
			PackageModel<List<BatterySetting>>  vPackageModel = pEventBusModel.getData();
			if (pEventBusModel.getCode() == 0) {
				// Rows are appended to the list the adapter already holds, so notifying it is
				// enough to redraw.
				mBatterySettings.addAll(vPackageModel.getData());
				mBatteryTypeAdapter.notifyDataSetChanged();
			} else {
				showToast(pEventBusModel.getData().msg);
			}
		}else if(pEventBusModel.flag.equals(C.message.getFailureFlag("Query_Battery_Type"))){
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
