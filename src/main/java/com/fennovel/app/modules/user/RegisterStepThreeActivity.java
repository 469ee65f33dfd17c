/*
 * Last registration step: it shows a short countdown and then logs the new user in with the phone
 * number and password passed from step two. Tapping btNext cancels the countdown and logs in at
 * once. The login reply arrives through EventBus. On success, the token and user fields are stored
 * in SharedPre and GlobalData and MainActivity opens. Empty input, a failure reply, a nonzero code
 * or a parse error instead opens LoginActivity, and this screen finishes.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ContentView(R.layout.user_register_step_three_activity)
public class RegisterStepThreeActivity extends BaseActivity {

    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;

    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.tvCountTimeDown)
    TextView tvCountTimeDown;

    private String mCode = "";
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    private String passWord = "";
    private UserInfo mUserInfo;
    private SharedPre mSp;
    private Des mDes;
    private String mAccount, mPassword;
    private Map<String, String> mLocalAccountMap;
    /**
     * CountDownTimer settings: 5000 ms in total with a tick every 5 ms, so the label is rewritten
     * far more often than its whole-second value changes.
     */
    private static final int ONECE_TIME = 5;
    private static final int TOTAL_TIME = 5000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Extras set by RegisterStepTwoActivity: the plain password and the phone number it
        // registered.
        mPassword = getIntent().getStringExtra("passWord");
        mAccount = getIntent().getStringExtra("phoneNumber");
        // Timer callbacks are queued on the main thread and run only after onCreate returns, so
        // mSp and mLocalAccountMap are set before onFinish can call doLogin.
        countDownTimer.start();
        mSp = SharedPre.getInstance(this);
        // The saved account map is read now and written back unchanged after a successful login.
        mLocalAccountMap = getLocalAccount();
        initStepView();
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {

    }

    /**
     * 初始化步骤控件
     */
    private void initStepView() {
        // On this last screen all three steps are flagged 1.
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        mStepBeans.add(new StepBean(1, "完成"));

        mStepView.setStepNum(mStepBeans);
    }

    /**
     * 初始化提示语
     */
    private void initTvprompt() {

    }

    @OnClick({R.id.mBtnGetCode, R.id.btNext, R.id.code_instructions_back_iv,
            R.id.title_backcode_btn_iv, R.id.tvAgreement})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btNext:
                // Cancelling first stops onFinish from starting a second login after this manual
                // one.
                countDownTimer.cancel();
                doLogin();
                break;
        }
    }


    private CountDownTimer countDownTimer = new CountDownTimer(TOTAL_TIME, ONECE_TIME) {

        @Override
        public void onTick(long millisUntilFinished) {
            /**
             * 倒计时过程中更新剩余秒数
             */
            String value = String.valueOf((int) (millisUntilFinished / 1000));
            tvCountTimeDown.setText(value + "s后跳转至首页");
        }

        @Override
        public void onFinish() {
            /**
             * 总计时走完的时候调用
             */
            doLogin();
        }


    };


    /**
     * Either empty value sends the user to LoginActivity with no request. Otherwise the account is
     * DES-encrypted and the password is MD5-hashed, then DES-encrypted, before reg_login is sent.
     * An exception there is only printed.
     */
    private void doLogin() {
        if (TextUtils.isEmpty(mAccount)) {
            showToast(mLanguageUtil.getString("user_account_not_null"));
            startActivity(LoginActivity.class);
            finish();
        } else if (TextUtils.isEmpty(mPassword)) {
            showToast(mLanguageUtil.getString("user_pswd__not_null"));
            startActivity(LoginActivity.class);
            finish();
        } else {
            try {
                showProgressDialog(mLanguageUtil.getString("user_logining"));
                mDes = new Des("DES_KEY_PLACEHOLDER");
                mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(MD5Utils.encryption(mPassword)), "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void doRegist(String passWord) {

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_register_valid"));
        getNavigation().setShowBackButton(false);
    }

    /**
     * Success needs code 0 and a non-empty record. The raw JSON is then parsed again because the
     * token and user object sit under its data key.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            try {
                PackageModel<UserInfo> vPackageModel = pEventBusModel.getData();
                if (vPackageModel.code == 0 && !vPackageModel.isNullRecord) {
                    // The accessToken and userInfo keys are read directly; if either is missing a
                    // JSONException is thrown and the catch opens LoginActivity.
                    JSONObject obj = (JSONObject) new JSONObject(pEventBusModel.json).get("data");
                    String accessToken = obj.getString("accessToken");
                    // The token, account, plain password and user fields are all stored through
                    // SharedPre before MainActivity starts.
                    mSp.saveToken(accessToken);
                    JSONObject userInfoObject = (JSONObject) obj.get("userInfo");
                    Gson gson = new Gson();
                    mUserInfo = gson.fromJson(userInfoObject.toString(), UserInfo.class);
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isNormalUser = true;
                    mSp.saveAccount(mAccount);
                    mSp.saveUserName(mUserInfo.userName);
                    mSp.saveUserPswd(mPassword);
                    mSp.saveUserID(mUserInfo.id);
                    mSp.saveUserCompany(mUserInfo.companyName);
                    mSp.saveUserType(mUserInfo.userType);
                    mSp.saveUserParentFlag(mUserInfo.parentFlag);
                    mSp.saveUserOrgId("" + mUserInfo.orgId);
                    mSp.saveUserTel(mUserInfo.userTel);
                    // mLocalAccountMap is the map loaded in onCreate, saved back with no new
                    // entry.
                    mSp.saveLocalAccounts(mLocalAccountMap);
                    mUserInfo.loginUser = mAccount;
                    startActivity(MainActivity.class);
                    finish();
                } else {
                    showToast(pEventBusModel.getData().msg);
                    startActivity(LoginActivity.class);
                    finish();
                }
            } catch (Exception e) {
                startActivity(LoginActivity.class);
                finish();
                e.printStackTrace();
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))) {
            showToast(pEventBusModel.getData().msg);
            startActivity(LoginActivity.class);
            finish();
        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so onFinish cannot call doLogin on a closing screen.
        countDownTimer.cancel();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An empty stored string gives a new empty HashMap; anything else is parsed by Gson as a JSON
     * object mapping string keys to string values.
     */
    private Map<String, String> getLocalAccount() {
        Map<String, String> tempMap = null;
        String result = mSp.getLocalAccounts();
        if (TextUtils.isEmpty(result)) {
            tempMap = new HashMap<>();
        } else {
            Gson gson = new Gson();
            tempMap = gson.fromJson(result, new TypeToken<Map<String, String>>() {
            }.getType());
        }
        return tempMap;
    }
}
