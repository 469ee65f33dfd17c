/*
 * Binds each Device in the list to one row showing its icon, name, IMEI, idle time, status and
 * position source, and wires the row's buttons to open map, track, playback, command and more
 * screens. Icons come from a host URL built by getPngName, and bindDataToView triggers
 * getWebBitmap when needGetWebData is set. getWebBitmap fills the shared mBitmaps list on a
 * background thread and stores each device's position in device.bitmap, so a row looks up its own
 * icon by index. Activation, expiry and status decide whether that icon is shown greyed, darkened
 * or loaded straight from the URL. The bitmap helpers below are the image filters used for those
 * looks.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：设备列表数据适配器
 */
public class CarListviewAdapter extends BaseViewHolderAdapter<Device,CarListviewAdapter.ViewHolder> {

    /**
     * Fetches icons synchronously in getWebBitmap and loads them straight into an ImageView for
     * moving devices.
     */
    private ImageHelper mImageHelper;

    /**
     * Opened once in the constructor but read again on every click, so a change to is_show_web_map
     * applies to the next tap without rebuilding the adapter.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Holds only the value read by the latest click; each listener reloads it before choosing
     * between the web map and the native map activity.
     */
    private boolean mIsShowWebMap;

    public CarListviewAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
        mCtx = ctx;
        mImageHelper = imgloader;

        // Mode 0 is Context.MODE_PRIVATE.
        mSharedPreferences = mCtx.getSharedPreferences("web_map_shared",0);
    }

    /**
     * Inflates without a parent, so the root layout's params are not applied against the list
     * until the row is attached.
     */
    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vView=inflater.inflate(R.layout.device_list_item, null);
        return vView;
    }

    /**
     * Looks up every child view once per inflated row so bindDataToView can reuse the holder
     * instead of searching again.
     */
    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vViewHolder=new ViewHolder();
        vViewHolder.ll_car=view.findViewById(R.id.ll_car);
        vViewHolder.icon=(ImageView)view.findViewById(R.id.device_list_item_car_img);
        vViewHolder.tv_name=(TextView)view.findViewById(R.id.device_list_item_car_name);
        vViewHolder.tv_time=(TextView)view.findViewById(R.id.device_list_item_car_time);
        vViewHolder.tv_state=(TextView)view.findViewById(R.id.device_list_item_car_state);
        vViewHolder.tv_imei=(TextView)view.findViewById(R.id.device_list_item_car_imei);
        vViewHolder.tv_distance=(TextView)view.findViewById(R.id.device_list_item_car_distance);
        vViewHolder.tv_track=(TextView)view.findViewById(R.id.device_list_item_track);
        vViewHolder.tv_history=(TextView)view.findViewById(R.id.device_list_item_history);
        vViewHolder.tv_command=(TextView)view.findViewById(R.id.device_list_item_command);
        vViewHolder.tv_more=(TextView)view.findViewById(R.id.device_list_item_more);
        // Sets default texts here; bindDataToView overwrites the state text on every bind, and the
        // four button captions stay as set.
        initWidgets(vViewHolder);

        return vViewHolder;
    }

    private void initWidgets(ViewHolder viewHolder){
        viewHolder.tv_state.setText(mLanguageUtil.getString("common_item_state_going_text"));

        viewHolder.tv_track.setText(mLanguageUtil.getString("main_list_track"));
        viewHolder.tv_history.setText(mLanguageUtil.getString("main_list_trace"));
        viewHolder.tv_command.setText(mLanguageUtil.getString("main_list_commond"));
        viewHolder.tv_more.setText(mLanguageUtil.getString("main_list_more"));
    }


    //在后台加载设备列表图标
    private void getWebBitmap(){
        // Empties the index-aligned icon list before refilling it, and clears needGetWebData so
        // rebinding rows does not start another loader thread until the flag is set again.
        mBitmaps.clear();
        needGetWebData=false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Icons are added in list order, so mBitmaps.get(i) belongs to getList().get(i); a
                // failed fetch still adds its result so later indexes stay aligned.
                for (int i=0;i<getList().size();i++){
                    String vUrl = getPngName(getList().get(i));
                    mBitmaps.add(mImageHelper.getBitmap(vUrl));
                    // Records the device's own slot, which bindDataToView compares with
                    // mBitmaps.size() to tell whether its icon has arrived yet.
                    getList().get(i).bitmap=i;
                }
            }
        }).start();
    }

    /**
     * Chooses the icon filter and text colours from activationFlag, then expireFlag, then status,
     * in that order of priority; sets the texts; then replaces the five click listeners with ones
     * that capture this row's device.
     */
    @Override
    public void bindDataToView(final ViewHolder holder, final Device pDevice, int position) {

        if (needGetWebData){
            getWebBitmap();
        }


        String status=null;
        String vTiem = "";
        // An empty time string leaves vTiem empty, which later hides the time view.
        if(!(pDevice.time.equals(""))){
            vTiem= Functions.getIdelTiem(pDevice.time);
        }

        String vUrl = getPngName(pDevice);

        Bitmap bm = null;
        // While the loader thread has not yet reached this device's slot, the size check fails and
        // the row falls back to the bundled default icon; a later rebind picks up the fetched one.
        if (mBitmaps.size()>pDevice.bitmap){
            bm = mBitmaps.get(pDevice.bitmap);
        }

        if (bm==null) bm = BitmapFactory.decodeResource(mCtx.getResources(),R.drawable.device_list_icon);


        // An unactivated device takes this branch whatever its expiry or status, and is greyed the
        // same way as an offline one.
        if (pDevice.activationFlag.equals("0")) {
            // Only reached if decoding the bundled default icon also gave null; returning here
            // leaves the recycled row's texts and listeners as they were.
            if (bm == null) {
                return;
            }

            // Saturation 0 removes all colour, giving a grey copy; the original bitmap in mBitmaps
            // is not changed.
            Bitmap result = toGrayscale(bm, 0);
            if (result != null) {
                holder.icon.setImageBitmap(result);
            }

            holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            status = mLanguageUtil.getString("main_device_status_unactivated");

            // Hiding time and distance in both greyed branches is why the else branch below makes
            // them visible again before any other work, because rows are reused.
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setVisibility(View.GONE);
        }else if (pDevice.expireFlag.equals("0")) {
            if (bm == null) {
                return;
            }

            Bitmap result = toGrayscale(bm, 0);
            if (result != null) {
                holder.icon.setImageBitmap(result);
            }

            holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            status = mLanguageUtil.getString("device_expire");

            holder.tv_time.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
            holder.tv_distance.setVisibility(View.GONE);
        } else {
            holder.tv_time.setVisibility(View.VISIBLE);
            holder.tv_distance.setVisibility(View.VISIBLE);

            // Status "0" is offline, "1" is static, "2" is moving; any other value loads the
            // colour icon and leaves status null, so the state text shows empty.
            switch (pDevice.status) {
                case "0":// 不在线

                    if (bm == null) {
                        return;
                    }

                    Bitmap result = toGrayscale(bm, 0);
                    if (result != null) {
                        holder.icon.setImageBitmap(result);
                    }

                    holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                    status = mLanguageUtil.getString("main_device_status_offline");

                    holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                    holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                    holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                    holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));
                    break;
                case "1":
                    if (bm == null) {
                        return;
                    }

                    // Number 10 gives contrast (10 + 64) / 128 = 0.578125, so each RGB channel is
                    // scaled to about 58% while alpha stays unchanged, a darkened copy of the
                    // icon.
                    Bitmap static_result = getTransparentBitmap(bm, 10);
                    if (static_result != null) {
                        holder.icon.setImageBitmap(static_result);
                    }

                    holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                    status = mLanguageUtil.getString("main_device_status_static");

                    holder.tv_time.setTextColor(mCtx.getResources().getColor(R.color.common_color_f10627));
                    holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                    holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                    holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                    break;
                case "2":

                    // Moving devices skip mBitmaps and load the colour icon straight from the URL
                    // into the view, so the icon does not depend on the background loader.
                    mImageHelper.loadImage(vUrl, holder.icon);

                    holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_4bde1c));
                    status = mLanguageUtil.getString("common_item_state_going_text");

                    holder.tv_time.setVisibility(View.GONE);

                    holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                    holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                    holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                    break;
                default:

                    mImageHelper.loadImage(vUrl, holder.icon);

                    holder.tv_state.setTextColor(mCtx.getResources().getColor(R.color.common_color_bcbcbc));

                    holder.tv_name.setTextColor(mCtx.getResources().getColor(R.color.common_text_4));
                    holder.tv_imei.setTextColor(mCtx.getResources().getColor(R.color.common_color_5d5d5d));
                    holder.tv_distance.setTextColor(mCtx.getResources().getColor(R.color.common_color_9a9a9a));
                    break;
            }

            // A non-zero speedType on a device that is not offline overrides the state text with
            // "online" and clears the idle time, which then hides the time view below.
            if (!pDevice.speedType.equalsIgnoreCase("0") && !pDevice.status.equalsIgnoreCase("0")) {
                status = mLanguageUtil.getString("common_online");
                vTiem = "";
            }
        }

        holder.tv_time.setText(vTiem);
        // Covers every branch: any row whose time text ended up empty hides the time view, even if
        // the else branch made it visible.
        if(holder.tv_time.getText().equals("")){
            holder.tv_time.setVisibility(View.GONE);
        }
        holder.tv_state.setText(status);
        holder.tv_name.setText(pDevice.deviceName);
        holder.tv_imei.setText("IMEI:" + pDevice.imei);

        String type = "";
        // GPS, LBS, WIFI and BEACON map to localized labels; the empty case and any unknown value
        // both leave type empty, so the distance view shows nothing.
        switch (pDevice.posType) {
            case "GPS":
                type = mLanguageUtil.getString("main_device_list_locate_gps");
                break;
            case "LBS":
                type = mLanguageUtil.getString("main_device_list_locate_lbs");
                break;
            case "WIFI":
                type = mLanguageUtil.getString("main_device_list_locate_wifi");
                break;
            case "BEACON":
                type = mLanguageUtil.getString("main_device_list_locate_bluetooth");
                break;
            case "":
                type = "";
                break;
            default:
                break;
        }

        holder.tv_distance.setText(type);

        // Each listener captures this bind's pDevice, so rebinding a recycled row replaces the
        // previous device's handler.
        holder.ll_car.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A device with activationFlag "1" and expireFlag "0" only gets a toast; any other
                // combination, including an unactivated one, opens the single-device map.
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("user_cant_use_device"));
                }else{
                    Bundle vBundle = new Bundle();
                    vBundle.putSerializable("device", pDevice);
                    // Passes the full list minus blocked devices; getDeviceList also clears latLng
                    // and marker on every device in the adapter's data.
                    vBundle.putSerializable("arraylist", getDeviceList());

                    // Read at click time so the choice follows the current preference; default
                    // false selects the native map activity.
                    mIsShowWebMap=mSharedPreferences.getBoolean("is_show_web_map",false);

                    Intent vIntent;
                    if (mIsShowWebMap){
                        vIntent = new Intent(mCtx, DeviceSingleWebActivity.class);
                    }else {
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
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("user_cant_use_device"));
                }else{
                    Bundle vBundle = new Bundle();
                    vBundle.putString("imei", pDevice.imei);
                    vBundle.putString("devicename", pDevice.getVehicleName());
                    vBundle.putString("speedType", pDevice.speedType);
                    vBundle.putString("ActivationFlag", pDevice.activationFlag);
                    vBundle.putString("ExpireFlag", pDevice.expireFlag);
                    vBundle.putSerializable("arraylist", getDeviceList());

                    // userid is added only when a user and its id are both present, so the
                    // receiving screen may find it absent.
                    if (GlobalData.getUser()!=null){
                        if (GlobalData.getUser().id!=null){
                            vBundle.putSerializable("userid", GlobalData.getUser().id);
                        }
                    }

                    mIsShowWebMap=mSharedPreferences.getBoolean("is_show_web_map",false);

                    Intent vIntent;
                    if (mIsShowWebMap){
                        vIntent = new Intent(mCtx, DeviceTrackWebActivity.class);
                    }else {
                        vIntent = new Intent(mCtx, DeviceTrackActivity.class);
                    }

                    vIntent.putExtras(vBundle);
                    mCtx.startActivity(vIntent);
                }
            }
        });

        // Playback receives the device's own fields only, with no device list, unlike the map and
        // track screens.
        holder.tv_history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("user_cant_use_device"));
                }else{
                    Bundle vBundle = new Bundle();
                    vBundle.putString("imei", pDevice.imei);
                    vBundle.putString("icon", pDevice.icon);
                    vBundle.putString("devicename", pDevice.getVehicleName());
                    vBundle.putString("tripflag", pDevice.tripFlag);
                    vBundle.putString("isobd", pDevice.isOBDflag);

                    mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);

                    Intent vIntent;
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
                // The test account check comes first, so such accounts are refused even for
                // devices that would pass the blocked-device check.
                if (Functions.isTasteAccount(mCtx)) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("protocol_test_account_no_right"));
                } else if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("user_cant_use_device"));
                }else {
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
                if (pDevice.activationFlag.equalsIgnoreCase("1") && pDevice.expireFlag.equalsIgnoreCase("0")) {
                    ToastUtil.showToast(mCtx,mLanguageUtil.getString("user_cant_use_device"));
                }else{
                    Intent vIntent = new Intent(mCtx, MoreOperationActivity.class);
                    // Resolves to the Serializable overload, the same way the device is put into a
                    // Bundle above.
                    vIntent.putExtra("device", pDevice);
                    vIntent.putExtra("arraylist", getDeviceList());
                    mCtx.startActivity(vIntent);
                }
            }
        });

    }

    /**
     * Draws the source through a diagonal colour matrix onto a new ARGB_8888 bitmap of the same
     * size; number below 64 darkens, 64 leaves colours as they are, and above 64 brightens until
     * channels clip.
     */
    private Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
        // 产生一个同样大小的画布
        Bitmap bmp = Bitmap.createBitmap(sourceImg.getWidth(),
                sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
        float contrast = (float) ((number + 64) / 128.0);// 对比度
        ColorMatrix cMatrix = new ColorMatrix();
        // Rows are R, G, B, A: the first three scale their own channel by contrast with no offset,
        // and the last passes alpha through unchanged.
        cMatrix.set(new float[] { contrast, 0, 0, 0, 0, 0, contrast, 0, 0, 0,
                0, 0, contrast, 0, 0, 0, 0, 0, 1, 0 });
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));// 设置颜色
        // 得到画布对像
        Canvas canvas = new Canvas(bmp);
        // 将原始图片画到画布上
        canvas.drawBitmap(sourceImg, 0, 0, paint);

        return bmp;
    }

    /**
     * Brightens rather than removing colour: each channel becomes 1.1 × value + 30, clamped at
     * 255, with alpha kept; for example red 100 becomes 140 and red 220 becomes 272, clamped to
     * 255.
     */
    public Bitmap lineGrey(Bitmap image) { // 线性灰度化
        int width = image.getWidth();
        int height = image.getHeight();
        // 创建线性拉升灰色图像
        Bitmap linegray = image.copy(Bitmap.Config.ARGB_8888, true);
        // 依次循环对图像的像素进行处理
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // 得到每点的像素值
                int col = image.getPixel(i, j);
                // Alpha is masked but not shifted, so it can be ORed back into the top byte
                // unchanged.
                int alpha = col & 0xFF000000;
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = (col & 0x000000FF);
                // 增加了图像的亮度
                red = (int) (1.1 * red + 30);
                green = (int) (1.1 * green + 30);
                blue = (int) (1.1 * blue + 30);
                // 对图像像素越界进行处理
                if (red >= 255) {
                    red = 255;
                }
                if (green >= 255) {
                    green = 255;
                }
                if (blue >= 255) {
                    blue = 255;
                }
                // 新的ARGB
                int newColor = alpha | (red << 16) | (green << 8) | blue;
                // 设置新图像的RGB值
                linegray.setPixel(i, j, newColor);
            }
        }
        return linegray;
    }

    /**
     * Returns a new ARGB_8888 copy drawn with saturation rgb: 0 gives full greyscale and 1 keeps
     * the original colours; a null input is returned as null.
     */
    public static Bitmap toGrayscale(Bitmap bmp, double rgb) {
        if (bmp == null) {
            return bmp;
        }
        // 位图画笔
        Paint paint = new Paint();
        int height = bmp.getHeight();
        int width = bmp.getWidth();
        // 创建位图
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // 在指定的位图上创建画布
        Canvas c = new Canvas(bitmap);
        // 颜色矩阵
        ColorMatrix cm = new ColorMatrix();
        // The parameter is a saturation factor, not a colour value; the double is narrowed to
        // float.
        cm.setSaturation((float)rgb);
        // 颜色矩阵过滤器
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        // 设置位图画笔的过滤器
        paint.setColorFilter(f);
        // 给画布绘画内容
        c.drawBitmap(bmp, 0, 0, paint);
        return bitmap;
    }

    /**
     * Computes a weighted grey per pixel, 0.3 R + 0.59 G + 0.11 B, truncated; for example R 200, G
     * 100, B 50 gives 60 + 59 + 5.5 = 124.5, stored as 124.
     */
    public Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] pixels = new int[width * height];
        img.getPixels(pixels, 0, width, 0, 0, width, height);

        // Every output pixel is forced fully opaque, so transparent areas of the source lose their
        // transparency.
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                // The array is row-major with stride width, so row i, column j sits at width * i +
                // j.
                int grey = pixels[width * i + j];

                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        // RGB_565 keeps 5 or 6 bits per channel and no alpha, so the grey levels are coarsened
        // when stored.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * 替换图片颜色
     */
    public static Bitmap replaceBitmapColor(Bitmap oldBitmap, int oldColor,
                                            int newColor) {
        // Works on a mutable ARGB_8888 copy so the caller's bitmap is left untouched.
        Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        int mArrayColorLengh = mBitmapWidth * mBitmapHeight;
        int[] mArrayColor = new int[mArrayColorLengh];
        for (int i = 0; i < mBitmapHeight; i++) {// 从第一行（即y=0行）开始
            for (int j = 0; j < mBitmapWidth; j++) {// 在第i行上 +
                // 循环从第一列开始的每一个像素
                int color = mBitmap.getPixel(j, i);// 获取第i行第j列像素的颜色
                // Matches the full ARGB int exactly, so a pixel differing only in alpha or by one
                // channel step is not replaced.
                if (color == oldColor) {// 如果当前像素的颜色等于要过滤的颜色
                    mBitmap.setPixel(j, i, newColor);
                }
            }
        }
        return mBitmap;
    }

    /**
     * Builds ICON_HOST + "list_" + icon, or "list_other" when icon is empty, plus a density
     * suffix; for example icon "car" on a 1080-pixel-wide screen gives ICON_HOST +
     * "list_car_3.png".
     */
    private String getPngName(Device pDevice){
        StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).
                append(pDevice.icon.isEmpty() ? "list_other" : "list_" + pDevice.icon);

        // Widths above 720 pick the _3 image; exactly 720 and below pick _2.
        if (GlobalData.mScreenWidth > 720) {
            vUrl.append("_3.png");
        } else {
            vUrl.append("_2.png");
        }

        return vUrl.toString();
    }

    /**
     * Collects devices that are not blocked (activationFlag "1" with expireFlag "0") for passing
     * to other screens, returning an empty list when the adapter has no data.
     */
    private Serializable getDeviceList() {
        List<Device> vList = new ArrayList<>();
        if (mDatas.size() > 0) {
            for (Device device : mDatas) {
                // Cleared on every device, including the ones skipped below, and on the adapter's
                // own objects, so rows keep no latLng or marker after any click that builds this
                // list.
                device.latLng = null;
                device.marker = null;

                if (device.activationFlag.equalsIgnoreCase("1") && device.expireFlag.equalsIgnoreCase("0")) {
                    continue;
                } else {
                    vList.add(device);
                }
            }
        }
        // The ArrayList itself is Serializable, so the cast does not fail.
        return (Serializable) vList;
    }
    
    
    /**
     * Child views of one row, filled once in createAndBindViewHolder and reused on every bind of
     * that row.
     */
    class ViewHolder{
    	private View ll_car;
    	private ImageView icon;
    	private TextView tv_name;
    	private TextView tv_time;
    	private TextView tv_state;
    	private TextView tv_imei;
    	private TextView tv_distance;
    	
    	private TextView tv_track;
    	private TextView tv_history;
    	private TextView tv_command;
    	private TextView tv_more;
    }
	

}
