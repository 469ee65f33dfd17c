/*
 * Changes the user's login password. confirm() checks the three fields locally: old and new are
 * non-empty, confirm equals new, length is at least 6, and there is at least one digit and one
 * letter. It then sends "EditPassword" through mSProxy and shows a progress dialog. The reply
 * arrives on EventBus in onEventMainThread, which stores the new password in SharedPre and leaves
 * the screen. When the "keyword" extra selects first-password mode, the screen cannot be left by
 * the back view or by swiping, and success goes on to MainActivity.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.device_mine_info_code)
public class DeviceMineModifyPwd extends BaseActivity {

	/**
	 * These injected views are used right after super.onCreate, so they must already be filled in
	 * by then.
	 */
	@ViewInject(R.id.mine_oldpwd_tv)
	ContainsEmojiEditText mOldpwd;
	@ViewInject(R.id.mine_newpwd_tv)
	ContainsEmojiEditText mNewpwd;
	@ViewInject(R.id.mine_confirmpwd_tv)
	ContainsEmojiEditText mConfirmpwd;
	@ViewInject(R.id.password_set_error)
	TextView mError;
	@ViewInject(R.id.bt_confirm)
	Button mButtonConfirm;
	private SharedPre mSp;
	private String initialPassword;
	/**
	 * The "keyword" extra must equal this value for the activity to run in first-password mode.
	 */
	private final String KEYWORD = "initial_password";

	@ViewInject(R.id.mine_account_text)
	TextView tvAccount;
	@ViewInject(R.id.mine_command_text)
	TextView tvCommand;
	@ViewInject(R.id.mine_tel_text)
	TextView tvComit;
	/**
	 * Both patterns are used with find(), so one digit or one ASCII letter anywhere in the
	 * password is enough.
	 */
	private final String NUMBERREGEX = "\\d";
	private final String CHARACTERRREGEX = "[A-Za-z]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOldpwd.setFilteringChinese(true);
		mNewpwd.setFilteringChinese(true);
		mConfirmpwd.setFilteringChinese(true);
		mSp = SharedPre.getInstance(this);
		// Registering here lets onEventMainThread receive EditPassword results. The matching
		// unregister in onDestroy keeps a finished activity from receiving them.
		EventBus.getDefault().register(this);
		initViews();
	}
	
	private void initViews() {
		tvAccount.setText(mLanguageUtil.getString("common_old_pwd"));
		mOldpwd.setHint(mLanguageUtil.getString("common_input_opwd"));
		tvCommand.setText(mLanguageUtil.getString("common_new_pwd"));
		mNewpwd.setHint(mLanguageUtil.getString("common_input_npwd"));
		tvComit.setText(mLanguageUtil.getString("common_confirm_pwd"));
		mConfirmpwd.setHint(mLanguageUtil.getString("common_input_apwd"));
		mError.setText(mLanguageUtil.getString("set_no_too_simple_password"));
		mButtonConfirm.setText(mLanguageUtil.getString("common_ok"));
	}

	/**
	 * If there are no extras, initialPassword stays null, which isinitialPassword treats as the
	 * normal mode.
	 */
	private void getIntentDate() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			initialPassword = bundle.getString("keyword");
		}
	}

	@Override
	public void initNavigationBar() {
		// This must run before isinitialPassword is used, because that check reads the field this
		// call fills.
		getIntentDate();
		if (isinitialPassword()) {
			getNavigation().setNavTitle(mLanguageUtil.getString("modify_primary_pwd"));
			getNavigation().hiddenLeftView(true);
			setSwipeBackEnable(false);
		} else {
			getNavigation().setNavTitle(mLanguageUtil.getString("common_modify_pwd"));
			setSwipeBackEnable(true);
		}
		getNavigation().setShowBackButton(false);
	}

	/**
	 * The progress dialog is closed for every event, including ones with other flags.
	 */
	public void onEventMainThread(EventBusModel vEventBusModel) {
		closeProgressDialog();
		if (vEventBusModel.flag.equals(C.message.getSuccessFlag("EditPassword"))) {
			// Code 0 means success. Any other code is shown in mError as text from RetCode.
			if (vEventBusModel.getData().code == 0) {
				showToast(mLanguageUtil.getString("revise_success_hint"));
				if (isinitialPassword()) {
					// The confirm field equals the new field, as checked in confirm(), so the
					// stored trimmed value matches the trimmed new password that was sent.
					mSp.saveUserPswd(mConfirmpwd.getText().toString().trim());
					startActivity(MainActivity.class);
					finish();
				} else {
					mSp.saveUserPswd(mConfirmpwd.getText().toString().trim());
					finish();
				}
			} else {
				mError.setText(RetCode.getCodeMsg(this, vEventBusModel.getCode()));
			}
		} else if (vEventBusModel.flag.equals(C.message.getFailureFlag("EditPassword"))) {
			closeProgressDialog();
			showToast(mLanguageUtil.getString("common_check_net_hint"));
		}
	}
	
	/**
	 * Checks run in order: empty, equality, length, then character classes, and only the first
	 * failure is shown. For example, new and confirm both "abc12" fail on length. "abcdef" fails
	 * as too simple. "abc123" sends the request.
	 */
	public void confirm(View pView) {
			boolean vIsEmptys = Functions.isEmptys(mOldpwd.getText().toString(), mNewpwd.getText().toString());
			boolean vIsEquals = Functions.isEquals(mConfirmpwd.getText().toString(), mNewpwd.getText().toString());
			// The old message is cleared and the error view shaken before the branch below sets
			// the new text.
			mError.setText("");
			Animation t = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.common_shake);
			mError.startAnimation(t);
			
			if (vIsEmptys) {
				mError.setText(mLanguageUtil.getString("user_pswd__not_null"));
			} else if (!vIsEquals) {
				mError.setText(mLanguageUtil.getString("user_password_not_equ"));
			} else {
				// Length is measured after trimming, so " abc12 " counts as 5 and is rejected.
				if(mConfirmpwd.getText().toString().trim().length() < 6){
					mError.setText(mLanguageUtil.getString("common_password_length_hint"));
					return;
				}else if(checkPassword(mConfirmpwd.getText().toString().trim())){
					showProgressDialog(mLanguageUtil.getString("common_sending_request"));
					// The old password is sent exactly as typed, while the new one is trimmed.
					mSProxy.Method("EditPassword", GlobalData.getUser().userTel, mOldpwd.getText().toString(),
							mNewpwd.getText().toString().trim());
				}else{
					mError.setText(mLanguageUtil.getString("too_simple_password"));
				}
			}
	}
	
	/**
	 * The pattern is compiled on every call, and find() succeeds on a match anywhere in the
	 * string, not on a whole-string match.
	 */
	private boolean matchPassword(String star, String regex) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(star);
		return matcher.find();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private boolean isinitialPassword() {
		// This is null-safe. It returns true only when the extra equals "initial_password".
		return (initialPassword != null && initialPassword.equals(KEYWORD)) ? true : false;
	}

	/**
	 * The dialog cannot be cancelled. The positive button only dismisses it, while the negative
	 * button also finishes this activity.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DeviceMineModifyPwd.this);
		builder.setTitle("温馨提示");
		builder.setMessage("尊敬的客户,由于您的账户密码设置过于简单,存在极大的账户安全问题。为保障您的账户安全,请及时修改密码!选择确认键继续修改密码,选择取消将退出应用。");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private boolean checkPassword(String password) {
		// For example, "abcdef" returns false (no digit), "123456" returns false (no letter), and
		// "abc123" returns true.
		if (matchPassword(password, NUMBERREGEX) && matchPassword(password, CHARACTERRREGEX)) {
			return true;
		}
		return false;
	}


}
