/*
 * Handles HTTP responses from calls that need a valid access token, and logs in again when the
 * server reports the token as expired. onNext reads the body as text and checks the JSON "code".
 * Code 405 sends a login request built from the stored account and password. A successful login
 * saves the new token and rebuilds the original parameters, then hands them to reload. Any other
 * code goes straight to tNext. Subclasses override tNext, onError and reload to receive these
 * outcomes.
 */
package com.fennovel.app.protocol;

import com.google.gson.Gson;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.fennovel.md5.MD5Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observer;

public class TObserver implements Observer<ResponseBody> {
    /**
     * Private copy of the original request parameters, kept so the same request can be rebuilt
     * with a fresh token after re-login.
     */
    private Map<String,String> mMaps=new HashMap<>();
    public TObserver(Map<String,String> maps) {
        if (maps != null) {
            mMaps.putAll(maps);
        }
    }

    /**
     * Receives the raw response text for every response whose code is not 405; the default does
     * nothing.
     */
    public void tNext(String message) {}

    @Override
    public final void onCompleted() {
    }

    public void onError(Throwable e) {
    }

    @Override
    public final void onNext(ResponseBody requestBody) {
        try {
            String result = requestBody.string();
            JSONObject data = new JSONObject(result);
            int code = data.optInt("code");
            // 405 means the token has expired, so the response is never passed to tNext; a silent
            // re-login runs instead.
            if (code == 405) {
                LogUtil.e("token失效====TObserver     ");
                final Des mDes = new Des("FinancialRiskControl");
                final SharedPre mSP = SharedPre.getInstance(MainApplication.getInstance());
                Map<String,String> pas= new HashMap<String,String>();
                pas.put("ver", "1");
                pas.put("method", "login");
                // Encrypted once and reused as both "account" and "userId".
                String account=mDes.encrypt(mSP.getAccount());
                pas.put("account",account);
                pas.put("password",mDes.encrypt(MD5Utils.encryption(mSP.getUserPswd())));
                pas.put("userId",account);
                pas.put("timestamp", DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null));
                pas.put("accessToken",SharedPre.getInstance(MainApplication.getInstance()).getToken());
                // The signature has to be computed after every other entry is in place, since the
                // login map is signed as a whole.
                pas.put("sign", HttpCrypto.getInstance(MainApplication.mInstance).signTopRequest2(pas));

                Map<String,String> urls=new HashMap<String,String>();
                urls.put("url", Constant.API_HOST+"/api"+ConnectServiceImpl.getApi(pas));
                ConnectServiceImpl.DynamicUrl(urls, new Observer<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Login failures go to the outer observer, so subclasses see a single
                        // error channel.
                        TObserver.this.onError(e);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String response = responseBody.string();
                            JSONObject vJSONObject = new JSONObject(response);
                            JSONObject obj = (JSONObject) vJSONObject.get("data");
                            String accessToken = obj.getString("accessToken");
                            int code = vJSONObject.getInt("code");
                            JSONObject userInfoJson = obj.getJSONObject("userInfo");
                            Gson gson = new Gson();
                            UserInfo userInfo = gson.fromJson(userInfoJson.toString(), UserInfo.class);
                            LogUtil.e(">>>>>>>>>[二次登录]:",response);
                            // The token is stored and reused only when userInfo is parsed and the
                            // code is 0.
                            if (userInfo != null && code == 0) {
                                mSP.saveToken(accessToken);
                                mMaps.put("accessToken", accessToken);
                                // The old signature is removed first, so the map given to
                                // generateSign holds no stale sign before the new token is signed
                                // in.
                                mMaps.remove("sign");
                                mMaps.put("sign", Functions.generateSign(MainApplication.getInstance(), mMaps));
                                reload(mMaps);
                            } else {
                                // Calls this inner observer's onError, which forwards to
                                // TObserver.onError.
                                onError(new Throwable("login faile !"));
                            }
                        } catch (IOException e) {
                            onError(e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onError(e);
                        }
                    }
                });
            } else {
                tNext(result);
            }
        } catch (Exception e) {
            // Read and parse failures, and anything thrown while building the login request, reach
            // onError, and tNext is not called.
            onError(e);
        }
    }

    /**
     * Called with the re-signed parameters after a token refresh; the default does nothing, so the
     * request is retried only if a subclass overrides this.
     */
    public void reload(Map<String, String> map) {}
}
