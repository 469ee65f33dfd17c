/*
 * Lets the user pick a device grouped by organization and returns it to the caller. Server calls
 * are sent through mSProxy, and their replies come back as EventBusModel events in
 * onEventMainThread, where they are matched by each request's success or failure flag. Groups come
 * from "GetOrganize". A group's devices are loaded on its first expand with "GetDeviceByOrgId" and
 * cached in mChildMap by organization id. mGroupId, mHolder and mDeviceLoading tie that reply back
 * to the group that asked for it. A search sends "GetOrgAndDevice", which brings groups and
 * devices together and rebuilds the cache.
 */
package com.fennovel.app.modules.misc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.KeyBoardUtils;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择所在Group的页面
 */

@ContentView(R.layout.misc_ui_devicegroup_bomb)
public class DeviceGroupingBomb extends BaseActivity implements LoadingView.onNetworkRetryListener {
	private static final String TAG = "Terran_" + DeviceGroupingBomb.class.getSimpleName();
	private ExpandableListView mExListView;
	private ExAdapter mAdapter;
	/**
	 * This list is replaced as a whole by each organization or search reply.
	 */
	private List<Organize> mOrganizes = new ArrayList<Organize>();
	private List<OrganizeDetail> mOrganizeDetails = new ArrayList<OrganizeDetail>();
	/**
	 * Caches device lists by organization id. Device replies and search results fill it, and
	 * search clears it.
	 */
	private Map<String, List<OrganizeDetail>> mChildMap = new HashMap<String, List<OrganizeDetail>>();
	/**
	 * Holds the id of the group whose device request is pending; the reply is stored under this
	 * key.
	 */
	private String mGroupId;
	private LoadingView mLoadingView;
	/**
	 * Holds the row of the pending group, so its progress bar can be hidden when the reply or
	 * failure arrives.
	 */
	private GroupHolder mHolder;
	/**
	 * Stays true while a device request is pending. Group clicks are consumed in that time, so
	 * mGroupId and mHolder are not overwritten before the reply.
	 */
	private boolean mDeviceLoading = false;
	@ViewInject(R.id.device_group_bomb_search) TextView tvSearch;
	private EditText mBoomText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		// Registration happens before the first request is sent, so its reply cannot be missed;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
		initview();
		mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
		mLoadingView.showLoadingView();
	}

	@Override
	public void initNavigationBar() {

	}

	private void initview() {
		tvSearch.setText(mLanguageUtil.getString("device_search_word"));
		mLoadingView = (LoadingView) findViewById(R.id.ex_loadingview);
		mLoadingView.setNetworkRetryListener(this);
		mExListView = (ExpandableListView)findViewById(R.id.ex_listview);
		mExListView.setGroupIndicator(null);
		mBoomText = (EditText) findViewById(R.id.device_group_bomb_edit);
		mBoomText.setHint(mLanguageUtil.getString("device_search_words"));
		mAdapter = new ExAdapter(this);
		mExListView.setAdapter(mAdapter);

		mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
										int groupPosition, long id) {
				if (mDeviceLoading) {
					// Returning true consumes the click, so the group neither expands nor
					// collapses during a load.
					return true;
				}
				mHolder = (GroupHolder) v.getTag();
				// Data is only fetched on expand; on collapse the method goes straight to
				// returning false, and the list collapses the group itself.
				if (!parent.isGroupExpanded(groupPosition)) {
					mGroupId = mOrganizes.get(groupPosition).id;
					if (mChildMap.size() >= 0 && mChildMap.containsKey(mOrganizes.get(groupPosition).id)) {
						mAdapter.setChildData(mChildMap);
						mAdapter.notifyDataSetChanged();
					} else {
						mHolder.progressBar.setVisibility(View.VISIBLE);
						mDeviceLoading = true;
						mSProxy.Method("GetDeviceByOrgId", mOrganizes.get(groupPosition).id);
					}
				}
				// Returning false lets ExpandableListView toggle the group, so it opens at once
				// while its devices are still loading.
				return false;
			}
		});

		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {

				// The child is looked up in the cache under its group's organization id.
				OrganizeDetail vOrganizeDetail = mChildMap.get(mOrganizes.get(groupPosition).id).get(childPosition);
				// A device disabled by either status field is refused with a toast, and the page
				// stays open.
				if(vOrganizeDetail.shutDownStatus.equalsIgnoreCase("DISABLE") || vOrganizeDetail.status.equalsIgnoreCase("DISABLE")){
					ToastUtil.showToast(DeviceGroupingBomb.this, mLanguageUtil.getString("device_stop_use"));
					return false;
				}
				if (vOrganizeDetail.appFlag.equals("0")){
					//APP未激活的设备
					ToastUtil.showToast(DeviceGroupingBomb.this, mLanguageUtil.getString("device_unactivated_or_expired"));
					return false;
				}

				OrganizeDetail vDetail = mChildMap.get(mOrganizes.get(groupPosition).id).get(childPosition);
				Intent vIntent = new Intent();
				// OrganizeDetail is put into the intent as an extra, so the caller reads it from
				// "OrganizeDetail".
				vIntent.putExtra("OrganizeDetail", vDetail);
				setResult(RESULT_OK, vIntent);
				finish();
				return false;
			}
		});

		mBoomText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Other editor actions are ignored, and returning false leaves them to the
					// default handling.
					if (actionId == 3) {
						search();
					}
					return false;
				}
			});
	}

	@OnClick({R.id.device_group_bomb_close,
			R.id.device_group_bomb_search})
	public void onClick(View pView) {
		switch (pView.getId()) {
			case R.id.device_group_bomb_close:
				finish();
				break;
			case R.id.device_group_bomb_search:
				search();
				break;
		}
	}

	private void search() {
		KeyBoardUtils.closeKeybord(mBoomText, this);
		String vEditString = mBoomText.getText().toString().trim();
		// Non-empty trimmed text searches by user id. Empty text clears the cache and reloads the
		// organization list, so each group fetches its devices again when expanded.
		if (vEditString != null && !vEditString.isEmpty()) {
			mSProxy.Method("GetOrgAndDevice", GlobalData.getUser().id, vEditString);
		} else {
			mChildMap.clear();
			mSProxy.Method("GetOrganize", GlobalData.getUser().orgId);
		}
		mLoadingView.showLoadingView();
		mLoadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * EventBus calls this on the main thread for each posted EventBusModel. The three if-chains
	 * each test one request's success and failure flags.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganize"))) {
			PackageModel<List<Organize>> packageModel = pEventBusModel.getData();
			// A code of 0 with isNullRecord false is the only case that is shown as data.
			if (packageModel.code == 0) {
				if (!packageModel.isNullRecord) {
					mOrganizes = packageModel.getData();
					mAdapter.setGroupData(mOrganizes);
					mAdapter.notifyDataSetChanged();
					if (mOrganizes.size() == 0) {
						mLoadingView.showNoResultData();
					} else {
						mLoadingView.setVisibility(View.GONE);
					}
				} else {
					mLoadingView.showNoResultData();
					ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
				}
			} else {
				mLoadingView.showNoResultData();
				ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganize"))) {
			mLoadingView.showNetworkError();
			ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
		}

		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgId"))) {
			mLoadingView.setVisibility(View.GONE);
			closeProgressDialog();
			// mHolder is the row that started this request, set in the group click listener.
			mHolder.progressBar.setVisibility(View.GONE);
			mDeviceLoading = false;
			PackageModel<List<OrganizeDetail>> packageModel = pEventBusModel.getData();
			if (packageModel.code == 0) {
				if (!packageModel.isNullRecord) {
					mOrganizeDetails = packageModel.getData();
					// The devices are stored under mGroupId, the group that asked for them, and
					// not under anything read from the reply.
					mChildMap.put(mGroupId, mOrganizeDetails);
					mAdapter.setChildData(mChildMap);
					mAdapter.notifyDataSetChanged();
				} else {
					// Nothing is cached for an empty reply, so the next expand of that group
					// requests it again.
					mAdapter.setChildData(mChildMap);
					mAdapter.notifyDataSetChanged();
					ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
				}
			} else {
				mLoadingView.showNoResultData();
				ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgId"))) {
			mHolder.progressBar.setVisibility(View.GONE);
			mDeviceLoading = false;
			ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
			mLoadingView.showNetworkError();
		}

		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrgAndDevice"))) {
			PackageModel<List<Organize>> packageModel = pEventBusModel.getData();
			if (packageModel.code == 0) {
				if (!packageModel.isNullRecord) {
					mOrganizes.clear();
					mChildMap.clear();
					mOrganizes = packageModel.getData();
					for (Organize vOrganize : mOrganizes) {
						// total becomes the number of matched devices; for example, an
						// organization with 3 matches shows "3".
						vOrganize.total = vOrganize.devList.size() + "";
						mChildMap.put(vOrganize.id, vOrganize.devList);
					}
					mAdapter.setGroupData(mOrganizes);
					mAdapter.setChildData(mChildMap);
					mAdapter.notifyDataSetChanged();

					// Every group is expanded so all matches are visible. Expanding in code does
					// not call the group click listener, so no device requests are sent.
					for(int i=0; i<mOrganizes.size(); i++) {
						mExListView.expandGroup(i);
					}
					// The cache has one entry for each distinct organization id, so it is empty
					// only when the search returned no organizations.
					if (mChildMap.size() == 0) {
						mLoadingView.showNoResultData();
					} else {
						mLoadingView.setVisibility(View.GONE);
					}
				} else {
					mLoadingView.showNoResultData();
					ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
				}
			} else {
				mLoadingView.showNoResultData();
				ToastUtil.showToast(this, mLanguageUtil.getString("no_group_data"));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrgAndDevice"))) {
			ToastUtil.showToast(this, mLanguageUtil.getString("login_failed_hint"));
			mLoadingView.showNetworkError();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNetworkRetryEvent() {
		mLoadingView.showLoadingView();
	}
}
