/*
 * Feeds an expandable list whose groups are Organize rows and whose children are the
 * OrganizeDetail devices stored in mMapChild under each group's id, and it tracks which device
 * IMEIs are picked. The picked set starts from the activity's configured devices or IMEI list. A
 * tap on a usable child row toggles its IMEI and then redraws the list. Select-all is tracked by
 * mAllSelect together with mCancleSelectList, which holds IMEIs deselected while the flag is on.
 * The keyword overload of setAllSelect parks the current picks in mBackUpSaveList so the
 * one-argument overload can merge them back. Rows for disabled or unactivated devices are recorded
 * in appFlagList as they are drawn, are never shown checked, and show a toast when tapped.
 */
package com.fennovel.app.modules.device.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Organize;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.SignDevice;
import com.fennovel.app.modules.device.DeviceAddedActivity;
import com.fennovel.app.utils.Constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class DeviceAddedExAdapter extends BaseExpandableListAdapter {

    private final ImageHelper mImageHelper;
    /**
     * Group rows in display order; a group's index here is both its position and its id.
     */
    private List<Organize> mOrganizes = new ArrayList<>();
    /**
     * Device lists keyed by Organize.id, which links a group row to its children.
     */
    private Map<String, List<OrganizeDetail>> mMapChild = new HashMap<>();
    /**
     * While true, a row's check state comes from appFlagList and mCancleSelectList instead of from
     * membership in mSaveList.
     */
    public boolean mAllSelect = false;//全选
    /**
     * Read only while mAllSelect is true; the keyword overload of setAllSelect clears it.
     */
    public ArrayList<String> mCancleSelectList = new ArrayList<>();//没被选择的imei
    /**
     * Seeded by initMSaveList from the activity, then edited by taps and by both setAllSelect
     * overloads.
     */
    public ArrayList<String> mSaveList = new ArrayList<String>();//默认传进来的车
    /**
     * Holds mSaveList's contents while a keyword select-all is active, so setAllSelect(boolean)
     * can merge them back.
     */
    public ArrayList<String> mBackUpSaveList = new ArrayList<String>();
    /**
     * Grows as rows are drawn and is never cleared in this class, so an IMEI once seen as unusable
     * stays unchecked.
     */
    public HashSet<String> appFlagList = new HashSet<>();//放置没被激活的车
    /**
     * Null or empty means no keyword; only the two-argument setAllSelect sets it.
     */
    private String mKeyword = null;
    private DeviceAddedActivity mActivity;

    public DeviceAddedExAdapter(DeviceAddedActivity pActivity) {
        this.mActivity = pActivity;
        this.mImageHelper = new ImageHelper(mActivity);
        // initMSaveList reads mActivity, so the activity must be assigned before this call.
        initMSaveList();
    }

    /**
     * Merges the entries backed up by the keyword overload into mSaveList. The backup list is
     * then emptied.
     */
    public void setAllSelect(boolean pAllSelect) {
        mAllSelect = pAllSelect;
        // Example: with mSaveList [A] and a backup of [A, B], mSaveList becomes [A, B] and the
        // backup ends up empty.
        for (String vImei : mBackUpSaveList) {
            if (!mSaveList.contains(vImei)) {
                mSaveList.add(vImei);
            }
        }
        mBackUpSaveList.clear();
    }

    /**
     * Moves the current picks into mBackUpSaveList and empties mSaveList and mCancleSelectList. If
     * select-all is turned on with a non-empty keyword, mSaveList is refilled with every usable
     * device in all loaded groups; otherwise it stays empty.
     */
    public void setAllSelect(boolean pAllSelect, String keyword) {
        mAllSelect = pAllSelect;
        this.mKeyword = keyword;
        // Entries already in the backup are not added again.
        for (String vImei : mSaveList) {
            if (!mBackUpSaveList.contains(vImei)) {
                mBackUpSaveList.add(vImei);
            }
        }
        // Clearing only after the backup loop keeps the old picks recoverable through
        // setAllSelect(boolean).
        mSaveList.clear();
        mCancleSelectList.clear();
        if (this.mAllSelect && this.mKeyword != null && !"".equals(this.mKeyword)) {
            for (Organize vOrganize : mOrganizes) {
                // Reads each group's child list directly, so every group in mOrganizes needs an
                // entry in mMapChild at this point.
                for (OrganizeDetail vOrganizeDetail : mMapChild.get(vOrganize.id)) {
                    // A device is skipped here when any one holds: shutDownStatus is
                    // DISABLE, status is DISABLE, or appFlag is "0".
                    if (!(vOrganizeDetail.shutDownStatus.equalsIgnoreCase("DISABLE") || vOrganizeDetail.status.equalsIgnoreCase("DISABLE") || vOrganizeDetail.appFlag.equals("0"))) {
                        mSaveList.add(vOrganizeDetail.imei);
                    }
                }
            }
        }
    }

    public void setGroupData(List<Organize> pOrganizes) {
        // The rows are copied into the adapter's own list, and no notifyDataSetChanged is made
        // here.
        mOrganizes.clear();
        mOrganizes.addAll(pOrganizes);
    }

    public void setChildData(Map<String, List<OrganizeDetail>> pMapChild) {
        mMapChild.clear();
        mMapChild.putAll(pMapChild);
    }

    @Override
    public int getGroupCount() {
        return mOrganizes.size();
    }

    private int childSize;

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a group whose id has no entry in the child map, so that group expands to
        // nothing.
        if (mMapChild.size() > 0) {
            if (mMapChild.containsKey(mOrganizes.get(groupPosition).id)) {
                childSize = mMapChild.get(mOrganizes.get(groupPosition).id).size();
                return mMapChild.get(mOrganizes.get(groupPosition).id).size();
            }
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mOrganizes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Cached views for a group row, stored as the row's tag so a recycled row skips the
     * findViewById calls.
     */
    public class GroupHolder {
        TextView groupName;
        View ui_Require;
        View getUi_Require_two;
        ImageView mGtoupAddImg;
        TextView gropuTotal;

        public ProgressBar progressBar;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, null);
            groupHolder = new GroupHolder();
            groupHolder.mGtoupAddImg = (ImageView) convertView.findViewById(R.id.iv_groupaddimg);
            groupHolder.groupName = (TextView) convertView.findViewById(R.id.tv_groupname);
            groupHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
            groupHolder.gropuTotal = (TextView) convertView.findViewById(R.id.tv_total);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView
                    .getTag();
        }

        // The arrow is set on every bind because a recycled row still carries the previous group's
        // image.
        if (isExpanded) {
            groupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
        } else {
            groupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
        }

        // Count shown in brackets is taken from total when it is set. If total is null and devList
        // has items, the size of devList is used; otherwise "0". Example: a null total with 3
        // devices gives "(3)", and a total of "" gives "(0)".
        String vTotal = mOrganizes.get(groupPosition).total;
        if (vTotal == null && mOrganizes.get(groupPosition).devList != null && mOrganizes.get(groupPosition).devList.size() > 0) {
            vTotal = mOrganizes.get(groupPosition).devList.size() + "";
        } else if (vTotal == null || vTotal.equalsIgnoreCase("")) {
            vTotal = "0";
        }

        // The group whose name equals this literal shows the localized default_group text instead
        // of its stored name.
        if ("默认组".equals(mOrganizes.get(groupPosition).organizeName)) {
            groupHolder.groupName.setText(LanguageUtil.getInstance().getString("default_group"));
            groupHolder.gropuTotal.setText("(" + vTotal + ")");
        } else {
            groupHolder.groupName.setText(mOrganizes.get(groupPosition).organizeName);
            groupHolder.gropuTotal.setText("(" + vTotal + ")");
        }

        return convertView;
    }

    private ChildHolder mChildHolder;

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Binds a device row only when the child map holds this group's id; otherwise the incoming
        // convertView is returned unchanged.
        if (mMapChild.size() > 0) {
            if (mMapChild.containsKey(mOrganizes.get(groupPosition).id)) {
                mChildHolder = null;
                // A new row is inflated when there is no view to reuse or the view carries no
                // holder tag.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.sub_select_item_layout, null);
                    mChildHolder = new ChildHolder();
                    //单选多选的line
                    mChildHolder.layoutView = convertView.findViewById(R.id.common_item_selected_rl);
                    mChildHolder.childIcon = (ImageView) convertView.findViewById(R.id.device_list_item_car_img);
                    mChildHolder.childName = (TextView) convertView.findViewById(R.id.device_list_item_car_name);
                    mChildHolder.childImei = (TextView) convertView.findViewById(R.id.device_list_item_car_imei);
                    //选择单多选顶替位置
                    mChildHolder.childSelect = (CheckBox) convertView.findViewById(R.id.common_list_item_checked_iv);
                    mChildHolder.childSelect.setVisibility(View.VISIBLE);

                    convertView.setTag(mChildHolder);
                } else {
                    mChildHolder = (ChildHolder) convertView.getTag();
                }

                final OrganizeDetail vOrganizeDetail = mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);
                mChildHolder.childName.setText(vOrganizeDetail.deviceName);
                mChildHolder.childImei.setText(vOrganizeDetail.imei);
                String vUrl = getPngName(vOrganizeDetail.vehicleIcon);
                mImageHelper.loadImage(vUrl, mChildHolder.childIcon);

                // The click listener below captures this IMEI and detail. It is replaced on every
                // bind, so it always refers to the device now in this row.
                final String vChildImei = vOrganizeDetail.imei;
                //没被激活的车imei
                if (vOrganizeDetail.shutDownStatus.equalsIgnoreCase("DISABLE") || vOrganizeDetail.status.equalsIgnoreCase("DISABLE")
                        || vOrganizeDetail.appFlag.equals("0")) {
                    appFlagList.add(vChildImei);
                }
                // In select-all mode a row is checked unless it is unusable or was deselected. For
                // example, an IMEI in mCancleSelectList shows unchecked even though select-all is
                // on.
                if (mAllSelect) {
                    if (appFlagList.contains(vChildImei)) {
                        mChildHolder.childSelect.setChecked(false);
                        mChildHolder.layoutView.setSelected(false);
                    } else {
                        mChildHolder.childSelect.setChecked(true);
                        mChildHolder.layoutView.setSelected(true);
                    }
                    if (mCancleSelectList.contains(vChildImei)) {
                        mChildHolder.childSelect.setChecked(false);
                        mChildHolder.layoutView.setSelected(false);
                    }
                } else {
                    // Outside select-all, membership in mSaveList decides the check state.
                    initCheckBox(vChildImei);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Disabled status is tested before appFlag, so a device that is both
                        // disabled and unactivated shows the stop-use toast.
                        if (vOrganizeDetail.shutDownStatus.equalsIgnoreCase("DISABLE") || (vOrganizeDetail.status.equalsIgnoreCase("DISABLE"))) {
                            ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use"));
                        } else if (vOrganizeDetail.appFlag.equals("0")) {
                            ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_unactivated_or_expired"));
                        } else {
                            if (mAllSelect) {
                                /**
                                 * 单选时适用
                                 */
                                if (mKeyword != null && !"".equals(mKeyword)) {
                                    // With a keyword active, mSaveList is toggled as well, because
                                    // the keyword overload of setAllSelect filled it.
                                    if (mSaveList.contains(vChildImei)) {
                                        mSaveList.remove(vChildImei);
                                    } else if (!mSaveList.contains(vChildImei)) {
                                        mSaveList.add(vChildImei);
                                    }
                                }
                                /**
                                 * 多选时使用
                                 */
                                if (mCancleSelectList.contains(vChildImei)) {
                                    mCancleSelectList.remove(vChildImei);
                                } else {
                                    mCancleSelectList.add(vChildImei);
                                }
                                // When no deselections remain, the activity's select-all box is
                                // shown checked with the cancel text. The first deselection
                                // unchecks it and restores the select-all text.
                                if (mCancleSelectList.size() == 0) {
                                    mActivity.mSelectAll.setText(LanguageUtil.getInstance().getString("cancel_check_all"));
                                    mActivity.mSelectAll.setChecked(true);
                                } else {
                                    if (mActivity.mSelectAll.isChecked()) {
                                        mActivity.mSelectAll.setText(LanguageUtil.getInstance().getString("common_all_text"));
                                        mActivity.mSelectAll.setChecked(false);
                                    }
                                }
                            } else {
                                // Plain toggle: an IMEI that is present is removed, and an absent
                                // one is added.
                                if (mSaveList.contains(vChildImei)) {
                                    mSaveList.remove(vChildImei);
                                } else if (!mSaveList.contains(vChildImei)) {
                                    mSaveList.add(vChildImei);
                                }
                            }
                            // Redraws so that every visible row re-reads the updated lists.
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Checks the row only when its IMEI is picked and not recorded as unusable. It writes through
     * mChildHolder, so it must run after the holder has been set for this row.
     */
    private void initCheckBox(String pChildImei) {
        if (mSaveList.contains(pChildImei) && !appFlagList.contains(pChildImei)) {
            mChildHolder.childSelect.setChecked(true);
            mChildHolder.layoutView.setSelected(true);
        } else {
            mChildHolder.childSelect.setChecked(false);
            mChildHolder.layoutView.setSelected(false);
        }
    }

    // 初始化已选中的设备列表
    private void initMSaveList() {
        // Uses the configured devices of mGeoBean first. The activity's mImeis are used only when
        // that list is null or empty, and a repeated IMEI is added once.
        if (mActivity.mGeoBean != null && mActivity.mGeoBean.configureList != null
                && mActivity.mGeoBean.configureList.size() > 0) {
            for (SignDevice vSignDevice : mActivity.mGeoBean.configureList) {
                if (!mSaveList.contains(vSignDevice.imei)) {
                    mSaveList.add(vSignDevice.imei);
                }
            }
        } else {
            if (mActivity.mImeis != null) {
                for (String imei : mActivity.mImeis) {
                    if (!mSaveList.contains(imei)) {
                        mSaveList.add(imei);
                    }
                }
            }
        }
    }

    /**
     * Cached views for a device row; the selected state of layoutView is kept in step with the
     * checkbox.
     */
    public class ChildHolder {
        View layoutView;
        TextView childName;
        TextView childImei;
        CheckBox childSelect;
        ImageView childIcon;
        View ui_require_divider;
        View child_divider;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds the icon URL as ICON_HOST, then "list_" plus the icon name, or "list_other" when the
     * name is null or empty, then "_3.png" for screens wider than 720 and "_2.png" otherwise.
     * Example: icon "car" on a 1080-wide screen gives ICON_HOST + "list_car_3.png".
     */
    private String getPngName(String pDeviceIcon) {
        if (pDeviceIcon == null) {
            pDeviceIcon = "";
        }
        StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append(pDeviceIcon.isEmpty() ? "list_other" : ("list_" + pDeviceIcon));
        if (GlobalData.mScreenWidth > 720) {
            vUrl.append("_3.png");
        } else {
            vUrl.append("_2.png");
        }
        return vUrl.toString();
    }

}
