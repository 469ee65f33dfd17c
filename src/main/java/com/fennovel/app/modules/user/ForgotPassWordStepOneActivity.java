/*
 * Runs the first step of password recovery. The user enters an 11-character phone number, asks for
 * a verification code, then submits that code for checking. Button clicks go through mHandler to
 * getCode or checkVerifyCode, which send requests through mSProxy. Replies come back on the
 * EventBus as EventBusModel objects, and onEventMainThread matches them by success and failure
 * flags. A 60-second resend countdown is kept across instances in GlobalData.mTime and
 * GlobalData.mstartime; onDestroy saves it and onCreate restores it. When the code is accepted,
 * ForgotPassWordStepTwoActivity opens, and its return closes this screen too.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

@ContentView(R.layout.user_forgot_password_step_one_activity) public class ForgotPassWordStepOneActivity
    extends BaseActivity {
  @ViewInject(R.id.btNext) Button btNext;
  /**
   * What codes for mHandler: one starts the code check, the other starts the code request and
   * countdown.
   */
  private static final int MSG_NEXT_TASK = 256;
  private static final int MSG_GET_CODE = 512;
  @ViewInject(R.id.mBtnGetCode) TextView mBtnGetCode;
  @ViewInject(R.id.mValidCodeEdit) EditText mValidCodeEdit;
  @ViewInject(R.id.mAccountEdit) ContainsEmojiEditText mAccountEdit;
  @ViewInject(R.id.mStepView) StepsView mStepView;
  /**
   * Selects which send-code requests getCode issues; onCreate always sets it to 2, whatever the
   * intent carried.
   */
  public int mDoFunction;
  private Timer timer = new Timer();
  /**
   * Seconds left in the resend countdown; 60 means no countdown is running.
   */
  private int time = 60;
  private TimerTask mTask;
  private ArrayList<StepBean> mStepBeans = new ArrayList<StepBean>();
  private String phoneImei;
  /**
   * Used by this screen as the request code for step two and by step two as its result code; both
   * are 0.
   */
  public static int resetPassWordSuccess = 0;

  private String IMG_CODE =
      Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";
  /**
   * Runs the chosen request on the main thread, so onClick only has to post a message code.
   */
  @SuppressLint("HandlerLeak") Handler mHandler = new Handler() {
    @Override public void handleMessage(Message msg) {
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

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);

    mDoFunction = getIntent().getIntExtra("dofunction", -1);
    mDoFunction = 2;
    // The Android ID doubles as the device identifier passed with send-code requests.
    phoneImei = Tools.getAndroidId(activity);
    initNavigationBar();
    // Restores a countdown left by an earlier instance unless more than 60 seconds have passed
    // since it started. Example: a screen closed at 45 saves a start time 15 s in the past;
    // reopened 20 s later, the elapsed time is 35 s, so time resumes at 45.
    time = GlobalData.mTime;
    if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60L) {
      time = 60;
      GlobalData.mTime = 60;
    }
    String url = String.format(IMG_CODE, phoneImei, System.currentTimeMillis() + "");
    Log.e("ForgotPassWord", "url = " + url);
    initStepView();
  }

  private void initStepView() {
    this.mStepBeans.add(new StepBean(1, "验证手机号"));
    this.mStepBeans.add(new StepBean(0, "重置密码"));
    this.mStepBeans.add(new StepBean(0, "完成"));
    this.mStepView.setStepNum(this.mStepBeans);
  }

  private void initTvprompt() {
  }

  /**
   * Both buttons require the phone field to be non-empty and exactly 11 characters long; Next also
   * requires a code to be entered.
   */
  @OnClick({
      R.id.btNext, R.id.mBtnGetCode, R.id.mPassWordAgin, R.id.mPassWord
  }) public void onClick(View pView) {
    switch (pView.getId()) {
      case R.id.btNext:
        if (!Functions.isEmpty(mAccountEdit.getText().toString()) && mAccountEdit.getText().toString().length() == 11) {
          if (!Functions.isEmpty(mValidCodeEdit.getText().toString())) {
            sendMessage(mHandler, MSG_NEXT_TASK);
          } else {
            showToast("请填写短信验证码");
          }
        } else {
          showToast("格式错误，请输入11位正确的手机号码");
        }

        break;

      case R.id.mBtnGetCode:
        if (!Functions.isEmpty(mAccountEdit.getText().toString()) && mAccountEdit.getText().toString().length() == 11) {
          sendMessage(mHandler, MSG_GET_CODE);
        } else {
          showToast("格式错误，请输入11位正确的手机号码");
        }
        break;
      default:
        break;
    }
  }

  @Override public void initNavigationBar() {
    getNavigation().setNavTitle("忘记密码");
    getNavigation().setShowBackButton(false);
  }

  /**
   * 获取验证码
   */
  private void getCode() {
    mBtnGetCode.setEnabled(false);
    mTask = new TimerTask() {
      @Override public void run() {
        activity.runOnUiThread(new Runnable() {
          @Override public void run() {
            // Each tick shows the current value and then decrements it. Starting from 60, the
            // button shows 60 down to 1; on the tick after that it is re-enabled, the task is
            // cancelled and both counters go back to 60.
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
    // A zero delay shows the first value at once, then one tick per 1000 ms on the shared Timer.
    timer.schedule(mTask, 0, 1000);
    // GlobalData.mTime is below 60 only while a countdown restored from an earlier instance is
    // running, so restarting that countdown does not send another code.
    if (GlobalData.mTime >= 60) {

      if (mDoFunction == 1) {
        // With the "google" map type the code is requested by email, tagged "register" here and
        // "resetpwd" in the branch below.
        if (Constant.MAP_TYPE.equals("google")) {
          mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
        } else {
          String encode = DataUtils.getInstance()
              .encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());
          mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString(),
              phoneImei, encode);
        }
      } else if (mDoFunction == 2) {
        if (Constant.MAP_TYPE.equals("google")) {
          mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
        } else {
          DataUtils.getInstance()
              .encode(mValidCodeEdit.getText().toString(), phoneImei, mAccountEdit.getText().toString());

          mSProxy.Method("forget_ToSendValidCode", mAccountEdit.getText().toString(), "YUNCHE");
        }
      }
    }
  }

  /**
   * Adds the phone, code and mode to the extras of the launching intent and opens
   * InputPswActivity.
   */
  private void goSetPassword() {
    Bundle vb = getIntent().getExtras();
    vb.putInt("dofunction", mDoFunction);
    vb.putString("phone", mAccountEdit.getText().toString());
    vb.putString("validCode", mValidCodeEdit.getText().toString());
    startActivity(InputPswActivity.class, vb);

  }

  /**
   * Sends the phone, "YUNCHE" and the entered code; the answer arrives in onEventMainThread under
   * the ForgetToCheckValidCode flags.
   */
  private void checkVerifyCode(String validType) {
    showProgressDialog(mLanguageUtil.getString("user_checking_valid_code"));
    mSProxy.Method("ForgetToCheckValidCode", mAccountEdit.getText().toString(), "YUNCHE", mValidCodeEdit.getText().toString());
  }

  /**
   * Receives every EventBusModel on the main thread. It closes the progress dialog first, then
   * checks the flag against each request's success and failure flags, so one event can match at
   * most one branch per request.
   */
  public void onEventMainThread(EventBusModel pEventBusModel) {
    closeProgressDialog();
    // A failed or rejected send-code request stops the countdown so the user can ask again at
    // once.
    if (pEventBusModel.flag.equals(C.message.getSuccessFlag("forget_ToSendValidCode"))) {
      if (pEventBusModel.getCode() != 0) {
        stopTimeTask();
        showToast(pEventBusModel.getData().msg);
      }
    } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("forget_ToSendValidCode"))) {
      stopTimeTask();
      showToast(pEventBusModel.getData().msg);
    }
    if (pEventBusModel.flag.equals(C.message.getSuccessFlag("ForgetToCheckValidCode"))) {
      if (pEventBusModel.getCode() != 0) {
        showToast(pEventBusModel.getData().msg);
      } else {
        // A code of 0 means the code was accepted; the account and code are handed on because step
        // two sends them with the new password.
        Intent intent = new Intent(this, ForgotPassWordStepTwoActivity.class);
        intent.putExtra("account", mAccountEdit.getText().toString());
        intent.putExtra("code", mValidCodeEdit.getText().toString());
        startActivityForResult(intent, resetPassWordSuccess);
      }
    } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("ForgetToCheckValidCode"))) {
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

    if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
      if (pEventBusModel.getCode() == 0) {
        goSetPassword();
      } else {
        showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
      }
    } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
      showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
    }

    if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
      if (pEventBusModel.getCode() == 0) {
        goSetPassword();
      } else {
        showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
      }
    } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
      showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
    }
  }

  public String setResourcesString(int id) {
    return this.activity.getResources().getString(id);
  }

  /**
   * Resets only the local counter and the button. GlobalData.mTime keeps its value.
   */
  private void stopTimeTask() {
    time = 60;
    mBtnGetCode.setEnabled(true);
    mBtnGetCode.setText(mLanguageUtil.getString("user_get_valid_code"));
    if (mTask != null) {
      mTask.cancel();
    }
  }

  @Override public void onStop() {
    super.onStop();
  }

  /**
   * The countdown is saved before stopTimeTask resets time to 60. mstartime is set back by the
   * seconds already used. Example: time 45 gives now minus 15000 ms.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    GlobalData.mTime = time;
    GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
    stopTimeTask();
    timer.cancel();
  }

  /**
   * Any return from step two, whatever its result code, finishes this screen as well.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == resetPassWordSuccess) {
      if (requestCode == resetPassWordSuccess) {
        this.finish();
      }
    }
  }
}
