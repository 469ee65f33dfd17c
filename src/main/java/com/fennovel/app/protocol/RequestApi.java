/*
 * Static helpers that build form parameter lists of TwoValues pairs and send them through
 * HttpRequest with android-async-http handlers. All post helpers and the get without an action
 * first append the shared "ver" parameter, plus "token" when GlobalData holds one. uploadFile runs
 * AsyncUploadFile on a new thread, which compresses the image to a JPEG copy and uploads it. When
 * a success or failure callback fires, it deletes the copy and passes the reply on to the caller's
 * handler. User.login assembles the login parameters for the "/reg" action.
 */
package com.fennovel.app.protocol;

import android.content.Context;

import com.fennovel.app.GlobalData;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.HttpRequest;
import com.fennovel.app.common.TwoValues;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 接口请求集类
 */
public class RequestApi {

    /**
     * Parameter name under which the server action, e.g. "login", is sent.
     */
    public final static String PARAMS_KEY_METHOD = "method";

    /**
     * 压缩并上传文件
     *
     * @param ctx
     * @param filePath
     * @param handler
     */
    public static void uploadFile(Context ctx, String filePath, JsonHttpResponseHandler handler) {
        // The fields are set before the thread starts, so run sees them. The caller's handler is
        // reached through AsyncUploadFile's callbacks, not directly from HttpRequest.
        AsyncUploadFile async = new AsyncUploadFile();
        async.mCtx = ctx;
        async.mFilePath = filePath;
        async.mHandler = handler;
        (new Thread(async)).start();
    }

    public static void downloadFile(Context ctx, String url, BinaryHttpResponseHandler handler) {
        HttpRequest.httpDownloadFile(ctx, url, handler);
    }

    private static void post(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        appendBaseParams(params);
        HttpRequest.httpPost(context, params, handler);
    }

    private static void post(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler, String action) {
        appendBaseParams(params);
        HttpRequest.httpPost(context, params, handler, action);
    }

    private static void get(Context context, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        appendBaseParams(params);
        HttpRequest.httpGet(context, params, handler);
    }

    /**
     * This overload does not append ver or token; the request carries exactly the given params.
     */
    private static void get(Context context,String action,List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        HttpRequest.httpGet(context,action, params, handler);
    }

    private static void post(Context context, String apiHost, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
        appendBaseParams(params);
        HttpRequest.httpPost(context, apiHost, params, handler);
    }


    private static void appendBaseParams(List<TwoValues<String, String>> params) {
        // The protocol version is always 1. token is added only when Functions.isEmpty reports it
        // non-empty, so requests made without a token carry only ver.
        appendParams(params, "ver", 1);//传送协议版本
        String token = GlobalData.getToken();
        if (!Functions.isEmpty(token)){
            appendParams(params, "token", token);
        }
    }

    private static void appendParams(List<TwoValues<String, String>> params, String key, String value) {
        params.add(new TwoValues<String, String>(key, value));
    }

    /**
     * The numeric overloads store values as decimal strings through concatenation, e.g. 1 becomes
     * "1" and 2.5f becomes "2.5".
     */
    private static void appendParams(List<TwoValues<String, String>> params, String key, int value) {
        params.add(new TwoValues<String, String>(key, "" + value));
    }

    private static void appendParams(List<TwoValues<String, String>> params, String key, float value) {
        params.add(new TwoValues<String, String>(key, "" + value));
    }

    private static void appendParams(List<TwoValues<String, String>> params, String key, double value) {
        params.add(new TwoValues<String, String>(key, "" + value));
    }

    /**
     * 异步上传文件内部操作类
     */
    static class AsyncUploadFile extends JsonHttpResponseHandler implements Runnable {

        /**
         * Set in run. The callbacks delete whatever path it holds.
         */
        private String mSavePath = "";
        public Context mCtx;
        public String mFilePath;
        public JsonHttpResponseHandler mHandler;

        @Override
        public void run() {
            File f = new File(mFilePath);
            // The compressed copy is placed next to the source, e.g. /sdcard/a/img.png becomes
            // /sdcard/a/crop_img.png. If compression fails, the original is uploaded and the
            // callbacks' delete targets only the crop_ path, so the original is left alone.
            mSavePath = f.getParent() + "/crop_" + f.getName();
            String uploadPath = mSavePath;
            if (!Functions.compressImageToJpg(mFilePath, mSavePath)) {
                uploadPath = mFilePath;
            }
            // Passing this as the handler sends the reply through the overrides below before the
            // caller's handler sees it.
            HttpRequest.httpPostFile(mCtx, uploadPath, this);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // The temporary copy is deleted before the reply is forwarded; if mHandler is null,
            // nobody is told.
            new File(mSavePath).delete();
            if (mHandler != null) {
                mHandler.onSuccess(statusCode, headers, response);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            new File(mSavePath).delete();
            if (mHandler != null) {
                mHandler.onFailure(statusCode, headers, responseString, throwable);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            new File(mSavePath).delete();
            if (mHandler != null) {
                mHandler.onFailure(statusCode, headers, throwable, errorResponse);
            }
        }

    }

    public static class User {


        /**
         * Sends account and pwd as given, plus method "login", the device language, appType "0"
         * and the time zone. The request is a POST to the "/reg" action with ver and token
         * appended.
         */
        public static void login(Context ctx, String account, String pwd, ObjectHttpResponseHandler<?> handler) {
            String fun ="/reg";

            List<TwoValues<String, String>> jobj = new ArrayList<TwoValues<String, String>>();
            appendParams(jobj, "account", account);
            appendParams(jobj, "password", pwd);
            appendParams(jobj, PARAMS_KEY_METHOD, "login");
            appendParams(jobj, "language", Functions.getLanguage(ctx));
            appendParams(jobj, "appType", "0");
            appendParams(jobj, "timeZones", Functions.getTimeZone() + "");
            post(ctx, jobj, handler, fun);
        }


    }

}
