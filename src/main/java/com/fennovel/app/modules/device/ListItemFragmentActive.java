/*
 * Shows the device groups returned by the "unbound" list query as an expandable list inside one
 * tab of ListFragment. getNetData asks the service proxy for the groups, and onEventMainThread
 * receives the reply. It loads the groups into the adapter, then preloads and expands only the
 * first group's devices. Tapping a collapsed group whose devices are not yet in the adapter calls
 * getChildNetData, and that reply is stored under the group id and holder saved by GroupClick.
 * DockingHeaderUpdate draws the pinned header from the same mActiveCarList, so that list must
 * match the adapter's groups.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.device.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListItemFragmentActive extends ListItemFragment {

    /**
     * Groups from the latest non-null reply. GroupClick, DockingHeaderUpdate and getChildNetData
     * all index into it by list position, and each time it is replaced the adapter's group data is
     * set from it too.
     */
    private List<DevListOrganize> mActiveCarList = new ArrayList<DevListOrganize>();

    /**
     * Counts copied from the last non-empty reply, used only to build the four tab titles.
     */
    private int mOnSize, mOffSize, mActiveSize, mAllSize;

    /**
     * Id of the group saved by the last expanding click; the next device reply is stored under
     * whatever id is here when it arrives.
     */
    private String mGroupId;
    /**
     * Row holder of the last clicked group, whose spinner and total are toggled when a device
     * reply or failure arrives; it is set only in GroupClick, so a device event must follow a
     * click.
     */
    public DeviceListAdapter.GroupHolder mHolder;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Replies are matched on both the flag and the caller string, so replies tagged with
        // another caller are ignored here.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentActive.getNetData")) {
            PackageModel<DevListData> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mActiveCarList = vPackageModel.getData().orgList;
                    // An empty group list leaves counts and tab titles as they were, clears the
                    // adapter's groups and shows the no-result view.
                    if (mActiveCarList.size() == 0) {
                        mAdapter.setGroupData(mActiveCarList);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mOnSize = vPackageModel.getData().onlineNum;
                        mOffSize = vPackageModel.getData().offlineNum;
                        mActiveSize = vPackageModel.getData().inActiveNum;
                        mAllSize = vPackageModel.getData().total;
                        // Tab titles are rewritten here only while the shared total published by
                        // ListFragmentAll is under 1000; otherwise this tab leaves them unchanged.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"),
                                    mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"),
                                    mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"),
                                    mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"),
                                    mActiveSize));
                        }
                        mAdapter.setGroupData(mActiveCarList);
                        // Only the first group's devices go into the child map up front, built by
                        // getDevicePyList with the current sort flag; other groups are fetched
                        // when tapped.
                        Map<String, List<Device>> map = new HashMap<>();
                        map.put(mActiveCarList.get(0).id, mActiveCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                        mAdapter.setChildData(map);
                        if (map.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // A null record zeroes only the fourth tab title; the other titles, the counts
                    // and the groups already held in mActiveCarList and the adapter stay.
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A nonzero code shows the server's message text as a toast.
                showToast(vPackageModel.msg);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // The pull-to-refresh spinner is stopped on every outcome of the success flag, and on
            // the failure flag below.
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentActive.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentActive.getChildNetData")) {
            // The loading flag and the row spinner are reset before the reply is checked, so they
            // clear on every outcome.
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            PackageModel<List<Device>> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    Map<String, List<Device>> map = new HashMap<>();
                    List<Device> itemList = vPackageModel.getData();
                    // When Chinese sorting is on, the fetched list is sorted in place with
                    // hanziComparator before it is stored.
                    if (ListFragment.isSortBy中文) {
                        Collections.sort(itemList, hanziComparator);
                    }
                    // Keyed by mGroupId, the group saved at click time, not by any current list
                    // position.
                    map.put(mGroupId, itemList);
                    mAdapter.addChildData(map);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentActive.getChildNetData")) {
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }

        // After a devicename event, only group 0 is left expanded, and the child data is set to a
        // map holding just group 0's devices.
        if (pEventBusModel.flag.equals("devicename")) {
            if (mActiveCarList == null || mActiveCarList.size() == 0 || mActiveCarList.get(0) == null) {
                return;
            }
            // Every group is first expanded without animation; the loop at the end collapses every
            // group but the first.
            for (int i = 0; i < mActiveCarList.size(); i++) {
                mRefreshView.getRefreshableView().expandGroup(i, false);
            }
            //设置值，展开
            Map<String, List<Device>> map = new HashMap<>();
            map.put(mActiveCarList.get(0).id, mActiveCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(map);
            if (map.size() > 0) {
                mRefreshView.getRefreshableView().expandGroup(0, true);
            }
            mAdapter.notifyDataSetChanged();
            //收起其余
            for (int i = 1; i < mActiveCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }

        //刷新事件
        if ("REFRESH_DATE".equals(pEventBusModel.flag)) {
            // Only refresh events whose type is 7 reload this list.
            if (7 == pEventBusModel.type) {
                refresh();
                Log.e("devlist", "刷新数据 ====================" + getClass().getSimpleName());
            }
        }
    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The holder is saved on every click, collapsing ones included, so later spinner updates
        // go to the most recently clicked row.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mActiveCarList.get(groupPosition).id;
            //判断是否调接口
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mActiveCarList.get(groupPosition).id)) {
                mHolder.progressBar.setVisibility(View.VISIBLE);
                mHolder.mTotal.setVisibility(View.GONE);
                mChildLoading = true;
                getChildNetData(groupPosition);
            }
        }
    }

    @Override
    public void DockingHeaderUpdate(View headerView, int groupPosition, boolean expanded) {
        ImageView vGtoupAddImg = (ImageView) headerView.findViewById(R.id.iv_groupaddimg);
        TextView vgroupName = (TextView) headerView.findViewById(R.id.tv_groupname);
        vgroupName.setTextColor(Color.argb(255, 48, 48, 48));
        TextView vTotal = (TextView) headerView.findViewById(R.id.tv_total);
        ProgressBar bar = (ProgressBar) headerView.findViewById(R.id.progress);
        // The count prefers the server's total string. When that is null, the size of a non-empty
        // deviceInfoList is used, and otherwise "0". For example, total null with three devices
        // shows "(3)", while total "" shows "(0)" whatever the list holds.
        String vTotalStr = mActiveCarList.get(groupPosition).total;
        String total;
        if (vTotalStr == null && mActiveCarList.get(groupPosition).deviceInfoList != null && mActiveCarList.get(groupPosition).deviceInfoList.size() > 0) {
            total = "" + mActiveCarList.get(groupPosition).deviceInfoList.size();
        } else if (vTotalStr != null && !vTotalStr.equalsIgnoreCase("")) {
            total = vTotalStr;
        } else {
            total = "0";
        }

        // The literal default-group name is replaced by the localized default_group string; other
        // names are shown as sent.
        if ("默认组".equals(mActiveCarList.get(groupPosition).organizeName)) {
            vgroupName.setText(mLanguageUtil.getString("default_group"));
            vTotal.setText("(" + total + ")");
        } else {
            vgroupName.setText(mActiveCarList.get(groupPosition).organizeName);
            vTotal.setText("(" + total + ")");
        }

        // The arrow follows the list view's own expanded state for this position, not the expanded
        // argument.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @Override
    public void getNetData() {
        // Nothing is requested or collapsed until the service proxy exists.
        if (mSProxy != null) {
            mLoadingView.showLoadingView();
            // Requests the unbound groups for the user's organization id, passed as a string.
            mSProxy.Method("GetOrganizeForDevList", "unbound", GlobalData.getUser().orgId + "", "");
            // Collapses each group known before the reply, using the size of the old
            // mActiveCarList.
            for (int i = 0; i < mActiveCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
    }

    @Override
    public void getChildNetData(int groupPosition) {
        // Requests the devices of the group at this position, which must be valid in
        // mActiveCarList.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "unbound",
                GlobalData.getUser().orgId, mActiveCarList.get(groupPosition).id);
    }
}
