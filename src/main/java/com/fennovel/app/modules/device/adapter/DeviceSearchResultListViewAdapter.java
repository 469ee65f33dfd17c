/*
 * Builds the rows of a device search result list: each row shows a device's icon, name, IMEI,
 * organisation, status text and positioning type, plus buttons that open the device's detail, live
 * tracking, history, command and more-operations screens. bindDataToView sets the row's look from
 * the device's disable, activation, expiry and status flags, greying or darkening the icon through
 * toGrayscale and getTransparentBitmap. The click listeners it installs repeat the disable and
 * expiry checks before starting an activity. Each map-related click reads the "is_show_web_map"
 * preference to choose between the web and native version of the screen.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.device.CommandActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.modules.device.DevicePointWebActivity;
import com.fennovel.app.modules.device.DeviceSingleActivity;
import com.fennovel.app.modules.device.DeviceSingleWebActivity;
import com.fennovel.app.modules.device.DeviceTrackActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.device.MoreOperationActivity;
import com.fennovel.app.utils.Constant;

import java.io.Serializable;

/**
 * Row adapter over Device items: createItemView, createAndBindViewHolder and bindDataToView build
 * and fill each row, while mCtx and getList() come from the base class.
 */
public class DeviceSearchResultListViewAdapter extends BaseViewHolderAdapter<Device, DeviceSearchResultListViewHolder> {

    /**
     * Built in the constructor from mCtx; every icon lookup and load in this adapter goes through
     * it, not through the loader handed to the constructor.
     */
    private final ImageHelper mImageHelper;
    /**
     * SharedPreferences
     */
    private SharedPreferences mSharedPreferences;

    /**
     * 是否显示web地图
     */
    private boolean mIsShowWebMap;

    /**
     * The imgloader argument is only passed on to the base class.
     */
    public DeviceSearchResultListViewAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        mImageHelper = new ImageHelper(mCtx);
        // Mode 0 is Context.MODE_PRIVATE; the file is opened once here, but "is_show_web_map" is
        // read again on each click so that a changed setting applies without recreating the
        // adapter.
        mSharedPreferences = mCtx.getSharedPreferences("web_map_shared",
                0);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // Inflated with a null parent, so the row is not attached here and its root layout
        // attributes have no parent to be resolved against.
        return inflater.inflate(R.layout.device_searchlist_item, null);
    }

    /**
     * Looks up every row view once and keeps it in the holder; the four button captions are
     * localised here rather than in bindDataToView because they do not depend on the device.
     */
    @Override
    public DeviceSearchResultListViewHolder createAndBindViewHolder(View view, int position) {
        final DeviceSearchResultListViewHolder holder = new DeviceSearchResultListViewHolder();
        holder.ll_car = view.findViewById(R.id.ll_car);
        holder.icon = (ImageView) view.findViewById(R.id.device_list_item_car_img);
        holder.tv_name = (TextView) view.findViewById(R.id.device_list_item_car_name);
        holder.tv_time = (TextView) view.findViewById(R.id.device_list_item_car_time);
        holder.tv_account = (TextView) view.findViewById(R.id.device_searchlist_item_account);
        holder.tv_state = (TextView) view.findViewById(R.id.device_list_item_car_state);
        holder.tv_imei = (TextView) view.findViewById(R.id.device_list_item_car_imei);
        holder.tv_distance = (TextView) view.findViewById(R.id.device_list_item_car_distance);
        holder.tv_track = (TextView) view.findViewById(R.id.device_list_item_track);
        holder.tv_history = (TextView) view.findViewById(R.id.device_list_item_history);
        holder.tv_command = (TextView) view.findViewById(R.id.device_list_item_command);
        holder.tv_more = (TextView) view.findViewById(R.id.device_list_item_more);

        //设置按钮名
        holder.tv_track.setText(LanguageUtil.getInstance().getString("common_track"));
        holder.tv_history.setText(LanguageUtil.getInstance().getString("common_trace"));
        holder.tv_command.setText(LanguageUtil.getInstance().getString("common_commond"));
        holder.tv_more.setText(LanguageUtil.getInstance().getString("main_list_more"));
        return holder;
    }

    /**
     * Sets colours, icon and status text in a fixed order of precedence: disabled or unactivated
     * first, then expired, then the status code, then the speedType override that relabels a
     * non-offline device as online. shutDownStatus, activationFlag, expireFlag, status, speedType,
     * posType and time must be non-null, since methods are called on them directly. Listeners are
     * reinstalled on every bind with the current pDevice captured, so a reused row always acts on
     * the device it shows.
     */
    @Override
    public void bindDataToView(DeviceSearchResultListViewHolder holder, final Device pDevice, int position) {
        // status stays null when the status code matches no case and the speedType override does
        // not apply.
        String status = null;
        String vTiem = "";
        if (!pDevice.time.equals("")) {
            // The idle-time text is only computed for a non-empty timestamp; later steps may clear
            // it for a moving device or hide it in the greyed branches.
            vTiem = Functions.getIdelTiem(pDevice.time);
        }

        String vUrl = getPngName(pDevice);

        // When getBitmap yields null, toGrayscale and getTransparentBitmap return null and the
        // icon view is left as it was; only the running and default cases load the image by URL
        // instead.
        Bitmap bm = mImageHelper.getBitmap(vUrl);
        // A null or empty organisation name hides the account line with INVISIBLE, so it still
        // keeps its space in the layout.
        if (pDevice.orgName != null && !pDevice.orgName.equals("")) {
            holder.tv_account.setVisibility(View.VISIBLE);
            holder.tv_account.setText(pDevice.orgName);
        } else {
            holder.tv_account.setVisibility(View.INVISIBLE);
        }

        // A disabled device (shutDownStatus "DISABLE" in any letter case) or an unactivated one
        // (activationFlag "0") gets a fully grey icon and grey text, and its time and positioning
        // lines are hidden.
        if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE") || (pDevice.activationFlag.equals("0"))) {
            // Saturation 0 removes all colour from the icon.
            Bitmap result = toGrayscale(bm, 0);
            if (result != null) {
                holder.icon.setImageBitmap(result);
            }
            holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));

            /*状态*/

            //判断是否停止使用
            if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {

                // Disabled takes precedence over unactivated when both flags hold.
                status = LanguageUtil.getInstance().getString("device_stop_used");

            } else {
                status = LanguageUtil.getInstance().getString("main_device_status_unactivated");

            }


            holder.tv_time.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setVisibility(View.GONE);
        } else {
            //判断设备是否过期
            if (pDevice.expireFlag.equals("0")) {

                // Expiry is only checked for devices that are neither disabled nor unactivated; an
                // expired device is drawn like a disabled one but labelled as expired.
                status = LanguageUtil.getInstance().getString("device_expire");

                Bitmap result = toGrayscale(bm, 0);
                if (result != null) {
                    holder.icon.setImageBitmap(result);
                }
                holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                holder.tv_distance.setVisibility(View.GONE);
            } else {
                // Visibility is restored because a recycled row may have been hidden by an earlier
                // greyed device; later steps can still hide these lines.
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_distance.setVisibility(View.VISIBLE);


                /*设备状态*/
                switch (pDevice.status) {
                    // Offline: grey icon and grey text, with the idle time left visible.
                    case "0": {
                        Bitmap result = toGrayscale(bm, 0);
                        if (result != null) {
                            holder.icon.setImageBitmap(result);
                        }
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        status = LanguageUtil.getInstance().getString("main_device_status_offline");
                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        break;
                    }
                    case "1": {
                        // Static: the icon is darkened, not greyed; with number 10 each colour
                        // channel is scaled by (10 + 64) / 128 = 0.578125, so a red value of 200
                        // becomes about 115.
                        Bitmap static_result = getTransparentBitmap(bm, 10);
                        if (static_result != null) {
                            holder.icon.setImageBitmap(static_result);
                        }
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                        status = LanguageUtil.getInstance().getString("main_device_status_static");
                        holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                    }
                    // Running: unlike the greyed cases the icon comes from loadImage, so it
                    // appears even when getBitmap had nothing; the idle time line is hidden.
                    case "2":
                        mImageHelper.loadImage(vUrl, holder.icon);
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_4bde1c));
                        status = LanguageUtil.getInstance().getString("main_device_status_running");
                        holder.tv_time.setVisibility(View.GONE);
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                    // Any other code keeps the coloured icon and normal text colours with a grey
                    // state colour, and sets no status text.
                    default:
                        mImageHelper.loadImage(vUrl, holder.icon);
                        holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                        holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                        holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                        holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                        break;
                }
                // For any status other than "0", a speedType other than "0" replaces the status
                // with the online label and clears the idle time; e.g. status "1" with speedType
                // "2" shows online with no time, while status "0" keeps the offline label whatever
                // speedType is.
                if (!pDevice.speedType.equalsIgnoreCase("0") && !pDevice.status.equalsIgnoreCase("0")) {

                    status = LanguageUtil.getInstance().getString("common_online");
                    vTiem = "";
                }
            }
        }

        // The time line ends up hidden whenever its final text is empty, which covers both an
        // empty timestamp and the online override above.
        holder.tv_time.setText(vTiem);
        if (holder.tv_time.getText().equals("")) {
            holder.tv_time.setVisibility(View.GONE);
        }
        holder.tv_state.setText(status);
        // The combined owner and plate text is preferred; the device name is used only when that
        // text is null or empty.
        holder.tv_name.setText(TextUtils.isEmpty(pDevice.carOwnerAndPlateNumber) ? pDevice.deviceName : pDevice.carOwnerAndPlateNumber);
        holder.tv_imei.setText("IMEI:" + pDevice.imei);

        // type stays empty for an empty posType and for any value not listed, which hides the
        // positioning line below; its text is still set with the prefix.
        String type = "";
        switch (pDevice.posType) {
            case "GPS":
                type = LanguageUtil.getInstance().getString("main_device_list_locate_gps");
                break;
            case "LBS":
                type = LanguageUtil.getInstance().getString("main_device_list_locate_lbs");
                break;
            case "WIFI":
                type = LanguageUtil.getInstance().getString("main_device_list_locate_wifi");
                break;
            case "BEACON":
                type = LanguageUtil.getInstance().getString("main_device_list_locate_bluetooth");
                break;
            case "":
                type = "";
                break;
        }
        if (type.isEmpty()) holder.tv_distance.setVisibility(View.GONE);
        // For posType "GPS" the line reads the "trace_point_locate_type2" label followed by the
        // GPS label.
        holder.tv_distance.setText(LanguageUtil.getInstance().getString("trace_point_locate_type2") + type);


        //设备列表项点击事件
        holder.ll_car.setOnClickListener(new View.OnClickListener() {
            // The row, track, history and more handlers check in the same order: disabled first,
            // then activationFlag "1" with expireFlag "0"; only when neither holds is an activity
            // started. An unactivated device (activationFlag "0") that is not disabled passes both
            // checks.
            @Override
            public void onClick(View v) {
                /**
                 * 停用
                 */
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                }
                /**
                 * 设备失效无跳转
                 */
                else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    // An activated but expired device only shows a message and opens nothing.
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                }
                /**
                 * 设备未失效且未停用，可以进行相关操作
                 */
                else {
                    Bundle vBundle = new Bundle();
                    vBundle.putSerializable("device", pDevice);
                    // The cast requires the list from getList() to be Serializable, as ArrayList
                    // is; the whole result list travels with the selected device.
                    vBundle.putSerializable("arraylist", (Serializable) getList());
                    // Read at click time so the choice between DeviceSingleWebActivity and
                    // DeviceSingleActivity follows the current preference, defaulting to the
                    // native screen when the key is absent.
                    mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
                    Intent vIntent;
                    if (mIsShowWebMap) {
                        vIntent = new Intent(mCtx, DeviceSingleWebActivity.class);
                    } else {
                        vIntent = new Intent(mCtx, DeviceSingleActivity.class);
                    }
                    vIntent.putExtras(vBundle);
                    mCtx.startActivity(vIntent);
                }
            }
        });

        holder.tv_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 停用
                 */
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                }
                /**
                 * 设备失效无跳转
                 */
                else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                }
                /**
                 * 设备未失效且未停用，可以进行相关操作
                 */
                else {
                    // The tracking screens get the device's fields as separate string extras
                    // rather than the Device object, plus the result list.
                    Intent vIntent;
                    Bundle vBundle = new Bundle();
                    vBundle.putString("imei", pDevice.imei);
                    vBundle.putString("devicename", pDevice.getVehicleName());
                    vBundle.putString("speedType", pDevice.speedType);
                    vBundle.putString("ActivationFlag", pDevice.activationFlag);
                    vBundle.putString("ExpireFlag", pDevice.expireFlag);
                    vBundle.putSerializable("arraylist", (Serializable) getList());
                    // The user id is added only when a user and its id both exist, so the
                    // receiving screen may get no "userid" extra.
                    if (GlobalData.getUser() != null && GlobalData.getUser().id != null)
                        vBundle.putSerializable("userid", GlobalData.getUser().id);
                    mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
                    if (mIsShowWebMap) {
                        vIntent = new Intent(mCtx, DeviceTrackWebActivity.class);
                    } else {
                        vIntent = new Intent(mCtx, DeviceTrackActivity.class);
                    }
                    vIntent.putExtras(vBundle);
                    mCtx.startActivity(vIntent);
                }
            }
        });

        holder.tv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 停用
                 */
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                }
                /**
                 * 设备失效无跳转
                 */
                else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                }
                /**
                 * 设备未失效且未停用，可以进行相关操作
                 */
                else {
                    // The history screens get no result list, only the device's IMEI, icon, name
                    // and its trip and OBD flags.
                    Intent vIntent;
                    Bundle vBundle = new Bundle();
                    vBundle.putString("imei", pDevice.imei);
                    vBundle.putString("icon", pDevice.icon);
                    vBundle.putString("devicename", pDevice.getVehicleName());
                    vBundle.putString("tripflag", pDevice.tripFlag);
                    vBundle.putString("isobd", pDevice.isOBDflag);
                    mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
                    if (mIsShowWebMap) {
                        vIntent = new Intent(mCtx, DevicePointWebActivity.class);
                    } else {
                        vIntent = new Intent(mCtx, DevicePointActivity.class);
                    }
                    vIntent.putExtras(vBundle);
                    mCtx.startActivity(vIntent);
                }
            }
        });

        holder.tv_command.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 体验用户无此功能
                 */
                if (Functions.isTasteAccount(mCtx)) {
                    // Checked before the device flags, so an account for which
                    // Functions.isTasteAccount is true gets this message for every device, even a
                    // disabled one.
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("protocol_test_account_no_right"));
                }
                /**
                 * 停用
                 */
                else if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                }
                /**
                 * 设备失效无跳转
                 */
                else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                }
                /**
                 * 设备未失效且未停用，可以进行相关操作
                 */
                else {
                    // The command screen is always CommandActivity, independent of the web map
                    // preference, and receives only the IMEI and icon.
                    Intent vIntent = new Intent(mCtx, CommandActivity.class);
                    Bundle vBundle = new Bundle();
                    vBundle.putString("imei", pDevice.imei);
                    vBundle.putString("icon", pDevice.icon);
                    vIntent.putExtras(vBundle);
                    mCtx.startActivity(vIntent);
                }
            }
        });

        holder.tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 停用
                 */
                if (pDevice.shutDownStatus.equalsIgnoreCase("DISABLE")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("device_stop_use_provider"));
                }
                /**
                 * 设备失效无跳转
                 */
                else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx, LanguageUtil.getInstance().getString("user_cant_use_device"));
                }
                /**
                 * 设备未失效且未停用，可以进行相关操作
                 */
                else {
                    // Unlike the other handlers, the extras go straight onto the intent, with the
                    // Device object and the result list as Serializable values.
                    Intent vIntent = new Intent(mCtx, MoreOperationActivity.class);
                    vIntent.putExtra("device", pDevice);
                    vIntent.putExtra("arraylist", (Serializable) getList());
                    mCtx.startActivity(vIntent);
                }
            }
        });
    }

    /**
     * 获取设备图标的url
     */
    private String getPngName(Device pDevice) {
        // Builds ICON_HOST + "list_" + icon, or "list_other" when icon is null or empty, then a
        // size suffix; e.g. icon "car" on a screen 1080 wide gives ICON_HOST + "list_car_3.png",
        // and on one 720 wide gives ICON_HOST + "list_car_2.png".
        StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append(TextUtils.isEmpty(pDevice.icon) ? "list_other" : "list_" + pDevice.icon);
        // Only widths strictly above 720 get the "_3" variant.
        if (GlobalData.mScreenWidth > 720) {
            vUrl.append("_3.png");
        } else {
            vUrl.append("_2.png");
        }
        return vUrl.toString();
    }

    /**
     * 图片变灰函数
     *
     * @param bmp 原图，为 null 时直接返回 null
     * @param rgb 饱和度 (0~1)
     * @return Bitmap
     */
    public static Bitmap toGrayscale(Bitmap bmp, double rgb) {
        // Draws into a new ARGB_8888 bitmap of the same size, so the source bitmap itself is left
        // unchanged.
        Bitmap btm = null;
        if (bmp != null) {
            Paint paint = new Paint();
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            btm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(btm);
            ColorMatrix cm = new ColorMatrix();
            // ColorMatrix.setSaturation takes 0 for grey and 1 for the original colours, with
            // values in between blending the two.
            cm.setSaturation((float) rgb);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmp, 0, 0, paint);
        } else {
            // Null input yields null, which every caller here checks before setting the icon.
            btm = bmp;
        }
        return btm;
    }

    /**
     * 按 (number + 64) / 128 的比例缩放图片的 RGB 通道，透明度不变
     *
     * @param sourceImg 原图，为 null 时返回 null
     * @param number    缩放参数
     * @return Bitmap
     */
    private Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        if (null == sourceImg) {
            return null;
        }
        // A new bitmap is drawn, leaving sourceImg untouched.
        Bitmap bitmap = Bitmap.createBitmap(sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        // number 64 gives a factor of 1 (unchanged), 0 gives 0.5 and 10 gives 0.578125; channel
        // results above 255 are clamped by the colour filter.
        float contrast = (float) ((number + 64) / 128.0);
        // Row-major 4x5 matrix: the first three rows scale red, green and blue with no offset, and
        // the last row copies alpha unchanged.
        float matrix[] =
                {contrast, 0, 0, 0, 0,
                        0, contrast, 0, 0, 0,
                        0, 0, contrast, 0, 0,
                        0, 0, 0, 1, 0};
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.set(matrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(sourceImg, 0, 0, paint);
        return bitmap;
    }
}
