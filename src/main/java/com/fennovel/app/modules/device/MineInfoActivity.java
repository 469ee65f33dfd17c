/*
 * Shows the signed-in user's profile (nick name, sex, phone number, birthday), opens an editor for
 * each field and logs the user out. Each resume asks the server for the profile through mSProxy
 * with "GetSystemUserInfo". The reply comes back as an EventBus event on the main thread, and
 * onEventMainThread tells replies apart by their flag. A successful reply caches the MineInfo in
 * mMinfInfo, which the nick name, sex and birthday editors need before they can open. Logout takes
 * two steps: the confirm dialog calls notifyServer, and either reply to "reg_Logout" runs logout,
 * which clears stored user data and restarts at LoginActivity.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.yunche.activity.ResetPassWordActivity;
import com.fennovel.app.yunche.activity.RestPhoneNumberActivity;
import com.fennovel.app.yunche.activity.SexSelectActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 我的
 *
 */
@ContentView(R.layout.device_mine_info)
public class MineInfoActivity extends BaseActivity {
    @ViewInject(R.id.mine_account_tv)
    TextView mAccount;
    @ViewInject(R.id.etNickName)
    TextView etNickName;
    @ViewInject(R.id.mine_account_tv)
    TextView tvAccountName;
    @ViewInject(R.id.mine_exit_bt)
    Button tvExit;
    @ViewInject(R.id.mine_tel_text)
    TextView tvPhone;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.mine_email_text)
    TextView tvEmail;
    @ViewInject(R.id.mine_command_text)
    TextView tvName;
    @ViewInject(R.id.tvSex)
    TextView tvSex;
    @ViewInject(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @ViewInject(R.id.tvBirthDay)
    TextView tvBirthDay;
    @ViewInject(R.id.viewChangePassWord)
    View viewChangePassWord;
    @ViewInject(R.id.viewSex)
    View viewSex;
    @ViewInject(R.id.viewBirthday)
    View viewBirthday;
    /**
     * Request code sent with the sex editor. The phone editor uses CODE_CHEARK_NUM and the
     * birthday editor uses the literal 202.
     */
    public final static int CODE_RESULT = 200;
    public static int CODE_CHEARK_NUM = 100;
    private AlertDialog mDialog;
    /**
     * Holds the profile from the last successful GetSystemUserInfo reply. It stays null until
     * then, and while it is null the nick name, birthday and sex entries show a toast instead of
     * opening.
     */
    private MineInfo mMinfInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy, so server replies reach onEventMainThread for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
    }

    /**
     * 查询设置信息
     */
    private void getInfo() {
        // The dialog is closed when either the success or the failure reply for GetSystemUserInfo
        // arrives.
        showProgressDialog("请稍后");
        mSProxy.Method("GetSystemUserInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only at creation, so changes made in the child editors show up
        // when the user comes back. onActivityResult adds nothing of its own.
        initView();
        getInfo();
    }

    private void initView() {

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("person_res"));
    }

    @OnClick({R.id.viewChangePassWord, R.id.viewPhoneNumber, R.id.viewSex, R.id.mine_exit_bt, R.id.viewBirthday, R.id.viewNickName})
    public void onClick(View pView) {
        Bundle bundle = new Bundle();
        Intent intent = null;
        switch (pView.getId()) {
            case R.id.mine_exit_bt:
                // Written with its full package name because android.app.AlertDialog is already
                // imported for mDialog.
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否退出当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Local logout does not happen here; it waits for the server's reply to
                        // reg_Logout.
                        notifyServer();
                    }
                });
                alertDialog.show();
                break;
            case R.id.viewNickName:
                // Without a loaded profile there is nothing to pass to the editor, so the click
                // stops at a toast.
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, MineInfoModifyActivity.class);
                intent.putExtra("mModify", "0");
                intent.putExtra("mineInfo", mMinfInfo);
                startActivity(intent);
                break;
            case R.id.viewChangePassWord:
                intent = new Intent(this, ResetPassWordActivity.class);
                startActivity(intent);
                break;
            case R.id.viewPhoneNumber:
                intent = new Intent(this, RestPhoneNumberActivity.class);
                // The phone editor passes nothing from mMinfInfo, so it opens without the null
                // check the other editors use.
                startActivityForResult(intent, CODE_CHEARK_NUM);
                break;
            case R.id.viewBirthday:
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, BirthdaySelectActivity.class);
                // The birthday passed here has already been cut to its date part by setInfo.
                intent.putExtra("data", mMinfInfo.getBirthDay());
                intent.putExtra("mineInfo", mMinfInfo);
                startActivityForResult(intent, 202);
                break;
            case R.id.viewSex:
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                intent = new Intent(this, SexSelectActivity.class);
                intent.putExtra("mSex", mMinfInfo.getSex());
                intent.putExtra("mineInfo", mMinfInfo);
                startActivityForResult(intent, CODE_RESULT);
                break;
        }
    }

    /**
     * Clears the stored password, id, name, company, type, parent flag and user info. It keeps the
     * shown phone number as the stored account, turns auto login off, ends MainActivity, cancels
     * notifications, clears the HTTP session and the saved object, then opens LoginActivity.
     */
    private void logout() {
        SharedPre.getInstance(this).saveUserPswd("");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveUserInfo("");
        // Reads the phone number from the screen, so it saves an empty string if the profile never
        // loaded.
        SharedPre.getInstance(this).saveAccount(tvPhoneNumber.getText().toString());
		SharedPre.getInstance(this).saveAutoLogin(false);
		SharedPre.getInstance(this).setShowpanorama(true);
        // Relies on the static MainActivity.instance being set; a null here would throw before any
        // later cleanup runs.
        MainActivity.instance.finish();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assert nm != null;
        nm.cancelAll();

        OkHttp3Utils.clearSession();

        FileSaveUtil.saveObject(this, null);

        closeProgressDialog();

        Intent intentExit = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login screen
        // cannot return to the signed-in screens.
        intentExit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentExit);
        finish();
        GlobalData.logout();
    }

    public void notifyServer() {
        showProgressDialog("");
        // Sends the stored session token so the server can end that session.
        mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * C.message builds the success and failure flags from each method name. Both outcomes of
     * reg_Logout lead to logout, so the user can still sign out locally when the server call
     * fails.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_Logout"))
                || pEventBusModel.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            logout();
        } else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            PackageModel<MineInfo> vPackageModel = pEventBusModel.getData();
            // A success flag with code 0 carries the profile; any other code shows the server's
            // message instead.
            if (pEventBusModel.getCode() == 0) {
                setInfo(vPackageModel.getData());
            } else {
                showToast(pEventBusModel.getData().msg);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            // On the failure flag, RetCode turns the numeric code into text for the toast.
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }

    private void setInfo(MineInfo data) {
        // Keeps only the text before the first space, so "1990-05-01 00:00:00" becomes
        // "1990-05-01". The trimmed value is written back into data before caching, so the editors
        // get the date alone.
        if (data.getBirthDay() != null && data.getBirthDay().indexOf(" ") != -1) {
            data.setBirthDay(data.getBirthDay().substring(0, data.getBirthDay().indexOf(" ")));
        }
        mMinfInfo = data;
        tvSex.setText(getSex(data.getSex()));
        etNickName.setText(data.getUserName());
        tvPhoneNumber.setText(data.getUserTel());
        tvBirthDay.setText(data.getBirthDay());
    }

    /**
     * Maps "0", "1" and "2" to the labels for unknown, male and female. Any other value, null
     * included, is returned unchanged.
     */
    private String getSex(String sex) {
        if ("0".equals(sex)) {
            sex = "未知";
        } else if ("1".equals(sex)) {
            sex = "男";
        } else if ("2".equals(sex)) {
            sex = "女";
        }
        return sex;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
