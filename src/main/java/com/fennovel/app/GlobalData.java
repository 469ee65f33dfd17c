/*
 * Holds process-wide state in static fields: the current user, the login token and when it was
 * set, the selected device, the last known location and a copy of the server addresses. setUser
 * caches the user in memory, stamps the token time and saves a JSON copy through SharedPre.
 * getUser parses that saved JSON when nothing is cached. initApiHost must run before the host
 * switch methods, because toReleasApiHost restores only what initApiHost copied.
 */
package com.fennovel.app;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData {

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
     * Returns the position of the first device whose imei equals pIMEI, or -1 for a null list or
     * no match; with imeis [a, b] and pIMEI b the result is 1.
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
     * When no imei matches, this falls back to the first element instead of null, so null comes
     * back only for a null or empty list; with imeis [a, b] and pIMEI c it returns the device with
     * imei a.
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

    private static UserInfo mUserInfo;
    /**
     * A null argument changes nothing. Otherwise the token and its timestamp are set along with
     * the cached user, and the JSON is saved.
     */
    public static void setUser(UserInfo pUserInfo) {
        if (pUserInfo != null) {
            setToken(pUserInfo.getToken());
            mUserInfo = pUserInfo;
            String infoJson = createUserInfoJson(pUserInfo);
            SharedPre.getInstance(MainApplication.getInstance()).saveUserInfoJson(infoJson);
        }
    }

    /**
     * 创建用户信息字符串
     *
     * @param pUserInfo
     * @return
     */
    private static String createUserInfoJson(UserInfo pUserInfo) {
        String vString = "";
        if (pUserInfo == null)
            return vString;

        // Every field passes through filterNull before it is added. If a JSONException occurs,
        // null is returned, and saveUserInfoJson receives null.
        JSONObject vObj = new JSONObject();
        try {
            vObj.put("loginUser", pUserInfo.filterNull(pUserInfo.loginUser));
            vObj.put("email", pUserInfo.filterNull(pUserInfo.email));
            vObj.put("userId", pUserInfo.filterNull(pUserInfo.getUserId()));
            vObj.put("language", pUserInfo.filterNull(pUserInfo.language));
            vObj.put("name", pUserInfo.filterNull(pUserInfo.name));
            vObj.put("userTel", pUserInfo.filterNull(pUserInfo.userTel));
            vObj.put("timeZones", pUserInfo.filterNull(pUserInfo.timeZones));
            vObj.put("userType", pUserInfo.filterNull(pUserInfo.userType));
            vObj.put("parentFlag", pUserInfo.filterNull(pUserInfo.parentFlag));
            vObj.put("companyName", pUserInfo.filterNull(pUserInfo.companyName));
            vObj.put("loginToken", pUserInfo.filterNull(pUserInfo.loginToken));
            vObj.put("orgId", pUserInfo.filterNull(pUserInfo.orgId));
            vString = vObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            vString = null;
        }
        return vString;
    }



    /**
     * Clears only the in-memory user, so isLogin becomes false. The token and the saved JSON
     * remain, so getUser rebuilds the user from storage afterwards.
     */
    public static void logout() {
        mUserInfo = null;
    }

    /**
     * With no recorded location, this returns a new default and leaves mLatLng null. The default
     * is the Beijing centre when MAP_TYPE equals "baidu", ignoring case, and (0, 0) otherwise.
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
     * The rebuilt user is not stored in mUserInfo, so each call reparses storage and isLogin stays
     * false.
     */
    public static UserInfo getUser() {
        if (mUserInfo == null)
            return createUserInfo();
        return mUserInfo;
    }

    private static UserInfo createUserInfo() {

        String userInfoJson = SharedPre.getInstance(MainApplication.getInstance()).getUserInfoJson();
        Log.e("dev", "userInfoJson loaded, empty: " + TextUtils.isEmpty(userInfoJson));
        UserInfo userInfo;
        if (TextUtils.isEmpty(userInfoJson)) {
            userInfo = new UserInfo();
        } else {
            Gson gson = new GsonBuilder().create();
           userInfo = gson.fromJson(userInfoJson, UserInfo.class);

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
        return mUserInfo != null;
    }

    /**
     * True while at most 3,600,000 ms (one hour) have passed since setToken. Before any setToken
     * the stamp is 0, so the check fails.
     */
    public static boolean validateToken() {
        long current = System.currentTimeMillis();
        return (current - mCreateTokenTime) <= (60 * 60 * 1000);
    }


    /**
     * Copies Constant's current addresses into these fields. If toTestApiHost runs first, a later
     * toReleasApiHost writes the empty defaults back into Constant.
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
     * Overwrites Constant's addresses in place with test servers; the release values survive only
     * in the fields filled by initApiHost.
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
