/*
 * Gives activities a common base on top of the swipe-back activity. onCreate turns swipe-back off,
 * injects annotated views and registers the activity with the app-wide lists. It then looks up the
 * nav_bar view before letting the subclass configure it through initNavigationBar. The lifecycle
 * callbacks report page starts, ends and durations to Umeng under the class's simple name and log
 * each step. The other helpers wrap toasts, logging, Handler messages, one wait dialog, activity
 * launching, layout inflation, a network check, status bar styling and dp conversion.
 */
package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.AppManager;
import com.fennovel.app.utils.statusbar.StatusBarHelper;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.swipbacklayout.SwipeBackActivity;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SwipeBackActivity {

    protected ImageHelper mImageHelper;
    protected NavigationView mNavigation;

    protected ServiceProcessProxy mSProxy;

    /**
     * Holds only the latest wait dialog. showProgressDialog closes the previous one before
     * replacing it, and closeProgressDialog dismisses it without clearing the field.
     */
    protected WaitProgressDialog mProgressDialog = null;

    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();

    /**
     * Set to this in onCreate so doFinish can reach the activity; it is null until then.
     */
    protected Activity activity;

    //--------------------------------------------------Override Method
    protected void onResume() {
        // Start and end calls use the same simple class name, so Umeng can pair each page's start
        // with its end.
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);       //统计时长
        classLog("onResume");
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(this);
        classLog("onPause");
    }

    protected void onDestroy() {
        super.onDestroy();
        classLog("onDestroy");

        // Undoes the AppManager registration made at the end of onCreate.
        AppManager.getAppManager().removeActivity(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swipe-back is turned off for every subclass; one that wants it must re-enable it after
        // calling super.onCreate.
        setSwipeBackEnable(false);
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        // Binds the xUtils-annotated fields and listeners of this activity before the navigation
        // bar lookup below.
        ViewUtils.inject(this);
        this.activity = this;

        // Registered with both MainApplication and AppManager. onDestroy undoes the AppManager
        // registration, AppLifecycleHandler the MainApplication one.
        MainApplication.getInstance().addActivity(this);

        classLog("onCreate");

        mImageHelper = new ImageHelper(this);
        // mNavigation is assigned before initNavigationBar runs, so the subclass can configure it
        // there. It is null when the current content has no nav_bar view.
        mNavigation = (NavigationView) Functions.findViewById(this, R.id.nav_bar);
        initNavigationBar();
        // The finish handler is attached only when a navigation bar was found. It is attached
        // after initNavigationBar has returned.
        if (mNavigation != null) {
            getNavigation().setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // If getting the service proxy throws, the trace is printed and mSProxy stays null, so
        // subclasses must cope with a missing proxy.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Reached only if none of the steps above threw; onDestroy removes the activity again.
        AppManager.getAppManager().addActivity(this);
    }
    //--------------------------------------------------Basic
    public ImageHelper getImageLoaderHelper() {
        return mImageHelper;
    }

    public void showToast(String pMsg, int pDuration) {
        ToastUtil.showToast(this, pMsg, pDuration);
    }

    public void showToast(int pResId, int pDuration) {
        ToastUtil.showToast(this, pResId, pDuration);
    }

    public void showToast(String pMsg) {
        showToast(pMsg, 1);
    }

    public void showToast(int pResId) {
        showToast(pResId, 1);
    }

    public void log(String pMsg) {
        LogUtil.e(pMsg);
    }

    public void log(String pTag, String pMsg) {
        LogUtil.e(pTag, pMsg);
    }

    public void classLog(String pMsg) {
        LogUtil.e(getClass().getSimpleName(), pMsg);
    }

    public NavigationView getNavigation() {
        return mNavigation;
    }

    public abstract void initNavigationBar();

    public void sendMessage(Handler pHandler, int pWhat) {
        sendMessage(pHandler, pWhat, null);
    }

    /**
     * Builds a fresh Message rather than taking one from the pool; pHandler must not be null.
     */
    public void sendMessage(Handler pHandler, int pWhat, Object pObj) {
        Message m = new Message();
        m.what = pWhat;
        m.obj = pObj;
        pHandler.sendMessage(m);
    }

    public void sendMessageDelayed(Handler pHandler, int pWhat,
                                   long pSecond) {
        sendMessageDelayed(pHandler, pWhat, null, pSecond);
    }

    /**
     * Handler.sendMessageDelayed reads the last argument as milliseconds, so pSecond = 2000
     * delivers the message about two seconds later.
     */
    public void sendMessageDelayed(Handler pHandler, int pWhat,
                                   Object pObj, long pSecond) {
        Message m = new Message();
        m.what = pWhat;
        m.obj = pObj;
        pHandler.sendMessageDelayed(m, pSecond);
    }

    /**
     * 带参数的加载框
     *
     * @param pMsg        参数
     * @param isCancelAble 是否可取消
     */
    public void showProgressDialog(String pMsg, boolean isCancelAble) {
        // Closing first keeps at most one dialog tracked by this activity.
        closeProgressDialog();
        // A null pMsg throws here, and an empty one is replaced by a fixed fallback prompt.
        if (pMsg.equals("")) {
            pMsg = "请稍后";
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(this, pMsg, isCancelAble);
    }

    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    public void showProgressDialog(int pResId) {
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, true);
    }

    public void showProgressDialog(int pResId, boolean isCancelAble) {
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, isCancelAble);
    }

    /**
     * Relies on the activity field set in onCreate.
     */
    public void doFinish() {
        activity.finish();
    }

    public void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> pClassObj) {
        startActivity(pClassObj, null, -1);
    }

    public void startActivity(Class<?> pClassObj, Bundle params) {
        startActivity(pClassObj, params, -1);
    }

    public void startActivity(Class<?> pClassObj, int pRequestCode) {
        startActivity(pClassObj, null, pRequestCode);
    }

    /**
     * A negative request code starts without expecting a result, while zero or more uses
     * startActivityForResult. For example, startActivity(X.class) passes -1 and calls plain
     * startActivity. startActivity(X.class, 3) gets its result back in onActivityResult with
     * request code 3.
     */
    public void startActivity(Class<?> pClassObj, Bundle pParms,
                              int pRequestCode) {
        Intent vIntent = new Intent(this, pClassObj);
        if (pParms != null) {
            vIntent.putExtras(pParms);
        }

        if (pRequestCode >= 0) {
            startActivityForResult(vIntent, pRequestCode);
        } else {
            startActivity(vIntent);
        }
    }

    /**
     * 获取系统布局填充器
     */
    public LayoutInflater getLayout() {
        return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 获取layout布局的View
     */
    public View getLayout(int layoutId) {
        // Inflates with no parent, so the layout parameters of the layout's root element are not
        // applied until the view is added somewhere.
        return getLayout().inflate(layoutId, null);
    }

    public boolean isNetworkDisable() {
        // A state of 0 from Functions.getNetworkState counts as no network; any other value counts
        // as available.
        if (Functions.getNetworkState(this) == 0) {
            return true;
        }
        return false;
    }

    /**
     * 获得Text Value
     *
     * @param vTextView
     */
    public String getText(TextView vTextView) {
        return vTextView.getText().toString();
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBar(int color) {
        // The helper sets the bar color first, and the flags applied next are set on the decor
        // view afterwards.
        StatusBarHelper mStatusBarHelper = new StatusBarHelper(this, 1, 1);
        mStatusBarHelper.setColor(color);
        // Always passes true, so setStatusBar always takes the light-status-bar branch.
        setAndroidNativeLightStatusBar(this, true);


    }


    private static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        if (dark) {
            // setSystemUiVisibility replaces all earlier visibility flags. This branch asks for
            // dark status bar icons and lets content lay out behind the status bar.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
