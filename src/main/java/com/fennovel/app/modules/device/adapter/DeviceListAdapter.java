/*
 * Backs a two-level expandable device list. Each group row is an organize from mOrganizes, and its
 * child rows are the devices stored under that organize's id in mMapChild. Callers set or append
 * groups and child maps, and each child list starts a background fetch of per-device icon bitmaps.
 * The fetch lands in mBitmaps on the UI thread, keyed by group id and indexed by each device's
 * bitmap field. getChildView colours each row from the device's flags and wires five click targets
 * that either show a toast or open another screen, choosing between web and native map screens
 * from a shared preference at click time.
 */
package com.fennovel.app.modules.device.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.DevListOrganize;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 类功能:工作组生成adapter的类 ，里面包含有工作组数据和子工作组数据的
 * 
 */
public class DeviceListAdapter extends BaseExpandableListAdapter implements IDockingController 
{
    /**
     * Group rows in display order; the position in this list is the group position that every
     * getter, getGroupId and the click handlers use.
     */
    private List<DevListOrganize>       mOrganizes  = new ArrayList<DevListOrganize>();
    /**
     * Device lists keyed by organize id; a group whose id has no entry shows zero children and
     * gets no child rows built.
     */
    private Map<String, List<Device>>   mMapChild   = new HashMap<String, List<Device>>();
    private Activity                    mActivity;
    private final ImageHelper           mImageHelper;
    /**
     * Reassigned on every getChildView call; the click listeners capture pDevice and
     * groupPosition, not this field.
     */
    private ChildHolder                 holder;
    /**
     * Used only by getDockingState to ask whether a group is expanded.
     */
    private ExpandableListView          mListView;
    /**
     * Icon bitmaps per group id, filled asynchronously by getWebBitmap; list entry i belongs to
     * the device whose bitmap field is i.
     */
    protected Map<String, List<Bitmap>> mBitmaps;
    protected boolean                   needGetWebData=true;

    /**
     * Preference file "web_map_shared"; the is_show_web_map flag (default false) is read from it
     * on each click, so a change takes effect without rebuilding the adapter.
     */
    private SharedPreferences           mSharedPreferences;
    private boolean                     mIsShowWebMap;
    
    public DeviceListAdapter(Activity pActivity, ExpandableListView pListView)
    {
        mActivity = pActivity;
        mImageHelper = new ImageHelper(mActivity);
        mBitmaps=new HashMap<String,List<Bitmap>>();
        this.mListView = pListView;
		mSharedPreferences =mActivity.getSharedPreferences("web_map_shared", mActivity.MODE_PRIVATE) ;
    }

    /**
     * Replaces all groups but leaves child lists and bitmaps as they were, so lists for groups no
     * longer shown stay in mMapChild.
     */
    public void setGroupData(List<DevListOrganize> pOrganizes)
    {
        mOrganizes.clear();
        mOrganizes.addAll(pOrganizes);
    }

    /**
     * Replaces all children and drops every cached bitmap, then starts one fetch per group; until
     * each fetch finishes, rows use the bundled default icon.
     */
    public void setChildData(Map<String, List<Device>> pMapChild)
    {
        mMapChild.clear();
        mMapChild.putAll(pMapChild);
        mBitmaps.clear();
        for(Map.Entry<String,List<Device>> entry:pMapChild.entrySet()){
        	getWebBitmap(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Appends groups after the existing ones without touching children.
     */
    public void addGroupData(List<DevListOrganize> pOrganizes)
    {
        mOrganizes.addAll(pOrganizes);
    }

    /**
     * Merges into the existing map. A group id already present gets its list replaced, and any
     * earlier fetch for that id is then discarded by getWebBitmap's identity check, because its
     * list is no longer the one in mMapChild.
     */
    public void addChildData(Map<String, List<Device>> pMapChild)
    {
        mMapChild.putAll(pMapChild);
        for(Map.Entry<String,List<Device>> entry:pMapChild.entrySet()){
        	getWebBitmap(entry.getKey(),entry.getValue());
        }
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter what the adapter
     * shows.
     */
    public Map<String, List<Device>> getChildData()
    {
        return mMapChild;
    }
    
    @Override
    public int getGroupCount()
    {
        return mOrganizes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Looks up the group's organize id: zero when no list is stored for it, otherwise that
        // list's size.
        return (mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id)) ? mMapChild.get(mOrganizes.get(groupPosition).id).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return mOrganizes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return mMapChild.get(mOrganizes.get(groupPosition).id).get(childPosition);
    }

    @Override  
    public long getGroupId(int groupPosition)
    {
        // Group and child ids are plain positions and shift when data changes, which matches
        // hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition,final boolean isExpanded, View convertView, ViewGroup parent)
    {

        GroupHolder groupHolder;
        // Holder pattern: a new row is inflated and its holder stored as the tag, and a recycled
        // row reuses the holder from its tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.misc_ui_devicegroup_bomb_parent_item, parent, false);
            groupHolder = new GroupHolder();
            groupHolder.mGtoupAddImg = (ImageView) convertView.findViewById(R.id.iv_groupaddimg);
            groupHolder.groupName = (TextView) convertView.findViewById(R.id.tv_groupname);
            groupHolder.groupName.setTextColor(Color.argb(255, 48, 48, 48));
            groupHolder.mTotal = (TextView) convertView.findViewById(R.id.tv_total);
            groupHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);

            convertView.setTag(groupHolder);
        }
        else
        {
            groupHolder = (GroupHolder) convertView.getTag();
        }
	    // The arrow background is set on every bind from isExpanded, so a reused row does not keep
	    // another group's state.
	    if(isExpanded){
			groupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_drop_down);
		}else{
			groupHolder.mGtoupAddImg.setBackgroundResource(R.drawable.selected_up_down);
		}
		
	    
        // The size of deviceInfoList is used only when total is null and the list is non-empty, a
        // non-empty total string is used as given, and anything else shows 0. For example, total
        // null with three devices gives "(3)". Total "" with three devices gives "(0)", because
        // the first test needs null and the second needs non-empty.
        String vTotal = mOrganizes.get(groupPosition).total;
        String total;
		if (vTotal == null && mOrganizes.get(groupPosition).deviceInfoList != null&& mOrganizes.get(groupPosition).deviceInfoList.size() > 0) {
			total = mOrganizes.get(groupPosition).deviceInfoList.size() + "";
		} else if (vTotal != null && !vTotal.equalsIgnoreCase("")) {
			total = vTotal;
		} else {
			total = "0";
		}
	    // The literal default-group name is replaced by the localized default_group string; every
	    // other name is shown as given.
	    if("默认组".equals(mOrganizes.get(groupPosition).organizeName)){
	    	groupHolder.groupName.setText(LanguageUtil.getInstance().getString("default_group"));
	    	groupHolder.mTotal.setText("(" + total + ")");
	    }else{
			groupHolder.groupName.setText(mOrganizes.get(groupPosition).organizeName);
			groupHolder.mTotal.setText("(" + total + ")");
	    }
	    
		
        return convertView;

    }

    
	/**
	 * Views of one group row, kept as the row's tag; getGroupView fills the arrow, name and count,
	 * and does not touch progressBar.
	 */
	public class GroupHolder
	{
		ImageView mGtoupAddImg;
		TextView  groupName;
		public TextView mTotal;
		public ProgressBar progressBar;
	}

    @Override
	public View getChildView(final int groupPosition, int childPosition,boolean isLastChild, View convertView, final ViewGroup parent) {
		// A child row is built only when the group's id has a device list; otherwise convertView
		// is returned as received.
		if (mMapChild.size() > 0 && mMapChild.containsKey(mOrganizes.get(groupPosition).id)) {
			holder = null;
			if (convertView == null || convertView.getTag() == null) {
				// Inflates the row, looks up its views and sets the four action labels from
				// LanguageUtil.
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.device_list_item, parent, false);
				holder = new ChildHolder();
				holder.ll_car = (View) convertView.findViewById(R.id.ll_car);
				holder.icon = (ImageView) convertView.findViewById(R.id.device_list_item_car_img);
				holder.tv_name = (TextView) convertView.findViewById(R.id.device_list_item_car_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.device_list_item_car_time);
				holder.tv_state = (TextView) convertView.findViewById(R.id.device_list_item_car_state);
				holder.tv_imei = (TextView) convertView.findViewById(R.id.device_list_item_car_imei);
				holder.tv_distance = (TextView) convertView.findViewById(R.id.device_list_item_car_distance);
				holder.tv_track = (TextView) convertView.findViewById(R.id.device_list_item_track);
				holder.tv_history = (TextView) convertView.findViewById(R.id.device_list_item_history);
				holder.tv_command = (TextView) convertView.findViewById(R.id.device_list_item_command);
				holder.tv_more = (TextView) convertView.findViewById(R.id.device_list_item_more);
				holder.tv_device_Num = (TextView) convertView.findViewById(R.id.device_num);

				holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
				holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));
				holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
				holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));
			} else {
				holder = (ChildHolder) convertView.getTag();
			}
			final List<Device> pDevices = mMapChild.get(mOrganizes.get(groupPosition).id);
			final Device pDevice = pDevices.get(childPosition);
			// The owner and plate line is hidden when that text is empty.
			if (TextUtils.isEmpty(pDevice.carOwnerNameCarPlateNumber))
				holder.tv_device_Num.setVisibility(View.GONE);
			else {
				holder.tv_device_Num.setVisibility(View.VISIBLE);
				holder.tv_device_Num.setText(pDevice.carOwnerNameCarPlateNumber);
			}
			// status stays null unless a branch below sets it. vTiem becomes the text from
			// Functions.getIdelTiem only when the device's time is non-empty.
			String status = null, vTiem = "";
			if (!pDevice.time.equals("")) {
				vTiem = Functions.getIdelTiem(pDevice.time);
			}
			// This URL is used only for status "2" and unlisted statuses, which load through
			// ImageHelper; the other branches draw from the prefetched bitmap.
			final String vUrl = getPngName(pDevice);
			Bitmap vBitmap = null;
			// The prefetched bitmap is used only when the group's list exists and is longer than
			// the device's index; for example, index 4 needs at least 5 entries. Otherwise the
			// bundled device_list_icon is decoded.
			if (mBitmaps.size() > 0 && mBitmaps.get(mOrganizes.get(groupPosition).id) != null && mBitmaps.get(mOrganizes.get(groupPosition).id).size() > pDevice.bitmap) {
				vBitmap = mBitmaps.get(mOrganizes.get(groupPosition).id).get(pDevice.bitmap);
			}
			if (vBitmap == null) {
				vBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.device_list_icon);
			}
			// Display priority: a DISABLE shutdown or activationFlag "0" first, then expireFlag
			// "0", then the status code. These rows get a fully desaturated icon, grey text, and
			// hidden time and position-type views.
			if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") || pDevice.activationFlag.equals("0")) {
				Bitmap result = toGrayscale(vBitmap, 0);
				if (result != null) {
					holder.icon.setImageBitmap(result);
				}
				holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				// When both conditions hold, the stop-used text takes precedence over the
				// unactivated text.
				if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
					status = LanguageUtil.getInstance().getString("device_stop_used");
				} else {
					status = LanguageUtil.getInstance().getString("main_device_status_unactivated");
				}
				holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_time.setVisibility(View.GONE);

				holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
				holder.tv_distance.setVisibility(View.GONE);
			} else {
				// Expired devices get the same grey treatment, with the device_expire text.
				if (pDevice.expireFlag.equals("0")) {
					Bitmap result = toGrayscale(vBitmap, 0);
					if (result != null) {
						holder.icon.setImageBitmap(result);
					}
					holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					status = LanguageUtil.getInstance().getString("device_expire");
					holder.tv_time.setVisibility(View.GONE);

					holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
					holder.tv_distance.setVisibility(View.GONE);
				} else {
					// Re-shows the time and position-type views that the grey branches hide.
					holder.tv_time.setVisibility(View.VISIBLE);
					holder.tv_distance.setVisibility(View.VISIBLE);
					// Status "0" (offline): greyscale icon and grey text everywhere, with the time
					// still shown.
					switch (pDevice.status) {
					case "0": // 离线
						Bitmap result = toGrayscale(vBitmap, 0);
						if (result != null) {
							holder.icon.setImageBitmap(result);
						}
						holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						status = LanguageUtil.getInstance().getString("main_device_status_offline");
						holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));

						holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						break;
					// Status "1" (static): getTransparentBitmap with 10 scales the icon's colour
					// channels to 74/128 of their values, and the state and time use the f10627
					// colour.
					case "1": // 静止
						Bitmap static_result = getTransparentBitmap(vBitmap, 10);
						if (static_result != null) {
							holder.icon.setImageBitmap(static_result);
						}
						holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));
						status = LanguageUtil.getInstance().getString("main_device_status_static");
						holder.tv_time.setTextColor(mActivity.getResources().getColor(R.color.common_color_f10627));

						holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
						holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
						break;
					// Status "2" (running) loads the icon from the URL and hides the time.
					// Unlisted codes also load from the URL but set no status text.
					case "2": // 运动
						mImageHelper.loadImage(vUrl, holder.icon);
						holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_4bde1c));
						status = LanguageUtil.getInstance().getString("main_device_status_running");
						holder.tv_time.setVisibility(View.GONE);
						holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
						holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
						break;
					default:
						mImageHelper.loadImage(vUrl, holder.icon);
						holder.tv_state.setTextColor(mActivity.getResources().getColor(R.color.common_color_bcbcbc));
						holder.tv_name.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_device_Num.setTextColor(mActivity.getResources().getColor(R.color.common_text_4));
						holder.tv_imei.setTextColor(mActivity.getResources().getColor(R.color.common_color_5d5d5d));
						holder.tv_distance.setTextColor(mActivity.getResources().getColor(R.color.common_color_9a9a9a));
						break;
					}
					// For any status except "0", a speedType other than "0" replaces the label
					// with the online string and clears the idle time. For example, status "1"
					// with speedType "1" shows the online label with no time.
					if (!pDevice.speedType.equalsIgnoreCase("0") && !pDevice.status.equalsIgnoreCase("0")) {
						status = LanguageUtil.getInstance().getString("common_online");
						vTiem = "";
					}
				}
			}
			holder.tv_time.setText(vTiem);
			// Hides the time view whenever its text ended up empty, including after the speed-type
			// override above.
			if (holder.tv_time.getText().equals("")) {
				holder.tv_time.setVisibility(View.GONE);
			}
			holder.tv_state.setText(status);
			holder.tv_name.setText(pDevice.deviceName);
			holder.tv_imei.setText("IMEI:" + pDevice.imei);
			String type = "";
			// Maps posType to a localized label; a value not listed here leaves type as "".
			switch (pDevice.posType) {
			case "GPS":
				type = LanguageUtil.getInstance().getString("main_device_list_locate_gps"); // GPS定位
				break;

			case "LBS":
				type = LanguageUtil.getInstance().getString("main_device_list_locate_lbs"); // 基站定位
				break;

			case "WIFI":
				type = LanguageUtil.getInstance().getString("main_device_list_locate_wifi"); // WIFI定位
				break;
			case "BEACON":
				type = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth"); // 蓝牙定位
				break;
			case "":
				type = "";
				break;
			}
			holder.tv_distance.setText(type);
			// All five handlers share one gate. A DISABLE shutdown shows the stop-use toast, and
			// activationFlag "1" with expireFlag "0" shows the cannot-use toast. Anything else
			// proceeds, including an unactivated device with activationFlag "0", which the row
			// shows greyed.
			holder.ll_car.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
						// 已停用
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					} else {
						if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
							// 设备已过期，不可使用
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						} else {
							Bundle vBundle = new Bundle();
							// The detail screen receives the device and the group's usable devices
							// from getDeviceList.
							vBundle.putSerializable("device", pDevice);
							vBundle.putSerializable("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
							// Reads the web-map flag at click time to choose between the web and
							// native detail screen.
							mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
							Intent vIntent;
							if(mIsShowWebMap){
								vIntent = new Intent(mActivity,DeviceSingleWebActivity.class);
							}else{
								vIntent = new Intent(mActivity,DeviceSingleActivity.class);
							}
							vIntent.putExtras(vBundle);
							mActivity.startActivity(vIntent);
						}
					}
				}
			});
			holder.tv_track.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
						// 已停用
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					} else {
						if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
							// 设备已过期，不可使用
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						} else {
							// Tracking gets the device's identifiers and flags as strings, plus
							// the group's usable devices. The user id is added only when a user
							// with a non-null id is present.
							Bundle vBundle = new Bundle();
							vBundle.putString("imei", pDevice.imei);
							vBundle.putString("devicename",pDevice.getVehicleName());
							vBundle.putString("speedType", pDevice.speedType);
							vBundle.putString("ActivationFlag", pDevice.activationFlag);
							vBundle.putString("ExpireFlag", pDevice.expireFlag);
							vBundle.putSerializable("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
							if(GlobalData.getUser() != null && GlobalData.getUser().id != null){
								vBundle.putSerializable("userid",  GlobalData.getUser().id);
							}
							Intent vIntent;
							mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
							if(mIsShowWebMap){
								vIntent = new Intent(mActivity,DeviceTrackWebActivity.class);
							}else{
								vIntent = new Intent(mActivity,DeviceTrackActivity.class);
							}
							vIntent.putExtras(vBundle);
							mActivity.startActivity(vIntent);
						}
					}
				}
			});
			holder.tv_history.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
						// 已停用
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					} else {
						if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
							// 设备已过期，不可使用
							ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("user_cant_use_device"));
						} else {
							// History gets only this device's identifiers and flags, not the group
							// list.
							Bundle vBundle = new Bundle();
							vBundle.putString("imei", pDevice.imei);
							vBundle.putString("icon", pDevice.icon);
							vBundle.putString("devicename", pDevice.getVehicleName());
							vBundle.putString("tripflag", pDevice.tripFlag);
							vBundle.putString("isobd", pDevice.isOBDflag);
							Intent vIntent;
							mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map",false);
							if(mIsShowWebMap){
								vIntent = new Intent(mActivity,DevicePointWebActivity.class);
							}else{
								vIntent = new Intent(mActivity,DevicePointActivity.class);
							}
							vIntent.putExtras(vBundle);
							mActivity.startActivity(vIntent);
						}
					}
				}
			});
			holder.tv_command.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Command adds one check ahead of the shared gate: an account for which
					// Functions.isTasteAccount returns true gets the no-permission toast.
					if (Functions.isTasteAccount(mActivity)) {
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
					} else if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
						// 已停用
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					} else {
						if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
							// 设备已过期，不可使用
							ToastUtil.showToast(mActivity,LanguageUtil.getInstance().getString("user_cant_use_device"));
						} else {
							Intent vIntent = new Intent(mActivity, CommandActivity.class);
							Bundle vBundle = new Bundle();
							vBundle.putString("imei", pDevice.imei);
							vBundle.putString("icon", pDevice.icon);
							vIntent.putExtras(vBundle);
							mActivity.startActivity(vIntent);
						}
					}
				}
			});
			holder.tv_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
						// 已停用
						ToastUtil.showToast(mActivity, LanguageUtil.getInstance().getString("device_stop_use_provider"));
					} else {
						if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
							// 设备已过期，不可使用
							ToastUtil.showToast(mActivity,LanguageUtil.getInstance().getString("user_cant_use_device"));
						} else {
							// More operations always opens the same screen, passing the device and
							// the group's usable devices as extras.
							Intent vIntent = new Intent(mActivity, MoreOperationActivity.class);
							vIntent.putExtra("device", pDevice);
							vIntent.putExtra("arraylist", getDeviceList(mOrganizes.get(groupPosition).id));
							mActivity.startActivity(vIntent);
						}
					}
				}
			});
		}
		return convertView;
	}
    /**
     * Builds ICON_HOST plus "list_" and the icon, or "list_other" when the icon is empty, then
     * adds a suffix by screen width. Icon "car" at width 1080 gives "list_car_3.png" after the
     * host, and at width 720 gives "list_car_2.png". A null device or null icon gives "".
     */
    private String getPngName(Device pDevice){
    	if(pDevice == null || pDevice.icon == null){
    		return "";
    	}
    	StringBuffer vUrl=new StringBuffer(Constant.ICON_HOST).append(pDevice.icon.isEmpty()?"list_other":("list_" + pDevice.icon));
        if(GlobalData.mScreenWidth > 720){
        	vUrl.append("_3.png");
        }else{
        	vUrl.append("_2.png");
        }
    	return vUrl.toString();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }
    
    /**
     * An empty list starts no thread. Otherwise a worker thread fetches one bitmap per device in
     * list order through ImageHelper.getBitmap, so entry i lines up with device i.
     */
    private void getWebBitmap(final String groupid,final List<Device> pList){
    	if(pList.size()>0){
    		new Thread(new Runnable() {
				@Override
				public void run() {
					final List<Bitmap> bitmaps=new ArrayList<Bitmap>();
					for(int i=0;i<pList.size();i++){
						String vUrl = getPngName(pList.get(i));
						Bitmap vBitmap = mImageHelper.getBitmap(vUrl);
						bitmaps.add(vBitmap);
					}
					// Results are applied on the UI thread, the same thread on which getChildView
					// reads mMapChild and mBitmaps.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Identity check: if setChildData or addChildData has since stored a
							// different list for this group, the result is dropped.
							if(mMapChild.get(groupid)!=pList){
								return;
							}
							// Sets each device's bitmap field to its position so getChildView can
							// index mBitmaps; the new icons appear the next time rows are bound.
							for(int i=0;i<pList.size();i++){
								pList.get(i).bitmap=i;
							}
							mBitmaps.put(groupid, bitmaps);
						}
					});
				}
			}).start();
    	}
    }
    
	/**
	 * 设置图片为灰度图片.
	 * @param bmp
	 * @param rgb 饱和度
	 * @return
	 */
	public static Bitmap toGrayscale(Bitmap bmp, double rgb) {
		// Draws bmp into a new ARGB_8888 bitmap through a saturation filter, where rgb 0 removes
		// all colour and 1 leaves it unchanged. A null source returns null, and callers check for
		// that before setting the image.
		Bitmap bitmap = null;
		if (bmp != null) {
			Paint paint = new Paint();
			int height = bmp.getHeight();
			int width = bmp.getWidth();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation((float) rgb);
			ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(f);
			c.drawBitmap(bmp, 0, 0, paint);
		} else {
			bitmap = bmp;
		}
		return bitmap;
	}
	
	private Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {  
        
  
        if (sourceImg == null) {  
            return null;  
        }  
  
        Bitmap bmp = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);  
  
       // Scales R, G and B by (number + 64) / 128 and keeps the alpha row as identity. Number 10
       // gives 0.578125, a darker copy with unchanged transparency, and number 64 gives 1.0, an
       // unchanged copy.
       float contrast = (float) ((number + 64) / 128.0);  
  
        //设置对照度  
        ColorMatrix cMatrix = new ColorMatrix();  
        cMatrix.set(new float[]{contrast, 0, 0, 0, 0,  
                0, contrast, 0, 0, 0,  
                0, 0, contrast, 0, 0,  
                0, 0, 0, 1, 0});  
        //应用范围  
        Paint paint = new Paint();  
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));  
        //画布，绑定了数据容器bitmap  
        Canvas canvas = new Canvas(bmp);  
        //应用效果  
        canvas.drawBitmap(sourceImg, 0, 0, paint);  
   
        return bmp;  
    }
	
	/**
	 * Returns the group's devices that pass the click handlers' gate: not DISABLE, and not both
	 * activationFlag "1" and expireFlag "0". Every device in the group, filtered or not, first has
	 * latLng and marker set to null. These are the same objects held in mMapChild, so the
	 * adapter's devices lose those fields too. The ArrayList is returned as Serializable for
	 * Bundle and Intent extras.
	 */
	private Serializable getDeviceList(String groupId) {
		List<Device> vList = new ArrayList<Device>();
		if (mMapChild.get(groupId).size() > 0) {
			for (final Device device : mMapChild.get(groupId)) {
				device.latLng = null;
				device.marker = null;
				if (!device.shutDownStatus.equalsIgnoreCase("DISABLE") && (!device.activationFlag.equalsIgnoreCase("1") || !device.expireFlag.equalsIgnoreCase("0"))) {
					vList.add(device);
				}
			}
		}
		return (Serializable) vList;
	}

	@Override
	public int getDockingState(int firstVisibleGroup, int firstVisibleChild) {
	    // Returns 1 when the first visible row is a collapsed group header (child -1), 2 when it
	    // is the last child of its group, and 3 otherwise. For a group with 5 children, first
	    // visible child 4 gives 2. An expanded empty group's header also gives 2, since -1 equals
	    // 0 - 1.
	    int totalItemCount = getChildrenCount(firstVisibleGroup);

        // only if the first visible is last item, has the ability docking next group item.
        if (firstVisibleChild == -1 && !mListView.isGroupExpanded(firstVisibleGroup)) {
            return 1;
        } else if (firstVisibleChild == totalItemCount - 1){
            return 2;
        }else{
        	return 3;
        }
	}

}
