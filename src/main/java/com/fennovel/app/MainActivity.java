/*
 * Hosts the app's main screen. A bottom radio group switches between four root fragments, which
 * share one container and are hidden and shown, while pushFragment stacks other fragments on a
 * back stack above them. On creation the activity either forwards a notification tap to
 * SplashActivity when no user is logged in, or does the full setup: configuration and user-info
 * requests through the service proxy, EventBus registration, JPush tags, an update check and an
 * ad-list download. Proxy results come back as EventBus events and are handled in
 * onEventMainThread. The update flow runs through UpdateManager callbacks that manage a
 * DownloadDialog fragment tagged "DownloadDialog" and end by handing the APK to the package
 * installer.
 */
package com.fennovel.app;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.HomeFragmentWeb;
import com.fennovel.app.modules.device.MineFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.protocol.TObserver;
import com.fennovel.app.service.AdDownloadService;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.DownloadDialog;
import com.fennovel.app.views.RatePopWindow;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.yunche.fragment.ServiceFragment;
import com.fennovel.app.yunche.fragment.YunBaoFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@ContentView(R.layout.main_activity)
public class MainActivity extends FragmentActivity implements View.OnClickListener, TagAliasCallback, RatePopWindow.RateWindowClickListener, UpdateManager.UpdateCallBack, DownloadDialog.OnUpdateEventListener {

    /**
     * Replaced by each showProgressDialog call after the previous dialog has been dismissed.
     */
    protected WaitProgressDialog mProgressDialog = null;
    /**
     * True between onResume and onPause; onUpdateResponse reads it to decide whether a started
     * download is cancelled.
     */
    private boolean isVisible = false;
    /**
     * Root fragments already added to the container, so pushRootFragment adds each root fragment
     * at most once and only shows it on later switches.
     */
    private List<BaseFragment> mRootFragments = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit toast; exitApp finishes only if the next
     * press comes less than 1000 ms later.
     */
    private long mPressBackTime;
    /**
     * Built by initHomeFragment, and rebuilt in onResume when the web-map preference changes.
     */
    BaseFragment mHomeFragment;//应用首页
    public ServiceFragment mServiceFragment = new ServiceFragment();//服务
    YunBaoFragment mYunBaoFragment = new YunBaoFragment();
    MineFragment mMineFragment = new MineFragment();
    private ImageHelper mImageHelper;
    @ViewInject(R.id.radio_group)
    private RadioGroup mRadioGroup;
    @ViewInject(R.id.main_rb_me)
    RadioButton settingsPage;
    @ViewInject(R.id.main_rb_alarm)
    private RadioButton mAlerButton;
    @ViewInject(R.id.main_rb_home)
    RadioButton mainHome;
    @ViewInject(R.id.main_rb_list)
    RadioButton listPage;
    /**
     * Root fragment currently shown; pushRootFragment hides it when another root fragment is
     * pushed, and skips pushing it again.
     */
    private BaseFragment mLastRootFragemtn;
    /**
     * Set by each versionUpdate call to a fresh UpdateManager; the update callbacks and
     * checkUpdateState act on this latest one.
     */
    private UpdateManager mUpdateManager;
    /**
     * Created lazily in exitApp and never cleared, so one activity instance builds and shows the
     * rating window at most once.
     */
    private RatePopWindow mRatePopWindow;
    private String mImei = "";
    /**
     * Id of the checked tab button; the menu listener unchecks this id before checking the new
     * one.
     */
    private int mState = R.id.main_rb_home;
    /**
     * Notification payload from the launching or new intent; its presence marks a launch from a
     * notification tap.
     */
    private NotifiPushModel mModel;
    private ServiceProcessProxy mSProxy;
    /**
     * External-storage directory for ad files; AdDownloadService receives it as "parentPath", and
     * deleteGoneFile removes stale files from it.
     */
    public static final String mFilePath= Environment.getExternalStorageDirectory().getAbsoluteFile()+File.separator+ C.ADS_PATH;
    private ServiceProcessProxy mProxy;
    private SharedPreferences mSharedPreferences;
    /**
     * Last web-map preference value applied to mHomeFragment; onResume compares the stored
     * preference with it to detect a change.
     */
    private boolean mIsShowWebMap;
    /**
     * Set in onCreate before the login redirect, so it points at this instance even when the
     * activity finishes straight away.
     */
    public static MainActivity instance;
    public ShareHelper mShareHelper;
    /**
     * Kept only so onCreate can tell a fresh start (null) from a recreation when deciding whether
     * to push the home fragment.
     */
    private Bundle mSavedInstanceState;
    public static final String TAG = "csy.push";
    /**
     * Request code passed to resolveError and matched again in onActivityResult.
     */
    private static final int REQUEST_HMS_RESOLVE_ERROR = 1000;
    private HuaweiApiClient mHuaweiApiClient;
    public boolean mFlag;

    /**
     * Returns null until initHuaiWeiPush builds the client.
     */
    public HuaweiApiClient getmHuaweiApiClient() {
        return this.mHuaweiApiClient;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSavedInstanceState = savedInstanceState;
        // Injection runs before super.onCreate and before initView, which uses the injected radio
        // buttons.
        ViewUtils.inject(this);
        super.onCreate(savedInstanceState);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        instance = this;
        mFlag = getIntent().getBooleanExtra("flag", false);
        // A non-null payload means the activity was opened from a notification.
        mModel = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // A notification tap without a logged-in user is forwarded to SplashActivity with the
        // payload, the notification id and msg_click set; finish() then skips all the setup in the
        // else branch, EventBus registration included.
        if (mModel != null && !GlobalData.isLogin()) {
            Intent toLogin = new Intent();
            toLogin.setClass(this, SplashActivity.class);
            toLogin.putExtra("msg_click", true);
            toLogin.putExtra("msg_model", mModel);
            toLogin.putExtra("nid", getIntent().getIntExtra("nid", 0));
            toLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(toLogin);
            finish();
        } else {
            try {
                // The GetConfigure result is not returned here; it arrives later as an EventBus
                // event whose success flag onEventMainThread matches to store the sound and
                // vibration settings.
                mProxy = ServiceProcessProxy.getInstance();
                mProxy.Method("GetConfigure", SharedPre.mSharedPre.getUserID());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            MainApplication.getInstance().addActivity(this);
            mImageHelper = new ImageHelper(this);
            EventBus.getDefault().register(this);
            // The preference is written false right before it is read, so mIsShowWebMap is false
            // here and initView builds a HomeFragment; onResume swaps fragments only if something
            // else later stores true.
            mSharedPreferences = getSharedPreferences("web_map_shared", MODE_PRIVATE);
            SharedPreferences.Editor vEditor = mSharedPreferences.edit();
            vEditor.putBoolean("is_show_web_map", false);//固定为不显示网页地图
            vEditor.commit();
            mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
            // initView must run before the push below, because it creates mHomeFragment; pushing
            // earlier would pass null and be ignored.
            initView();
            // Only on a fresh start; on recreation the FragmentManager restores the fragments that
            // were added before.
            if (mSavedInstanceState == null) {
                pushRootFragment(mHomeFragment);
                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);
            }
            // Marks the app as running; both exit paths store false again.
            SharedPre.getInstance(this).saveAppstatus(true);
            // On Android 6.0 and later the general permission request runs only when auto-login is
            // off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !SharedPre.getInstance(this).getAutoLogin()) {
                PermissionsUtil.checkAndRequestPermissions(this);
            }
            // Besides setting push tags, this ends in notifiClick, which opens AlarmActivity for a
            // notification tap that survived the login check above.
            setPushsAliasAndTagsByPlatform();//当前推送渠道默认为极光推送
            // On Android 6.0 and later the update check needs write access to external storage;
            // without it the blocking permission dialog is shown instead, and the check runs later
            // from handleGrantResults.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    versionUpdate("TAG_SHOW_UPDATE_INFO");
                } else {
                    showPermissionsEffectDialog();
                }
            } else {
                versionUpdate("TAG_SHOW_UPDATE_INFO");
            }
            try {
                mSProxy = ServiceProcessProxy.getInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both requests complete asynchronously: the ad list through the TObserver callback,
            // the user info through an EventBus event.
            getADinfo();
            getUserInfo();
        }
    }

    /**
     * 获取用户账号信息
     */
    private void getUserInfo() {
        // The GetDesUserInfo result comes back as an EventBus event, and onEventMainThread saves
        // its data into SharedPre.
        mSProxy.Method("GetDesUserInfo");
    }

    /**
     * 获取广告数据
     */
    public void getADinfo() {
        // The request map carries the full URL under "url" for ConnectServiceImpl.DynamicUrl, and
        // the same map goes to the observer, whose reload callback receives a map.
        Map<String, String> map = new HashMap<>();
        String vUrl = Constant.ADVERTISEMENT_PATH + "list?account=" + SharedPre.getInstance(this).getAccount() + "&appType=1&osType=1";
        map.put("url", vUrl);
        LogUtil.e("广告地址：" + vUrl);
        ConnectServiceImpl.DynamicUrl(map, new TObserver(map) {
            @Override
            public void tNext(String json) {
                super.tNext(json);
                LogUtil.e(json);
                Gson gson = new Gson();
                // The TypeToken keeps the generic PackageModel<ADListBean> type, so Gson parses
                // the data field as an ADListBean rather than a plain map.
                PackageModel<ADListBean> packageModel = gson.fromJson(json, new TypeToken<PackageModel<ADListBean>>() {
                }.getType());
                // Only code 0 is handled; any other code leaves the saved list and the ad files
                // untouched.
                if (packageModel.code == 0) {
                    ADListBean vADListBean = (ADListBean) packageModel.getData();
                    // Stale files are purged only when a saved list exists and its version
                    // differs, e.g. old version 3 and new version 4; if both are 4 nothing is
                    // deleted, but the new list is still saved and the download service still
                    // starts.
                    ADListBean vOldADListBean = FileSaveUtil.getObject(MainActivity.this);
                    if (vOldADListBean != null) {
                        long newVersion = vADListBean.getVersion();
                        long oldVersion = vOldADListBean.getVersion();
                        if (newVersion != oldVersion) {
                            deleteGoneFile(vADListBean, vOldADListBean);
                        }
                    }
                    FileSaveUtil.saveObject(MainActivity.this, vADListBean);
                    // AdDownloadService gets the whole new list plus the storage directory, so
                    // files for the current ads end up in mFilePath.
                    Intent vIntent = new Intent(MainActivity.this, AdDownloadService.class);
                    vIntent.putExtra("ADListBean", vADListBean);
                    vIntent.putExtra("parentPath", mFilePath);
                    MainActivity.this.startService(vIntent);
                }
            }

            @Override
            public void reload(Map<String, String> stringStringMap) {
                super.reload(stringStringMap);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });


    }

    /**
     * Runs on a new thread so file deletion stays off the main thread. It joins every new ad URL
     * into one comma-separated string, then for each old ad whose URL is not a substring of that
     * string it deletes the local file named after the last path segment of its media URL.
     */
    private void deleteGoneFile(final ADListBean pADListBean, final ADListBean pOldADListBean) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                StringBuffer urls = new StringBuffer("");
                for (ADbean aDbean : pADListBean.getAdList()) {
                    urls.append(aDbean.getUrl() + ",");
                }
                for (ADbean aDbean : pOldADListBean.getAdList()) {
                    if (!urls.toString().contains(aDbean.getUrl())) {
                        String name = "";
                        // Type 2 keeps its file name in the pics path and type 3 in the video URL;
                        // any other type has no local file, so it is skipped. For example, pics
                        // "img/ad/banner.jpg" gives the file name "banner.jpg".
                        if (aDbean.getAdType() == 2) {
                            name = aDbean.getPics().split("/")[aDbean.getPics().split("/").length - 1];
                        } else if (aDbean.getAdType() == 3) {
                            name = aDbean.getVideoUrl().split("/")[aDbean.getVideoUrl().split("/").length - 1];
                        } else {
                            continue;
                        }
                        LogUtil.w(">>>>>>> 删除新广告里不存在的文件：" + name);
                        File parentDir = new File(mFilePath);
                        // Creates the directory if it is missing; a missing file is simply not
                        // deleted.
                        if (!parentDir.exists()) {
                            parentDir.mkdirs();
                        }
                        File file = new File(mFilePath, name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The dialog cannot be cancelled, so the user must either grant storage access or exit. OK
     * asks for WRITE_EXTERNAL_STORAGE with request code 11, which handleGrantResults handles; exit
     * clears the user, marks the app stopped, cancels all notifications and finishes.
     */
    public void showPermissionsEffectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(LanguageUtil.getInstance().getString("permissions_request_external_storage"))
                .setPositiveButton(LanguageUtil.getInstance().getString("common_text_OK"), new DialogInterface.OnClickListener() {
                    // Activity.requestPermissions exists from API 23; this dialog is reached only
                    // on the Android 6.0 and later path in onCreate or from a permission result.
                    @Override
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //6.0 的情况下请求
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                    }
                }).setNegativeButton(LanguageUtil.getInstance().getString("common_text_exit"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Same teardown as the double-press exit in exitApp.
                GlobalData.setUser(null);
                SharedPre.getInstance(MainActivity.this).saveAppstatus(false);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancelAll();
                finish();
            }
        });
        builder.setCancelable(false);

        builder.create().show();
    }

    /**
     * Passes the result to handleGrantResults after the framework has dispatched it to the
     * fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResults(requestCode, grantResults);
    }

    /**
     * Only request code 11 is handled here; other request codes pass through unchanged.
     */
    private void handleGrantResults(int pRequestCode, int[] pGrantResults) {
        if (pRequestCode == 11) {
            // An empty result array, as when the request is interrupted, counts as a denial, so
            // the dialog comes back until access is granted or the user exits.
            if (pGrantResults.length > 0 && pGrantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限授予成功
                versionUpdate("TAG_SHOW_UPDATE_INFO");
            } else {
                showPermissionsEffectDialog();
            }
        }
    }

    /**
     * Handles a notification tap while this activity already exists. The payload must come with
     * msg_click true; the tapped notification is cancelled by its "nid" id (default 0).
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.e(TAG, "===onNewIntent==处理通知栏事件");
        mModel = (NotifiPushModel) intent.getSerializableExtra("msg_model");
        if (mModel != null && intent.getBooleanExtra("msg_click", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(intent.getIntExtra("nid", 0));
            // An "ad" payload opens AdWebViewActivity only if a saved ad list exists, stored user
            // info is non-empty and clickUrl is non-empty; every other payload type opens
            // AlarmActivity for the payload's imei.
            if (mModel.type.equalsIgnoreCase("ad")) {
                ADListBean adListBean = FileSaveUtil.getObject(this);
                if (adListBean == null || SharedPre.getInstance(this).getUserInfo().isEmpty() || mModel.clickUrl == null || mModel.clickUrl.isEmpty()) {
                    return;
                }
                Intent vintent = new Intent(this, AdWebViewActivity.class);
                vintent.putExtra("mUrl", mModel.clickUrl);
                vintent.putExtra("clear", true);
                startActivity(vintent);
            } else {
                mImei = mModel.imei;
                Intent vintent = new Intent(this, AlarmActivity.class);
                vintent.putExtra("imei", mImei);
                Log.e("yzy", "onNewIntent: " + mImei);
                startActivity(vintent);
            }

        }
    }

    /**
     * Reads the web-map preference on every resume and rebuilds mHomeFragment only when it differs
     * from the last applied value; the new fragment is shown the next time the home tab pushes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isVisible = true;
        boolean vIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        if (mIsShowWebMap != vIsShowWebMap) {
            initHomeFragment(vIsShowWebMap);
            mIsShowWebMap = vIsShowWebMap;
        }
    }

    /**
     * checkUpdateState runs before MobclickAgent.onPause, and isVisible is already false by then,
     * so update callbacks arriving while paused see the activity as hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        checkUpdateState();
        MobclickAgent.onPause(this);
    }

    /**
     * Only when an update dialog is attached and the manager reports isAwait is the dialog removed
     * at once (allowing state loss, since the state may already be saved) and the download
     * cancelled.
     */
    private void checkUpdateState() {
        if (mUpdateManager != null) {
            DownloadDialog downLoadDialog = (DownloadDialog) getSupportFragmentManager().findFragmentByTag("DownloadDialog");
            if (downLoadDialog != null && mUpdateManager.isAwait()) {
                getSupportFragmentManager().beginTransaction().remove(downLoadDialog).commitNowAllowingStateLoss();
                mUpdateManager.cancelDownload();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Huawei push is switched off, this condition is always false
        if ("1".equals("2") && "1".equals(GlobalData.ROOM_TYPE)) {
            if (mHuaweiApiClient != null) {
                mHuaweiApiClient.disconnect();
            }
        }
        // Matches the registration in onCreate's setup branch.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Tab labels are set in code here rather than from LanguageUtil; the home fragment must exist
     * before the first push, and the listener must be set before taps are handled.
     */
    private void initView() {
        settingsPage.setText("我的");
        mAlerButton.setText("云保");
        mainHome.setText("首页");
        listPage.setText("服务");
        initHomeFragment(mIsShowWebMap);
        initialMenu();
    }

    /**
     * HomeFragmentWeb when the web map is enabled, HomeFragment otherwise; the result is only
     * stored and is not pushed here.
     */
    private void initHomeFragment(boolean pIsShowWebMap) {
        if (pIsShowWebMap) {
            mHomeFragment = new HomeFragmentWeb();
        } else {
            mHomeFragment = new HomeFragment();
        }
    }

    /**
     * Sends the package name and the versionCode as a decimal string (e.g. 57 becomes "57") to a
     * new UpdateManager, whose callbacks come back to this activity. The flag is
     * "TAG_SHOW_UPDATE_INFO" for the startup check and "TAG_HIDE_UPDATE_INFO" when the user
     * confirms from the dialog. A NameNotFoundException for the app's own package is only printed,
     * and no check runs.
     */
    private void versionUpdate(String flag) {
        try {
            String appName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            String localVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
            mUpdateManager = new UpdateManager(flag);
            mUpdateManager.setUpdateCallBack(MainActivity.this);
            mUpdateManager.execute(appName, localVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化菜单
     */
    private void initialMenu() {
        // The listener unchecks the previously checked button, records the new id in mState,
        // checks the new button and pushes the root fragment that matches it; unknown ids change
        // mState but push nothing. onEvent calls this method again, which replaces the listener.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(false);
                mState = checkedId;
                ((RadioButton) mRadioGroup.findViewById(checkedId)).setChecked(true);
                switch (checkedId) {
                    case R.id.main_rb_home:
                        pushRootFragment(mHomeFragment);
                        break;
                    case R.id.main_rb_list:
                        pushRootFragment(mServiceFragment);
                        break;
                    case R.id.main_rb_alarm:
                        pushRootFragment(mYunBaoFragment);
                        break;
                    case R.id.main_rb_me:
                        pushRootFragment(mMineFragment);
                        break;
                }
            }
        });
    }


    /**
     * Launch-time counterpart of onNewIntent for taps that passed the login check. It needs a
     * payload and msg_click true, cancels that notification, and always opens AlarmActivity with
     * the payload's imei, whatever the payload type.
     */
    private void notifiClick() {
        if (mModel != null && getIntent().getBooleanExtra("msg_click", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancel(getIntent().getIntExtra("nid", 0));
            mImei = mModel.imei;
            Log.e("yzy", "notifiClick: " + mImei);
            Intent vIntent = new Intent(this, AlarmActivity.class);
            vIntent.putExtra("imei", mImei);
            startActivity(vIntent);
        }
    }

    /**
     * 更新根部碎片
     */
    public synchronized void pushRootFragment(BaseFragment targetFragment) {
        // Switching to null or to the fragment already shown does nothing. Example: home to
        // service pops the whole back stack, hides home and adds service; going back to home hides
        // service and shows the existing home instance. commitAllowingStateLoss lets a switch
        // commit even after the state has been saved.
        if (targetFragment != null && mLastRootFragemtn != targetFragment) {
            FragmentManager vFm = getSupportFragmentManager();
            FragmentTransaction vFt = vFm.beginTransaction();
            // Secondary fragments pushed over the old root are discarded first; popping
            // immediately makes the count drop on each pass, so the loop ends.
            while (vFm.getBackStackEntryCount() != 0) {
                vFm.popBackStackImmediate();
            }
            if (mLastRootFragemtn != null) {
                vFt.hide(mLastRootFragemtn);
            }
            if (mRootFragments.contains(targetFragment)) {
                vFt.show(targetFragment);
            } else {
                // The class name serves as the tag, the same convention pushFragment uses for its
                // back-stack entry names.
                vFt.add(R.id.app_main_fragment_container, targetFragment, targetFragment.getClass().getName());
                mRootFragments.add(targetFragment);
            }
            mLastRootFragemtn = targetFragment;
            vFt.commitAllowingStateLoss();
        }
    }

    /**
     * 加载其他碎片
     */
    public synchronized void pushFragment(BaseFragment targetFragment) {
        // Adds the fragment over the current content with slide animations and records a
        // back-stack entry named by its class name. If the top entry already has that class name
        // nothing is pushed, so two quick taps cannot stack two fragments of the same class.
        FragmentManager vFm = getSupportFragmentManager();
        FragmentTransaction vFt = vFm.beginTransaction();
        vFt.setCustomAnimations(R.anim.app_main_fragment_slide_left_enter, R.anim.app_main_fragment_slide_left_exit,
                R.anim.app_main_fragment_slide_right_enter, R.anim.app_main_fragment_slide_right_exit);
        int vBackStakeCount = vFm.getBackStackEntryCount();
        if (vBackStakeCount == 0 || !vFm.getBackStackEntryAt(vBackStakeCount - 1).getName().equals(targetFragment.getClass().getName())) {
            vFt.add(R.id.app_main_fragment_container, targetFragment, targetFragment.getClass().getName());
            vFt.addToBackStack(targetFragment.getClass().getName());
            vFt.commit();
        }
    }

    /**
     * 弹出碎片任务栈
     */
    public synchronized boolean popFragment() {
        // popBackStack is asynchronous, so the fragment goes away after this returns; true only
        // means an entry existed.
        boolean isSuccess = false;
        FragmentManager vFm = getSupportFragmentManager();
        if (vFm.getBackStackEntryCount() > 0) {
            vFm.popBackStack();
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * True when Functions.getNetworkState reports 0 for this context.
     */
    public boolean isNetworkDisable() {
        return Functions.getNetworkState(this) == 0;
    }

    public ImageHelper getImageLoader() {
        return mImageHelper;
    }

    /**
     * Asks the fragment on top of the back stack, looked up by the entry name that pushFragment
     * also used as its tag, whether it consumes the key; root fragments are never on the back
     * stack, so they are never asked.
     */
    private boolean onKeyDownIntercept(int keyCode, KeyEvent event) {
        boolean intercept = false;
        FragmentManager vFm = getSupportFragmentManager();
        int vBackStakeCount = vFm.getBackStackEntryCount();
        if (vBackStakeCount != 0) {
            BaseFragment vBf = (BaseFragment) vFm.findFragmentByTag(vFm.getBackStackEntryAt(vBackStakeCount - 1).getName());
            if (vBf != null && vBf.onKeyDown(keyCode, event)) {
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * Back key order: the top back-stack fragment, then an open share panel, then popping the back
     * stack, then the double-press exit. Keys that are not back-key presses go to the default
     * handling unless a fragment consumed them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandle = true;
        if (!onKeyDownIntercept(keyCode, event)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                if (mShareHelper != null && mShareHelper.isShow()) {
                    mShareHelper.dismiss();
                    return isHandle;
                }
                boolean isSuccess = popFragment();
                // exitApp returns false only on the branch that finishes the activity, so that
                // press also reaches super.onKeyDown.
                if (!isSuccess && !exitApp(null)) {
                    isHandle = super.onKeyDown(keyCode, event);
                }
            } else {
                isHandle = super.onKeyDown(keyCode, event);
            }
        }
        return isHandle;
    }

    /**
     * Example: a press at t=5000 ms records the time and shows the toast; a press at 5600 (600 ms
     * later) exits; a press at 6200 (1200 ms later) shows the toast again. While rating is
     * eligible a press creates the rate window once and does not record the press time.
     */
    private boolean exitApp(Dialog pDialog) {
        boolean isHandle = false;
        long curTime = System.currentTimeMillis();
        if (curTime - mPressBackTime < 1000) {
            if (pDialog != null) {
                pDialog.dismiss();
            }
            GlobalData.setUser(null);
            SharedPre.getInstance(this).saveAppstatus(false);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            finish();
        } else {
            if (isVilableRate()) {
                if (mRatePopWindow == null) {
                    mRatePopWindow = new RatePopWindow(this);
                    mRatePopWindow.setRateWindowClickListener(this);
                    mRatePopWindow.showWindow();
                }
            } else {
                mPressBackTime = curTime;
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("common_tip_exit_app"));
            }
            isHandle = true;
        }
        return isHandle;
    }

    /**
     * Eligible when no rating time is stored (0) or at least one full 30-day period has passed,
     * and Functions.isRateApp accepts the package. 30L keeps the product in long arithmetic:
     * 2,592,000,000 ms exceeds the int maximum of 2,147,483,647. Example: 29 days divides to 0, so
     * not eligible; 31 days divides to 1, so eligible.
     */
    private boolean isVilableRate() {
        long lastDate = SharedPre.getInstance(this).getAppRateTime();
        long currentDate = System.currentTimeMillis();
        return (lastDate == 0 || (currentDate - lastDate) / (30L * 24 * 60 * 60 * 1000) > 0) && Functions.isRateApp(getPackageName());
    }

    @Override
    public void onSelectedRate(int param) {
    }


    /**
     * Dismisses any current dialog first, so at most one progress dialog started here is showing
     * at a time.
     */
    public void showProgressDialog(String msg, boolean isCancelable) {
        closeProgressDialog();
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, msg, isCancelable);
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Resumes JPush if it was stopped, for instance by destroyJPush, before setting the tags; the
     * outcome is reported to gotResult, since this activity is the TagAliasCallback.
     */
    public void setAliasAndTags() {
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        Set<String> tags = new HashSet<String>();
        if (GlobalData.getUser() != null) {

        }
        JPushInterface.setTags(MainApplication.getInstance(), tags, this);
    }

    public void setPushsAliasAndTagsByPlatform() {
        // Huawei push is switched off, so this condition is always true
        if (!"1".equals("2")) {
            LogUtil.e(TAG, "===oter platform==setAliasAndTagsByPlatform");
            setAliasAndTags();//推送设置用户别名标签
        }
        // Runs on every call, so a notification tap from launch is handled once push setup has
        // been requested.
        notifiClick();
    }

    /**
     * Clears notifications, sets an empty alias and null tags, then stops the push service;
     * setAliasAndTags resumes it. Alias and tag results come back to gotResult.
     */
    public void destroyJPush() {
        JPushInterface.clearAllNotifications(getApplicationContext());
        JPushInterface.setAlias(getApplicationContext(), "", this);
        JPushInterface.setTags(getApplicationContext(), null, this);
        JPushInterface.stopPush(getApplicationContext());
    }

    /**
     * Logs the alias and tag result only; failure codes are not acted on.
     */
    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        LogUtil.e("lun", "arg0=" + alias + "    arg1=" + tags);
    }


    /**
     * -1 selects a plain start with no result expected.
     */
    public void startActivity(Class<?> classObj, Bundle pBundle) {
        startActivity(classObj, pBundle, -1);
    }

    /**
     * Any non-negative request code, including 0, starts the activity for a result; negative codes
     * start it normally. Bundle extras are copied only when a bundle is given.
     */
    public void startActivity(Class<?> classObj, Bundle params, int requestCode) {
        Intent intent = new Intent(this, classObj);
        if (params != null) {
            intent.putExtras(params);
        }
        if (requestCode >= 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Handles only the return from the resolution started in initHuaiWeiPush. A result of 0
     * reconnects when the client is neither connecting nor connected; the other values are only
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_HMS_RESOLVE_ERROR) {
            if (resultCode == RESULT_OK) {
                int result = data.getIntExtra("intent.extra.RESULT", 0);
                if (result == 0) {
                    Log.i(TAG, "错误成功解决");
                    if (!mHuaweiApiClient.isConnecting() && !mHuaweiApiClient.isConnected()) {
                        mHuaweiApiClient.connect();
                    }
                } else if (result == 13) {
                    Log.i(TAG, "解决错误过程被用户取消");
                } else if (result == 8) {
                    Log.i(TAG, "发生内部错误，重试可以解决");
                } else {//未知返回码
                    Log.i(TAG, "未知返回码");
                }
            } else {
                Log.i(TAG, "调用解决方案发生错误");
            }
        }
    }

    @Override
    @OnClick({})
    public void onClick(View v) {

    }

    /**
     * EventBus delivers these events on the main thread. The flag is dereferenced for every event,
     * so each posted EventBusModel needs a non-null flag. The blocks are separate ifs, each
     * matched on its own flag.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (pEventBusModel.type == 3) {
            if (pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                    && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
            }
        }
        if (pEventBusModel.type == 4) {
            // A type 4 event from the JPush receiver swaps the alarm tab icon to show a pending
            // alert.
            if (pEventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                    && pEventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                //设置警告推送图标
                mAlerButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.app_menu_alarm, 0, 0);
            }
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {//请求成功
            PackageModel<Configure> model = pEventBusModel.getData();
            // Settings are saved only for code 0 with a record; the stored value "0" turns sound
            // or vibration off, and any other value turns it on.
            if (pEventBusModel.getCode() == 0 && !model.isNullRecord) {
                LogUtil.e("lun", "==================用户消息全局配置================");
                if (model.getData().sound.equals("0")) {
                    SharedPre.getInstance(this).saveNoise(false);
                } else {
                    SharedPre.getInstance(this).saveNoise(true);
                }
                if (model.getData().shock.equals("0")) {
                    SharedPre.getInstance(this).saveVibrate(false);
                } else {
                    SharedPre.getInstance(this).saveVibrate(true);
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetConfigure"))) {//请求失败
        } else if (pEventBusModel.flag.equals("com.fennovel.app.modules.message.push.huaiwei.get.token") && pEventBusModel.caller.equals("com.fennovel.app.modules.message.push.huaiwei.get.token")) {//华为应用服务器返回新的Token
            String mToken = (String) pEventBusModel.data;
            Log.i(TAG,"回调获取Token成功==上报Token" + mToken);
        } else if (pEventBusModel.flag.equals("com.fennovel.app.modules.message.push.get.msg") && pEventBusModel.caller.equals("com.fennovel.app.modules.message.push.get.msg")) {//华为应用服务器推送信息
            String msg = (String) pEventBusModel.data;
            Log.i(TAG,"回调收到友盟推送消息"+ msg);
        }
        //获取华为Token 后端反馈结果，成功或者失败
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("push_haiwei"))) {//请求成功
            PackageModel<String> vPackageModel = pEventBusModel.getData();
            if (vPackageModel.code == 0 && !vPackageModel.isNullRecord) {
                Log.i(TAG,"回调获取Token成功==上报Token"+ "==getSuccessFlag 成功==" + pEventBusModel.msg + "====" + pEventBusModel.data);
            } else {
                Log.i(TAG,"回调获取Token成功==上报Token"+ "==getFailureFlag " + pEventBusModel.msg + "====" + pEventBusModel.data);
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("push_haiwei"))) {//请求失败
            Log.i(TAG,"回调获取Token成功==上报Token" + "==getFailureFlag " + pEventBusModel.msg + "====" + pEventBusModel.data);
        }
        //获取用户信息
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDesUserInfo")) && pEventBusModel.getCode() == 0 && !pEventBusModel.getData().isNullRecord) {
            PackageModel<String> vUserInfo = pEventBusModel.getData();
            SharedPre.getInstance(this).saveUserInfo(vUserInfo.getData());
        }
    }


    /**
     * Any String posted to EventBus resets the screen to the home tab; the argument is only
     * logged. The menu listener is installed again before the home button is checked, so the check
     * switches the shown root fragment when the selection changes.
     */
    public void onEvent(String pImei) {
        Log.e("yzy", "onEvent: " + pImei);
        mState = R.id.main_rb_home;
        initialMenu();
        ((RadioButton) mRadioGroup.findViewById(mState)).setChecked(true);//设置初始为首页
    }

    /**
     * Builds a client for the push API and connects. Once connected it requests a token; after a
     * suspension it reconnects; on a failure the user can resolve, it shows the resolution screen,
     * whose result returns to onActivityResult under REQUEST_HMS_RESOLVE_ERROR.
     */
    private void initHuaiWeiPush() {
        mHuaweiApiClient = new HuaweiApiClient.Builder(this)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnected");
                        getHuaiWeiPushTokenAsyn();
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnectionSuspended==" + cause);
                        mHuaweiApiClient.connect();
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult result) {
                        LogUtil.e(TAG,"===mHuaweiApiClient==onConnectionFailed" + result.getErrorCode());
                        if (HuaweiApiAvailability.getInstance().isUserResolvableError(result.getErrorCode())) {
                            final int errorCode = result.getErrorCode();
                            // Posting to the main looper keeps the resolution UI on the main
                            // thread, whichever thread delivers the failure callback.
                            new Handler(MainActivity.this.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    HuaweiApiAvailability.getInstance().resolveError(MainActivity.this, errorCode, REQUEST_HMS_RESOLVE_ERROR);
                                }
                            });
                        }
                    }
                })
                .build();
        mHuaweiApiClient.connect();
    }

    /**
     * When not connected it only reconnects, and onConnected calls back here; when connected it
     * requests the token, and the result callback ignores what it receives.
     */
    private void getHuaiWeiPushTokenAsyn() {
        if (!mHuaweiApiClient.isConnected()) {
            Log.i(TAG, "获取token失败，原因：HuaweiApiClient未连接");
            mHuaweiApiClient.connect();
        } else {
            Log.i(TAG, "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(mHuaweiApiClient);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {

                @Override
                public void onResult(TokenResult result) {
                    //异步返回结果无需处理
                }
            });
        }
    }


    /**
     * The dialog is shown in both cases; if the activity is paused, the manager's download is
     * cancelled right after.
     */
    @Override
    public void onUpdateResponse(UpdateInfo updateInfo) {
        if (isVisible) {
            showUpdateDialog(updateInfo);
        } else {
            showUpdateDialog(updateInfo);
            mUpdateManager.cancelDownload();
        }
    }

    /**
     * Removes any existing dialog with the tag first, so at most one is attached. commitNow
     * attaches the new one synchronously, so the progress callbacks can use mDownloadDialog right
     * away, even after the state has been saved.
     */
    private void showUpdateDialog(UpdateInfo updateInfo) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment currentFragment = manager.findFragmentByTag("DownloadDialog");
        if (currentFragment != null) {
            manager.beginTransaction().remove(currentFragment).commitNowAllowingStateLoss();
        }
        mDownloadDialog = DownloadDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        manager.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();
    }

    @Override
    public void onUpdateError(String errorMessage) {
        dismissUpdateDialog();
    }

    private void dismissUpdateDialog() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment downloadFragment = manager.findFragmentByTag("DownloadDialog");
        if (downloadFragment != null) {
            manager.beginTransaction().remove(downloadFragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * The dialog is removed before the installer starts; the application context is used, which is
     * why installApk adds FLAG_ACTIVITY_NEW_TASK.
     */
    @Override
    public void onUpdateFileSuccess(File apkFile) {
        dismissUpdateDialog();
        installApk(MainApplication.getInstance(), apkFile);
    }

    /**
     * Computed in long arithmetic before narrowing; e.g. total 2,000,000 and progress 500,000 give
     * 50,000,000 / 2,000,000 = 25 percent. total must not be 0, or the division throws.
     */
    @Override
    public void onUpdateProgress(long total, long progress) {
        int percent = (int) (progress * 100 / total);
        if (mDownloadDialog != null) {
            mDownloadDialog.updateProgress((int) total, (int) progress, percent);
        }
    }

    /**
     * The length is narrowed to int for the dialog.
     */
    @Override
    public void onUpdateStart(long fileLength) {
        if (mDownloadDialog != null) {
            mDownloadDialog.startUpdate((int) fileLength);
        }

    }

    /**
     * Set only by showUpdateDialog; it stays null until the first update dialog, which is why the
     * progress callbacks check it.
     */
    private DownloadDialog mDownloadDialog;

    /**
     * If the manager is holding a pending download, confirming starts it; with no manager, or one
     * that is not waiting, a fresh check runs with "TAG_HIDE_UPDATE_INFO".
     */
    @Override
    public void onUpdateSure() {
        if (mUpdateManager == null) {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
        } else if (mUpdateManager.isAwait()) {
            mUpdateManager.startDownLoad();
        } else {
            versionUpdate("TAG_HIDE_UPDATE_INFO");
        }
    }

    /**
     * mUpdateManager is set whenever this is reached, because the dialog exists only after a
     * manager's response has shown it.
     */
    @Override
    public void onUpdateCancel() {
        mUpdateManager.cancelDownload();
    }

    /**
     * 安装下载的apk文件
     */
    private void installApk(Context pContext, File pFile) {
        // A null context or file means nothing is started.
        if (pContext == null || pFile == null) {
            return;
        }

        // Opens the APK through ACTION_VIEW with the package-archive MIME type, so the system
        // installer handles it; NEW_TASK is needed when the context is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(pFile), "application/vnd.android.package-archive");
        pContext.startActivity(intent);
    }
}
