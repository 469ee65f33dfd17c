/*
 * Changes the account password. The old, new and repeated entries are checked on screen, then all
 * three are sent through mSProxy as UpdatePwByOldPw. The reply arrives in onEventMainThread, which
 * closes the progress dialog, shows the server message and finishes the activity when the code is
 * 0. Registering in onCreate and unregistering in onDestroy set the span in which replies are
 * received.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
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
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.activity_rest_password_number)
public class ResetPassWordActivity extends BaseActivity {
    @ViewInject(R.id.mValidCodeEdit)
    EditText mValidCodeEdit;
    @ViewInject(R.id.mOldPassWord)
    ContainsEmojiEditText mOldPassWord;
    @ViewInject(R.id.mPassWord)
    ContainsEmojiEditText mPassWord;
    @ViewInject(R.id.mPassWordAgin)
    ContainsEmojiEditText mPassWordAgin;
    @ViewInject(R.id.btNext)
    Button btNext;
    private String account;
    private String mCode = "";
    private Des mDes;
    @ViewInject(R.id.password_save_mark)
    AppCompatCheckBox password_save_mark;
    @ViewInject(R.id.mStepView)
    StepsView mStepView;
    private ArrayList<StepBean> mStepBeans = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        account = getIntent().getStringExtra("account");
        mCode = getIntent().getStringExtra("code");
        mOldPassWord.setFilteringChinese(true);
        mPassWord.setFilteringChinese(true);
        mPassWordAgin.setFilteringChinese(true);
        initStepView();
        initView();
    }

    private void initView() {
    }

    private void initStepView() {
        mStepBeans.add(new StepBean(1, "手机号"));
        mStepBeans.add(new StepBean(1, "设置密码"));
        mStepBeans.add(new StepBean(0, "完成"));
        mStepView.setStepNum(mStepBeans);
    }


    private void initTvprompt() {

    }

    /**
     * Only btNext has a case in the switch; clicks on the other bound views reach this method and
     * fall through with no action.
     */
    @OnClick({2131297590, 2131297594, R.id.btNext,
            R.id.delete_iv, R.id.hiden_switchiv})
    public void onClick(View pView) {
        switch (pView.getId()) {
            case R.id.btNext:
                // Checks run in order, and the first failure shows its toast and returns, so one
                // tap shows at most one message.
                if (mOldPassWord.getText().toString().length() == 0) {
                    showToast("请输入密码");
                    return;
                } else if (mPassWord.getText().toString().length() == 0 || mPassWordAgin.getText().toString().length() == 0) {
                    showToast("请输入6~16位字母、符号或数字的密码");
                    return;
                } else if (!Functions.isDigit(mPassWord.getText().toString()) && mPassWord.getText().toString().length() >= 6 && mPassWord.getText().toString().length() <= 16) {
                } else {
                    // This is reached when the new password is shorter than 6 or longer than 16
                    // characters, or when Functions.isDigit is true for it. The empty branch above
                    // is the only way past this block, so a 5-character or 17-character entry
                    // lands here.
                    showToast("请输入6~16位字母、符号或数字的密码");
                    return;
                }
                // This repeats the length check on the new password and applies isDigit to the
                // repeated entry. The equality test runs only after both pass, so the mismatch
                // toast appears only when the new entry is valid and the repeated one is not
                // rejected by isDigit.
                if (Functions.isDigit(mPassWordAgin.getText().toString()) || mPassWord.getText().toString().length() < 6 || mPassWord.getText().toString().length() > 16) {
                    showToast("请输入6~16位字母、符号或数字的密码");
                    return;
                } else if (!mPassWord.getText().toString().equals(mPassWordAgin.getText().toString())) {
                    showToast("两次密码输入不一致，请确认重新输入");
                    return;
                }
                // The old password is sent as typed, and the repeated value is sent beside the new
                // one even though the two were checked to be equal.
                doChange(mOldPassWord.getText().toString(), mPassWord.getText().toString(), mPassWordAgin.getText().toString());
                break;
        }
    }

    private void doChange(String old, String newPass, String newPassAgin) {
        showProgressDialog("请稍后...");
        mSProxy.Method("UpdatePwByOldPw", old, newPass, newPassAgin);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("修改密码");
        getNavigation().setShowBackButton(false);
    }


    public void onEventMainThread(EventBusModel pEventBusModel) {
        // This runs before any flag check, so every EventBusModel delivered while registered
        // closes the progress dialog, including replies to other requests.
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("UpdatePwByOldPw"))) {
            if (pEventBusModel.getCode() == 0) {
                showToast(pEventBusModel.getData().msg);
                // Finishing on code 0 returns the user to the previous screen; a non-zero code
                // keeps the form open so the entries can be corrected.
                finish();
            } else {
                showToast(pEventBusModel.getData().msg);
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("UpdatePwByOldPw"))) {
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
        EventBus.getDefault().unregister(this);
    }
}
