/*
 * Splash screen that starts app-wide loading and, after a one-second delay, sends the user to
 * registration or to the main screen. onCreate starts language loading, copies the stored user
 * into GlobalData and switches to the test API host if the stored flag says so. It also starts the
 * assist-process service and fetches a system notice text in the background. Each onStart clears
 * pending handler messages and posts one delayed message chosen by the stored login flag; the
 * handler opens the next screen, shows the notice if it has arrived and finishes. A notification
 * payload from the launching intent is forwarded to the main screen, and a login result arriving
 * through EventBus can also route to either screen.
 */
package com.fennovel.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.app.modules.user.SystemNoticeActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;

/**
 * 闪屏
 */
public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds before the splash moves on; the other three constants are message
     * codes, not times.
     */
    private static final int MSG_DELAY = 1000;
    private static final int MSG_TO_LOGIN = 1001;
    private static final int MSG_TO_GUIDE = 1002;
    private static final int MSG_TO_MAIN = 1003;
    /**
     * 广告路径
     */
    public static final String adPath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + C.ADS_PATH;

    private SharedPre mSP;
    private UserInfo mUserInfo;

    /**
     * Notification payload from the launching intent; when present, toMain forwards it together
     * with the msg_click flag.
     */
    private NotifiPushModel mTOMainNotifyMesseg = null;
    /**
     * Stays empty until the notice request succeeds. showNotice opens the notice screen only when
     * this is non-empty, so a response arriving after navigation is not shown.
     */
    private String mSystemMsg = "";

    private ServiceProcessProxy serviceProcessProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The texts of every screen load while the splash shows (from the server, else the
        // phone's copy, else the app's own).
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFail() {
            }
        });
        // Runs before event registration and before any navigation, so GlobalData already holds
        // the stored user.
        initLocalData();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        initApiHost();

        Intent intentService = new Intent();
        // The action plus setPackage make the intent explicit to this app, which startService
        // requires on newer Android versions.
        intentService.setAction("com.fennovel.app.service.assistprocess");
        intentService.setPackage(getPackageName());
        startService(intentService);
        getSystemNotice();
        // Null when the activity was not launched with a msg_model extra.
        mTOMainNotifyMesseg = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        mSP = SharedPre.getInstance(this);
        // A failure to get the proxy is only logged and leaves the field null.
        try {
            serviceProcessProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void initLocalData() {
        GlobalData.DEVICE_ID = Tools.getAndroidId(this);
        UserInfo userInfo = new UserInfo();
        userInfo.userType = SharedPre.getInstance(this).getUserType();
        userInfo.companyName = SharedPre.getInstance(this).getUserCompany();
        userInfo.id = SharedPre.getInstance(this).getUserID();
        // An empty stored org id is replaced by "0".
        if ("".equals(SharedPre.getInstance(this).getUserOrgId())) {
            userInfo.orgId = "0";
        } else {
            userInfo.orgId = SharedPre.getInstance(this).getUserOrgId();
        }
        userInfo.loginToken = SharedPre.getInstance(this).getToken();
        userInfo.loginUser = SharedPre.getInstance(this).getUserAccount();
        userInfo.name = SharedPre.getInstance(this).getUserName();
        GlobalData.setUser(userInfo);
    }

    /**
     * 广告路径是文件而非目录时将其删除
     */
    private void deletedErrorFile() {
        File vFile = new File(adPath);
        if (vFile.exists()) {
            if (!vFile.isDirectory()) {
                vFile.delete();
            }
        }
    }

    private void initApiHost() {
        if (SharedPre.getInstance(this).isTestApiHost()) {
            GlobalData.toTestApiHost();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dropping pending messages first means a restart of this screen leaves only one
        // navigation message queued, not two.
        mHandler.removeCallbacksAndMessages(null);
        loginTask();
    }

    int i = 0;

    @Override
    protected void onDestroy() {

        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void getSystemNotice() {
        Map<String, String> map = new HashMap<>();
        map.put("url", "http://203.0.113.10:9080/download/notice?action=GET");
        ConnectServiceImpl.DynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ResponseBody s) {
                try {
                    mSystemMsg = s.string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean isClickAd = false;

    private boolean isPrepared = false;

    /**
     * 根据是否已登录延时跳转到登录页或主页
     */
    private void loginTask() {

        // Both branches wait MSG_DELAY; only the target screen differs.
        if (!SharedPre.getInstance(this).getHasLogin()) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TO_LOGIN;
            mHandler.sendMessageDelayed(msg, MSG_DELAY);
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_TO_MAIN;
            mHandler.sendMessageDelayed(msg, MSG_DELAY);
        }
    }

    /**
     * Created during construction on the main thread with no looper argument, so messages are
     * handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TO_LOGIN) {
                toLogin();
            } else if (msg.what == MSG_TO_GUIDE) {
                toLogin();
            } else if (msg.what == MSG_TO_MAIN) {
                // The just-installed flag is cleared only on the path to the main screen.
                mSP.saveJustInstall(false);
                toMain();
            }
        }
    };

    private void toLogin() {

        Intent vLogin = new Intent(SplashActivity.this, RegistActivity.class);

        startActivity(vLogin);
        // The notice is started after the next screen so that it opens on top of it.
        showNotice();
        this.finish();
    }

    private void toMain() {
        Intent vMain = new Intent(SplashActivity.this, DingDingMainActivity.class);
        // Extras are added only when a notification payload came with the intent; nid defaults to
        // 0 when absent.
        if (mTOMainNotifyMesseg != null) {
            vMain.putExtra("msg_click", true);
            vMain.putExtra("msg_model", mTOMainNotifyMesseg);
            vMain.putExtra("nid", getIntent().getIntExtra("nid", 0));
        }

        startActivity(vMain);
        showNotice();
        this.finish();

    }

    private void showNotice() {
        if (!TextUtils.isEmpty(mSystemMsg)) {
            startActivity(new Intent(this, SystemNoticeActivity.class).putExtra("top_title", mSystemMsg));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // Handles only the reg_login success and failure flags; other events are ignored.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            try {
                PackageModel<UserInfo> vPackageModel = pEventBusModel.getData();
                // The result is accepted only when the package and its data are present and code
                // is 0; the user then goes into GlobalData and SharedPre.
                if (vPackageModel != null && vPackageModel.getData() != null && vPackageModel.code == 0) {
                    mUserInfo = vPackageModel.getData();
                    GlobalData.setUser(mUserInfo);
                    mSP.saveAccount(mUserInfo.loginUser);

                    mSP.saveUserName(mUserInfo.name);
                    mSP.saveUserID(mUserInfo.id);
                    mSP.saveUserCompany(mUserInfo.companyName);
                    mSP.saveUserType(mUserInfo.userType);
                    mSP.saveUserParentFlag(mUserInfo.parentFlag);
                    // A stored password equal to the fixed literal routes to registration instead
                    // of the main screen.
                    if (!mSP.getUserPswd().equals("888888")) {
                        toMain();
                    } else {
                        toLogin();
                    }
                } else {
                    ToastUtil.showToast(this, RetCode.getCodeMsg(this, vPackageModel.code));
                    toLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toLogin();
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))) {
            String json = pEventBusModel.json;
            // On failure, shows a localized error toast and sends the user to registration.
            ToastUtil.showToast(this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
            toLogin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
