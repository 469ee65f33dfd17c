/*
 * Shows the about screen with the installed version name and lets the user run an update check,
 * open the new-function and privacy-policy screens, or switch the API host with ten quick taps on
 * the logo. An update check creates an UpdateManager that reports back through the UpdateCallBack
 * methods here. A response shows a DownloadDialog fragment tagged "DownloadDialog", progress calls
 * are forwarded to it, and a finished file is handed to the package installer. The dialog's sure
 * and cancel events start or cancel that manager's download, and onPause cancels a waiting
 * download and removes the dialog.
 */
package com.fennovel.app.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.UpdateManager;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UpdateInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.NewFunctionActivity;
import com.fennovel.app.modules.device.PrivacyPolicyActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.DownloadDialog;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Arrays;

@ContentView(R.layout.setting_about_activity)
public class AboutActivity extends BaseActivity implements UpdateManager.UpdateCallBack, DownloadDialog.OnUpdateEventListener {

    @ViewInject(R.id.setting_about_tv)
    TextView tvCheckVersion;
    @ViewInject(R.id.setting_about_tv1)
    TextView tvNewVersion;
    @ViewInject(R.id.setting_function_tv)
    TextView tvFunction;
    @ViewInject(R.id.privacy_policy_tv)
    TextView tvPrivacy;
    @ViewInject(R.id.privacy_policy_layout)
    View privacyPolicy;

    @ViewInject(R.id.tv_now_version)
    TextView curruntVersion;

    private UpdateManager mUpdateManager;
    private DownloadDialog mDownloadDialog;

    /**
     * True only between onResume and onPause; onUpdateResponse reads it so that a reply arriving
     * while the page is hidden cancels the download instead of adding a dialog.
     */
    private boolean isVisible;

    private int clickTimes = 0;//隐藏开发人员设置
    /**
     * Uptimes of the last ten logo taps, oldest first; ten taps spread over 0, 400, ... 3600 ms
     * leave mHits[0] at 0 ms, so the tenth tap sees 3600 <= 5000 and switches the host.
     */
    private long[] mHits=new long[10];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // The privacy-policy row is made visible only when MAP_TYPE equals "google" ignoring case;
        // otherwise it keeps the visibility from the layout.
        if(Constant.MAP_TYPE.equalsIgnoreCase("google")){
            privacyPolicy.setVisibility(View.VISIBLE);
        }
        try {
            // If the package lookup throws, the version label keeps whatever text the layout gave
            // it.
            String packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            String versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            curruntVersion.setText("当前版本V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        setStatusBar(Color.WHITE);
    }

    private void initView() {
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle( "关于");
    }

    @OnClick({R.id.setting_about_layout,R.id.setting_function_layout, R.id.privacy_policy_layout,R.id.setting_about_logo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_about_logo:
                if(clickTimes!=0){
                    clickTimes = 0;
                }
                clickTimes++;
                //把mHits 数组从第二位开始往前拷贝到第一位
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                //给mHits最尾部赋值。mHits[mHits.length - 1]:得到mHits数组中的最后一个索引元素，
                // arraycopy拷贝后，mHits.length - 2 成为数组的倒数第二个，而
                // mHits.length - 1位置元素没有被更新，需要我们自己手动赋值
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                Log.e("devtag","clickTimes ===================="+clickTimes);
                Log.e("devtag"," ===================="+(SystemClock.uptimeMillis() - mHits[0]));
                // Holds only when ten taps fell within five seconds, since mHits[0] is the tap
                // nine taps before the current one; clearing the array means another switch needs
                // ten fresh taps.
                if(SystemClock.uptimeMillis() - mHits[0] <= 5000){
                    //然后清空数组，可要可不要哦
                    Arrays.fill(mHits, 0);
                        // The direction is chosen from the current host: when it is not the test
                        // host the app moves to test and saves true, otherwise it returns to
                        // release and saves false, so each trigger flips between the two.
                        if(!Constant.API_HOST.equals(Constant.TEST_HOST)) {
                            GlobalData.toTestApiHost();
                            Toast.makeText(this,"切到【测试环境】了！",Toast.LENGTH_LONG).show();
                            Log.e("devtag","切到【测试环境】了！ ===================="+Constant.API_HOST);
                            SharedPre.getInstance(this).saveTestApiHost(true);
                        }else {
                            GlobalData.toReleasApiHost();
                            Toast.makeText(this,"好了，回到【线上环境】了！",Toast.LENGTH_LONG).show();
                            Log.e("devtag","好了，回到【线上环境】了！ ===================="+Constant.API_HOST);
                            SharedPre.getInstance(this).saveTestApiHost(false);
                        }
                    }

                break;
            // With no network (state 0) a no-network toast is shown; otherwise the update check
            // runs and its answer comes back through the UpdateCallBack methods below.
            case R.id.setting_about_layout:
                int networkState = Functions.getNetworkState(this);
                if (networkState == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                } else {
                    versionUpdate("TAG_SHOW_UPDATE_INFO");
                }
                break;
            case R.id.setting_function_layout:
                startActivity(NewFunctionActivity.class);
                break;
            case R.id.privacy_policy_layout:
                startActivity(PrivacyPolicyActivity.class);
                break;
            default:
                break;
        }
    }


    /**
     * Sends the package name and the version code as a string (code 42 becomes "42"); if the
     * lookup fails, a null name and "0" are sent. Each call replaces mUpdateManager, so the
     * callbacks below act on the newest manager.
     */
    private void versionUpdate(@NonNull String flag) {
        String appName = null;
        int localVersion = 0;
        try {
            appName = MainApplication.getInstance().getPackageManager().getPackageInfo(getPackageName(), 0).packageName;
            localVersion = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mUpdateManager = new UpdateManager(flag);
        mUpdateManager.setUpdateCallBack(this);
        mUpdateManager.execute(appName, localVersion + "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // A download waiting for confirmation is cancelled when the page leaves the foreground,
        // and the dialog is removed so none is left over a paused page.
        if (mUpdateManager != null && mUpdateManager.isAwait()) {
            mUpdateManager.cancelDownload();
        }
        //当前页面pause时, 删除下载dialog
        removeDownloadDialog();
    }

    @Override
    public void onUpdateResponse(UpdateInfo updateInfo) {
        closeProgressDialog();
        if (isVisible) {
            //页面可见时才会弹出dialog, 如果不可见, 取消下载
            showUpDateDialog(updateInfo);
        } else {
            mUpdateManager.cancelDownload();
        }
    }

    /**
     * Any earlier dialog is removed first so only one fragment holds the "DownloadDialog" tag;
     * commitNowAllowingStateLoss applies the change at once, even after state has been saved.
     */
    private void showUpDateDialog(UpdateInfo updateInfo) {
        FragmentManager fragmentManager = removeDownloadDialog();

        mDownloadDialog = DownloadDialog.newInstance(updateInfo);
        mDownloadDialog.setOnUpdateEventListener(this);
        fragmentManager.beginTransaction().add(mDownloadDialog, "DownloadDialog").commitNowAllowingStateLoss();
    }

    @NonNull
    private FragmentManager removeDownloadDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DownloadDialog downloadDialog = (DownloadDialog) fragmentManager.findFragmentByTag("DownloadDialog");
        if (downloadDialog != null) {
            fragmentManager.beginTransaction().remove(downloadDialog).commitNowAllowingStateLoss();
        }
        return fragmentManager;
    }

    @Override
    public void onUpdateError(final String errorMessage) {
        // The cleanup and toast are posted with runOnUiThread, so they run on the UI thread
        // whichever thread reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeDialog();
                closeProgressDialog();
                showToast(errorMessage);
            }
        });
    }

    /**
     * Same removal as removeDownloadDialog, used where the manager is not needed afterwards.
     */
    private void closeDialog() {
        Fragment tag = getSupportFragmentManager().findFragmentByTag("DownloadDialog");
        if (tag != null) {
            getSupportFragmentManager().beginTransaction().remove(tag).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onUpdateFileSuccess(File file) {
        closeDialog();
        closeProgressDialog();
        // The install is started from the application context, which is why installApk adds
        // FLAG_ACTIVITY_NEW_TASK.
        installApk(MainApplication.getInstance(), file);
    }

    @Override
    public void onUpdateProgress(long total, long received) {
        // Multiplying before dividing keeps integer precision: 250 of 1000 gives 25.
        int progress = (int) ((received * 100) / total);
        if (mDownloadDialog != null) {
            mDownloadDialog.updateProgress((int) total, (int) received, progress);
        }
    }

    @Override
    public void onUpdateStart(long fileLength) {
        // Start and progress calls are dropped when no dialog has been created yet.
        if (mDownloadDialog != null) {
            mDownloadDialog.startUpdate((int) fileLength);
        }
    }

    @Override
    public void onUpdateSure() {
        if (mUpdateManager == null) {
            versionUpdate("TAG_SHOW_UPDATE_INFO");
        } else if (mUpdateManager.isAwait()) {
            mUpdateManager.startDownLoad();
        } else {
            versionUpdate("TAG_SHOW_UPDATE_INFO");
        }
    }

    @Override
    public void onUpdateCancel() {
        mUpdateManager.cancelDownload();
    }

    private void installApk(Context context, File file) {
        // A null context or file makes the install a no-op.
        if (context == null || file == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The archive MIME type on a file Uri makes ACTION_VIEW open the system package installer
        // for the downloaded file.
        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

}
