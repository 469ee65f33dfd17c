/*
 * Runs the login screen. On creation it clears push registration, fills the fields from SharedPre
 * and points the app at the saved API host. Both login buttons send a "reg_login" request through
 * mSProxy with the account and the MD5 of the password, each DES-encrypted. Replies arrive later
 * as EventBusModel events in onEventMainThread, which stores the token and profile, updates the
 * saved-account map and opens MainActivity. A ListPopupWindow lists saved accounts for quick fill
 * and hides the form while open. Thirty quick taps on the app icon switch between test and release
 * hosts.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.ImageCode;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.AccountListAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.drakeet.uiview.UIButton;

import org.json.JSONObject;

@ContentView(R.layout.user_login_page)
public class LoginActivity extends BaseActivity implements View.OnClickListener, TagAliasCallback {

	/**
	 * Toggled each time the account popup opens through show() and again by the dismiss listener,
	 * so its checked state follows the popup. It is disabled in onCreate when no account is saved.
	 */
	@ViewInject(R.id.account_open_switch)
	AppCompatCheckedTextView mCkAccountOpen;

	@ViewInject(value = R.id.user_login_account)
	private ContainsEmojiEditText mEDAccount;

	@ViewInject(value = R.id.user_personal_phone)
	private ContainsEmojiEditText mEDPassword;

	@ViewInject(R.id.user_delete_account)
	private ImageView mDel;

	@ViewInject(R.id.user_forget_password)
	TextView lostPasswordText;

	@ViewInject(R.id.etImageCode)
	EditText etImageCode;

	@ViewInject(R.id.user_login_tv)
	TextView downLoadText;

	@ViewInject(R.id.user_register_password)
	UIButton registerButton;

	@ViewInject(R.id.user_login_ex)
	UIButton experButton;

	@ViewInject(R.id.user_button_login)
	Button loginButton;

	@ViewInject(R.id.tvRegister)
	TextView tvRegister;


	@ViewInject(R.id.fl_parent)
	View mParentView;

	@ViewInject(value = R.id.user_account_password)
	View mRlParent;

	@ViewInject(R.id.user_common_line)
	View passwordLine;

	@ViewInject(R.id.account_open_switch_parent)
	View mFlParent;
	/**
	 * Read only after a successful login: checked keeps the account and password in the saved map,
	 * unchecked removes that account.
	 */
	@ViewInject(value = R.id.password_save_mark)
	CheckBox passwordSaveMark;

	/**
	 * Anchor for the account popup, which drops down below this line.
	 */
	@ViewInject(value = R.id.user_common_account_line)
	View lineView;

	@ViewInject(value = R.id.qrcode_layout)
	View tempView;

	@ViewInject(value = R.id.ivImageCode)
	ImageView ivImageCode;

	/**
	 * Image-code row, shown when the server reports three or more failed attempts and hidden again
	 * after a successful login.
	 */
	@ViewInject(value = R.id.viewImageCode)
	View viewImageCode;

	@ViewInject(value = R.id.viewImageCodeLine)
	View viewImageCodeLine;

	private String mAccount;
	/**
	 * Starts empty so the isEmpty guard in onEventMainThread drops events until a password login
	 * or the demo login has been tried.
	 */
	private String mPassword = "";

	private UserInfo mUserInfo;

	/**
	 * Set by the demo button; it lets replies through while mPassword may be empty and blocks
	 * saving auto-login.
	 */
	private boolean flag = false;

	private int clickTimes = 0;

	/**
	 * Tap times of the last 30 icon clicks. The host switch fires when the oldest of them is at
	 * most 5000 ms old.
	 */
	private long mHits[] = new long[30];

	/**
	 * Cleared in onDestroy only while it still points to this activity, so a newer instance is not
	 * wiped.
	 */
	public static LoginActivity instance;

	private Des mDes;

	private SharedPre mSp;

	private ListPopupWindow mPopupWindow;

	/**
	 * Account to password as typed. It is read back from JSON by getLocalAccount and saved after
	 * each change.
	 */
	private Map<String, String> mLocalAccountMap;

	public static final String KEYWORD = "keyword";

	@Override
	public void initNavigationBar() {

	}

	/**
	 * Null until onCreate picks the demo account from Constant.MAP_TYPE.
	 */
	private String EXPERIENCEACCOUNT = null;
	private final String EXPERIENCEPASSWORD = "888888";

	private ImageHelper mImageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setSwipeBackEnable(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initViews();
		destroyPushByPlatform();
		if (Constant.MAP_TYPE.equals("google")) {
			EXPERIENCEACCOUNT = "test123";
		} else {
			EXPERIENCEACCOUNT = "taste";
		}
		instance = LoginActivity.this;
		mSp = SharedPre.getInstance(this);
		// An empty map leaves mPopupWindow null, because initAccountListPopupWindow returns early,
		// and also disables the dropdown toggle.
		mLocalAccountMap = getLocalAccount();
		if (mLocalAccountMap.isEmpty()) {
			mCkAccountOpen.setEnabled(false);
		}
		initAccountListPopupWindow();
		mImageHelper = getImageLoaderHelper();
		EventBus.getDefault().register(this);
		mEDAccount.setTypeface(Typeface.SANS_SERIF);
		mEDPassword.setTypeface(Typeface.SANS_SERIF);
		mEDPassword.setFilteringChinese(true);

		// Demo credentials are not put back in the fields. The account is compared ignoring case
		// and the password exactly.
		String vAccount = (mSp.getAccount().equalsIgnoreCase(EXPERIENCEACCOUNT) ? "" : mSp.getAccount());
		mEDAccount.setText(vAccount);
		if (!mSp.getUserPswd().equals(EXPERIENCEPASSWORD)) {
			mEDPassword.setText(mSp.getUserPswd());
		}
		if (!mEDAccount.getText().toString().equals("")) {
			mDel.setVisibility(View.VISIBLE);
		} else {
			mDel.setVisibility(View.GONE);
		}
		// Added after the first setText, so the delete icon's starting state comes from the check
		// above and later edits go through the watcher.
		mEDAccount.addTextChangedListener(watcher);
		mDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mEDAccount.setText("");
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			PermissionsUtil.checkAndRequestPermissions(this);
		}

		// Only a kept session goes on to the home page; nobody logged in stays here to log in.
		if (mSp.getHasLogin()) {
			Intent intent = new Intent(this , DingDingMainActivity.class);
			startActivity(intent);
		}

		// Runs last, so the API host saved in a previous session applies before any request leaves
		// this screen.
		initApiHost();
	}

	/**
	 * Reads the saved test-host flag, switches GlobalData to the matching host and writes the same
	 * value back.
	 */
	private void initApiHost() {
		if (SharedPre.getInstance(this).isTestApiHost()) {
			GlobalData.toTestApiHost();
			Log.e("qrt", "切到【测试环境】了！ ====================" + Constant.API_HOST);
			SharedPre.getInstance(this).saveTestApiHost(true);
		} else {
			GlobalData.toReleasApiHost();
			Log.e("qrt", "好了，回到【线上环境】了！ ====================" + Constant.API_HOST);
			SharedPre.getInstance(this).saveTestApiHost(false);
		}
	}

	/**
	 * Whatever branch runs, it ends in destroyJPush, so each visit to the login screen starts with
	 * JPush cleared.
	 */
	public void destroyPushByPlatform() {
		if ("1".equals("2")) {
			if ("2".equals(GlobalData.ROOM_TYPE)) {
				MiPushClient.clearNotification(this);
				MiPushClient.unsetAlias(this, GlobalData.PUSH_TOPIC_USER_ID, null);
				MiPushClient.unsetAlias(this, GlobalData.PUSH_TOPIC_USER_TYPE, null);
				MiPushClient.unsubscribe(this, GlobalData.PUSH_TOPIC_USER_ID, null);
				MiPushClient.unsubscribe(this, GlobalData.PUSH_TOPIC_USER_TYPE, null);
				LogUtil.e("mnp.push", "===isMiuiRom==destroyPushByPlatform");
			} else if ("1".equals(GlobalData.ROOM_TYPE)) {
				LogUtil.e("mnp.push", "===isHuaweiRom==destroyPushByPlatform");
			} else if ("4".equals(GlobalData.ROOM_TYPE)) {
				LogUtil.e("mnp.push", "===oter platform==destroyPushByPlatform");
			}
		}
		destroyJPush();
	}

	private void initViews() {
		loginButton.setText(mLanguageUtil.getString("user_text_login"));
		downLoadText.setText(mLanguageUtil.getString("common_shares_text"));
		registerButton.setText(mLanguageUtil.getString("user_register_password"));
		experButton.setText(mLanguageUtil.getString("user_login_ex_tv"));
	}

	/**
	 * Clears notifications, sets an empty alias and null tags with this activity as the callback
	 * (gotResult ignores the reply), then stops the push service. Any exception is swallowed so
	 * the screen still opens.
	 */
	public void destroyJPush() {
		try {
			JPushInterface.clearAllNotifications(getApplicationContext());
			JPushInterface.setAlias(getApplicationContext(), "", this);
			JPushInterface.setTags(getApplicationContext(), null, this);
			JPushInterface.stopPush(getApplicationContext());
		} catch (Exception e) {
		}
	}

	/**
	 * The login cases only show progress and send the request. The outcome is handled in
	 * onEventMainThread when the matching event arrives.
	 */
	@Override
	@OnClick(value = { R.id.user_forget_password, R.id.user_login_ex, R.id.user_register_password, R.id.tvRegister,
			R.id.user_button_login, R.id.ivImageCode, R.id.app_icon })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_forget_password:
			Intent intent = new Intent(LoginActivity.this, ForgotPassWordStepOneActivity.class);
			startActivity(intent);
			break;
		case R.id.user_login_ex:
			// Must be set before the reply comes, because the guard in onEventMainThread also
			// checks it.
			flag = true;
			mAccount = EXPERIENCEACCOUNT;
			showProgressDialog(mLanguageUtil.getString("user_logining"));
			try {
				mDes = new Des("YOUR_DES_KEY");
				// Arguments are the encrypted account, the encrypted MD5 of the password and the
				// image-code text as typed.
				mSProxy.Method("reg_login", mDes.encrypt(EXPERIENCEACCOUNT),
						mDes.encrypt(MD5Utils.encryption(EXPERIENCEPASSWORD)), etImageCode.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case R.id.user_register_password:
			Bundle vBundle0 = new Bundle();
			// Both register screens get dofunction = 1 in their bundle.
			vBundle0.putInt("dofunction", 1);
			startActivity(RegisterActivity.class, vBundle0);
			break;
		case R.id.tvRegister:
			Bundle vBundle = new Bundle();
			vBundle.putInt("dofunction", 1);
			startActivity(RegisterStepOneActivity.class, vBundle);
			break;
		case R.id.user_button_login:
			mAccount = mEDAccount.getText().toString();
			mPassword = mEDPassword.getText().toString();

			// The account is checked before the password. Each empty case shows a toast and
			// returns without a request.
			if (TextUtils.isEmpty(mAccount)) {
				showToast(mLanguageUtil.getString("user_account_not_null"));
				return;
			} else {
				if (TextUtils.isEmpty(mPassword)) {
					showToast(mLanguageUtil.getString("user_pswd__not_null"));
					return;
				} else {
					try {
						showProgressDialog(mLanguageUtil.getString("user_logining"));
						mDes = new Des("YOUR_DES_KEY");
						mSProxy.Method("reg_login", mDes.encrypt(mAccount),
								mDes.encrypt(MD5Utils.encryption(mPassword)), etImageCode.getText().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.ivImageCode:
			try {
				// Asks for a new image code for the typed account. The image is loaded when the
				// GetloginValidCode success event arrives.
				mSProxy.Method("GetloginValidCode", mDes.encrypt(mEDAccount.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.app_icon:
			if (clickTimes != 0) {
				clickTimes = 0;
			}
			clickTimes++;
			// Moves the window left by one and stores the newest tap at the end. Until 30 taps
			// exist, mHits[0] is 0 and the gap stays far above 5000. Example: 30 taps over 4 s
			// give a gap of about 4000, so the switch fires.
			System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
			mHits[mHits.length - 1] = SystemClock.uptimeMillis();
			Log.e("qrt", "clickTimes ====================" + clickTimes);
			Log.e("qrt", " ====================" + (SystemClock.uptimeMillis() - mHits[0]));
			if (SystemClock.uptimeMillis() - mHits[0] <= 5000) {
				// Zeroing the window means the next switch needs another full 30 taps.
				Arrays.fill(mHits, 0);
				// Picks the direction from the current host and saves it, so initApiHost reapplies
				// it on the next onCreate.
				if (!Constant.API_HOST.equals(Constant.TEST_HOST)) {
					GlobalData.toTestApiHost();
					Toast.makeText(LoginActivity.this, "切到【测试环境】了！", Toast.LENGTH_LONG).show();
					Log.e("qrt", "切到【测试环境】了！ ====================");
					SharedPre.getInstance(this).saveTestApiHost(true);
				} else {
					GlobalData.toReleasApiHost();
					Toast.makeText(LoginActivity.this, "好了，回到【线上环境】了！", Toast.LENGTH_LONG).show();
					Log.e("qrt", "好了，回到【线上环境】了！ ====================");
					SharedPre.getInstance(this).saveTestApiHost(false);
				}

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 11) {
			if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the register call in onCreate. Dismissing the popup keeps its window from
		// outliving the activity.
		EventBus.getDefault().unregister(this);
		if (instance == this) {
			instance = null;
		}
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread by EventBus. The reg_login and GetloginValidCode flags are
	 * checked in two separate if chains, so one event is matched against both.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		if (!mPassword.isEmpty() || flag) {
			if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))) {
				closeProgressDialog();
				try {

					PackageModel<UserInfo> vPackageModel = pEventBusModel.getData();

					// Success needs code 0 and a record. The token comes from data.accessToken and
					// the profile from data.userInfo, parsed with Gson.
					if (vPackageModel.code == 0 && !vPackageModel.isNullRecord) {
						viewImageCodeLine.setVisibility(View.GONE);
						viewImageCode.setVisibility(View.GONE);
						JSONObject tempObject = new JSONObject(pEventBusModel.json);
						JSONObject obj = (JSONObject) tempObject.get("data");
						String accessToken = obj.getString("accessToken");
						mSp.saveToken(accessToken);
						JSONObject userInfoObject = (JSONObject) obj.get("userInfo");
						Gson gson = new Gson();
						mUserInfo = gson.fromJson(userInfoObject.toString(), UserInfo.class);
						GlobalData.setUser(mUserInfo);
						GlobalData.isNormalUser = true;
						mSp.saveAccount(mAccount);
						mSp.saveUserName(mUserInfo.name);
						mSp.saveUserPswd(mPassword);
						mSp.saveUserID(mUserInfo.id);
						mSp.saveUserCompany(mUserInfo.companyName);
						mSp.saveUserType(mUserInfo.userType);
						mSp.saveUserParentFlag(mUserInfo.parentFlag);
						mSp.saveUserOrgId("" + mUserInfo.orgId);
						mSp.saveUserTel(mUserInfo.userTel);
						if (mUserInfo.getRefreshToken() != null) {
							mSp.putString("code", mUserInfo.getRefreshToken());
						}
						// New pairs are added only while fewer than 10 are stored. Example: with
						// 10 saved entries including this account, the put is skipped and its old
						// password stays. Unchecking removes the account whatever the count.
						if(mLocalAccountMap.size() < 10 && passwordSaveMark.isChecked()) {
							mLocalAccountMap.put(mAccount, mPassword);
						}
						if(!passwordSaveMark.isChecked()) {
							mLocalAccountMap.remove(mAccount);
						}
						mSp.saveLocalAccounts(mLocalAccountMap);
						// Auto-login is saved only for a normal login whose password is not the
						// demo password.
						if(!flag && !EXPERIENCEPASSWORD.equals(mPassword)) {
							mSp.saveAutoLogin(true);
						}

						mUserInfo.loginUser = mAccount;
						startActivity(MainActivity.class);
						// Finishing takes the login screen off the back stack once MainActivity
						// starts.
						finish();

					} else if(vPackageModel.code == 12001 || vPackageModel.code == 21002){
						JSONObject tempObject = new JSONObject(pEventBusModel.json);
						JSONObject obj = (JSONObject) tempObject.get("data");
						String srcImage = obj.getString("srcImage");
						String errorCount = obj.getString("errorCount");
						if (Integer.parseInt(errorCount) >= 3) {
							viewImageCodeLine.setVisibility(View.VISIBLE);
							viewImageCode.setVisibility(View.VISIBLE);
							ivImageCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
							Picasso.with(this).load(srcImage).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivImageCode);

						}
						showToast(pEventBusModel.getData().msg);

					}else {
                        showToast(pEventBusModel.getData().msg);
					}


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))) {
				closeProgressDialog();
				showToast("登录失败，请重试");
			}
			if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetloginValidCode"))) {
				if (pEventBusModel.getCode() == 0) {
					PackageModel<ImageCode> vPackageModel = pEventBusModel.getData();
					Picasso.with(this).load(vPackageModel.getData().getSrcImage()).memoryPolicy(MemoryPolicy.NO_CACHE)
							.into(ivImageCode);
				} else {
					showToast(pEventBusModel.getData().msg);
				}

			} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetloginValidCode"))) {
				closeProgressDialog();
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {

	}

	/**
	 * Shows the delete icon only while the account field has text.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (!s.toString().equals("")) {
				mDel.setVisibility(View.VISIBLE);
			} else {
				mDel.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Returns a new HashMap when nothing is stored, otherwise the Gson-parsed map. Both can be
	 * changed by later put and remove calls.
	 */
	private Map<String, String> getLocalAccount() {
		String result = mSp.getLocalAccounts();
		Map<String, String> tempMap;
		if (TextUtils.isEmpty(result)) {
			tempMap = new HashMap<>();
		} else {
			Gson gson = new Gson();
			tempMap = gson.fromJson(result, new TypeToken<Map<String, String>>() {
			}.getType());
		}

		return tempMap;
	}

	/**
	 * Builds nothing when no account is saved, so show() and onTouchEvent check for null. Width is
	 * the screen width minus 40 dp, and outside touches do not close it.
	 */
	@SuppressLint("RestrictedApi")
	private void initAccountListPopupWindow() {
		if (mLocalAccountMap == null) {
			return;
		}
		if (mLocalAccountMap.isEmpty()) {
			return;
		}
		mPopupWindow = new ListPopupWindow(this);
		mPopupWindow.setAnchorView(lineView);
		final AccountListAdapter vAdapter = new AccountListAdapter(this);

		mPopupWindow.setAdapter(vAdapter);
		mPopupWindow.setWidth(Functions.getScreenWidth(this) - Functions.dip2px(this, 40));
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setForceIgnoreOutsideTouch(true);
		setWindowHeight();
		// On delete it removes the entry, resizes, refreshes the list and saves. When the last
		// entry goes, it also closes the popup and disables the toggle area.
		vAdapter.setOnAccountDeleteListener((position, data) -> {

			mLocalAccountMap.remove(data);
			setWindowHeight();
			vAdapter.setAccountList(mLocalAccountMap.keySet());
			if (mLocalAccountMap.isEmpty()) {
				mPopupWindow.dismiss();
				mCkAccountOpen.toggle();
				mFlParent.setEnabled(false);
			}
			mSp.saveLocalAccounts(mLocalAccountMap);
		});
		// Each dismissal brings the form back and flips the toggle to undo the flip made in
		// show().
		mPopupWindow.setOnDismissListener(() -> {
			showView();
			mCkAccountOpen.toggle();
		});

		// Fills both fields from the saved map. Dismissing then restores the form through the
		// dismiss listener.
		mPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
			mEDAccount.setText(vAdapter.getAccount(position));
			mEDPassword.setText(mLocalAccountMap.get(vAdapter.getAccount(position)));
			mPopupWindow.dismiss();
		});
		vAdapter.setAccountList(mLocalAccountMap.keySet());
	}

	/**
	 * Each row is 50 dp, up to three rows. Example: 2 accounts give 100 dp, and 5 give 150 dp with
	 * scrolling.
	 */
	private void setWindowHeight() {
		if (mLocalAccountMap.size() < 3) {
			mPopupWindow.setHeight(mLocalAccountMap.size() * Functions.dip2px(this, 50));
		} else {
			mPopupWindow.setHeight(Functions.dip2px(this, 50) * 3);
		}
	}

	/**
	 * Used when the popup closes, to bring back what hideView hid.
	 */
	private void showView() {
		if (mParentView.getVisibility() != View.VISIBLE)
			mParentView.setVisibility(View.VISIBLE);
		if (mRlParent.getVisibility() != View.VISIBLE)
			mRlParent.setVisibility(View.VISIBLE);
		if (passwordLine.getVisibility() != View.VISIBLE)
			passwordLine.setVisibility(View.VISIBLE);
		if (loginButton.getVisibility() != View.VISIBLE)
			loginButton.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE instead of GONE keeps the layout space, so the rest of the screen does not move
	 * while the popup covers the form.
	 */
	private void hideView() {
		if (mParentView.getVisibility() == View.VISIBLE)
			mParentView.setVisibility(View.INVISIBLE);
		if (mRlParent.getVisibility() == View.VISIBLE)
			mRlParent.setVisibility(View.INVISIBLE);
		if (passwordLine.getVisibility() == View.VISIBLE)
			passwordLine.setVisibility(View.INVISIBLE);
		if (loginButton.getVisibility() == View.VISIBLE)
			loginButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hides the keyboard first, then opens or closes the popup. It does nothing when no account is
	 * saved.
	 */
	public void show(View pView) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				showView();
			} else {
				hideView();
				mPopupWindow.show();
				mCkAccountOpen.toggle();
			}
		}
	}

	/**
	 * Any touch that reaches the activity closes an open popup, then default handling runs.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}
}
