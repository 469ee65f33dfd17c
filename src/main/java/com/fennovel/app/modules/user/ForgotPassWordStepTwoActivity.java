/*
 * Runs the second step of password recovery. It takes a new password twice, checks it, and sends
 * it with the account and code passed from step one. The password is MD5-hashed, then
 * DES-encrypted, and submitted as forget_ToUpdatePw through mSProxy; the reply comes back on the
 * EventBus as an EventBusModel. On success it sets a result and finishes, which makes
 * ForgotPassWordStepOneActivity finish too.
 */
package com.fennovel.app.modules.user;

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
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.user_forgot_password_step_two_activity) public class ForgotPassWordStepTwoActivity
    extends BaseActivity {
  @ViewInject(R.id.btNext) Button btNext;
  private Des mDes;
  @ViewInject(R.id.mPassWord) ContainsEmojiEditText mPassWord;
  @ViewInject(R.id.mPassWordAgin) ContainsEmojiEditText mPassWordAgin;
  @ViewInject(R.id.mStepView) StepsView mStepView;
  @ViewInject(R.id.mValidCodeEdit) EditText mValidCodeEdit;
  /**
   * Verification code from step one's "code" extra; it is sent unchanged with the new password.
   */
  private String mCode = "";
  private ArrayList<StepBean> mStepBeans = new ArrayList<StepBean>();
  @ViewInject(R.id.password_save_mark) AppCompatCheckBox password_save_mark;
  private String account;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
    // The account and code come from step one's intent extras.
    account = this.getIntent().getStringExtra("account");
    mCode = this.getIntent().getStringExtra("code");
    // Both password fields filter out Chinese characters as they are typed.
    mPassWord.setFilteringChinese(true);
    mPassWordAgin.setFilteringChinese(true);
    initStepView();
    initView();
  }

  private void initView() {
  }

  private void initStepView() {
    this.mStepBeans.add(new StepBean(1, "手机号"));
    this.mStepBeans.add(new StepBean(1, "设置密码"));
    this.mStepBeans.add(new StepBean(0, "完成"));
    this.mStepView.setStepNum(this.mStepBeans);
  }

  private void initTvprompt() {

  }

  @OnClick({
      R.id.btNext, R.id.mBtnGetCode, R.id.mPassWordAgin, R.id.mPassWord, R.id.password_save_mark
  }) public void onClick(View pView) {
    switch (pView.getId()) {
      case R.id.btNext:
        // A password is rejected when Functions.isDigit holds for it or when its length is outside
        // 6 to 16. For example, 5 characters or 17 characters are both refused.
        if (Functions.isDigit(mPassWord.getText().toString())
            || mPassWord.getText().toString().length() < 6
            || mPassWord.getText().toString().length() > 16) {
          showToast("请输入6~16位字母、符号或数字的密码");
          return;
        }
        // Repeats the digit test on the confirmation entry; the length limits are still read from
        // the first entry.
        if (Functions.isDigit(mPassWordAgin.getText().toString())
            || mPassWord.getText().toString().length() < 6
            || mPassWord.getText().toString().length() > 16) {
          showToast("请输入6~16位字母、符号或数字的密码");
          return;
        }
        // Only matching entries reach doRegist.
        if (!mPassWord.getText().toString().equals(mPassWordAgin.getText().toString())) {
          showToast("两次密码输入不一致，请确认再输入");
        } else {
          doRegist(mPassWord.getText().toString());
        }
        break;
      default:
        break;
    }
  }

  /**
   * Shows a progress dialog that onEventMainThread closes when the reply arrives. The Des instance
   * is created on first use and reused afterwards.
   */
  private void doRegist(String passWord) {
    showProgressDialog("请稍后...");
    try {
      if (mDes == null) {
        mDes = new Des("DES_KEY_PLACEHOLDER");
      }
      // The same hashed and encrypted value fills both the password and the confirmation
      // parameter, followed by the code and "YUNCHE".
      mSProxy.Method("forget_ToUpdatePw", account, mDes.encrypt(MD5Utils.encryption(passWord)),
          mDes.encrypt(MD5Utils.encryption(passWord)), mCode, "YUNCHE");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void initNavigationBar() {
    getNavigation().setNavTitle(mLanguageUtil.getString("user_register_valid"));
    getNavigation().setShowBackButton(false);
  }

  /**
   * Only forget_ToUpdatePw flags are handled here. In every branch the server message is shown as
   * a toast.
   */
  public void onEventMainThread(EventBusModel pEventBusModel) {
    closeProgressDialog();
    if (pEventBusModel.flag.equals(C.message.getSuccessFlag("forget_ToUpdatePw"))) {
      if (pEventBusModel.getCode() == 0) {
        showToast(pEventBusModel.getData().msg);
        // Sets the result step one waits for, so finishing here also closes step one.
        setResult(ForgotPassWordStepOneActivity.resetPassWordSuccess);
        finish();
      } else {
        showToast(pEventBusModel.getData().msg);
      }
    } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("forget_ToUpdatePw"))) {
      showToast(pEventBusModel.getData().msg);
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate, so a destroyed screen no longer receives events.
    EventBus.getDefault().unregister(this);
  }
}
