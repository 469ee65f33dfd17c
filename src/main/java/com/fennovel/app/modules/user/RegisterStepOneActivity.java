/*
 * First step of phone registration: it checks an 11-character phone number and asks the server for
 * an SMS code, then checks the code the user typed. Clicks are checked in onClick and posted to
 * mHandler, which either calls getCode or sends the check request through mSProxy. Replies come
 * back through EventBus to onEventMainThread. A matching code opens RegisterStepTwoActivity. The
 * resend countdown on the button is kept in time and mirrored to GlobalData.mTime and
 * GlobalData.mstartime, so it survives leaving and reopening the screen: onDestroy saves it and
 * onCreate restores it.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Tools;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.user_register_step_one_activity)
public class RegisterStepOneActivity extends BaseActivity {

    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;

    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;

    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;

    @ViewInject(R.id.btNext)
    ButtonTextView btNext;

    /**
     * Message codes for mHandler: onClick posts one after checking the input, and handleMessage
     * turns MSG_NEXT_TASK into the code check and MSG_GET_CODE into the SMS request with its
     * countdown.
     */
    private static final int MSG_NEXT_TASK = 0x0100;
    private static final int MSG_GET_CODE = 0x0200;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    //验证码操作，1表示注册，2表示忘记密码
    public int mDoFunction;
    /**
     * One Timer runs every countdown this screen starts; it is cancelled only in onDestroy, after
     * which it accepts no more tasks.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left on the resend countdown, where 60 means idle; it is copied to and from
     * GlobalData.mTime so a countdown carries over when the screen is reopened.
     */
    private int time = 60;
    private String phoneImei;
    /**
     * Template for an image URL; the conditional adds a slash only when API_HOST lacks one, so the
     * path never gets a double slash, and the two %s take the device id and a millisecond
     * timestamp.
     */
    private String IMG_CODE = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        mDoFunction = 1;
        // The Android id fills the UUID slot of the image URL and is passed to DataUtils.encode in
        // getCode.
        phoneImei = Tools.getAndroidId(activity);
        initNavigationBar();
        // Restores the saved countdown. If onDestroy stored mTime 45 and mstartime 15 s before
        // closing, reopening 10 s later gives 25 s elapsed, which is under 60, so time resumes at
        // 45. Reopening 50 s later gives 65 s and resets it to 60.
        time = GlobalData.mTime;
        // 距上次倒计时开始已超过60秒则重置
        if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
            time = 60;
            GlobalData.mTime = 60;
        }

        // The formatted URL is only written to the log here.
        String url = String.format(IMG_CODE, phoneImei, System.currentTimeMillis() + "");
        Log.e("RegisterStepOne", "url = " + url);

        initStepView();
    }

    /**
     * 初始化步骤控件
     */
    private void initStepView() {
        // Only the phone-number step is flagged 1 here; the later screens flag one more step each.
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(0, "设置密码"));
        mStepBeans.add(new StepBean(0, "完成"));

        mStepView.setStepNum(mStepBeans);
    }

    /**
     * 初始化提示语
     */
    private void initTvprompt() {

    }

    @OnClick({R.id.mBtnGetCode, R.id.btNext,
            R.id.code_instructions_back_iv, R.id.title_backcode_btn_iv})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.mBtnGetCode:
                // The only phone rule is a non-empty value of exactly 11 characters; the btNext
                // branch repeats the same test, so neither request runs with another length.
                if (Functions.isEmpty(mAccountEdit.getText().toString())
                        || mAccountEdit.getText().toString().length() != 11) {
                    showToast("格式错误，请输入11位正确的手机号码");
                } else {
                    sendMessage(mHandler, MSG_GET_CODE);
                }
                break;
            case R.id.btNext:
                if (Functions.isEmpty(mAccountEdit.getText().toString())
                        || mAccountEdit.getText().toString().length() != 11) {
                    showToast("格式错误，请输入11位正确的手机号码");
                } else {
                    if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
                        showToast("请填写短信验证码");
                    } else {
                        // The check is posted only once both the 11-character phone and a
                        // non-empty code are present.
                        sendMessage(mHandler, MSG_NEXT_TASK);
                    }
                }

                break;
        }
    }


    /**
     * Created while the Activity is built on the main thread, so handleMessage runs there and may
     * touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_TASK://下一步
                    checkVerifyCode("");
                    break;
                case MSG_GET_CODE://获取验证码
                    getCode();
                    break;
            }
        }
    };
    private TimerTask mTask;

    @Override
    public void initNavigationBar() {
        mDoFunction = 1;
        switch (mDoFunction) {
            case 1:
                getNavigation().setNavTitle("注册");
                break;
            case 2:
                getNavigation().setNavTitle("找回密码");
                break;
        }

    }

    /**
     * Disables the button and starts the one-second countdown, then sends the SMS request only
     * while GlobalData.mTime is at least 60, that is, when no countdown carried over from an
     * earlier visit; a resumed countdown just plays out on the button with no new request.
     */
    private void getCode() {

        mBtnGetCode.setEnabled(false);
        // Each tick runs on the UI thread, shows the current value, then decrements. Starting from
        // 60, the label goes from 60 down to 1. The 61st tick finds time at 0, re-enables the
        // button, cancels itself and resets both counters to 60.
        mTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time <= 0) {
                            mBtnGetCode.setEnabled(true);
                            mBtnGetCode.setText(mLanguageUtil.getString("user_get_valid_code"));
                            mTask.cancel();
                            time = 60;
                            GlobalData.mTime = 60;
                            return;
                        } else {
                            mBtnGetCode.setText(time + mLanguageUtil.getString("common_second") + mLanguageUtil.getString("command_wait_resend"));
                        }
                        time--;
                    }
                });
            }
        };
        // Delay 0 shows the first value at once, and the 1000 ms period makes time count in
        // seconds.
        timer.schedule(mTask, 0, 1000);

        if (GlobalData.mTime >= 60) {
            if (mDoFunction == 1) {
                // When Constant.MAP_TYPE is "google" no request is sent, but the countdown still
                // runs.
                if (!Constant.MAP_TYPE.equals("google")) {
                    DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(),phoneImei,mAccountEdit.getText().toString());
                    mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), "YUNCHE");
                }
            } else if (mDoFunction == 2) {

            }
        }

    }

    /**
     * 检验验证码
     *
     * @param validType
     */
    private void checkVerifyCode(String validType) {
        // The dialog opened here is closed by onEventMainThread, which closes it on every incoming
        // event.
        showProgressDialog(mLanguageUtil.getString("user_checking_valid_code"));
        mSProxy.Method("register_ToCheck_ValidCode", mAccountEdit.getText().toString(), "YUNCHE", mValidCodeEdit.getText().toString());
    }

    /**
     * Handles replies for both requests, matching each flag separately. A nonzero or failed send
     * reply calls stopTimeTask so the user can ask again at once. A check reply with code 0 moves
     * on to step two.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
            } else {
                stopTimeTask();
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
            stopTimeTask();
            showToast(pEventBusModel.getData().msg);
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("register_ToCheck_ValidCode"))) {
            if (pEventBusModel.getCode() == 0) {
                goRegister();
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("register_ToCheck_ValidCode"))) {
            showToast(pEventBusModel.getData().msg);
        }
    }

    /**
     * The phone number and entered code travel as the "account" and "code" extras, which
     * RegisterStepTwoActivity reads in its onCreate.
     */
    private void goRegister() {
        Intent intent = new Intent(this, RegisterStepTwoActivity.class);
        intent.putExtra("account", mAccountEdit.getText().toString());
        intent.putExtra("code", mValidCodeEdit.getText().toString());
        startActivity(intent);
    }

    public String setResourcesString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * 重置倒计时
     */
    private void stopTimeTask() {
        // Only the local counter is reset here; GlobalData.mTime keeps its value until onDestroy
        // writes it.
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(mLanguageUtil.getString("user_get_valid_code"));
        if (mTask != null) {
            mTask.cancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // These two writes must come before stopTimeTask, which sets time back to 60; saving
        // afterwards would always store an idle countdown. mstartime is moved back by the seconds
        // already counted, e.g. time 45 gives now minus 15000 ms.
        GlobalData.mTime = time;
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
        stopTimeTask();
        // Cancelling the Timer ends its background thread so no tick runs after the Activity is
        // gone.
        timer.cancel();
    }
}
