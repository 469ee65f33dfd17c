/*
 * Second registration step: it takes the phone number and checked SMS code from step one and lets
 * the user choose a password. onClick requires the agreement box and two matching passwords of
 * valid length. doRegist then sends them through mSProxy. The reply arrives through EventBus in
 * onEventMainThread. A success with code 0 opens RegisterStepThreeActivity with the plain password
 * and phone number so it can log in.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.StepBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.views.widget.StepsView;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.user_register_step_two_activity)
public class RegisterStepTwoActivity extends BaseActivity {

    @ViewInject(R.id.mStepView)
    StepsView mStepView;

    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;
    @ViewInject(R.id.password_save_mark)
    AppCompatCheckBox password_save_mark;
    @ViewInject(R.id.btNext)
    Button btNext;
    @ViewInject(R.id.cbAgreeMent)
    CheckBox cbAgreeMent;

    /**
     * SMS code already checked in step one; it is sent again with the password.
     */
    private String mCode = "";
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();
    private String account;
    /**
     * Plain password kept by doRegist so the success handler can pass it to
     * RegisterStepThreeActivity.
     */
    private String passWord;
    private Des mDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Extras set by RegisterStepOneActivity.goRegister.
        account = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");
        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);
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
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        mStepBeans.add(new StepBean(0, "完成"));

        mStepView.setStepNum(mStepBeans);
    }

    /**
     * 初始化提示语
     */
    private void initTvprompt() {

    }

    @OnClick({R.id.mBtnGetCode, R.id.btNext, R.id.code_instructions_back_iv,
            R.id.title_backcode_btn_iv, R.id.tvAgreement, R.id.cbAgreeMent})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btNext:
                // The agreement box must be ticked. The button stays clickable either way; only
                // its background changes.
                if (cbAgreeMent.isChecked()) {
                    // Rejected when Functions.isDigit is true or the length is outside 6 to 16,
                    // e.g. "abc12" fails at 5 characters while "abc123" passes the length test.
                    if (Functions.isDigit(mPassWord.getText().toString())
                            || mPassWord.getText().toString().length() < 6
                            || mPassWord.getText().toString().length() > 16) {
                        showToast("请输入6~16位字母、符号或数字的密码");
                        return;
                    } else if (Functions.isDigit(mPassWordAgin.getText().toString())
                            || mPassWord.getText().toString().length() < 6
                            || mPassWord.getText().toString().length() > 16) {
                        showToast("请输入6~16位字母、符号或数字的密码");
                        return;
                    } else if (!mPassWord.getText().toString()
                            .equals(mPassWordAgin.getText().toString())) {
                        showToast("两次密码输入不一致，请确认再输入");
                        return;
                    }
                    doRegist(mPassWord.getText().toString());
                } else {
                    showToast("您还未接受用户使用协议");
                }
                break;
            // Greys out btNext while the box is unticked and restores its normal background when
            // ticked.
            case R.id.cbAgreeMent:
                if (!cbAgreeMent.isChecked()) {

                    btNext.setBackgroundResource(R.drawable.btn_login_selector_grew);
                } else {

                    btNext.setBackgroundResource(R.drawable.btn_login_selector);
                }
                break;
            case R.id.tvAgreement:
                showToast("暂无注册协议");
                break;
        }
    }

    /**
     * Keeps the password for the success handler, then sends the account, the MD5-then-DES
     * password twice, the code and the fixed "YUNCHE" value. The Des instance is built on first
     * use and reused on later taps.
     */
    private void doRegist(String passWord) {
        this.passWord = passWord;
        showProgressDialog("请稍后...");
        try {
            if (mDes == null) {
                mDes = new Des("DES_KEY_PLACEHOLDER");
            }
            mSProxy.Method("register_ToSetPw", account, mDes.encrypt(MD5Utils.encryption(passWord)), mDes.encrypt(MD5Utils.encryption(passWord)), mCode, "YUNCHE");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("user_register_valid"));
        getNavigation().setShowBackButton(false);
    }

    /**
     * Any event closes the dialog. Only a register_ToSetPw success with code 0 moves to step
     * three, carrying the plain password and phone number it needs to log in. This screen is not
     * finished when step three starts, so it stays below it.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("register_ToSetPw"))) {
            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
                Intent intent = new Intent(this, RegisterStepThreeActivity.class);
                intent.putExtra("passWord", passWord);
                intent.putExtra("phoneNumber", account);
                startActivity(intent);
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("register_ToSetPw"))) {
            showToast(pEventBusModel.getData().msg);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so no later reply reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
