/*
 * Shows the registration-success screen, counts down from 3 and then logs in on its own with the
 * account and password passed in the starting Intent. Tapping the add-device text starts the login
 * at once. A Timer updates the view on the UI thread each second. At zero, or on tap, Handler
 * message 0 shows a progress dialog and sends an encrypted "reg_login" request through mSProxy.
 * The reply arrives over EventBus in onEventMainThread, which saves the token and user data and
 * opens DeviceAddActivity or MainActivity, chosen by flag.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceAddActivity;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 注册成功
 */
@ContentView(R.layout.user_seccuss_activity)
public class RegisterSuccessActivity extends BaseActivity {
    /**
     * Read from the "account" and "pwd" Intent extras in onCreate. The password is sent MD5-hashed
     * and then encrypted, and after a successful login it is saved to SharedPre as given.
     */
    private String mAccount;
    private String mPwd;
    private Des mDes;
    private SharedPre mSp;
    private UserInfo mUserInfo;
    private TimerTask mTask;
    private Timer mTimer;
    /**
     * Seconds left in the countdown. The task shows 3, 2, 1 and then 0, one value per second, and
     * starts the login at the tick where it reads 0, so login begins about three seconds after
     * onCreate.
     */
    private int time = 3;

    @ViewInject(R.id.user_register_success_to_add)
    TextView mTextView;

    @ViewInject(R.id.regest_add_device)
    TextView tvAddDevice;

    @ViewInject(R.id.user_register_success_tip)
    TextView tvRegisterTip;

    @ViewInject(R.id.regest_time_tv)
    TextView mTime;

    @Override
    public void initNavigationBar()
    {
        this.getNavigation().setNavTitle(mLanguageUtil.getString("user_register_success"));
        this.getNavigation().setShowBackButton(false);
    }

    /**
     * Created while the activity is built, so handleMessage runs on the main thread. Message 0
     * comes from the countdown or from onClick and starts the login.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                try {
                    showProgressDialog(mLanguageUtil.getString("user_wait_in_logining"));
                    login();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * 登陆
     */
    private void login(){
        try {
            mDes = new Des("DES_KEY_PLACEHOLDER");
            // Both the account and the MD5 of the password are DES-encrypted before being handed
            // to mSProxy. The result is taken from EventBus, where onEventMainThread filters on
            // the "reg_login" flags and this caller name.
            mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(MD5Utils.encryption(mPwd)));
        }catch (Exception pE){
            pE.printStackTrace();
        }
    }

    /**
     * Receives every EventBus event posted to this activity. It acts only on "reg_login" success
     * or failure events whose caller is "RegisterSuccessActivity.login" and ignores all others.
     */
    public void onEventMainThread(EventBusModel pEventBusModel){
        if(pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))
                && pEventBusModel.caller.equals("RegisterSuccessActivity.login")){
            closeProgressDialog();
            try{
                PackageModel<UserInfo> vPackageModel = pEventBusModel.getData();
                // Success needs both a non-null data payload and code 0; otherwise the toast shows
                // the text RetCode maps from the code. The token and userInfo are then read again
                // from the raw JSON under "data", not from the typed model.
                if(vPackageModel.getData() != null && vPackageModel.code == 0){
                    JSONObject obj = (JSONObject)new JSONObject(pEventBusModel.json).get("data");
                    String accessToken = obj.getString("accessToken");
                    mSp.saveToken(accessToken);
                    JSONObject userInfoObject = (JSONObject)obj.get("userInfo");
                    Gson gson = new Gson();
                    mUserInfo = gson.fromJson(userInfoObject.toString(), UserInfo.class);
                    // The user is set globally and its fields are saved with auto-login switched
                    // on, so later launches can sign in from SharedPre.
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.name);
                    mSp.saveUserPswd(mPwd);
                    mSp.saveUserID(mUserInfo.id);
                    mSp.saveAutoLogin(true);
                    mSp.saveUserCompany(mUserInfo.companyName);
                    mSp.saveUserType(mUserInfo.userType);
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);
                    Intent vIntent ;
                    // flag is 1 only after the add-device text was tapped. In that case
                    // DeviceAddActivity is opened with an extra keyed "RegisterSuccessActivity";
                    // otherwise MainActivity is opened.
                    if (flag==1){
                        vIntent = new Intent(this, DeviceAddActivity.class);
                        vIntent.putExtra("RegisterSuccessActivity","MainActivity");
                    } else {
                        vIntent = new Intent(this, MainActivity.class);
                    }
                    // NEW_TASK together with CLEAR_TASK drops this screen and everything below it
                    // from the back stack, so Back cannot return to registration.
                    vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(vIntent);
                    showToast(mLanguageUtil.getString("user_login_success"));
                    finish();
                }else{
                    showToast(RetCode.getCodeMsg(RegisterSuccessActivity.this, vPackageModel.code));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if(pEventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))
                && pEventBusModel.caller.equals("RegisterSuccessActivity.login")){
            // A failed request only shows the generic send-failure message and closes the dialog;
            // the screen stays open with the countdown already finished.
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            closeProgressDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvRegisterTip.setText(mLanguageUtil.getString("user_success_tip"));
        mTime.setText(mLanguageUtil.getString("user_success_tip_second"));
        tvAddDevice.setText(mLanguageUtil.getString("user_success_tips"));
        mTextView.setText(mLanguageUtil.getString("user_success_to_add"));
        // mSp and the EventBus registration must be in place before the login reply can arrive,
        // because onEventMainThread writes through mSp.
        mSp = SharedPre.getInstance(this);
        EventBus.getDefault().register(this);
        mAccount = getIntent().getStringExtra("account");
        mPwd = getIntent().getStringExtra("pwd");
        mTimer = new Timer();
        // The countdown starts as soon as the activity is created.
        initTask();
    }

    /**
     * Schedules a repeating task with no initial delay and a one-second period. Each run switches
     * to the UI thread because it updates mTime.
     */
    private void initTask(){
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At 0 the task cancels itself before sending message 0, so the countdown
                        // triggers the login once. time still drops to -1 afterwards.
                        if(time <= 0){
                            mTask.cancel();
                            mTime.setText(time+"");
                            mHandler.sendEmptyMessage(0);
                        }else{
                            mTime.setText(time+"");
                        }
                        time--;
                    }
                });
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    /**
     * 0 sends the user to MainActivity after login, 1 to DeviceAddActivity. Only onClick sets it.
     */
    private int flag = 0;

    @OnClick({R.id.regest_add_device})
    public void onClick( View pView){
        // flag is set before the message is sent so the login reply picks DeviceAddActivity.
        // Cancelling the Timer stops the countdown from sending a second login message.
        flag = 1;
        mTimer.cancel();
        Message msg = Message.obtain();
        msg.what = 0;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and clearing queued Handler messages keeps a pending tick or login
        // message from reaching the destroyed activity. Unregistering stops further EventBus
        // deliveries.
        mTimer.cancel();
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
