/*
 * Lists a device's geofences with their alert settings and relays alert edits to the server.
 * onCreate reads the device IMEI and two flags from the intent, passes them to the adapter, and
 * requests the fences with QueryGeozoneInfo. The EventBus reply fills the adapter and the cached
 * fenceList, or shows an empty or network-error state. Edits go out as EditFence through the
 * doEdit overloads, and succCallBack and failCallBack tell the adapter to keep or revert a toggled
 * alert. Returning from the fence editor with result 99 reloads the list.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceApplyAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * @Describe 围栏申请列表
 */
@ContentView(R.layout.fence_apply_activity_layout)
public class FenceApplyActivity extends BaseActivity {
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshView;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;
	private FenceApplyAdapter mAdapter;
	private String mExpireFlag;
	private String mActivationFlag;
	private String imei;
	/**
	 * Set only by a successful query with a non-empty list; doEdit(int, ...) indexes into it, so
	 * it stays null until the first such load.
	 */
	List<GEOBean> fenceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		imei = getIntent().getStringExtra("imei");
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
		mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
		initview();
		queryFenceList();
	}

	private void queryFenceList() {
		// No request is sent when there is no user or user id, so the list then stays empty.
		if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
			mSProxy.Method("QueryGeozoneInfo", imei);
		}
	}

	private void initview() {
		// The adapter starts with no data and is filled by setData once the query reply arrives.
		mAdapter = new FenceApplyAdapter(this, null, imei, mExpireFlag,
				mActivationFlag);
		mRefreshView.setAdapter(mAdapter);
		// 滚动阻尼系数加大
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mRefreshView.getRefreshableView().setFriction(
					ViewConfiguration.getScrollFriction() * 10);
		}
	}

	public void onEventMainThread(EventBusModel m) {
		if (m.flag
				.equals(C.message.getSuccessFlag("QueryGeozoneInfo"))) {
			PackageModel<List<GEOBean>> pack = m.getData();

			if (m.getData().code == 0) {
				// An empty-record flag, a null list and an empty list all end in the no-result
				// view; only a non-empty list replaces fenceList and hides the loading view.
				if (!pack.isNullRecord) {
					if (pack.getData() != null && pack.getData().size() > 0) {
						fenceList = pack.getData();
						mAdapter.setData(fenceList);
						mLoadingView.setVisibility(View.GONE);
					} else {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					}
				} else {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}

			} else {
				showToast(m.getData().msg);
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}

		} else if (m.flag.equals(C.message
				.getFailureFlag("QueryGeozoneInfo"))) {
			showToast(mLanguageUtil.getString("common_network_error1"));
			mLoadingView.showNetworkError();
		}

		// Checked separately from the query branch; an EditFence reply only closes the progress
		// dialog and, on a nonzero code or a failure, toasts the server message, without reloading
		// the list.
		if (m.flag.equals(C.message.getSuccessFlag("EditFence"))) {
			closeProgressDialog();
			if (m.getCode() != 0) {
				showToast(m.getData().msg);
			}
		} else if (m.flag.equals(C.message
				.getFailureFlag("EditFence"))) {
			closeProgressDialog();
			showToast(m.getData().msg);
		}
	}

	public void succCallBack(PackageModel m, String geoid, String alertType,
			boolean isOutChecked, boolean isInchecked) {
		// A nonzero code makes the adapter revert the alert state toggled for this fence; a zero
		// code makes the sent state the one a later refusal reverts to.
		if (m.code != 0) {
			mAdapter.onFailReturnCB(geoid, alertType, isOutChecked, isInchecked);
		} else {
			mAdapter.onSuccReturnCB(geoid, alertType);
		}
	}

	public void doEdit(int position, boolean isChecked,
			CheckBox btn, String alertType) {
		// position indexes the cached fenceList, whose order must match the adapter's rows; every
		// stored geometry field is resent with the new alertType, and radius is sent as text.
		GEOBean geobean = fenceList.get(position);
		mSProxy.Method("EditFence", geobean.geonId, geobean.scale,
				geobean.geoname, geobean.imeis, geobean.geom, geobean.radius
						+ "", alertType);
	}

	/**
	 * Sends the same EditFence request from a bean supplied directly rather than from a list
	 * position.
	 */
	public void doEdit(GEOBean item, String geoid, String alertType,
			boolean isOutChecked, boolean isInchecked) {
		mSProxy.Method("EditFence", item.geonId, item.scale, item.geoname,
				item.imeis, item.geom, item.radius + "",
				alertType);

	}

	public void failCallBack(String geoid, String alertType,
			boolean isOutChecked, boolean isInchecked) {
		// A transport failure reverts the adapter's toggle, the same way a nonzero code does in
		// succCallBack.
		showToast(mLanguageUtil.getString("common_network_error1"));
		mAdapter.onFailReturnCB(geoid, alertType, isOutChecked, isInchecked);
	}

	@Override
	public void initNavigationBar() {
		getNavigation().getRightIv().setBackgroundResource(
				R.drawable.fence_new_create);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				dip2px(20), dip2px(20));
		getNavigation().getRightIv().setLayoutParams(p);
		getNavigation().setVisibility(View.VISIBLE);
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("common_fence"));
		getNavigation().setShowRightButton(false);
		getNavigation().setShowRightImage(true);
		getNavigation().getRightIv().setScaleType(ImageView.ScaleType.FIT_CENTER);
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards this activity's own extras, so the editor receives the same imei and
				// flags; request code 101 pairs with onActivityResult.
				startActivity(FenceAddOrEditActivity.class, getIntent()
						.getExtras(), 101);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 99 from request 101 reloads the list; any other result leaves it as it
		// is.
		if (requestCode == 101 && resultCode == 99) {
			queryFenceList();
		}
	}

}
