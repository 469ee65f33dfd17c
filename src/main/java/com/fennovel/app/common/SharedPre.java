/*
 * Wraps one private SharedPreferences file in a process-wide singleton with typed save and get
 * methods for login state, account and profile strings, device alert toggles, language, panorama
 * flags and advertising data. getInstance must run with a Context before any instance method,
 * because it fills the static preferences handle; only the first context it receives opens the
 * file. Nearly every saver writes with commit, which blocks until stored, while saveLocalAccounts
 * uses apply. Getters return fixed defaults for absent keys: "" for strings, -1 for ad index and
 * version, 0 for the rate time, "zh" for language, and true or false depending on the flag.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

public class SharedPre {
	/**
	 * Static and assigned once, so every SharedPre call in the process reads and writes the same
	 * file.
	 */
	private static SharedPreferences share;
	public static SharedPre mSharedPre;

	public final static String WEB_MAP_SHARED = "web_map_shared"; // 配置文件

	public final static String LIST_AD_URL = "list_ad_url";
	public final static String LIST_AD_SHOWTIME = "list_ad_showtime";
	public final static String HOME_DIALOG_AD_URL = "home_dialog_ad_url";
	public final static String HOME_DIALOG_AD_SHOWTIME = "home_dialog_ad_showtime";
	public final static String AUTOLOGIN = "autologin"; // 自动登录

	public final static String APP_STATUS = "appstatus";
    public final static String IS_SHOW_WEB_MAP = "is_show_web_map";
	public final static String IS_LOGIN = "is_login";

	public final static String USER_ACCOUNT = "account"; // 表示当前登录账号
	public final static String USER_ID = "userid";
	public final static String USER_PARENTFLAG = "user_parentFlag";
	public final static String TOKEN = "token";
	public final static String USER_TEL = "user_tel";
	public final static String USER_TYPE = "user_type";
	public final static String USER_USERNAME = "username";
	public final static String ACCOUNT_LIST = "accountList";
	public final static String AD_USER_INFO = "ad_user_info";
	public final static String API_HOST = "api_host";
	public final static String AD_USER_ORG_ID = "ad_user_org_id";

	public final static String SHOWPANORAMAING = "IsShowPanoramaing";
	public final static String USER_PSWD = "password"; // 密码
	public final static String USER_TOKEN = "usertoken";
	public final static String SP_USER_ACCOUNT = "user_account";	// 表示当前登录账号
	public final static String IS_FIRST_LOGIN = "is_first_login"; // 是否第一次登录
	public final static String SINGLESHOWPANORAMAING = "singleshowpanoramaing";

	public final static String USER_COMPANY = "user_company";
	public final static String GET_VERIFY_CODE = "code";
	
	public final static String JUST_INSTALL = "justinstall";
	
	public final static String DEVICE_NOTICE = "notice";
	public final static String DEVICE_ALARM = "alarm";
	public final static String DEVICE_NOISE = "noise";
	public final static String DEVICE_VIBRATE = "vibrate";
	public final static String DEVICE_SHAKE = "shake";

	/**
	 * File name passed to getSharedPreferences; changing it would point every getter at a new,
	 * empty file.
	 */
	public final static String PET_SHERED_FILE = "police_shared_file";
	public final static String APP_RATE_TIME = "app_rate";
	public final static String LANGUAGE = "language";

    public final static String USER_INFO_JSON = "USER_INFO_JSON";
	
	/**
	 * Private so that instances come only from getInstance.
	 */
	private SharedPre() {
	}

	public static SharedPre getInstance(Context ctx) {
		// The context is used only while the handle is null; later calls ignore their argument.
		if (share == null) {
			share = ctx.getSharedPreferences(PET_SHERED_FILE, Context.MODE_PRIVATE);
		}
		if (mSharedPre == null) {
			mSharedPre = new SharedPre();
		}
		return mSharedPre;
	}

	public void putString(String key, String value) {
		// Generic access for keys without a dedicated method; strings stored here share the
		// namespace of the named constants.
		share.edit().putString(key, value).commit();
	}

	public String getString(String key, String defaultString) {
		return share.getString(key, defaultString);
	}

	/**
	 * 保存用户账号
	 */
	public void saveAccount(String account) {
		// Writes USER_ACCOUNT, which getAccount reads; getUserAccount reads a different key,
		// SP_USER_ACCOUNT.
		share.edit().putString(USER_ACCOUNT, account).commit();
	}

	/**
	 * 获取用户名
	 */
	public String getUserName() {
		return share.getString(USER_USERNAME, "");
	}

	/**
	 * 保存Token
	 */
	public void saveToken(String token) {
		share.edit().putString(TOKEN, token).commit();
	}

	/**
	 * 获取token
	 */
	public String getToken() {
		return share.getString(TOKEN, "");
	}

	/**
	 * 保存userId
	 */
	public void saveUserId(String account) {
		// saveUserId and saveUserID both write USER_ID, and getUserId and getUserID both read it,
		// so either pair sees the other's value.
		share.edit().putString(USER_ID, account).commit();
	}

	/**
	 * 获取用户id
	 */
	public String getUserId() {
		return share.getString(USER_ID, "");
	}

	public void saveUserName(String name) {
		share.edit().putString(USER_USERNAME, name).commit();
	}

	/**
	 * 获取用户账号
	 */
	public String getAccount() {
		return share.getString(USER_ACCOUNT, "");
	}

	/**
	 * 保存验证码
	 */
	public void saveVerifyCode(String pswd) {
		share.edit().putString(GET_VERIFY_CODE, pswd).commit();
	}

	/**
	 * 获取验证码
	 */
	public String getVerifyCode() {
		return share.getString(GET_VERIFY_CODE, "");
	}


	/**
	 * 保存密码
	 */
	public void saveUserPswd(String pswd) {
		// Stores the string exactly as given, under USER_PSWD.
		share.edit().putString(USER_PSWD, pswd).commit();
	}

	/**
	 * 保存公司名称
	 */
	public void saveUserCompany(String companyName) {
		share.edit().putString(USER_COMPANY, companyName).commit();
	}

	/**
	 * 获取公司名称
	 */
	public String getUserCompany() {
		return share.getString(USER_COMPANY, "");
	}

	/**
	 * 保存userType
	 */
	public void saveUserType(String type) {
		share.edit().putString(USER_TYPE, type).commit();
	}

	/**
	 * 获取userType
	 */
	public String getUserType() {
		return share.getString(USER_TYPE, "");
	}

	/**
	 * 获取userParentFlag
	 */
	public String getUserParentFlag() {
		return share.getString(USER_PARENTFLAG, "");
	}

	/**
	 * 保存userParentFlag
	 */
	public void saveUserParentFlag(String type) {
		share.edit().putString(USER_PARENTFLAG, type).commit();
	}

	/**
	 * 获取密码
	 */
	public String getUserPswd() {
		return share.getString(USER_PSWD, "");
	}

	/**
	 * 获取用户ID
	 */
	public String getUserID() {
		return share.getString(USER_ID, "");
	}

	public void saveUserID(String id) {
		share.edit().putString(USER_ID, id).commit();
	}

	/**
	 * 获取用户账号
	 */
	public String getUserAccount() {
		// Reads SP_USER_ACCOUNT, which no dedicated saver writes, so it stays "" unless set
		// through putString.
		return share.getString(SP_USER_ACCOUNT, "");
	}

	// 自动登录
	public void saveAutoLogin(boolean value) {
		share.edit().putBoolean(AUTOLOGIN, value).commit();
	}

	public boolean getAutoLogin() {
		return share.getBoolean(AUTOLOGIN, false);
	}

	public void saveAppstatus(boolean value) {
		share.edit().putBoolean(APP_STATUS, value).commit();
	}

	public boolean getAppstatus() {
		return share.getBoolean(APP_STATUS, false);
	}

	// 是否已经登录过
	public void saveHasLogin(boolean value) {
		// The literal equals the value of IS_LOGIN, so this flag and that constant name the same
		// entry.
		share.edit().putBoolean("is_login", value).commit();
	}

	public boolean getHasLogin() {
		return share.getBoolean("is_login", false);
	}

	public void saveIsFirstLogin(boolean value) {
		share.edit().putBoolean(IS_FIRST_LOGIN, value).commit();
	}

	public boolean getIsFirstLogin() {
		return share.getBoolean(IS_FIRST_LOGIN, false);
	}

	public void setShowpanorama(boolean flag) {
		share.edit().putBoolean(SHOWPANORAMAING, flag).commit();
	}

	public boolean getShowpanorama() {
		// Defaults to true, so panorama shows until it is switched off explicitly; the single-view
		// flag below behaves the same way.
		return share.getBoolean(SHOWPANORAMAING, true);
	}

	public void setSingleShowpanorama(boolean flag) {
		share.edit().putBoolean(SINGLESHOWPANORAMAING, flag).commit();
	}

	public boolean getSingleShowpanorama() {
		return share.getBoolean(SINGLESHOWPANORAMAING, true);
	}

	public void setLanguage(String language) {
		share.edit().putString(LANGUAGE, language).commit();
	}

	public String getLanguage() {
		// Returns "zh" until a language has been saved.
		return share.getString(LANGUAGE, "zh");
	}
	
	public void saveJustInstall(boolean value) {
		share.edit().putBoolean(JUST_INSTALL, value).commit();
	}

	public boolean getJustInstall() {
		// Defaults to true, so a fresh install reads true until saveJustInstall(false) is stored.
		return share.getBoolean(JUST_INSTALL, true);
	}
	
	public void saveNotice(Boolean value) {
		// The Boolean parameter is unboxed by putBoolean, so a null argument throws
		// NullPointerException; the same holds for the alarm, noise, vibrate and shake savers.
		share.edit().putBoolean(DEVICE_NOTICE, value).commit();
	}

	public boolean getNotice() {
		return share.getBoolean(DEVICE_NOTICE, true);
	}
	
	public void saveAlarm(Boolean value) {
		share.edit().putBoolean(DEVICE_ALARM, value).commit();
	}

	public boolean getAlarm() {
		return share.getBoolean(DEVICE_ALARM, true);
	}
	
	public void saveNoise(Boolean value) {
		share.edit().putBoolean(DEVICE_NOISE, value).commit();
	}

	public boolean getNoise() {
		return share.getBoolean(DEVICE_NOISE, true);
	}
	
	public void saveVibrate(Boolean value) {
		share.edit().putBoolean(DEVICE_VIBRATE, value).commit();
	}

	public boolean getVibrate() {
		return share.getBoolean(DEVICE_VIBRATE, true);
	}
	
	public void saveShake(Boolean value) {
		share.edit().putBoolean(DEVICE_SHAKE, value).commit();
	}

	public boolean getShake() {
		return share.getBoolean(DEVICE_SHAKE, true);
	}
	
	public void saveAppRateTime(long value){
		// The value is stored as a long and defaults to 0 when never saved.
		share.edit().putLong(APP_RATE_TIME, value).commit();
	}
	
	public long getAppRateTime() {
		return share.getLong(APP_RATE_TIME, 0);
	}

	public String getLocalAccounts() {
		// Returns the raw JSON written by saveLocalAccounts, or "" if none; callers parse it
		// themselves.
		return share.getString(ACCOUNT_LIST, "");
	}

	public void saveLocalAccounts(Map<String, String> accountInfo) {
		Gson vGson = new Gson();
		// Gson turns the map into a JSON object, so {a=b} becomes {"a":"b"}. The whole list is
		// replaced, and apply writes it asynchronously, unlike the other savers.
		String accountInfoString = vGson.toJson(accountInfo);
		share.edit().putString(ACCOUNT_LIST, accountInfoString).apply();
	}

	public void saveAdJson(String currTime, String json) {
		// The key is the argument followed by "AdJson", so "x" is stored under "xAdJson"; each
		// distinct argument creates a separate entry.
		share.edit().putString(currTime + "AdJson", json).commit();
	}

	public String getAdJson(String currTime) {
		return share.getString(currTime + "AdJson", "");
	}

	public String getHomeDialogAdShowtime() {
		return share.getString(HOME_DIALOG_AD_SHOWTIME, "");
	}
	public void saveHomeDialogAdShowtime(String currTime) {
		share.edit().putString(HOME_DIALOG_AD_SHOWTIME, currTime).commit();
	}

	public String getHomeDialogAdUrl() {
		return share.getString(HOME_DIALOG_AD_URL, "");
	}

	public void saveHomeDialogAdUrl(String url) {
		share.edit().putString(HOME_DIALOG_AD_URL, url).commit();
	}

	public String getListAdShowtime() {
		return share.getString(LIST_AD_SHOWTIME, "");
	}
	public void saveListAdShowtime(String currTime) {
		share.edit().putString(LIST_AD_SHOWTIME, currTime).commit();
	}

	public String getListAdUrl() {
		return share.getString(LIST_AD_URL, "");
	}

	public void saveListAdUrl(String url) {
		share.edit().putString(LIST_AD_URL, url).commit();
	}

	public void saveCurrentAdIndex(int modelId, int index) {
		// The key is "adIndex" followed by the model id, so model 7 uses "adIndex7";
		// getLastAdIndex returns -1 when nothing was saved.
		share.edit().putInt("adIndex" + modelId, index).commit();
	}

	public int getLastAdIndex(int modelId) {
		return share.getInt("adIndex" + modelId, -1);
	}

	public void saveCurrentAdVersion(int modelId, long index) {
		// Uses "adVersion" plus the model id as a long entry, separate from the index key; -1
		// means no version stored.
		share.edit().putLong("adVersion" + modelId, index).commit();
	}

	public long getAdVersion(int modelId) {
		return share.getLong("adVersion" + modelId, -1);
	}

	public void saveUserInfo(String info) {
		share.edit().putString(AD_USER_INFO, info).commit();
	}

	public String getUserInfo() {
		return share.getString(AD_USER_INFO, "");
	}

	public void saveUserTel(String userTel) {
		share.edit().putString(USER_TEL, userTel).commit();
	}

	public String getUserTel() {
		return share.getString(USER_TEL, "");
	}

	public void saveTestApiHost(boolean b){
		// API_HOST holds a boolean, not a host string; it defaults to false.
		share.edit().putBoolean(API_HOST, b).commit();
	}

	public boolean isTestApiHost(){
		return share.getBoolean(API_HOST, false);
	}

	public void saveUserOrgId(String orgId) {
		share.edit().putString(AD_USER_ORG_ID, orgId).commit();
	}

	public String getUserOrgId() {
		return share.getString(AD_USER_ORG_ID, "");
	}

    public void saveUserInfoJson(String userInfoJson) {
        // TextUtils.isEmpty is true for both null and "", so both are stored as "", and
        // getUserInfoJson cannot tell them apart.
        share.edit().putString(USER_INFO_JSON, TextUtils.isEmpty(userInfoJson)? "" : userInfoJson).commit();
    }

    public String getUserInfoJson() {
        return share.getString(USER_INFO_JSON, "");
    }
}
