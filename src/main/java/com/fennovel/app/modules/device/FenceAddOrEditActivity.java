package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.FenceView;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 新建围栏: a circle around the device's position ("latlng", else the phone's), with a name, a
 * radius and an alarm type, saved for the device "imei" through EditFence with no fence id. The
 * caller reloads its list on result 99.
 */
@ContentView(R.layout.device_fence_add_or_edit_activity)
public class FenceAddOrEditActivity extends BaseActivity {
	private static final int MIN_RADIUS = 100;
	@ViewInject(R.id.map)
	FrameLayout mMapLayout;
	@ViewInject(R.id.fence_view)
	FenceView mFenceView;
	@ViewInject(R.id.fence_name)
	EditText mName;
	@ViewInject(R.id.fence_radius)
	SeekBar mRadiusBar;
	@ViewInject(R.id.fence_radius_text)
	TextView mRadiusText;
	@ViewInject(R.id.fence_alarm_type)
	RadioGroup mAlarmType;

	private Map mMap;
	private String mImei;
	private MyLatLng mCenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		Intent vIntent = getIntent();
		mImei = vIntent.getStringExtra("imei");
		LatLng vLatLng = vIntent.getParcelableExtra("latlng");
		mCenter = vLatLng != null ? new MyLatLng(vLatLng.latitude, vLatLng.longitude) : GlobalData.getLatLng();
		mMap = new Map();
		mMap.getMap(this, mMapLayout, savedInstanceState);
		mMap.location(mCenter);
		mRadiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				showRadius();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		showRadius();
	}

	private int getRadius() {
		return MIN_RADIUS + mRadiusBar.getProgress();
	}

	/** The circle is drawn over the map's centre, 1 px for every 10 m. */
	private void showRadius() {
		mRadiusText.setText("半径" + getRadius() + "米");
		mFenceView.mRadiusText = getRadius();
		mFenceView.mRadius = getRadius() / 10;
		mFenceView.mCx = mFenceView.getWidth() / 2f;
		mFenceView.mCy = mFenceView.getHeight() / 2f;
		mFenceView.setXY();
		mFenceView.invalidate();
	}

	@OnClick(R.id.fence_save)
	public void onSaveClick(View v) {
		String vName = mName.getText().toString().trim();
		if (TextUtils.isEmpty(vName)) {
			showToast("请输入围栏名称");
			return;
		}
		int vChecked = mAlarmType.getCheckedRadioButtonId();
		String vAlertType = vChecked == R.id.fence_alarm_in ? "in" : vChecked == R.id.fence_alarm_out ? "out" : "all";
		showProgressDialog("");
		mSProxy.Method("EditFence", "", String.valueOf((int) mMap.getMaxZoomLevel()), vName, mImei,
				"POINT(" + mCenter.longitude + " " + mCenter.latitude + ")", getRadius() + "", vAlertType);
	}

	public void onEventMainThread(EventBusModel m) {
		if (m.flag.equals(C.message.getSuccessFlag("EditFence"))) {
			closeProgressDialog();
			if (m.getCode() == 0) {
				setResult(99);
				finish();
			} else {
				showToast(m.getData().msg);
			}
		} else if (m.flag.equals(C.message.getFailureFlag("EditFence"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("common_network_error1"));
		}
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle("新建围栏");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMap.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMap.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMap.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
