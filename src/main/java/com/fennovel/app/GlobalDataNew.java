/*
 * Mirrors GlobalData for the UserInfonNew user type, keeping the user, the token and its
 * timestamp, the device, the location and the server addresses in static fields. setUser caches
 * the user and saves a three-field JSON (userId, token, isFirstLogin) through the same
 * saveUserInfoJson call that GlobalData uses. getUser reads it back with Gson when nothing is
 * cached. The host switch methods depend on initApiHost having copied Constant's addresses first.
 */
package com.fennovel.app;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfonNew;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalDataNew {

    public static boolean isNormalUser = true;
    public static int mTime = 60;
    public static long mstartime = 0;
    public static boolean isPush = false;
    public static String DEVICE_ID;
    private static Device mDeviec;

    public static final String AD_MALL_PAY_URL = "http://mall.example/b2c/payment_wap_result.html";
    private static String mToken;
    public static int mScreenWidth;
    private static long mCreateTokenTime;
    private static MyLatLng mLatLng;

    public static String API_HOST = "";
    public static String SHARE_API_HOST = "";
    public static String UPDATE_PATH = "";//版本信息
    public static String ADVERTISEMENT_PATH = "";//广告位
    public static String GOODS_LIST_PATH = "";//商品页面
    public static String IMG_HOST = "";

    public static String ROOM_TYPE = "";
    public static String PUSH_TOPIC_USER_ID = "";
    public static String PUSH_TOPIC_USER_TYPE = "";

    public static Device getDevice() {
        return mDeviec;
    }

    public static void setDevice(Device pDevice) {
        mDeviec = pDevice;
    }

    /**
     * Returns the index of the first device with the same imei as pIMEI, or -1 when the list is
     * null or nothing matches; imeis [x, y] with pIMEI x give 0.
     */
    public static int getIndexforIMEI(List<Device> pAllList, String pIMEI) {
        if (pAllList != null) {
            for (int i = 0; i < pAllList.size(); i++) {
                if (pAllList.get(i).imei.equals(pIMEI)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }


    /**
     * An unmatched imei still yields a device, the list's first entry; only a null or empty list
     * yields null. For example, imeis [x, y] with pIMEI z return the device with imei x.
     */
    public static Device getDeviceforIMEI(List<Device> pAllList, String pIMEI) {
        Device vD = null;
        if (pAllList != null && pAllList.size() > 0) {

            for (Device vDevice : pAllList) {
                if (vDevice.imei.equals(pIMEI)) {
                    vD = vDevice;
                    break;
                }
            }
            if (vD == null) {
                vD = pAllList.get(0);
            }


            return vD;
        } else {
            return vD;
        }
    }

    private static UserInfonNew mUserInfonNew;
    /**
     * Null input is ignored. Otherwise setToken runs first, so validateToken measures from this
     * login.
     */
    public static void setUser(UserInfonNew pUserInfonNew) {
        if (pUserInfonNew != null) {
            setToken(pUserInfonNew.getToken());
            mUserInfonNew = pUserInfonNew;
            String infoJson = createUserInfonNewJson(pUserInfonNew);
            SharedPre.getInstance(MainApplication.getInstance()).saveUserInfoJson(infoJson);
        }
    }

    /**
     * 创建用户信息字符串
     *
     * @param pUserInfonNew
     * @return
     */
    private static String createUserInfonNewJson(UserInfonNew pUserInfonNew) {
        String vString = "";
        if (pUserInfonNew == null)
            return vString;

        // Only three fields are written, with no null filtering; on a JSONException the method
        // returns null instead of a string.
        JSONObject vObj = new JSONObject();
        try {
            vObj.put("userId", pUserInfonNew.getUserId());
            vObj.put("token", pUserInfonNew.getToken());
            vObj.put("isFirstLogin", pUserInfonNew.isIsFirstLogin());
            vString = vObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            vString = null;
        }
        return vString;
    }


    /**
     * Drops just the cached user; the token and the saved JSON stay, so getUser can still rebuild
     * a user.
     */
    public static void logout() {
        mUserInfonNew = null;
    }

    /**
     * Returns a new default without storing it: the Beijing centre for a "baidu" MAP_TYPE in any
     * case, otherwise (0, 0).
     */
    public static MyLatLng getLatLng() {
        if (mLatLng == null) {
            if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                //返回北京中心点
                return new MyLatLng(39.915168d, 116.403875);
            } else {
                return new MyLatLng(0, 0);
            }

        } else {
            return mLatLng;
        }
    }

    public static void setLatLng(MyLatLng pLatLng) {
        mLatLng = pLatLng;
    }

    /**
     * A user parsed from storage is not cached, so repeated calls reparse it and isLogin stays
     * false.
     */
    public static UserInfonNew getUser() {
        if (mUserInfonNew == null)
            return createUserInfonNew();
        return mUserInfonNew;
    }

    private static UserInfonNew createUserInfonNew() {

        String userInfoJson = SharedPre.getInstance(MainApplication.getInstance()).getUserInfoJson();
        Log.e("dev", "userInfoJson loaded, empty: " + TextUtils.isEmpty(userInfoJson));
        UserInfonNew userInfo;
        if (TextUtils.isEmpty(userInfoJson)) {
            userInfo = new UserInfonNew();
        } else {
            Gson gson = new GsonBuilder().create();
            userInfo = gson.fromJson(userInfoJson, UserInfonNew.class);

        }

        return userInfo;
    }

    public static String getToken() {
        return mToken;
    }
    public static void setToken(String pToken) {
        mToken = pToken;
        mCreateTokenTime = System.currentTimeMillis();
    }


    public static boolean isLogin() {
        return mUserInfonNew != null;
    }

    /**
     * Valid for one hour (60 * 60 * 1000 ms) after setToken; with no setToken the timestamp stays
     * 0 and this returns false.
     */
    public static boolean validateToken() {
        long current = System.currentTimeMillis();
        return (current - mCreateTokenTime) <= (60 * 60 * 1000);
    }


    /**
     * Takes the snapshot that toReleasApiHost restores. Without this call, restoring writes empty
     * strings into Constant.
     */
    public static void initApiHost() {
        API_HOST = Constant.API_HOST;
        SHARE_API_HOST = Constant.SHARE_API_HOST;
        UPDATE_PATH = Constant.UPDATE_PATH;
        ADVERTISEMENT_PATH = Constant.ADVERTISEMENT_PATH;
        GOODS_LIST_PATH = Constant.GOODS_LIST_PATH;
        IMG_HOST = Constant.IMG_HOST;
    }

    public static void toReleasApiHost() {
        Constant.API_HOST = API_HOST;
        Constant.SHARE_API_HOST = SHARE_API_HOST;
        Constant.IMG_HOST = IMG_HOST;
        Constant.UPDATE_PATH = UPDATE_PATH;
        Constant.ADVERTISEMENT_PATH = ADVERTISEMENT_PATH;
        Constant.GOODS_LIST_PATH = GOODS_LIST_PATH;
    }

    /**
     * Replaces Constant's addresses with test servers; the release values can come back only from
     * this class's fields.
     */
    public static void toTestApiHost() {
        Constant.API_HOST = Constant.TEST_HOST;
        Constant.SHARE_API_HOST = Constant.SHARE_TEST_HOST;
        Constant.IMG_HOST = Constant.IMG_HOST_TEST;
        Constant.UPDATE_PATH = "http://download-test.example/";
        Constant.ADVERTISEMENT_PATH = "http://172.16.0.116:9777/ad/";
        Constant.GOODS_LIST_PATH = "http://mall-test.example";
    }

}
