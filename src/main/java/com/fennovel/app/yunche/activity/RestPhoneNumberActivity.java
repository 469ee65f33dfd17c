/*
 * Drives the first step of changing the account's phone number: the user enters a number and a
 * code, asks the server to send the code, then submits both. Button taps post a message to
 * mHandler, which either starts the resend countdown through getCode or submits through
 * checkVerifyCode and goBack. Server results arrive as EventBusModel events in onEventMainThread,
 * which stops the countdown when a send fails and finishes the screen once the update succeeds.
 * The countdown value time is shared with GlobalData.mTime and GlobalData.mstartime so that a
 * later instance can resume it: onDestroy writes them and onCreate reads them back.
 */
package com.fennovel.app.yunche.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Tools;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_rest_phone_number)
public class RestPhoneNumberActivity extends BaseActivity {

    /**
     * Message codes that mHandler.handleMessage switches on.
     */
    private static final int MSG_NEXT_TASK = 256;
    private static final int MSG_GET_CODE = 512;
    private String phoneNumber;
    private String phoneImei;
    /**
     * A single Timer serves the activity's whole life. Each getCode schedules a fresh TimerTask on
     * it, and onDestroy cancels the Timer itself.
     */
    private Timer timer = new Timer();
    /**
     * Seconds left before a new code may be requested, where 60 means no countdown is running. The
     * TimerTask posts its work to the UI thread, so this field is read and changed there.
     */
    private int time = 60;
    private TimerTask mTask;
    /**
     * Chooses which request getCode sends: 1 for the registration branches, 2 for the phone-change
     * branches.
     */
    public int mDoFunction;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    @ViewInject(R.id.mAccountEdit)
    ContainsEmojiEditText mAccountEdit;
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.mBtnGetCode)
    TextView mBtnGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration pairs with the unregister in onDestroy. Between the two, posted
        // EventBusModel events reach onEventMainThread.
        EventBus.getDefault().register(this);

        mDoFunction = getIntent().getIntExtra("dofunction", -1);
        // Whatever the "dofunction" extra held, the field ends up as 2 here, which selects the
        // mDoFunction == 2 branch in getCode.
        mDoFunction = 2;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        phoneImei = Tools.getAndroidId(activity);

        phoneNumber = getIntent().getStringExtra("phoneNumber");

        initNavigationBar();

        /**
         * 这里判断发送验证码的时间
         */
        time = GlobalData.mTime;
        // Whole seconds since the countdown recorded by an earlier instance began. Example:
        // onDestroy ran with time 45, so mstartime was set 15 s before that moment; if the screen
        // reopens 50 s later, mm is 65, which is over 60, so time and GlobalData.mTime return to
        // 60. With mm of 60 or less, time keeps the stored value.
        long mm = System.currentTimeMillis() - GlobalData.mstartime;
        mm = mm / 1000;
        if (mm > 60) {
            time = 60;
            GlobalData.mTime = 60;
        }

        String vUUID = phoneImei;
        // This local time shadows the countdown field for the rest of onCreate and only feeds the
        // URL string below.
        long time = System.currentTimeMillis();
        String url = String.format(IMG_CODE, vUUID, time + "");
        Log.e("lzx", "url = " + url);

        initStepView();

    }

    /**
     * Adds the three step labels and hands the list to mStepView. Each call appends, so calling it
     * again would duplicate the entries.
     */
    private void initStepView() {
        mStepBeans.add(new StepBean(1, "验证手机号"));
        mStepBeans.add(new StepBean(0, "重置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }

    private void initTvprompt() {

    }

    @OnClick({2131297590, 2131297594, 2131296322, 2131296973})
    public void onClick(View pV) {
        switch (pV.getId()) {
            case R.id.btNext:
                // The checks run in order: empty number, empty code, then a number that fails
                // Functions.accountMatch for Constant.MAP_TYPE. The first failure shows its toast
                // and stops.
                if(Functions.isEmpty(mAccountEdit.getText().toString())){
                    showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
                    return;
                }

                if(Functions.isEmpty(mValidCodeEdit.getText().toString())){
                    showToast(mLanguageUtil.getString("user_valid_code_not_null"));
                    return;
                }

                if(!(Functions.accountMatch(Constant.MAP_TYPE,mAccountEdit.getText().toString()))){
                    showToast(mLanguageUtil.getString("please_enter_right_num"));
                    return;
                }

                // Submission goes through mHandler, whose MSG_NEXT_TASK case calls
                // checkVerifyCode.
                sendMessage(mHandler, MSG_NEXT_TASK);
                break;
            case R.id.mBtnGetCode:
                // A code is requested only when the number has exactly 11 characters. A 10-digit
                // entry, for example, shows the format toast and starts no countdown; the
                // characters themselves are not checked here.
                if(!Functions.isEmpty(mAccountEdit.getText().toString())
                        && mAccountEdit.getText().toString().length() == 11){
                    sendMessage(mHandler, MSG_GET_CODE);
                }else {
                    showToast("格式错误，请输入11位正确的手机号");
                }

                break;
        }

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改手机号");
        getNavigation().setShowBackButton(false);
    }

    /**
     * Disables the button, starts a countdown that ticks once a second, and then sends the code
     * request. The button stays disabled until the countdown reaches zero or stopTimeTask runs.
     */
    private void getCode() {
        mBtnGetCode.setEnabled(false);
        mTask = new TimerTask() {

            @Override
            public void run() {

                // Timer runs its tasks on its own thread, so the view updates and the changes to
                // time are posted to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Starting from 60, the first tick shows 60 and each tick lowers time by
                        // one. The 61st tick, about 60 s after the start, sees 0: it restores the
                        // button, cancels the task and resets both counters to 60.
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
        // The first tick runs with no delay, then one follows every 1000 ms.
        timer.schedule(mTask, 0, 1000);
        // The request is sent only when GlobalData.mTime is at least 60, meaning no countdown was
        // carried over from an earlier instance. A resumed countdown runs the timer again without
        // sending a new request.
        if(GlobalData.mTime >= 60){
            if (mDoFunction == 1) {
                if (Constant.MAP_TYPE.equals("google")) {
                    mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
                } else {
                    String vD = DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                    mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString(), phoneImei, vD);
                }
            } else if (mDoFunction == 2) {
                if (Constant.MAP_TYPE.equals("google")) {
                    mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
                } else {
                    String vD = DataUtils.getInstance().encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
                    mSProxy.Method("SendEditPhoneValidationCode", mAccountEdit.getText().toString(), "YUNCHE");
                }
            }
        }
    }

    private void goBack() {
        // Sends only the entered code, with no phone number. It is called from checkVerifyCode and
        // again when ForgetToCheckValidCode succeeds.
        mSProxy.Method("UpdatePhoneByValidationCode", mValidCodeEdit.getText().toString());
    }

    /**
     * 校验服务器验证码
     */
    private void checkVerifyCode(String pValidType) {
        // The dialog stays up until the next event arrives, because onEventMainThread closes it
        // first for every event it gets.
        showProgressDialog(mLanguageUtil.getString("user_checking_valid_code"));

        goBack();
    }

    /**
     * EventBus calls this on the main thread for each EventBusModel posted while the activity is
     * registered. Every event closes the progress dialog, and each request name then has its own
     * independent success/failure check.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
            // A success flag with a nonzero code means the server refused. The countdown stops so
            // the user can ask again.
            if (pEventBusModel.getCode() != 0) {
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
            stopTimeTask();
            showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
        }

        // The server's message is shown whether the code is zero or not; only a nonzero code stops
        // the countdown.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("SendEditPhoneValidationCode"))) {
            if (pEventBusModel.getCode() != 0) {
                stopTimeTask();
                showToast(pEventBusModel.getData().msg);
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("SendEditPhoneValidationCode"))) {
            stopTimeTask();
            showToast(pEventBusModel.getData().msg);
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
            if (pEventBusModel.getCode() != 0) {
                stopTimeTask();
                showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
            stopTimeTask();
            showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
        }

        // A passed check calls goBack, which sends the phone update.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("ForgetToCheckValidCode"))) {
            if (pEventBusModel.getCode() != 0) {
                showToast(pEventBusModel.getData().msg);
            } else {
                goBack();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("ForgetToCheckValidCode"))) {
            showToast(pEventBusModel.getData().msg);
        }

        // Only a zero code closes the screen. Other codes and failures just show the server's
        // message.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("UpdatePhoneByValidationCode"))) {
            if (pEventBusModel.getCode() != 0) {
                showToast(pEventBusModel.getData().msg);
            } else {
                showToast(pEventBusModel.getData().msg);
                finish();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("UpdatePhoneByValidationCode"))) {
            showToast(pEventBusModel.getData().msg);
        }

    }

    public String setResourcesString(int id) {
        return activity.getResources().getString(id);
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so its messages
     * are handled there. It only dispatches to checkVerifyCode or getCode.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NEXT_TASK:
                    if (mDoFunction == 1) {
                    }
                    checkVerifyCode("");
                    break;
                case MSG_GET_CODE:
                    getCode();
                    break;
            }
        }

    };

    /**
     * 停止发送获取验证码按钮
     */
    private void stopTimeTask() {
        // Resets only the local counter and leaves GlobalData.mTime as it is. A cancelled
        // TimerTask cannot run again, which is why getCode builds a new one each time.
        time = 60;
        mBtnGetCode.setEnabled(true);
        mBtnGetCode.setText(mLanguageUtil.getString("user_get_valid_code"));

        if (mTask != null) {
            mTask.cancel();
        }
    }

    /**
     * A slash is added only when Constant.API_HOST lacks one. The two %s slots take the UUID and a
     * time in milliseconds. As an instance field initializer, it is set before onCreate runs.
     */
    private String IMG_CODE =  Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "":"/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // These values are saved before stopTimeTask, which sets time back to 60; in the other
        // order, the next instance would always see a full 60. mstartime is moved back by the
        // seconds already used: time 45 gives now minus 15000 ms.
        GlobalData.mTime = time;
        GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
        stopTimeTask();
        // Stops the timer thread; the Timer cannot schedule tasks after this.
        timer.cancel();
    }
}
