/*
 * Shows the name and phone of the current user's service provider. It asks the server with
 * "GetMyServiceProvider" and the stored user id, and shows a LoadingView while it waits.
 * onEventMainThread either fills the two text views or switches the LoadingView to a no-data or
 * network-error state. A retry from the LoadingView comes back through onNetworkRetryEvent, which
 * sends the same request again.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

/**
 * 我的 - 服务商信息
 */
@ContentView(R.layout.device_mine_server)
public class MineServerProviderActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    private TextView mTvAccount;
    private TextView mTvCommand;
    private TextView mName;
    private TextView mPhone;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // The first load goes through the retry handler, so the first load and a retry take the
        // same path.
        onNetworkRetryEvent();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        mTvAccount = (TextView) findViewById(R.id.mine_account_text);
        mTvAccount.setText(mLanguageUtil.getString("common_server_account"));
        mTvCommand = (TextView) findViewById(R.id.mine_command_text);
        mTvCommand.setText(mLanguageUtil.getString("common_connect_nick"));
        // These two views receive the provider's orgName and orgTel.
        mName = (TextView) findViewById(R.id.mine_account_tv);
        mPhone = (TextView) findViewById(R.id.mine_name_tv);

    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_server_text2"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetMyServiceProvider"))) {
            PackageModel<ServiceProvider> vModel = pEventBusModel.getData();
            if (vModel.code == 0) {
                // An empty record and a null payload both end in the no-data view.
                if (!vModel.isNullRecord) {
                    ServiceProvider data = vModel.getData();
                    if (data == null) {
                        mLoadingView.showNoResultData();
                    } else {
                        // The loading view is hidden only once real data has filled the name and
                        // phone.
                        mLoadingView.setVisibility(View.GONE);
                        mName.setText(data.orgName);
                        mPhone.setText(data.orgTel);
                    }
                }else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A non-zero code shows the error view, which offers retry, plus RetCode's text
                // for that code.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
                showToast(RetCode.getCodeMsg(this, vModel.code));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetMyServiceProvider"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNetworkRetryEvent() {
        // Reads the user id through the static SharedPre.mSharedPre instance rather than
        // getInstance.
        mSProxy.Method("GetMyServiceProvider", SharedPre.mSharedPre.getUserID());
    }
}
