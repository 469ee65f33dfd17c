/*
 * Loads the device groups for the "online" query into an expandable list, one group per
 * organization, and fetches a group's devices the first time it opens. getNetData sends the list
 * request. onEventMainThread takes the reply, replaces mOnlineCarList, fills the adapter, writes
 * the tab counts and expands group 0 with devices from the reply itself. GroupClick saves the
 * clicked header's holder and group id before getChildNetData asks for that group's devices, and
 * the device reply consumes those saved fields. DockingHeaderUpdate renders the pinned header from
 * the cached list.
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
import com.fennovel.app.common.RetCode;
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

public class ListItemFragmentOnline extends ListItemFragment {
    /**
     * Groups from the last successful reply, indexed by expandable-list group position. It is
     * empty until the first load, so the collapse loop in getNetData has nothing to do then.
     */
    private List<DevListOrganize> mOnlineCarList = new ArrayList<>();
    private int mOnSize, mOffSize, mActiveSize, mAllSize;
    /**
     * Set by GroupClick and read by the device reply, which restores its count view. A reply with
     * no prior click would find this still null.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    /**
     * Key for the next device reply. Each collapsed-group click overwrites it, so replies are
     * matched to groups by click order, not by data in the reply.
     */
    private String mGroupId;

    /**
     * Routes each bus event by flag and caller. Replies count only when their caller is this
     * class's getNetData or getChildNetData, which keeps the same server methods' replies for
     * other callers out.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onEventMainThread(EventBusModel pEventBusModel) {
        //车辆列表
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOnline.getNetData")) {
            PackageModel<DevListData> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    // The server list replaces the cached one. An empty list shows the no-result
                    // view, empties the adapter and leaves the tab counts untouched.
                    mOnlineCarList = vPackageModel.getData().orgList;
                    if (mOnlineCarList.size() == 0) {
                        mAdapter.setGroupData(mOnlineCarList);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        // The four counts come from one reply. Example: total 50, onlineNum 20,
                        // offlineNum 25 and inActiveNum 5 become the titles of tabs 0, 1, 2 and 3
                        // in that order.
                        mOnSize = vPackageModel.getData().onlineNum;
                        mOffSize = vPackageModel.getData().offlineNum;
                        mActiveSize = vPackageModel.getData().inActiveNum;
                        mAllSize = vPackageModel.getData().total;
                        // Tab titles are updated only while ListFragment.mDevTotal is less than
                        // 1000.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }
                        mAdapter.setGroupData(mOnlineCarList);
                        Map<String, List<Device>> map = new HashMap<>();
                        // Group 0's devices come from the list reply, sorted by the current
                        // isSortBy中文 choice. The other groups are fetched on click.
                        map.put(mOnlineCarList.get(0).id, mOnlineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                        mAdapter.setChildData(map);
                        if (map.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // With no rows, only the online tab shows 0. The previous list and the adapter
                    // contents are kept behind the no-result view.
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A non-zero code is turned into its message by RetCode and toasted.
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), vPackageModel.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            // Called after every success-flag outcome, and in the failure branch below, so the
            // pull-to-refresh indicator never stays spinning.
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOnline.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOnline.getChildNetData")) {
            // The spinner and mChildLoading are reset before the code is read, so an error or an
            // empty reply also ends the loading state.
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            PackageModel<List<Device>> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    Map<String, List<Device>> map = new HashMap<>();
                    List<Device> itemList = vPackageModel.getData();
                    if (ListFragment.isSortBy中文) {
                        Collections.sort(itemList, hanziComparator);
                    }
                    // The list is filed under mGroupId after an optional in-place sort by
                    // hanziComparator.
                    map.put(mGroupId, itemList);
                    mAdapter.addChildData(map);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOnline.getChildNetData")) {
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }

        // After a device-name change, group 0's devices are read again from the cached list and
        // re-sorted with the current setting.
        if (pEventBusModel.flag.equals("devicename")) {
            if (mOnlineCarList == null ||
                    mOnlineCarList.size() == 0 ||
                    mOnlineCarList.get(0) == null) {
                return;
            }
            Map<String, List<Device>> map = new HashMap<>();
            map.put(mOnlineCarList.get(0).id, mOnlineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(map);
            if (map.size() > 0) {
                mRefreshView.getRefreshableView().expandGroup(0, true);
            }
            mAdapter.notifyDataSetChanged();
            // Every group after index 0 is collapsed so only the one group that has child data
            // stays open.
            for (int i = 1; i < mOnlineCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
        // Only REFRESH_DATE events with type 7 call the inherited refresh().
        if ("REFRESH_DATE".equals(pEventBusModel.flag) && 7 == pEventBusModel.type) {
            refresh();
            Log.e("lzx", "刷新数据 ====================" + this.getClass().getSimpleName());
        }
    }

    /**
     * Runs only when the group is about to open. A spinner is shown and a request is sent only if
     * the adapter has no devices under the group's id. A group loaded earlier opens straight from
     * the adapter.
     */
    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mOnlineCarList.get(groupPosition).id;
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOnlineCarList.get(groupPosition).id)) {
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
        // The header count is the non-empty total string if there is one, otherwise the
        // device-list size. Example: total "12" shows (12), while a null total with 3 devices in
        // deviceInfoList shows (3).
        String vTotalStr = mOnlineCarList.get(groupPosition).total;
        String total;
        if (vTotalStr != null || mOnlineCarList.get(groupPosition).deviceInfoList == null
                || !(mOnlineCarList.get(groupPosition).deviceInfoList.size() > 0)) {
            if (vTotalStr != null && !vTotalStr.equalsIgnoreCase("")) {
                total = vTotalStr;
            } else {
                total="0";
            }
        } else {
            total = mOnlineCarList.get(groupPosition).deviceInfoList.size() + "";
        }

        // The fixed server name of the default group is shown as the localized default_group
        // string.
        if ("默认组".equals(mOnlineCarList.get(groupPosition).organizeName)) {
            vgroupName.setText(mLanguageUtil.getString("default_group"));
            vTotal.setText("(" + total + ")");
        } else {
            vgroupName.setText(mOnlineCarList.get(groupPosition).organizeName);
            vTotal.setText("(" + total + ")");
        }
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    /**
     * Sends the online list request for the user's orgId only when mSProxy exists, collapsing
     * every cached group so the reply handler can reopen group 0 alone.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void getNetData() {
        if (mSProxy != null) {
            mSProxy.Method("GetOrganizeForDevList", "online", GlobalData.getUser().orgId + "", "");
            for (int i = 0; i < mOnlineCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
    }

    /**
     * Sends the position's group id with the online filter. It assumes mSProxy is set and the
     * position is within mOnlineCarList.
     */
    @Override
    public void getChildNetData(int groupPosition) {
        mSProxy.Method("GetDeviceByOrgIdForDevList", "online", GlobalData.getUser().orgId, mOnlineCarList.get(groupPosition).id);
    }
}
