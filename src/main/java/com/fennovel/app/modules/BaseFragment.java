/*
 * Gives fragments hosted in MainActivity a common base. onActivityCreated injects annotated views,
 * remembers the host and finds the nav_bar view. It then lets the subclass configure that view and
 * requires it to exist. A back press on the navigation bar pops the fragment through the host,
 * unless the subclass already set its own back listener. Page starts and ends are reported to
 * Umeng under the class's simple name. The helpers mirror BaseActivity's, but toasts, dialogs and
 * launched intents go through the host activity, and a second, separate wait dialog is kept.
 */
package com.fennovel.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationView;
import com.fennovel.app.views.WaitProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment {

    /**
     * Set only when the host is a MainActivity and null otherwise. Toasts, dialogs, launched
     * intents and the default back handler all use it.
     */
    protected MainActivity mRootActivity;
    protected NavigationView mNavigation;
    protected ServiceProcessProxy mSProxy;
    /**
     * Two independent dialogs: showProgressDialogForBle closes both before opening its own, while
     * showProgressDialog closes only the first.
     */
    protected WaitProgressDialog mProgressDialog = null,mProgressDialogForBle=null;
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();

    //--------------------------------------------------Override Method
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        classLog("onActivityCreated");

        // Injection uses the fragment's root view, so it needs the view that onCreateView
        // returned.
        ViewUtils.inject(this, getView());
        if (getActivity() instanceof MainActivity) {
            mRootActivity = (MainActivity) getActivity();
        }
        mNavigation = (NavigationView) Functions.findViewById(getView(), R.id.nav_bar);

        initNavigationBar();
        // A subclass whose layout lacks nav_bar must assign mNavigation in initNavigationBar.
        // Otherwise the fragment stops here with a RuntimeException.
        if (mNavigation == null) {
            throw new RuntimeException("is not initial navigation bar! mNavigation == NULL");
        }

        // A failure is only printed, and mSProxy stays null.
        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The pop handler is added only when initNavigationBar left no back listener, so a
        // listener the subclass set there is kept.
        if (getNavigation().checkBackClickListenerIsNull()) {
            getNavigation().setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMainActivity().popFragment();
                }
            });
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        classLog("onHiddenChanged");

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        classLog("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only page start and end are reported here; there are no MobclickAgent.onResume or
        // onPause calls as in the activity.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        classLog("onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        classLog("onDestroy");
    }

    //---------------------------------------------------- Basic Method
    public void showToast(String pMsg, int pDuration) {
        // Toasts from a fragment that is not resumed, for example one being paused, are dropped
        // without notice.
        if (isResumed())
            ToastUtil.showToast(mRootActivity, pMsg, pDuration);
    }


    public void showToast(int pResId, int pDuration) {
        if (isResumed())
            ToastUtil.showToast(mRootActivity, pResId, pDuration);
    }

    public void showToast(String pMsg) {
        // Passes 1000 as the duration, where BaseActivity passes 1; ToastUtil receives the value
        // unchanged.
        showToast(pMsg, 1000);
    }

    public void showToast(int pResId) {
        showToast(pResId, 1000);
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

    public MainActivity getMainActivity() {
        return mRootActivity;
    }

    public ImageHelper getImageLoad() {
        return getMainActivity().getImageLoader();
    }

    public void showProgressDialog(String pMsg,boolean iIsCancelable) {
        closeProgressDialog();
        if (pMsg.equals("")) {
            // An empty message falls back to the localized text under common_sending_request; a
            // null message throws.
            pMsg = mLanguageUtil.getString("common_sending_request");
        }
        mProgressDialog = new WaitProgressDialog();
        mProgressDialog.show(mRootActivity, pMsg,iIsCancelable);
    }


    public void showProgressDialogForBle(String pMsg,boolean iIsCancelable) {
        // Closing both first leaves this dialog as the only one shown.
        closeProgressDialog();
        closeProgressDialogForBle();
        if (pMsg.equals("")) {
            pMsg = mLanguageUtil.getString("common_sending_request");
        }
        mProgressDialogForBle = new WaitProgressDialog();
        mProgressDialogForBle.show(mRootActivity, pMsg,iIsCancelable);
    }

    public void closeProgressDialogForBle() {
        if (mProgressDialogForBle != null) {
            mProgressDialogForBle.dismiss();
        }
    }

    public void showProgressDialog(String pMsg) {
        showProgressDialog(pMsg, true);
    }

    public void showProgressDialog(int pResId) {
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, true);
    }

    public void showProgressDialog(int pResId,boolean iIsCancelable) {
        String vMsg = getString(pResId);
        showProgressDialog(vMsg, iIsCancelable);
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
     * 获取系统布局填充器
     */
    public LayoutInflater getLayout() {
        // getActivity() is null while the fragment is detached, so this works only while it is
        // attached.
        return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 获取layout布局的View
     */
    public View getLayout(int layoutId) {
        // Inflates with no parent, so the root element's layout parameters are not applied yet.
        return getLayout().inflate(layoutId, null);
    }


    public void startActivity(Class<?> pClassObj, Bundle pParms,
                              int pRequestCode) {
        // Because the fragment itself starts the activity, a result for a non-negative request
        // code comes back to this fragment's onActivityResult. Negative codes start without a
        // result.
        Intent vIntent = new Intent(mRootActivity, pClassObj);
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
     * Returns false, so by default a key event is reported as not handled; subclasses may override
     * it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public View findViewById(int pResId) {
        // getView() is null before onCreateView and after onDestroyView, so this lookup works only
        // while the view exists.
        return getView().findViewById(pResId);
    }

    public void sendMessage(Handler pHandler, int pWhat) {
        sendMessage(pHandler, pWhat, null);
    }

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
     * As in BaseActivity, the delay is given in milliseconds.
     */
    public void sendMessageDelayed(Handler pHandler, int pWhat,
                                   Object pObj, long pSecond) {
        Message m = new Message();
        m.what = pWhat;
        m.obj = pObj;
        pHandler.sendMessageDelayed(m, pSecond);
    }

    /**
     * 获得Text Value
     *
     * @param vTextView
     */
    public String getText(TextView vTextView) {
        // A null TextView throws a NullPointerException.
        return vTextView.getText().toString();
    }

}
