/*
 * Collects a new password twice, checks it locally, then sends it through mSProxy either to finish
 * a registration or to reset a forgotten password. onCreate reads the mode, phone and validation
 * code from the launching intent, and initView labels the screen for that mode. onClick validates
 * the input and sends one named request. The reply arrives as an EventBusModel in
 * onEventMainThread, which compares its flag with the success and failure flags for each request
 * name. The activity stays registered on the default EventBus from onCreate to onDestroy so these
 * replies can reach it.
 */
package com.fennovel.app.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.user_input_password_activity)
public class InputPswActivity extends BaseActivity{
	/**1 注册, 2 忘记密码**/
	public int mDoFunction = 1;
	/**
	 * Phone number from the previous screen; sent with every request and, after registration,
	 * passed on as the account.
	 */
	private String mPhone;
	/**
	 * Validation code from the previous screen; only the two reset requests send it.
	 */
	private String mValidCode;

	@ViewInject(R.id.user_get_code) TextView mBtnGetCode;
	@ViewInject(R.id.user_psw_number) ContainsEmojiEditText mPwdAgainEdit;
	@ViewInject(R.id.user_enter_account) ContainsEmojiEditText mPwdEdit;
	@ViewInject(R.id.user_input_page_title_left) TextView mTitleLeft;
	@ViewInject(R.id.user_input_page_title_right) TextView mTitleRight;
	@ViewInject(R.id.password_set_error) TextView mError;
	@ViewInject(R.id.bt_next) Button mConfirmBt;
	@ViewInject(R.id.password_forgot_Prompt) TextView tvforgotHint;

	/**
	 * Used with find in matchPassword, so one digit anywhere in the password is enough.
	 */
	private final String NUMBERREGEX = "\\d";
	/**
	 * Only ASCII letters count, so a password made of digits and accented letters fails this
	 * check.
	 */
	private final String CHARACTERRREGEX = "[A-Za-z]";
	@Override
	public void initNavigationBar() {
		getNavigation().setNavTitle(mLanguageUtil.getString("user_set_password"));
		getNavigation().setShowBackButton(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The extras must hold dofunction, phone and validCode; a missing dofunction reads as 0,
		// which matches neither case in initView and sends no request in onClick.
		mDoFunction = this.getIntent().getExtras().getInt("dofunction");
		mPhone = this.getIntent().getExtras().getString("phone");
		mValidCode = this.getIntent().getExtras().getString("validCode");
		mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_color_3e99ff));

		initView();
	}

	public void initView(){
		tvforgotHint.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
		mConfirmBt.setText(mLanguageUtil.getString("user_next_text"));
		mBtnGetCode.setText(mLanguageUtil.getString("user_get_verification_code"));
		mPwdAgainEdit.setHint(mLanguageUtil.getString("user_text_psw"));
		mPwdEdit.setHint(mLanguageUtil.getString("user_text_login"));
		mTitleRight.setText(mLanguageUtil.getString("user_set_psw"));
		mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
		mTitleLeft.setTextColor(getResources().getColor(R.color.common_black));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_text_1));
		mBtnGetCode.setVisibility(View.GONE);
		mError.setVisibility(View.VISIBLE);
		mPwdEdit.setHint(mLanguageUtil.getString("common_input_pwd"));
		mPwdEdit.setFilteringChinese(true);
		mPwdAgainEdit.setHint(mLanguageUtil.getString("common_input_psw_repeat"));
		mPwdAgainEdit.setFilteringChinese(true);
		mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPwdAgainEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// Registration hides the forgot-by-phone hint; the reset mode keeps it visible and
		// relabels the button.
		switch (mDoFunction) {
			case 1: // 注册
				tvforgotHint.setVisibility(View.GONE);
				mConfirmBt.setText(mLanguageUtil.getString("user_register"));
				break;
			case 2: // 忘记密码
				mConfirmBt.setText(mLanguageUtil.getString("user_modify"));
				break;
		}
	}

	/**
	 * The checks run in order and stop at the first failure, writing its reason into mError: both
	 * fields filled, the fields equal, at least six characters, then at least one digit and one
	 * letter. For example, "abcdef" in both fields passes the first three and fails the last with
	 * too_simple_password, while "abc123" passes and is sent.
	 */
	@OnClick(R.id.bt_next) public void onClick(View pView) {
		if (Functions.isEmptys(mPwdEdit.getText().toString(),mPwdAgainEdit.getText().toString())) {
			mError.setText(mLanguageUtil.getString("common_input_pwd"));
		}else if(!Functions.isEquals(mPwdEdit.getText().toString(),mPwdAgainEdit.getText().toString())){
			mError.setText(mLanguageUtil.getString("user_password_not_equ"));
		}else if (mPwdEdit.getText().toString().length()<6) {
			mError.setText(mLanguageUtil.getString("common_password_length_hint"));
		}else if (!checkPassword(mPwdAgainEdit.getText().toString())) {
			mError.setText(mLanguageUtil.getString("too_simple_password"));
		} else {
			mError.setText("");
			// The dialog stays open until onEventMainThread closes it when the next event arrives.
			showProgressDialog(mLanguageUtil.getString("common_sending_request"));
			if (mDoFunction == 1) {
				mSProxy.Method("reg_setPassword",mPhone,mPwdAgainEdit.getText().toString());
			} else if (mDoFunction == 2) {
				// A MAP_TYPE of "baidu" (case ignored) selects reg_resetPassWord; any other value
				// selects reg_resetPasswordForEmailUser. Both send the phone, the new password and
				// the code.
				if(Constant.MAP_TYPE.equalsIgnoreCase("baidu")){
					mSProxy.Method("reg_resetPassWord",mPhone,mPwdAgainEdit.getText().toString(),mValidCode);
				}else{
					mSProxy.Method("reg_resetPasswordForEmailUser",mPhone,mPwdAgainEdit.getText().toString(),mValidCode);
				}
			}
		}
		// The shake runs after every tap, including one that passed validation and cleared the
		// message.
		Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake);
		mError.startAnimation(shake);
	}

	/**
	 * EventBus calls this method on the main thread because of its name. Each of the three request
	 * names is checked separately. A success flag with code 0 moves on; any other code is shown
	 * through RetCode; a failure flag gets a generic toast.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		closeProgressDialog();
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_setPassword"))) {
			if (pEventBusModel.getCode() == 0) {
				Bundle vBundle = new Bundle();
				// RegisterSuccessActivity receives the phone and the new password under the keys
				// account and pwd.
				vBundle.putString("account", mPhone);
				vBundle.putString("pwd", mPwdAgainEdit.getText().toString());
				startActivity(RegisterSuccessActivity.class, vBundle);
			}else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_setPassword"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}

		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_resetPassWord"))) {
			if (pEventBusModel.getCode() == 0) {
				Intent vIntent = new Intent(this, LoginActivity.class);
				// These flags clear the task, so LoginActivity becomes the only screen and Back
				// cannot return here.
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				showToast(mLanguageUtil.getString("modify_password_success"));
				startActivity(vIntent);
			}else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_resetPassWord"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}


		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_resetPasswordForEmailUser"))) {
			if (pEventBusModel.getCode() == 0) {
				Intent vIntent = new Intent(this, LoginActivity.class);
				vIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				showToast(mLanguageUtil.getString("modify_password_success"));
				startActivity(vIntent);
			}else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), pEventBusModel.getCode()));
			}
		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_resetPasswordForEmailUser"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the register call in onCreate, so a destroyed activity gets no more
		// replies.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * find succeeds on any matching substring, not only when the whole string matches.
	 */
	private boolean matchPassword(String pwd, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(pwd);
		return matcher.find();
	}

	private boolean checkPassword(String pwd) {
		if (matchPassword(pwd, NUMBERREGEX) && matchPassword(pwd, CHARACTERRREGEX)) {
			return true;
		} else {
			return false;
		}
	}
}
