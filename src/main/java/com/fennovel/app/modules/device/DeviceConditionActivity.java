/*
 * Shows the latest vehicle condition for one device, identified by the imei passed in the intent
 * extras. onCreate registers with EventBus, reads the extras, fills the labels, loads the spinner
 * animation and posts message 0 to mHandler. For message 0, mHandler checks the user and the
 * network and sends the GetCarConditionNewestInfo request through mSProxy. The reply comes back in
 * onEventMainThread, which stores the data and posts 1 to draw it or 2 to stop the spinner. The
 * isRefreshing flag and the spinning refresh icon are changed together in resetFreshState, so a
 * tap cannot send a second request while one is pending.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.CarConditionNewestInfo;
import com.fennovel.app.entitys.CarConditions;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描叙:车况信息
 */
@ContentView(R.layout.device_vehicle_condition_activity)
public class DeviceConditionActivity extends BaseActivity implements
		View.OnClickListener {

	// ---------------------------------init
	// data--------------------------------------------------------------//
	@ViewInject(R.id.views_nav_right_iv2)
	ImageView views_nav_right_iv2;
	/**
	 * Rotation played on the refresh icon while a request is pending; it is loaded in initAnima
	 * before the first queued message is handled.
	 */
	private Animation vAnimationDrawable;
	/**
	 * True from a refresh tap or a sent request until a reply, failure or skipped send clears it
	 * in resetFreshState.
	 */
	private boolean isRefreshing = false;

	/**
	 * The last successful result. A later reply without a record leaves it in place, so the screen
	 * keeps the old values, and the failure-count tap reads it.
	 */
	private CarConditionNewestInfo mCarConditionNewestInfo;
	private String mImei;
	private String mName;
	@ViewInject(R.id.views_nav_title2)
	Button views_nav_title2;
	private String lastesTime = "";

	// ---------------------------------init
	// control--------------------------------------------------------------//

	@ViewInject(R.id.tvErroNum)
	TextView tvErroNum;
	@ViewInject(R.id.tvLastErro)
	TextView tvLastErro;
	@ViewInject(R.id.tvTimeLeft)
	TextView tvTimeLeft;
	@ViewInject(R.id.tvSpeedLeft)
	TextView tvSpeedLeft;
	@ViewInject(R.id.tvEngineSpeedLeft)
	TextView tvEngineSpeedLeft;
	@ViewInject(R.id.tvWaterTemperatureLeft)
	TextView tvWaterTemperatureLeft;
	@ViewInject(R.id.tvBatteryVoltageLeft)
	TextView tvBatteryVoltageLeft;
	@ViewInject(R.id.tvLimitedFuelConsumptionLeft)
	TextView tvLimitedFuelConsumptionLeft;
	@ViewInject(R.id.tvMileageLeft)
	TextView tvMileageLeft;

	@ViewInject(R.id.rlErroNum)
	RelativeLayout rlErroNum;
	@ViewInject(R.id.tvTimeRight)
	TextView tvTimeRight;
	@ViewInject(R.id.tvSpeedRight)
	TextView tvSpeedRight;
	@ViewInject(R.id.tvEngineSpeedRight)
	TextView tvEngineSpeedRight;
	@ViewInject(R.id.tvWaterTemperatureRight)
	TextView tvWaterTemperatureRight;
	@ViewInject(R.id.tvBatteryVoltageRight)
	TextView tvBatteryVoltageRight;
	@ViewInject(R.id.tvLimitedFuelConsumptionRight)
	TextView tvLimitedFuelConsumptionRight;
	@ViewInject(R.id.tvMileageRight)
	TextView tvMileageRight;

	// ---------------------------------init
	// value--------------------------------------------------------------//
	private TimerTask mTask;// 计时任务
	private boolean isPause;// 是否被挂起
	private static int mInterval = 2;// 刷新间隔
	/**
	 * Cancelled in onDestroy.
	 */
	private Timer mTimer = new Timer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first request is posted so the reply event is not missed, and
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// Must run before setText, because the title button shows mName.
		getIntentDatas();
		setText();
		initData();
		initAnima();
		// The first load takes the same handler path as a manual refresh, so the spinner and
		// checks behave the same.
		mHandler.sendEmptyMessage(0);
	}

	private void initAnima() {
		vAnimationDrawable = AnimationUtils.loadAnimation(this, R.anim.view_wait_progress_dialog);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation at a constant speed instead of easing in and
		// out.
		vAnimationDrawable.setInterpolator(lin);
	}

	/**
	 * 文本的设置
	 */
	private void setText() {
		tvErroNum.setText(mLanguageUtil.getString("device_condition_number_failures"));
		tvLastErro.setText(mLanguageUtil.getString("device_condition_last_traffic_condition"));
		tvTimeLeft.setText(mLanguageUtil.getString("device_condition_time"));
		tvSpeedLeft.setText(mLanguageUtil.getString("device_condition_speed"));
		tvEngineSpeedLeft.setText(mLanguageUtil.getString("device_condition_engine_speed"));
		tvWaterTemperatureLeft.setText(mLanguageUtil.getString("device_condition_water_temperature"));
		tvBatteryVoltageLeft.setText(mLanguageUtil.getString("device_condition_battery_voltage"));
		// Html.fromHtml lets the unit suffix show in grey after the translated label.
		tvLimitedFuelConsumptionLeft.setText(Html.fromHtml(mLanguageUtil.getString("device_condition_instantaneous_fuel_consumption")
				+ "<font color='#9b9b9b'>(L/100Km)</font>"));
		tvMileageLeft.setText(mLanguageUtil.getString("device_condition_mileage"));
		views_nav_title2.setText(mName);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
	}

	@Override
	public void initNavigationBar() {
	}

	// --------------------------------OnClick
	// event--------------------------------------------------------------//
	@Override
	@OnClick({ R.id.rlErroNum, R.id.views_nav_menu_btn2, R.id.views_nav_right_iv2 })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlErroNum:
			// Taps are ignored until at least one successful reply has been stored.
			if (mCarConditionNewestInfo != null) {
				Bundle vBundle = new Bundle();
				vBundle.putString("imei", mImei);
				vBundle.putString("devicename", mName);
				vBundle.putInt("failureNum", mCarConditionNewestInfo.failureNum);
				startActivity(DeviceMalfunctionActivity.class, vBundle);
			}
			break;
		case R.id.views_nav_menu_btn2:
			finish();
			break;
		case R.id.views_nav_right_iv2:
			// A tap while a request is pending does nothing; otherwise the flag is set at once so
			// quick repeated taps post only one message.
			if (!isRefreshing) {
				isRefreshing = true;
				mHandler.sendEmptyMessage(0);
			}
			break;
		default:
			break;
		}
	}

	// ***********************************************************************内部方法*********************************************
	// -----------------------Acess-----------------------------//
	private void getIntentDatas() {
		mImei = getIntent().getExtras().getString("imei");
		mName = getIntent().getExtras().getString("devicename");
		// Falls back to the imei as the display name, e.g. an empty name with imei "123" gives the
		// title "123".
		if (mName == null || "".equals(mName)) {
			mName = mImei;
		}
	}

	/**
	 * 获取最新车况信息
	 */
	public void getCarConditionNewestInfo() {
		// The reply is asynchronous and arrives as an EventBusModel in onEventMainThread.
		mSProxy.Method("GetCarConditionNewestInfo", mImei);
	}

	/**
	 * A success event is used only when its caller equals
	 * "DeviceConditionActivity.getCarConditionNewestInfo", but a failure event is matched by flag
	 * alone, so any failure of this method stops the spinner here.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		if (pEventBusModel.flag.equals(C.message
				.getSuccessFlag("GetCarConditionNewestInfo"))
				&& pEventBusModel.caller
						.equals("DeviceConditionActivity.getCarConditionNewestInfo")) {
			@SuppressWarnings("unchecked")
			PackageModel<CarConditionNewestInfo> vPackageModel = pEventBusModel
					.getData();
			// Code 0 with a record stores it and posts 1. Code 0 without a record posts 2 and
			// shows a toast only when nothing has been shown yet. Any other code just posts 2.
			if (vPackageModel.code == 0) {
				if (!vPackageModel.isNullRecord) {
					mCarConditionNewestInfo = vPackageModel.getData();
					mHandler.sendEmptyMessage(1);
				} else {
					mHandler.sendEmptyMessage(2);
					if (mCarConditionNewestInfo == null) {
						showToast(mLanguageUtil.getString("common_not_result"));
					}
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
			// ***************************Failure**********************************//
		} else if (pEventBusModel.flag.equals(C.message
				.getFailureFlag("GetCarConditionNewestInfo"))) {
			// A toast is shown only when the network state is 0, and the spinner is stopped either
			// way.
			if (Functions.getNetworkState(this) == 0) {
				showToast(mLanguageUtil.getString("protocol_network_none"));
			}
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 将请求的车况数据重新设置到ui上
	 */
	private void setCarConditionNewestInfo(
			CarConditionNewestInfo mCarConditionNewestInfo) {
		tvErroNum.setText(mLanguageUtil.getString("device_condition_number_failures") + " " + mCarConditionNewestInfo.failureNum);
		// Only the first entry of carConditions is shown, so the list must hold at least one
		// entry.
		CarConditions mCarConditions = mCarConditionNewestInfo.carConditions.get(0);
		tvTimeRight.setText(mCarConditions.gpsTime);
		tvSpeedRight.setText(mCarConditions.speed);
		tvEngineSpeedRight.setText(mCarConditions.rotatingSpeed);
		tvWaterTemperatureRight.setText(mCarConditions.waterTemperature);
		tvBatteryVoltageRight.setText(mCarConditions.batteryVoltage);
		tvLimitedFuelConsumptionRight.setText(mCarConditions.fuelConsumption2);
		tvMileageRight.setText(mCarConditions.totalMileage);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	// ---------------------------------------onDestroy---------------------------//
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mTimer.cancel();
	};

	// -----------------------------handler----------------------------------------------------------------//
	Handler mHandler = new Handler() {

		// Message 0 starts a request, 1 draws the stored result and clears the spinner, and 2 only
		// clears the spinner.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Without a user id no request is sent and the refresh state is cleared.
				if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
					// When the network state is 0, no request is sent and the spinner stops at
					// once.
					if (Functions.getNetworkState(DeviceConditionActivity.this) == 0) {
						showToast(mLanguageUtil.getString("protocol_network_none"));
						resetFreshState(false);
					} else {
						// The spinner starts before the request goes out, so it is already visible
						// while waiting for the reply.
						resetFreshState(true);
						getCarConditionNewestInfo();
					}
				} else {
					resetFreshState(false);
				}
				break;

			case 1:
				resetFreshState(false);
				// Draws from the field rather than from the message, because the field was set
				// just before message 1 was posted.
				setCarConditionNewestInfo(mCarConditionNewestInfo);
				break;
			case 2:
				resetFreshState(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the isRefreshing flag and the icon animation in step: true starts the rotation, false
	 * clears it.
	 */
	void resetFreshState(boolean flag) {
		isRefreshing = flag;
		if (!isRefreshing) {
			views_nav_right_iv2.clearAnimation();
		} else {
			views_nav_right_iv2.startAnimation(vAnimationDrawable);
		}
	}

}
