/*
 * Loads the device groups for the "offline" query and shows them as expandable groups, one per
 * organization, fetching each group's devices the first time it opens. getNetData asks the server
 * proxy for the group list. The reply reaches onEventMainThread, which caches it in
 * mOfflineCarList, fills the adapter, rewrites the four tab counts and opens group 0 with devices
 * taken from the reply. GroupClick stores the clicked group's holder and id in mHolder and
 * mGroupId before getChildNetData asks for that group's devices, and the device reply reads both
 * fields. DockingHeaderUpdate draws the pinned header from the same cached list.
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

public class ListItemFragmentOffline extends ListItemFragment {
    /**
     * Group list from the last successful reply. Its indexes match the expandable list's group
     * positions, which GroupClick and DockingHeaderUpdate rely on. It starts empty, so
     * getNetData's collapse loop does nothing before the first load.
     */
    private List<DevListOrganize> mOfflineCarList = new ArrayList<>();
    private int mOnSize, mOffSize, mActiveSize, mAllSize;
    /**
     * Header holder of the group last clicked while collapsed; the device reply hides its progress
     * bar and shows its count again.
     */
    public DeviceListAdapter.GroupHolder mHolder;
    /**
     * Id of the group last clicked while collapsed. The device reply is filed under this key, so
     * if a second group is clicked before the first reply arrives, those devices land under the
     * second group's id.
     */
    private String mGroupId;

    /**
     * Sorts bus events by flag and caller: group-list replies, per-group device replies, a
     * device-name change and a refresh request. A reply is handled only when its caller names this
     * class's getNetData or getChildNetData, so replies to other callers of the same server method
     * are ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onEventMainThread(EventBusModel pEventBusModel) {
        //车辆列表
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOffline.getNetData")) {
            PackageModel<DevListData> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    // The server list replaces the cached one. An empty list shows the no-result
                    // view, empties the adapter's groups and leaves the tab counts untouched.
                    mOfflineCarList = vPackageModel.getData().orgList;
                    if (mOfflineCarList.size() == 0) {
                        mAdapter.setGroupData(mOfflineCarList);
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        // Example: a reply with total 120, onlineNum 80, offlineNum 30 and
                        // inActiveNum 10 titles tabs 0 to 3 as all 120, online 80, offline 30 and
                        // inactive 10, using the localized format strings.
                        mOnSize = vPackageModel.getData().onlineNum;
                        mOffSize = vPackageModel.getData().offlineNum;
                        mActiveSize = vPackageModel.getData().inActiveNum;
                        mAllSize = vPackageModel.getData().total;
                        // The titles are rewritten only while ListFragment.mDevTotal is below
                        // 1000. At 1000 or more the tabs keep their current text.
                        if (ListFragment.mDevTotal < 1000) {
                            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));
                        }
                        mAdapter.setGroupData(mOfflineCarList);
                        Map<String, List<Device>> map = new HashMap<>();
                        // Only group 0 gets its devices up front, read from the list reply and
                        // ordered by isSortBy中文. Every other group waits for GroupClick to fetch
                        // its devices.
                        map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                        mAdapter.setChildData(map);
                        if (map.size() > 0) {
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // When the query has no rows, only the offline tab's count is set to 0. The
                    // cached list and the adapter stay as they were, and the no-result view is
                    // shown.
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), vPackageModel.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            }
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOffline.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOffline.getChildNetData")) {
            // The loading state is cleared before the code is checked, so the spinner stops
            // whether or not the devices arrived.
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
                    // hanziComparator sorts the list in place only when Chinese sorting is on;
                    // otherwise the server's order is kept.
                    map.put(mGroupId, itemList);
                    mAdapter.addChildData(map);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
                }
            } else {
                ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceByOrgIdForDevList")) && pEventBusModel.caller.equals("ListItemFragmentOffline.getChildNetData")) {
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }

        // A device-name change rebuilds the child data around group 0 alone, reading its devices
        // again with the current sort choice.
        if (pEventBusModel.flag.equals("devicename")) {
            if (mOfflineCarList == null ||
                    mOfflineCarList.size() == 0 ||
                    mOfflineCarList.get(0) == null) {
                return;
            }
            Map<String, List<Device>> map = new HashMap<>();
            map.put(mOfflineCarList.get(0).id, mOfflineCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(map);
            if (map.size() > 0) {
                mRefreshView.getRefreshableView().expandGroup(0, true);
            }
            mAdapter.notifyDataSetChanged();
            // The loop starts at 1, so group 0 stays open while every other group is collapsed,
            // matching the one-entry child map.
            for (int i = 1; i < mOfflineCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
        if ("REFRESH_DATE".equals(pEventBusModel.flag) && 7 == pEventBusModel.type) {
            refresh();
            Log.e("lzx", "刷新数据 ====================" + this.getClass().getSimpleName());
        }
    }

    /**
     * Acts only when the clicked group is collapsed, that is, about to open. If the adapter holds
     * no devices under the group's id, the header switches to its spinner, mChildLoading is set
     * and the devices are requested. A group whose devices are already stored opens from the
     * adapter without a request.
     */
    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mOfflineCarList.get(groupPosition).id;
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mOfflineCarList.get(groupPosition).id)) {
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
        // The header count uses the reply's total string when it is present, and otherwise the
        // size of deviceInfoList. Example: total null with 5 devices shows (5). A total of ""
        // shows (0), and so does a null total with no device list.
        String vTotalStr = mOfflineCarList.get(groupPosition).total;
        String total;
        if (vTotalStr != null || mOfflineCarList.get(groupPosition).deviceInfoList == null
                || !(mOfflineCarList.get(groupPosition).deviceInfoList.size() > 0)) {
            if (vTotalStr != null && !vTotalStr.equalsIgnoreCase("")) {
                total = vTotalStr;
            } else {
                total="0";
            }
        } else {
            total = mOfflineCarList.get(groupPosition).deviceInfoList.size() + "";
        }

        // The server's fixed name for the default group is replaced by the localized default_group
        // text; any other name is shown as sent.
        if ("默认组".equals(mOfflineCarList.get(groupPosition).organizeName)) {
            vgroupName.setText(mLanguageUtil.getString("default_group"));
            vTotal.setText("(" + total + ")");
        } else {
            vgroupName.setText(mOfflineCarList.get(groupPosition).organizeName);
            vTotal.setText("(" + total + ")");
        }

        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    /**
     * Requests the offline group list for the user's orgId, and does nothing while mSProxy is
     * null. Every known group is collapsed first, so the new reply starts from a closed list and
     * the handler reopens only group 0.
     */
    @Override
    public void getNetData() {
        if (mSProxy != null) {
            mSProxy.Method("GetOrganizeForDevList", "offline", GlobalData.getUser().orgId + "", "");
            for (int i = 0; i < mOfflineCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
    }

    /**
     * Requests the devices of the group at this position, with the same offline filter and orgId.
     * It needs mSProxy set and a valid position in mOfflineCarList.
     */
    @Override
    public void getChildNetData(int groupPosition) {
        mSProxy.Method("GetDeviceByOrgIdForDevList", "offline", GlobalData.getUser().orgId, mOfflineCarList.get(groupPosition).id);
    }
}
