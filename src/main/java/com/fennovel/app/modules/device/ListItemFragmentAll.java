/*
 * Shows every group of the user's organization, fetched with the "all" list type, as an expandable
 * list tab of ListFragment, and sets the four tab counts that the other tabs share. getNetData
 * sends the group request, and onEventMainThread takes the reply. It publishes the total to
 * ListFragment.mDevTotal, loads the groups into the adapter, and preloads and expands only the
 * first group. Tapping a collapsed group whose devices are not yet in the adapter calls
 * getChildNetData, and that reply is stored under the group id and holder saved by GroupClick.
 * DockingHeaderUpdate draws the pinned header from mAllCarList, which must match the adapter's
 * groups.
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

public class ListItemFragmentAll extends ListItemFragment {

    /**
     * Groups from the last reply, or an empty list after a null record; positions from the list
     * view index into it.
     */
    private List<DevListOrganize> mAllCarList = new ArrayList<DevListOrganize>();

    /**
     * Counts from the last successful reply; all four are zeroed on a null record.
     */
    private int mAllSize = 0, mOffSize = 0, mOnSize = 0, mActiveSize = 0;

    /**
     * Group id saved by the last expanding click; the next device reply is stored under it.
     */
    private String mGroupId;

    /**
     * Row holder of the last clicked group; a device reply or failure dereferences it, so a click
     * must come before any device event.
     */
    public DeviceListAdapter.GroupHolder mHolder;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Replies are matched on both flag and caller string, so replies tagged with another
        // caller are skipped.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentAll.getNetData")) {
            PackageModel<DevListData> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mAllCarList = vPackageModel.getData().orgList;
                    mOnSize = vPackageModel.getData().onlineNum;
                    mOffSize = vPackageModel.getData().offlineNum;
                    mActiveSize = vPackageModel.getData().inActiveNum;
                    mAllSize = vPackageModel.getData().total;
                    // Published before the titles are set; ListFragmentActive rewrites the titles
                    // only while this value is below 1000.
                    ListFragment.mDevTotal = mAllSize;
                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), mAllSize));
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), mOnSize));
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), mOffSize));
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), mActiveSize));

                    // An empty group list still takes this path: the child map stays empty,
                    // nothing is expanded, and the no-result view is shown below.
                    mAdapter.setGroupData(mAllCarList);
                    Map<String, List<Device>> map = new HashMap<>();
                    if (mAllCarList.size() != 0) {
                        map.put(mAllCarList.get(0).id, mAllCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
                    }
                    mAdapter.setChildData(map);
                    if (map.size() > 0) {
                        mRefreshView.getRefreshableView().expandGroup(0, true);
                    }
                    mAdapter.notifyDataSetChanged();
                    if (mAllCarList.size() == 0) {// 表示服务器无数据
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    // A null record zeroes all four tab titles and the shared total, and clears
                    // the old groups.
                    mAllCarList = new ArrayList<DevListOrganize>();
                    mAllSize = mOnSize = mOffSize = mActiveSize = 0;
                    ListFragment.mDevTotal = 0;
                    ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                    ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                    ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                    ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
                    mAdapter.setGroupData(mAllCarList);
                    mAdapter.setChildData(new HashMap<String, List<Device>>());
                    mAdapter.notifyDataSetChanged();
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A nonzero code shows the message RetCode maps from that code and zeroes all four
                // titles, while mDevTotal, the counts and the old groups keep their values.
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(getActivity(), vPackageModel.code));
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
                ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
                ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
                ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
            }
            // The refresh spinner stops on every outcome of the success flag, and on the failure
            // flag below.
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentAll.getNetData")) {
            // A network failure shows the error view and zeroes all four titles, but keeps
            // mDevTotal and the groups.
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
            ListFragment.mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
            ListFragment.mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
            ListFragment.mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
            ListFragment.mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceByOrgIdForDevList"))
                && pEventBusModel.caller.equals("ListItemFragmentAll.getChildNetData")) {
            // Loading flag and row spinner are reset before the reply is checked, so they clear on
            // every outcome.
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
                    // Keyed by mGroupId, the id saved at click time, not by any current list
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
                && pEventBusModel.caller.equals("ListItemFragmentAll.getChildNetData")) {
            mChildLoading = false;
            mHolder.progressBar.setVisibility(View.GONE);
            mHolder.mTotal.setVisibility(View.VISIBLE);
            ToastUtil.showToast(getActivity(), mLanguageUtil.getString("no_group_data"));
        }

        // Groups are not expanded first here. Group 0 gets only its own devices in a fresh child
        // map and is expanded, and groups from position 1 on are collapsed.
        if (pEventBusModel.flag.equals("devicename")) {
            if (mAllCarList == null || mAllCarList.size() == 0 || mAllCarList.get(0) == null) {
                return;
            }
            //设置值，展开
            Map<String, List<Device>> map = new HashMap<>();
            map.put(mAllCarList.get(0).id, mAllCarList.get(0).getDevicePyList(ListFragment.isSortBy中文));
            mAdapter.setChildData(map);
            if (map.size() > 0) {
                mRefreshView.getRefreshableView().expandGroup(0, true);
            }
            mAdapter.notifyDataSetChanged();
            //收起其余
            for (int i = 1; i < mAllCarList.size(); i++) {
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
        // The holder is saved on every click, collapsing ones included, so spinner updates go to
        // the most recently clicked row.
        mHolder = (DeviceListAdapter.GroupHolder) v.getTag();
        if (!parent.isGroupExpanded(groupPosition)) {
            mGroupId = mAllCarList.get(groupPosition).id;
            //判断是否调接口
            if (mAdapter.getChildData().size() < 0 || !mAdapter.getChildData().containsKey(mAllCarList.get(groupPosition).id)) {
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

        // The server's total string wins when it is non-empty. When it is null, a non-empty
        // deviceInfoList gives its size, and otherwise "0" is used. For example, null with five
        // devices shows "(5)", and "" shows "(0)" even with devices.
        String vTotalStr = mAllCarList.get(groupPosition).total;
        String total;
        if (vTotalStr == null && mAllCarList.get(groupPosition).deviceInfoList != null && mAllCarList.get(groupPosition).deviceInfoList.size() > 0) {
            total = "" + mAllCarList.get(groupPosition).deviceInfoList.size();
        } else if (vTotalStr != null && !vTotalStr.equalsIgnoreCase("")) {
            total = vTotalStr;
        } else {
            total = "0";
        }

        // The literal default-group name is shown as the localized default_group string; other
        // names are shown as sent.
        if ("默认组".equals(mAllCarList.get(groupPosition).organizeName)) {
            vgroupName.setText(mLanguageUtil.getString("default_group"));
            vTotal.setText("(" + total + ")");
        } else {
            vgroupName.setText(mAllCarList.get(groupPosition).organizeName);
            vTotal.setText("(" + total + ")");
        }
        // The arrow reflects the list view's expanded state for this position; the expanded
        // argument is not read.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void getNetData() {
        // Without the service proxy nothing is requested or collapsed; no loading view is shown
        // here, unlike the unbound tab.
        if (mSProxy != null) {
            // Requests all groups for the user's organization id, passed as a string.
            mSProxy.Method("GetOrganizeForDevList", "all", GlobalData.getUser().orgId + "", "");
            // Collapses every group known before the reply arrives, using the old mAllCarList
            // size.
            for (int i = 0; i < mAllCarList.size(); i++) {
                mRefreshView.getRefreshableView().collapseGroup(i);
            }
        }
    }

    @Override
    public void getChildNetData(int groupPosition) {
        // Requests the devices of the group at this position, which must be valid in mAllCarList.
        mSProxy.Method("GetDeviceByOrgIdForDevList", "all", GlobalData.getUser().orgId, mAllCarList.get(groupPosition).id);
    }

}
