/*
 * Base class for android-async-http callbacks that convert a JSON reply into the subclass's BEAN
 * type, read at runtime from the generic superclass. JSONObject and String replies are parsed with
 * Gson into a PackageModel, given a msg from RetCode and passed to onSuccess(BEAN); if BEAN is
 * String, the object path passes the raw text instead. In the object path, codes 405 and 10015
 * clear the session, open LoginActivity and end the process. Each overridden failure callback
 * shows a toast and ends in the abstract onFailure(int, String, Throwable).
 */
package com.fennovel.app.protocol;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.user.LoginActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有异步请求响应回调基类
 * 转换为JavaBean
 */
public abstract class ObjectHttpResponseHandler<BEAN> extends JsonHttpResponseHandler {

    /**
     * Status codes used for local errors: 101 for a Gson parse error, 102 for any other exception
     * while handling a reply. onFailure maps 101 to the data-error message.
     */
    public static final int EXCEPTION_CODE = 102;
    public static final int JSON_ERROR_CODE = 101;

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        if (response != null)
            LogUtil.log(response.toString());

    }

    /**
     * 将返回的信息转为实体对象并调用子类onSuccess方法
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);
        // The subclass must extend this class with a concrete type argument, e.g. new
        // ObjectHttpResponseHandler<PackageModel<UserInfo>>(){}. Otherwise this cast, which sits
        // outside the try, throws out of the callback.
        Type t = getClass().getGenericSuperclass();
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        if (response != null)
            LogUtil.log(response.toString());
        try {
            // A String type argument skips parsing and the session check and hands the raw JSON
            // text to the subclass.
            if(args[0].toString().equals("class java.lang.String")){
                onSuccess((BEAN) response.toString());
            }else{
                int code = new JSONObject(response.toString()).optInt("code");
                // 405 and 10015 mean an expired session. The token and login flags are cleared, a
                // toast is shown, LoginActivity is started as a new task from the application
                // context, and System.exit(0) ends the process before any subclass callback runs.
                if(code==405||code==10015){
                    LogUtil.e("token失效====ObjectHttpResponseHandler");
                    SharedPre mSp = SharedPre.getInstance(MainApplication.getInstance());
                    mSp.saveToken("");
                    mSp.saveHasLogin(false);
                    ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_session_overdue"));
                    SharedPre.getInstance(MainApplication.getInstance()).saveAutoLogin(false);
                    Intent vIntent = new Intent(MainApplication.getInstance(), LoginActivity.class);
                    vIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    vIntent.addCategory(Intent.CATEGORY_HOME);
                    MainApplication.getInstance().startActivity(vIntent);
                    System.exit(0);
                }else {
                    // Gson deserialises into the full generic type, so nested data comes out
                    // typed. The result is used as a PackageModel because its code and msg are
                    // needed.
                    PackageModel vBaseBean = new Gson().fromJson(response.toString(), (Type) args[0]);
                    vBaseBean.msg = RetCode.getCodeMsg(MainApplication.getInstance(), vBaseBean.code);
                    onSuccess((BEAN) vBaseBean);
                }
            }
        } catch (JsonParseException e) {
            ToastUtil.showToast(MainApplication.getInstance(), LanguageUtil.getInstance().getString("protocol_data_error"));
            // Parse errors go through the four-argument onFailure with code 101, so the subclass
            // still gets its failure callback.
            onFailure(JSON_ERROR_CODE, headers, "json error", null);
            e.printStackTrace();
        } catch (Exception e) {
            onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // Plain-text replies always go through Gson; there is no String shortcut and no session
        // check here.
        super.onSuccess(statusCode, headers, responseString);
        Type t = getClass().getGenericSuperclass();
        Type[] args = ((ParameterizedType) t).getActualTypeArguments();
        LogUtil.log(responseString);
        try {
            PackageModel vBaseBean = new Gson().fromJson(responseString, (Type) args[0]);
            vBaseBean.msg = RetCode.getCodeMsg(MainApplication.getInstance(), vBaseBean.code);
            onSuccess((BEAN) vBaseBean);
        } catch (JsonParseException e) {
            onFailure(JSON_ERROR_CODE, headers, "json error", null);
            e.printStackTrace();
        } catch (Exception e) {
            onFailure(EXCEPTION_CODE, headers, e.getMessage(), null);
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        String emsg;

        // -1 maps to the no-network message, 101 to the data-error message, and any other code to
        // the generic send-failure message. The code and response text appear only in the log, not
        // in the toast.
        if (statusCode == -1) {
            emsg = LanguageUtil.getInstance().getString("protocol_network_none");// "无法连接到网络,请检查网络";
        } else if (statusCode == JSON_ERROR_CODE) {
            emsg = LanguageUtil.getInstance().getString("protocol_data_error");// "网络数据错误";
        } else {
            emsg = LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code");// "数据传送失败,网络错误代码:";
        }
        LogUtil.log(emsg + statusCode + responseString);
        ToastUtil.showToast(MainApplication.getInstance(), emsg);
        onFailure(statusCode, emsg, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (errorResponse != null)
            LogUtil.log(errorResponse.toString());
        String emsg = LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code");// "数据传送失败,网络错误代码:";
        LogUtil.log(emsg + statusCode);
        ToastUtil.showToast(MainApplication.getInstance(), emsg);
        onFailure(statusCode, emsg, throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        if (errorResponse != null)
            LogUtil.log(errorResponse.toString());
        String emsg = LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code");// "数据传送失败,网络错误代码:";
        LogUtil.log(emsg + statusCode);
        ToastUtil.showToast(MainApplication.getInstance(), emsg);
        onFailure(statusCode, emsg, throwable);
    }

    /**
     * 转换为实体对象后成功回调方法
     *
     * @param result
     */
    public abstract void onSuccess(BEAN result);

    /**
     * Receives the HTTP status, or 101 or 102 for local errors, together with the localized
     * message that has already been shown as a toast.
     */
    public abstract void onFailure(int statusCode, String emsg, Throwable throwable);
}
