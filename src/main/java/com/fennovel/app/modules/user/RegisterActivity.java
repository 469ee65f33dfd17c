/*
 * Drives the first step of registration or password reset: the user enters an account (an email
 * when Constant.MAP_TYPE is "google", otherwise a phone number) and a captcha, requests a
 * verification code, and submits it. Button clicks post Handler messages; the Handler triggers
 * getCode or checkVerifyCode, which call the proxy, and replies come back through
 * onEventMainThread. A verified code leads to InputPswActivity. A 60-second resend countdown is
 * kept in the time field and saved to GlobalData when the activity is destroyed, so a reopened
 * screen can continue it.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Tools;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.user_register_activity)
public class RegisterActivity extends BaseActivity {
	/**
	 * What codes the Handler dispatches on: MSG_NEXT_TASK checks the entered code, and
	 * MSG_GET_CODE requests a new one.
	 */
	private final static int MSG_NEXT_TASK = 0x100;
	private final static int MSG_GET_CODE = 0x200;

	@ViewInject(R.id.user_enter_account)
	ContainsEmojiEditText mAccountEdit;

	@ViewInject(R.id.user_psw_number)
	ContainsEmojiEditText mValidCodeEdit;

	/**
	 * Mode from the "dofunction" extra: 1 means registration, 2 means forgotten password, and -1
	 * means the extra was absent.
	 */
	public int mDoFunction;
	@ViewInject(R.id.bt_next)
	Button mConfirmBt;

	@ViewInject(R.id.user_get_code)
	TextView mBtnGetCode;

	@ViewInject(R.id.user_input_page_title_left)
	TextView mTitleLeft;
	
	@ViewInject(R.id.user_input_page_title_right)
	TextView mTitleRight;
	
	@ViewInject(R.id.password_forgot_Prompt)
	TextView tvPrompt;
	
	@ViewInject(R.id.password_set_error)
	TextView mError;

	@ViewInject(R.id.et_verification_code)
	EditText etVerification;
	/**
	 * Countdown state: mTask is the current per-second tick on the shared timer, and time holds
	 * the seconds left before the code can be requested again.
	 */
	private TimerTask mTask;
	private Timer timer = new Timer();
	private int time = 60;
	/**
	 * Holds the Android ID, sent as the captcha UUID and with code requests, so the server can
	 * pair the captcha image with the device.
	 */
	private String phoneImei;
	
	@ViewInject(R.id.verification_code_img)
	ImageView  verificationCodeImg;
	
	/**
	 * The two %s slots take the device ID and the current time in milliseconds, so every captcha
	 * load builds a distinct URL. A slash is inserted only when API_HOST lacks a trailing one.
	 */
	private String IMG_CODE = Constant.API_HOST + new String(Constant.API_HOST.endsWith("/") ? "" : "/")+ "api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";
	@ViewInject(R.id.et_verification_code)
	EditText imgcode;
	
	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mDoFunction = getIntent().getIntExtra("dofunction", -1);
		initTvprompt();
		phoneImei = Tools.getAndroidId(this);
		
		mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_3e99ff));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
		 
		mAccountEdit.setFilteringChinese(true);
		mValidCodeEdit.setHint(mLanguageUtil.getString("common_input_code"));
		mValidCodeEdit.setFilteringChinese(true);

		initNavigationBar();

		// Resumes a countdown saved by an earlier instance. If more than 60 seconds have passed
		// since its recorded start, the saved value is discarded and reset to 60.
		time = GlobalData.mTime;
		if((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60){
			time = 60;
			GlobalData.mTime = 60;
		}
		
		String url = String.format(IMG_CODE, phoneImei,System.currentTimeMillis() + "");
		Log.e("lzx", "url = " +  url);
		
		mImageHelper.loadImage(url, verificationCodeImg );
	}
	
	private void initTvprompt(){
		mConfirmBt.setText(mLanguageUtil.getString("user_next_text"));
		mBtnGetCode.setText(mLanguageUtil.getString("user_get_verification_code"));
		mTitleRight.setText(mLanguageUtil.getString("user_set_psw"));
		etVerification.setHint(mLanguageUtil.getString("graphic_verification_code"));
		

		mError.setVisibility(View.GONE);
		if (Constant.MAP_TYPE.equals("google")) {
			tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_email"));
			mTitleLeft.setText(mLanguageUtil.getString("user_input_email_address"));
			mAccountEdit.setHint(mLanguageUtil.getString("common_input_email_no"));
		}else {
			tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
			mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
			mAccountEdit.setHint(mLanguageUtil.getString("common_input_cellphone"));
		}
		if(mDoFunction  == 1){
			tvPrompt.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			switch (paramMessage.what) {
			case MSG_GET_CODE:
				getCode();
				break;
			case MSG_NEXT_TASK:
				String fuctioncode = "register";
				if (mDoFunction == 1) {
					fuctioncode = "register";
				} else {
					fuctioncode = "resetpwd";
				}
				checkVerifyCode(fuctioncode);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Clicking the captcha image reloads it with a fresh timestamp. Next requires a non-empty
	 * account and code plus an account that matches the format for the map type. Get-code requires
	 * a captcha entry and an account. The delete control clears the account field.
	 */
	@OnClick({ R.id.verification_code_img, R.id.user_get_code, R.id.bt_next, R.id.user_delete_account })
	public void onClick(View pView) {
		switch (pView.getId()) {
		case R.id.verification_code_img:
			String url = String.format(IMG_CODE, phoneImei ,System.currentTimeMillis() + "");
			Log.e("lzx", "url = " +  url);
			mImageHelper.loadImage(url, verificationCodeImg );
			break;

		case R.id.bt_next:
			if (Functions.isEmpty(mAccountEdit.getText().toString()))
				showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
			else {
				if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
					showToast(mLanguageUtil.getString("user_valid_code_not_null"));
				} else {
					if (Functions.accountMatch(Constant.MAP_TYPE, mAccountEdit.getText().toString())) {
						sendMessage(mHandler, MSG_NEXT_TASK);
					} else {
						showToast(mLanguageUtil.getString("please_enter_right_num"));
					}
				}
			}
			break;
		case R.id.user_get_code:
			if (Functions.isEmpty(etVerification.getText().toString())) {
				showToast(mLanguageUtil.getString("graphic_verification_code"));
			}else if (Functions.isEmpty(mAccountEdit.getText().toString())) {
				showToast(mLanguageUtil.getString("user_phone_numb_not_null") );
			} else {
				sendMessage(mHandler, MSG_GET_CODE);
			}
			break;
		case R.id.user_delete_account:
			mAccountEdit.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	public void initNavigationBar() {

		switch (mDoFunction) {
		case 1:
			getNavigation().setNavTitle(mLanguageUtil.getString("user_register_valid"));
			break;
		case 2:
			getNavigation().setNavTitle(mLanguageUtil.getString("user_forget_password"));
			break;
		default:
			break;
		}
		getNavigation().setShowBackButton(false);
	}

	/**
	 * Disables the button and starts a one-second tick that fires immediately. Each tick shows the
	 * remaining seconds and decrements time. When time reaches 0, the tick re-enables the button,
	 * cancels itself and resets both time and GlobalData.mTime to 60.
	 */
	private void getCode() {
		mBtnGetCode.setEnabled(false);
		mTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's background thread, so the view updates are posted
				// to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (time <= 0) {
							mBtnGetCode.setEnabled(true);
							mBtnGetCode.setText(mLanguageUtil.getString("user_get_valid_code"));
							mTask.cancel();
							time = 60;
							GlobalData.mTime = 60;
						} else {
							mBtnGetCode.setText(time+ mLanguageUtil.getString("common_second")+ mLanguageUtil.getString("command_wait_resend"));
							time--;
						}
					}
				});
			}
		};
		timer.schedule(mTask, 0, 1 * 1000);
		
		// The server is asked for a code only when GlobalData.mTime is at least 60, meaning no
		// carried-over countdown is pending; otherwise only the countdown restarts. Email mode
		// sends the account and purpose. Phone mode sends the account, the captcha text, the
		// device ID and a DataUtils encoding of the three.
		if(GlobalData.mTime >= 60){
			if (mDoFunction == 1) {
				if (Constant.MAP_TYPE.equals("google")) {
					mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
				}else{
				String imgcode1= DataUtils.getInstance().encode(imgcode.getText().toString(), phoneImei, mAccountEdit.getText().toString()); 
				mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(), imgcode.getText().toString(), phoneImei,imgcode1);
				}
			} else if (mDoFunction == 2) {
				if (Constant.MAP_TYPE.equals("google")) {
					mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
				}else{
				String imgcode1= DataUtils.getInstance().encode(imgcode.getText().toString(), phoneImei, mAccountEdit.getText().toString()); 
				mSProxy.Method("register_ToSendValidCode", mAccountEdit.getText().toString(), imgcode.getText().toString(), phoneImei,imgcode1);
				}
			}
		}
	}

	/**
	 * Passes the incoming extras on, adding the mode, the account and the code that was just
	 * verified, for the password-entry screen.
	 */
	private void goSetPassword() {
		Bundle vb = getIntent().getExtras();
		vb.putInt("dofunction", mDoFunction);
		vb.putString("phone", mAccountEdit.getText().toString());
		vb.putString("validCode", mValidCodeEdit.getText().toString());
		startActivity(InputPswActivity.class, vb);
	}

	/**
	 * Phone mode sends the purpose first and then the account and code; email mode sends the
	 * account first and then the purpose and code.
	 */
	private void checkVerifyCode(String validType) {
		showProgressDialog(mLanguageUtil.getString("user_checking_valid_code"));
		if (!Constant.MAP_TYPE.equals("google")) {
			mSProxy.Method("reg_checkVerifyCode", validType, mAccountEdit.getText().toString(), mValidCodeEdit.getText().toString());
		}else{
			mSProxy.Method("reg_registerEmailValid", mAccountEdit.getText().toString(),validType, mValidCodeEdit.getText().toString());
		}
	}

	/**
	 * Each flag is tested independently, so one event can match at most one block below. For the
	 * three send-code calls, a success with a non-zero code or any failure stops the countdown so
	 * the user can retry at once. For the two verify calls, code 0 advances to password setup.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		closeProgressDialog();
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
			if (pEventBusModel.getCode() != 0){
				stopTimeTask();
				showToast(pEventBusModel.getData().msg);
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
			stopTimeTask();
			showToast(pEventBusModel.getData().msg);
		}
		
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("register_ToSendValidCode"))) {
			if (pEventBusModel.getCode() != 0){
				stopTimeTask();
				showToast(pEventBusModel.getData().msg);
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("register_ToSendValidCode"))) {
			stopTimeTask();
			showToast(pEventBusModel.getData().msg);
		}
		
		
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
			if (pEventBusModel.getCode() != 0){
				stopTimeTask();
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
			stopTimeTask();
			showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
		}
		
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
			if (pEventBusModel.getCode() == 0)
				goSetPassword();
			else
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
		}else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
		
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
			if (pEventBusModel.getCode() == 0)
				goSetPassword();
			else
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
		}else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	public String setResourcesString(int id) {
		return activity.getResources().getString(id);
	}

	/**
	 * Resets the countdown and re-enables the button without touching GlobalData.mTime. The null
	 * check covers a failure arriving before any task was scheduled.
	 */
	private void stopTimeTask() {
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
		// Stops all ticks, then saves the remaining seconds and back-dates the start so onCreate
		// can compute elapsed time. For example, with 45 seconds left, the start becomes now minus
		// 15 seconds, and reopening after 50 more seconds gives 65 seconds elapsed, which resets
		// the countdown to 60.
		timer.cancel();
		GlobalData.mTime = time;
		GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;  
	}
}
