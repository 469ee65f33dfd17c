/*
 * App settings screen with a cache-size readout, cache clearing, an About link and logout. The
 * cache size is a recursive byte sum over getCacheDir, shown in megabytes. Logout confirms in a
 * dialog, then sends "reg_Logout" with the stored token and code. On either the success or the
 * failure event, onEventMainThread clears local user state, posts "finishMainActivity", opens
 * RegistActivity and finishes this screen.
 */
package com.fennovel.app.modules.setting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.widget.ButtonTextView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class SettingActivity extends BaseActivity {
    private View viewClearCache;
    private View viewAbout;
    private TextView tvCache;
    private ButtonTextView btvLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.setting_page);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        setStatusBar(Color.WHITE);
    }


    private void initView() {
        tvCache = (TextView) findViewById(R.id.tvCache);
        showCacheSize();
    }

    /** The size of the app's cache folder in megabytes, e.g. "0M" or "1.25M". */
    private void showCacheSize() {
        // Any exception while listing or reading files is caught here and shown as "0M". 1048576
        // is the number of bytes in a megabyte.
        try {
            tvCache.setText(new DecimalFormat("0.##").format(getFileSizes(getCacheDir()) / 1048576.0) + "M");
        } catch (Exception e) {
            tvCache.setText("0M");
        }
    }



    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle("APP设置");
    }

    /**
     * The annotation binds clicks on the three views to this method.
     */
    @OnClick({R.id.btvLogout, R.id.viewAbout, R.id.viewClearCache})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewClearCache:
                sureClearCache();
                break;
            case R.id.viewAbout:
                startActivity(AboutActivity.class);
                break;
            case R.id.btvLogout:
                logout();
                break;
        }
    }



    /**
     * Deletes the cache directory itself along with its contents, then recomputes the size; the
     * toast appears whether or not every delete succeeded.
     */
    private void sureClearCache() {
        deleteFile(getCacheDir());
        showCacheSize();
        showToast("清除成功");
    }



    /**
     * The progress dialog closes on any event. The local logout runs on either the success or the
     * failure flag, so the user is logged out locally even if the server call fails.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        closeProgressDialog();
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("reg_Logout"))
                || pEventBusModel.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            clearUserDate();
        }

    }

    private void logout() {
        final AlertDialog alertDialog = new AlertDialog(this);
        alertDialog.createDialog();
        alertDialog.setMsg("是否退出当前账号?");
        alertDialog.setWarnIconVisibity(true);
        alertDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                notifyServer();
            }
        });
        alertDialog.show();

    }

    public void notifyServer() {
        showProgressDialog("请稍后");
        // Reads the token and the stored "code" before clearUserDate blanks them through
        // logoutNew.
        mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken(), SharedPre.getInstance(MainApplication.getInstance()).getString("code", ""));

    }

    /**
     * Cancels notifications, drops the HTTP session and global state, and wipes the stored
     * credentials. The broadcast then closes the main screen before RegistActivity opens and this
     * activity finishes.
     */
    private void clearUserDate() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assert nm != null;
        nm.cancelAll();
        OkHttp3Utils.clearSession();
        GlobalData.logout();
        logoutNew();
        EventBusModel<String> eventBusModel = new EventBusModel<>();
        eventBusModel.flag = "finishMainActivity";
        eventBusModel.caller = "finishMainActivity";
        EventBus.getDefault().post(eventBusModel);
        Intent intent = new Intent(this, RegistActivity.class);
        startActivity(intent);
        finish();

    }





    /**
     * 删除文件
     */
    private void deleteFile(File file) {
        // Depth-first: children are deleted before their directory, because File.delete removes
        // only empty directories.
        if (file.exists()) { //判断文件是否存在
            if (file.isFile()) { //判断是否是文件
                file.delete(); //删除文件
            } else if (file.isDirectory()) { //否则如果它是一个目录
                File files[] = file.listFiles(); //声明目录下所有的文件 files[];
                if (files!=null){
                    for (int i = 0; i < files.length; i++) { //遍历目录下所有的文件
                        deleteFile(files[i]); //把每个文件用这个方法进行迭代
                    }
                }
            }
            file.delete(); //删除文件夹
        }
    }

    /**
     * 取得文件夹大小
     */
    private static long getFileSizes(File f) throws Exception {
        // Sums file sizes recursively through subdirectories. If listFiles returns null, the loop
        // throws, and showCacheSize shows "0M".
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    // 取得文件大小
    private static long getFileSize(File f) throws Exception {
        // The size comes from available() on a fresh stream, which for a local file is its
        // remaining byte count. A missing file is created empty and counts as 0.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            f.createNewFile();
        }
        return size;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    /**
     * 退出账户
     */
    private void logoutNew() {
        // Blanks the stored phone, code, token and user id, resets the login flags and clears the
        // in-memory user.
        SharedPre.getInstance(MainApplication.getInstance()).putString("phone", "");
        SharedPre.getInstance(MainApplication.getInstance()).putString("code", "");
        SharedPre.getInstance(MainApplication.getInstance()).saveToken("");
        SharedPre.getInstance(MainApplication.getInstance()).saveUserId("");
        SharedPre.getInstance(MainApplication.getInstance()).saveIsFirstLogin(false);
        SharedPre.getInstance(MainApplication.getInstance()).saveHasLogin(false);
        GlobalData.setUser(null);
    }



}
