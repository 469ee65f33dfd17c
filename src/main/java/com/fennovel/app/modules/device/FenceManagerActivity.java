/*
 * Shows a device's geofences in a pull-to-refresh list and lets the user delete them or open the
 * fence editor. The list is requested with QueryGeozoneInfo on every onResume, on a pull-down, on
 * a retry tap and on editor result 99. The EventBus reply fills the adapter or shows an empty or
 * network-error state. A delete goes out through the adapter's callback as DeleteGeozone, and a
 * successful reply triggers a fresh query.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.GEOBeanNew;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.FenceMangerAdapter;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 围栏管理
 */
@ContentView(R.layout.device_fence_manager_activity)
public class FenceManagerActivity extends BaseActivity implements LoadingView.onNetworkRetryListener,
		PullToRefreshBase.OnRefreshListener {
	// 界面元素
	@ViewInject(R.id.common_listview)
	PullToRefreshListView mRefreshView;
	@ViewInject(R.id.common_loadingview)
	LoadingView mLoadingView;

	// 适配器
	private FenceMangerAdapter mAdapter;

	// 设备号
	private String mImei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// initview runs before mImei is read; this works because the delete callback reads mImei
		// only when a delete actually happens.
		initview();
		mImei = getIntent().getStringExtra("imei");
		// The loading state stays until the first query reply; the query itself is sent from
		// onResume, which runs after onCreate.
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		setStatusBar(Color.WHITE);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@SuppressLint("NewApi")
	private void initview() {
		mLoadingView.setNetworkRetryListener(this);
		mAdapter = new FenceMangerAdapter(this, null, mSProxy, new FenceMangerAdapter.FenceCallBack() {

			@Override
			public void doDelete(GEOBeanNew geoBeanNew) {
				// Reads the field mImei at call time, so a delete targets the device this screen
				// was opened for.
				mSProxy.Method("DeleteGeozone", mImei, geoBeanNew.getGeozoneId());
			}
		});
		mRefreshView.getRefreshableView().setDividerHeight(dip2px(10));
		mRefreshView.setAdapter(mAdapter);
		mRefreshView.setOnRefreshListener(this);
		// 滚动阻尼系数加大
		mRefreshView.getRefreshableView().setFriction(ViewConfiguration.getScrollFriction() * 10);

	}

	private void getNetData() {
		mSProxy.Method("QueryGeozoneInfo", mImei);
	}

	@Override
	public void initNavigationBar() {

		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle("围栏设置");
		getNavigation().setShowRightImage(true);
		getNavigation().getRightIv().setBackgroundResource(R.drawable.fence_new_create);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(dip2px(20), dip2px(20));
		getNavigation().getRightIv().setLayoutParams(p);
		getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				// Only the imei is passed to the editor; request code 101 pairs with
				// onActivityResult.
				b.putString("imei", mImei);
				startActivity(FenceAddOrEditActivity.class, b, 101);
			}
		});
	}

	public void onEventMainThread(EventBusModel m) {
		// Stops the pull-to-refresh indicator for every event received, including delete replies
		// and unrelated flags.
		mRefreshView.onRefreshComplete();
		// 获取围栏列表
		if (m.flag.equals(C.message.getSuccessFlag("QueryGeozoneInfo"))) {
			PackageModel pack = m.getData();

			if (pack.code == 0) {
				if (!pack.isNullRecord) {
					// The payload is cast to a raw List without checking its element type; an
					// empty list shows no-result without calling setData, so the adapter keeps its
					// previous rows.
					List list = (List) pack.getData();
					if (list.size() == 0) {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						mAdapter.setData(list);
						mLoadingView.setVisibility(View.GONE);
					}
				} else {
					mLoadingView.setVisibility(View.VISIBLE);
					mLoadingView.showNoResultData();
				}
			} else {
				// A nonzero server code shows a generic protocol-error text rather than the
				// server's own msg.
				showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
			mRefreshView.onRefreshComplete();
		} else if (m.flag.equals(C.message.getFailureFlag("QueryGeozoneInfo"))) {
			showToast(mLanguageUtil.getString("common_network_error1"));
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showNetworkError();
			mRefreshView.onRefreshComplete();
		}

		// 删除围栏
		if (m.flag.equals(C.message.getSuccessFlag("DeleteGeozone"))) {
			// A delete counts as done only on code 0, which reloads the list so the removed fence
			// drops out; the success toast is fixed text, not looked up through mLanguageUtil.
			if (m.getData().code == 0) {
				getNetData();
				showToast("删除成功");
			} else {
				showToast(m.getData().msg);
			}
		} else if (m.flag.equals(C.message.getFailureFlag("DeleteGeozone"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		getNetData();
	}

	@Override
	public void onNetworkRetryEvent() {
		getNetData();
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		// Only a pull-down with the header shown triggers a reload.
		if (refreshView.isHeaderShown()) {
			getNetData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 99 from the editor (request 101) sends a fresh query.
		if (requestCode == 101 && resultCode == 99) {
			getNetData();
		}
	}

}
