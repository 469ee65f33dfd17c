/*
 * Presenter behind the login screen. getVerifyCode starts a 60-second CountDownTimer and requests
 * an SMS code. doLogin sends the phone number and an uppercase MD5 of the number joined with the
 * code. On success it stores the tokens and user data in SharedPre and GlobalData before telling
 * the view. Network results are observed on the Android main thread, so the View callbacks run
 * there. The time and downTimer fields are shared by getVerifyCode, the timer and request
 * callbacks, and onDestroy, which cancels the timer.
 */
package com.fennovel.app.hedingding.regist.presenter;

import android.content.Intent;
import android.os.CountDownTimer;

import com.belverio.net.net.common.DefaultObserver;
import com.belverio.net.net.exception.ServerResponseException;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.hedingding.base.BasePresenter;
import com.fennovel.app.hedingding.net.RetrofitHelper;
import com.fennovel.app.hedingding.regist.contract.RegistContract;
import com.fennovel.md5.MD5Utils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class RegistPresenter extends BasePresenter<RegistContract.View>
        implements RegistContract.Presenter {
    /**
     * Remaining milliseconds, reduced by 1000 on each tick rather than read from
     * millisUntilFinished; reset to 60000 by every getVerifyCode call.
     */
    private long time = 60 * 1000;
    /**
     * Holds the most recently created timer; the failure callbacks and onDestroy cancel it.
     */
    private CountDownTimer downTimer;

    public RegistPresenter() {

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

        // downTimer is null until getVerifyCode has run with an 11-character number.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void getVerifyCode(String phoneNumber) {
        // Only the length is checked here; the activity has already applied Functions.isMobileNO.
        // A 10-digit input reaches the toast.
        if (phoneNumber.length() == 11) {
            time = 60 * 1000;
            // A 60000 ms total with 1000 ms ticks.
            downTimer = new CountDownTimer(time, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // time is reduced before it is displayed, so the first tick gives 60000 - 1000
                    // = 59000 and shows "59s".
                    time = time - 1000;
                    getView().onGetVerifyCodeCountTimeDown(time / 1000 + "s");
                    LogUtil.e("HDD===倒计时" + time / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    // Signals the view to clear isCountTimeDown and restore the get-code button.
                    downTimer.cancel();
                    getView().endGetVerifyCodeCountTimeDown();
                    LogUtil.e("HDD===倒计时结束");
                }
            };
            downTimer.start();
            // The button is greyed out right away, before the first tick arrives.
            getView().startGetVerifyCodeCountTimeDown();

            //获取验证码网络请求
            HashMap<String, Object> params = new HashMap<String, Object>();
            // With @QueryMap, these entries go into the query string of GET /api.
            params.put("method", "captcha");
            params.put("phone", phoneNumber);
            RetrofitHelper.getApiService().getVerifyCode(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultObserver<String>() {

                        @Override
                        public void onSuccess(String response) {
                            getView().onGetVerifyCodeSuccess(response);
                        }

                        @Override
                        public void onFail(String message) {
                            // Cancelling skips onFinish, so endGetVerifyCodeCountTimeDown is
                            // called here directly.
                            downTimer.cancel();
                            // Without this call the button would stay disabled with the last
                            // countdown text shown.
                            getView().endGetVerifyCodeCountTimeDown();
                            getView().onGetVerifyCodeFail(ServerResponseException.getMsg(message));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport errors are handled the same way as server failures: the
                            // countdown stops and the message is shown.
                            downTimer.cancel();
                            getView().endGetVerifyCodeCountTimeDown();
                            getView().onGetVerifyCodeFail(ServerResponseException.getMsg(e.getMessage()));
                        }
                    });
        } else {
            // Shown through the BaseView toast instead of the activity's inline hint.
            getView().showToast("您输入的手机号有误");
        }

    }

    @Override
    public void doLogin(String phoneNumber, String phoneCode) {
        // The activity's doLoginResult closes this dialog.
        getView().showProgress();
        HashMap<String, Object> params = new HashMap<>();
        params.put("method", "login");
        params.put("phone", phoneNumber);
        // The raw code is never sent. For phone "13800000000" and code "1234", the value is the
        // uppercased MD5Utils output of "138000000001234".
        params.put("code", getCode(phoneNumber + phoneCode));
        RetrofitHelper.getApiService().doLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo response) {
                        // The "code" key holds the refresh token, not the SMS code. Everything is
                        // stored before doLoginResult, so it is in place when the next screen
                        // opens.
                        SharedPre.getInstance(MainApplication.getInstance()).putString("phone", phoneNumber);
                        SharedPre.getInstance(MainApplication.getInstance()).putString("code", response.getRefreshToken());
                        SharedPre.getInstance(MainApplication.getInstance()).putString("userId", response.getUserId());
                        // The token is kept in memory in GlobalData and also persisted through
                        // saveToken.
                        GlobalData.setToken(response.getToken());
                        SharedPre.getInstance(MainApplication.getInstance()).saveToken(response.getToken());
                        SharedPre.getInstance(MainApplication.getInstance()).saveUserId(response.getUserId());
                        SharedPre.getInstance(MainApplication.getInstance()).saveIsFirstLogin(response.isFirstLogin());
                        SharedPre.getInstance(MainApplication.getInstance()).saveHasLogin(true);
                        GlobalData.setUser(response);
                        getView().doLoginResult(true, response);
                        LogUtil.e("请求成功");
                    }

                    @Override
                    public void onFail(String message) {
                        LogUtil.e("请求失败" + message);
                        // For these two codes the bare code is passed so the view shows its
                        // password hint; any other failure passes the message text for a toast.
                        if ("10014".equals(ServerResponseException.getCode(message)) || "10015".equals(ServerResponseException.getCode(message))) {
                            getView().doLoginResult(false, ServerResponseException.getCode(message));
                        } else {
                            getView().doLoginResult(false, ServerResponseException.getMsg(message));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // After the base handling, "" tells the view to show no toast.
                        super.onError(e);
                        LogUtil.e("请求错误");
                        getView().doLoginResult(false, "");
                    }
                });
    }

    /**
     * MD5加密+大写
     */
    private String getCode(String code) {
        // If encoding fails, "" is returned and sent as the code parameter.
        String encrypted = "";
        try {
            encrypted = MD5Utils.encryption(code).toUpperCase();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * EventBus回调，处理获取注册验证码的结果
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Only the success and failure flags built from "GetRegisterVerifyCode" are handled, and
        // both show the event's msg as a toast; other flags are ignored.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetRegisterVerifyCode"))) {//获取验证码成功
            getView().showToast(eventBusModel.getData().msg);
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetRegisterVerifyCode"))) {//获取验证码失败
            getView().showToast(eventBusModel.getData().msg);
        }
    }

}
