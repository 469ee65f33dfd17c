/*
 * Loads devices that match a keyword, grouped by organization, and shows them in an expandable
 * list with a docking group header. Each onResume calls getNetData, which sends a
 * GetOrganizeForDevList request through mSProxy with "all", the user's org ID and the keyword from
 * the arguments. The reply arrives as an event in onEventMainThread. That handler stores the
 * organization list and feeds the groups and each organization's devices to the adapter. It also
 * switches the loading view between the results, an empty state and a network error.
 * DockingHeaderUpdate later reads the stored list by group position.
 */
package com.fennovel.app.modules.device;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.DevListData;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果页面
 */
public class DeviceSearchResultFragment extends ListItemFragment {
    /**
     * Arguments key for the search keyword. newInstance sets it and getNetData reads it.
     */
    public static final String KEYWORD = "keyword";
    /**
     * Organization groups from the last successful reply. DockingHeaderUpdate indexes it by the
     * header's group position.
     */
    private List<DevListOrganize> mAllCarList = new ArrayList<DevListOrganize>();
    private String mKeyWord;

    public static DeviceSearchResultFragment newInstance(String pKeyWord) {
        DeviceSearchResultFragment resultFragment = new DeviceSearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEYWORD, pKeyWord);
        resultFragment.setArguments(bundle);
        return resultFragment;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Events are matched on both the success flag and the caller tag, so replies to the same
        // method made from other screens are ignored.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("DeviceSearchResultFragment.getNetData")) {
            final PackageModel<DevListData> vPackageModel = pEventBusModel.getData();
            // A non-zero code shows the empty state plus the server message. A null record or an
            // empty organization list shows only the empty state.
            if (vPackageModel.code == 0) {
                if (!vPackageModel.isNullRecord) {
                    mAllCarList = vPackageModel.getData().orgList;
                    if (mAllCarList.size() == 0) {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showNoResultData();
                    } else {
                        mAdapter.setGroupData(mAllCarList);
                        // An organization with no devices gets a group but no child entry. Each
                        // non-empty one becomes a single-entry map from organization id to its
                        // devices. The first such map replaces the adapter's empty child data, and
                        // later maps are added to it.
                        for (int i = 0; i < mAllCarList.size(); i++) {
                            if (mAllCarList.get(i).deviceInfoList.size() <= 0) {
                                continue;
                            } else {
                                Map<String, List<Device>> map = new HashMap<>();
                                map.put(mAllCarList.get(i).id, mAllCarList.get(i).deviceInfoList);
                                if (mAdapter.getChildData().size() <= 0) {
                                    mAdapter.setChildData(map);
                                } else {
                                    mAdapter.addChildData(map);
                                }
                            }
                        }
                        if (mAllCarList.size() > 0) {
                            // Expands the first group with animation so the top organization's
                            // devices are visible.
                            mRefreshView.getRefreshableView().expandGroup(0, true);
                        }
                        mAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
                showToast(vPackageModel.msg);
            }
            // Ends the pull-to-refresh animation on every success-flag path, whatever the code or
            // record state.
            mRefreshView.onRefreshComplete();
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetOrganizeForDevList")) && pEventBusModel.caller.equals("DeviceSearchResultFragment.getNetData")) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            mRefreshView.onRefreshComplete();
        }

    }

    @Override
    public void GroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    }

    @Override
    public void DockingHeaderUpdate(View headerView, int groupPosition, boolean expanded) {
        ImageView vGtoupAddImg = (ImageView) headerView.findViewById(R.id.iv_groupaddimg);
        TextView vgroupName = (TextView) headerView.findViewById(R.id.tv_groupname);
        TextView vTotal = (TextView) headerView.findViewById(R.id.tv_total);
        vgroupName.setTextColor(Color.argb(255, 0x30, 0x30, 0x30));
        ProgressBar bar = (ProgressBar) headerView.findViewById(R.id.progress);
        String total;
        // The header count is the server's total string when it is non-empty. When total is null,
        // it is the size of the device list, and otherwise it is 0. For example, total null with 3
        // devices shows (3), total "12" shows (12), and total "" shows (0).
        String vTotalStr = mAllCarList.get(groupPosition).total;
        if (vTotalStr == null && mAllCarList.get(groupPosition).deviceInfoList != null && mAllCarList.get(groupPosition).deviceInfoList.size() > 0) {
            total = "" + mAllCarList.get(groupPosition).deviceInfoList.size();
        } else if (vTotalStr != null && !vTotalStr.equalsIgnoreCase("")) {
            total = vTotalStr;
        } else {
            total = "0";
        }
        // An organization with this literal name is shown with the localized default_group text
        // instead of its stored name. The count is formatted the same way in both cases.
        if ("默认组".equals(mAllCarList.get(groupPosition).organizeName)) {
            vgroupName.setText(mLanguageUtil.getString("default_group"));
            vTotal.setText("(" + total + ")");
        } else {
            vgroupName.setText(mAllCarList.get(groupPosition).organizeName);
            vTotal.setText("(" + total + ")");
        }
        // The arrow drawable follows the group's current expanded state.
        if (mRefreshView.getRefreshableView().isGroupExpanded(groupPosition)) {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            vGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }

    }

    @Override
    public void getNetData() {
        // Every argument is sent as a string. The org ID comes from the logged-in user in
        // GlobalData.
        mSProxy.Method("GetOrganizeForDevList", "all", "" + GlobalData.getUser().orgId, getArguments().getString(KEYWORD));
    }

    @Override
    public void getChildNetData(int gp) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the results reload whenever this screen returns to the
        // foreground.
        getNetData();
    }
}
