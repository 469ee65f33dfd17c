/*
 * Application object that installs multidex and, in the main process only, sets up lifecycle
 * tracking, notifications, the API host, map and location, sharing, the HTTP client and push. It
 * keeps two lists of open activities that other code fills through addActivity and
 * addListActivitys. exit finishes everything in the first list, and finishListActivitys finishes
 * and empties the second. When the system language changes to one other than the stored one, it
 * saves the new language and restarts: it finishes the activities, opens the home screen and ends
 * the process. The static mInstance set in onCreate gives other code access to this object.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.belverio.net.utils.Utils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RomUtils;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.utils.AppLifecycleHandler;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.terran.frame.T;
import com.terran.frame.http.TDefultOkhttpClient;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication {
    public static MainApplication mInstance;
    /**
     * Set from outside through setmResumeActivity; this class only stores it.
     */
    private Activity mResumeActivity;

    public Activity getmResumeActivity() {
        return mResumeActivity;
    }

    public void setmResumeActivity(Activity mResumeActivity) {
        this.mResumeActivity = mResumeActivity;
    }
    /**
     * 消息通知服务管理
     */
    public static NotificationManager mNotificationManager;
    /**
     * Last location reported by the listener registered in initMainAppProcess; null until the
     * first result arrives.
     */
    public static MyLatLng mLatLng;
    /**
     * 当前的activity栈
     */
    private ArrayList<Activity> mActivitys = new ArrayList<Activity>();

    /**
     * A second group of activities that finishListActivitys closes as a batch, kept apart from
     * mActivitys.
     */
    private ArrayList<Activity> mListActivitys = new ArrayList<Activity>();

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final String TAG = "csy.push";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mInstance = this;
        // onCreate runs once in every process of the app. Only the process whose name equals the
        // package name does the full setup. If the running-process list is unavailable, the name
        // is null and the setup is skipped.
        String processName = getProcessName(this, android.os.Process.myPid());
        boolean defaultProcess = processName != null && processName.equals(getPackageName());
        if (processName != null && defaultProcess) {
            // 在主进程初始化
            initMainAppProcess();
            initPushByPlatform();
        }
        // Runs in every process, including those that skip the main-process setup.
        Utils.init(this,this);
    }
    public void initHttp() {
        TDefultOkhttpClient mTDefultOkhttpClient = new TDefultOkhttpClient(this);
        mTDefultOkhttpClient.setmConnectTimeout(90);
        // Registers a primary and a secondary base URL, each with the /route/app path, and sets
        // PackageModel as the default JSON response type; the timeout must be set on the client
        // before this build call.
        T.http().constructBuilder().client(mTDefultOkhttpClient).addBaseUrl(Constant.IMG_HOST).addDynamicBaseUrlSpace("/route/app").addSecondBaseUrl(Constant.IMG_HOST_TEST).addSecondDynamicBaseUrlSpace("/route/app").setDefultJsonType(PackageModel.class).build();
    }
    private void initPushByPlatform(){
        if ("1".equals("2")){
            if (RomUtils.isMiuiRom()) {
                GlobalData.ROOM_TYPE = "2";
                initMiPush();
                LogUtil.e(TAG, "===isMiuiRom==initPush");
            } else if (RomUtils.isHuaweiRom()) {
                GlobalData.ROOM_TYPE = "4";
                LogUtil.e(TAG, "===isHuaweiRom==initPush==初始化放在MainActivity");
            } else {
                GlobalData.ROOM_TYPE = "4";
                LogUtil.e(TAG, "===oter platform==initJPush==");
                initJPush();
            }
        }else {
            // Marks the push type in GlobalData as "4" and starts JPush.
            GlobalData.ROOM_TYPE = "4";
            LogUtil.e(TAG, "===oter platform==initJPush==");
            initJPush();
        }

    }
    private void initMiPush(){
        MiPushClient.registerPush(this, APP_ID, APP_KEY);

        // Sends MiPush SDK logs to Logcat under TAG; tags the SDK sets are ignored.
        LoggerInterface newLogger = new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        };
        Logger.setLogger(this, newLogger);

    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initMainAppProcess() {
        // Registered first so that activities created after this point reach the handler.
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());

        LogUtil.e("***********************************88888888888888******************************************");
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        GlobalData.initApiHost();
        Map.init(this);

        // The callback attaches the address to the returned MyLatLng, stores it in mLatLng and
        // passes it to GlobalData.
        MyLocation vMyLocation = new MyLocation(this, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                mLatLng = pMyLatLng;
                mLatLng.address = pAddress;
                GlobalData.setLatLng(mLatLng);
            }
        });
        vMyLocation.onLocation();
        ShareSDK.initSDK(this);
        T.Ext.setDebug(true);
        T.Ext.init(this);
        initHttp();
        GlobalData.mScreenWidth = Functions.getScreenWidth(this);

        // The system language code is saved at startup; onConfigurationChanged compares against
        // this stored value to detect a change.
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        SharedPre.getInstance(this).setLanguage(locale.getLanguage());

        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 获取指定pid的进程名
     *
     * @param cxt
     * @param pid
     * @return
     */
    public static String getProcessName(Context cxt, int pid) {
        // Scans the running processes for the given pid; returns null when the list is null or no
        // entry matches.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public void initJPush() {
        // 初始化极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        LogUtil.e(TAG, "===oter platform==initJPush=成功=");
    }


    public static MainApplication getInstance() {
        return mInstance;
    }

    public static NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }

    /**
     * The same activity can be added more than once; removeActivity drops every occurrence.
     */
    public void addActivity(Activity pActivity) {
        mActivitys.add(pActivity);
    }

    /** Lets go of a destroyed activity, however often it was added to either list. */
    public void removeActivity(Activity pActivity) {
        mActivitys.removeAll(Collections.singleton(pActivity));
        mListActivitys.removeAll(Collections.singleton(pActivity));
    }

    public Activity getLastActivity() {
        // Returns the most recently added activity and throws IndexOutOfBoundsException when the
        // list is empty.
        return mActivitys.get(mActivitys.size() - 1);
    }

    public void addListActivitys(Activity pActivity) {
        mListActivitys.add(pActivity);
    }

    public void finishListActivitys() {
        // Finishes each listed activity, then clears the list so later calls start from empty.
        for (Activity vActivity : mListActivitys) {
            vActivity.finish();
        }
        mListActivitys.clear();
    }

    public void exit() {
        // Skips null entries. The list is not cleared here, so entries leave only through
        // removeActivity.
        for (Activity vActivity : mActivitys) {
            if (vActivity != null) {
                vActivity.finish();
            }
        }
    }

    /**
     * 系统语言改变时保存新语言并重启应用
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Compares only the language code, so a region change alone does nothing: en-US to en-GB
        // keeps "en" and no restart happens, while en to zh restarts.
        boolean langDiff = !newConfig.locale.getLanguage().equals(SharedPre.getInstance(this).getLanguage());
        if (langDiff) {
            SharedPre.getInstance(this).setLanguage(newConfig.locale.getLanguage());
            resartApp();
        }
    }

    public void resartApp() {
        // Finishing the activities and launching the home screen happen before System.exit ends
        // the process, so the user lands on the launcher.
        exit();

        Intent home = new Intent(Intent.ACTION_MAIN);

        // NEW_TASK is required to start an activity from an Application context.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        System.exit(0);
    }

}
