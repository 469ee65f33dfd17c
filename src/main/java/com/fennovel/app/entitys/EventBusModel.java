/*
 * Event payload passed between components that carries a type code, tag and event object, plus a
 * compressed JSON response that getCode and getData unpack on demand. Both first call decode,
 * which either handles the session-expiry marker by sending the user to RegistActivity or
 * uncompresses json once through ZipUtils. getData needs cls set to the Gson type to parse into.
 * It puts the response's msg, and whether its data is empty, on the returned PackageModel.
 */
package com.fennovel.app.entitys;

import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.app.hedingding.regist.RegistActivity;

import java.io.IOException;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBusModel<T> {
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_INFO_CENTER = 2;
    public static final int TYPE_WARRING = 3;
    public static final int TYPE_WARRING_CLOSE = 4;
    public static final int TYPE_SOUND = 5;
    public static final int TYPE_SORT = 6;
    public static final int TYPE_REFRESH_DATE = 7;
    public String msg;
    public String tag;
    public Object event;
    public int type;
    public String flag;
    public String json = "";
    /**
     * Set once json has been uncompressed, so calling getCode and then getData does not uncompress
     * twice.
     */
    private boolean isDecode = false;
    public T data;
    public Type cls;
    public String caller;

    public EventBusModel() {
    }

    public EventBusModel(int pType) {
        this.type = pType;
    }

    public EventBusModel(String pFlag) {
        flag = pFlag;
    }

    public EventBusModel(String tag, Object event) {
        // Only this constructor sets flag to an empty string; the no-argument and int constructors
        // leave it null.
        this.flag = "";
        this.tag = tag;
        this.event = event;
    }


    private void decode() {

        if ("relogin_erro".equals(json)) {
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"), Toast.LENGTH_LONG);
            SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
            Intent vIntent = new Intent(MainApplication.getInstance(), RegistActivity.class);
            // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task with no earlier
            // activities behind it.
            vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            vIntent.addCategory(Intent.CATEGORY_HOME);
            MainApplication.getInstance().startActivity(vIntent);
            MainApplication.getInstance().exit();
        } else {
            try {
                if (!isDecode) {
                    json = ZipUtils.uncompress(json);
                    isDecode = true;
                }
                //网络请求打印
                LogUtil.e("Api", String.format(("响应内容 response"+ "长度：") + "%d  %s", json.length(), json));
            } catch (IOException e) {
                // After a failed uncompress, isDecode stays false and json keeps its previous
                // text, so the next call tries again.
                e.printStackTrace();
                LogUtil.e("Api", "响应 " + "解析数据失败 " + e.toString());
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e("Api", "响应 " + "解析数据失败 " + e.toString());

            }
        }

    }

    public int getCode() {
        int vCode = -1;
        decode();

        try {
            JSONObject vObject = new JSONObject(json);
            // optInt gives 0 when code is absent, so -1 only marks text that is not a JSON object.
            vCode = vObject.optInt("code");
        } catch (JSONException e) {

            e.printStackTrace();

        }
        return vCode;
    }

    public PackageModel getData() {
        PackageModel<T> vModel = null;
        decode();

        Gson vGson = new Gson();
        JSONObject vJSONObject = null;
        int vCode = -1;
        int vLength = 0;
        boolean isStringData = false;
        boolean isLongData = false;
        try {
            // cls must already name the target type; Gson fills the model, and org.json reads the
            // same text again for code, msg and data.
            vModel = vGson.fromJson(json, cls);
            vJSONObject = new JSONObject(json);
            vCode = vJSONObject.optInt("code");

            vModel.msg = vJSONObject.getString("msg");
            // A missing data key throws here after code is already read, so the catch keeps the
            // code and the length stays 0.
            Object vData = vJSONObject.get("data");
            if (vData instanceof JSONObject) {
                vLength = ((JSONObject) vData).length();
            } else if (vData instanceof JSONArray) {
                vLength = ((JSONArray) vData).length();
            } else if (vData instanceof String) {
                isStringData = true;
                vLength = ((String) vData).length();
            } else if (vData instanceof Long) {
                isLongData = true;
                vLength = String.valueOf(vData).length();
            } else {
                vLength = ((String) vData).length();
            }
        } catch (Exception e) {
            try {
                vModel.msg = vJSONObject.getString("msg");

            } catch (Exception e1) {
                e1.printStackTrace();

            }
            e.printStackTrace();

        }
        // -1 means the text was not parsed as JSON, so no model is returned.
        if (vCode == -1) {
            vModel = null;
        } else {

            // These reassignments change the type that a later getData on this same instance
            // parses with.
            if (isStringData) {
                cls = new TypeToken<PackageModel<String>>() {
                }.getType();
            } else if (isLongData) {
                cls = new TypeToken<PackageModel<Long>>() {
                }.getType();
            } else {
                if (vCode == 0 && vLength != 0) {
                } else {
                    cls = new TypeToken<PackageModel>() {
                    }.getType();
                }
            }
            vModel.isNullRecord = false;
            // Empty data such as {}, [] or "", or missing data, marks the record empty;
            // {"code":0,"msg":"ok","data":[1,2]} leaves isNullRecord false.
            if (vLength == 0) {
                vModel.isNullRecord = true;
            }
        }

        return vModel;
    }
}
