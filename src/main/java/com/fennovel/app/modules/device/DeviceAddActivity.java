package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belverio.net.net.common.DefaultObserver;
import com.belverio.net.net.exception.ServerResponseException;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.net.RetrofitHelper;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Binds a student card (device) to the user by its IMEI (bindStudentCard). Opened with
 * Constant.EXTRA_ACTIVITY true when the user has no card yet and the main screen has closed: a
 * successful bind then opens the main screen again; otherwise the page just closes.
 */
@ContentView(R.layout.device_add_activity)
public class DeviceAddActivity extends BaseActivity {

    @ViewInject(R.id.device_add_imei_et)
    ContainsEmojiEditText mImeiEdit;
    @ViewInject(R.id.device_add_confirm_bt)
    Button mConfirm;

    private boolean mGoMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGoMain = getIntent().getBooleanExtra(Constant.EXTRA_ACTIVITY, false);
        mImeiEdit.setFilteringChinese(true);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.device_add_title));
    }

    @OnClick(R.id.device_add_confirm_bt)
    public void onClick(View pView) {
        String vImei = mImeiEdit.getText().toString().trim();
        if (vImei.isEmpty()) {
            showToast(getString(R.string.device_add_imei_hint));
            return;
        }
        showProgressDialog(getString(R.string.device_add_binding));
        HashMap<String, Object> vParams = new HashMap<String, Object>();
        vParams.put("method", "bindStudentCard");
        vParams.put("imei", vImei);
        vParams.put("token", SharedPre.getInstance(this).getToken());
        RetrofitHelper.getApiService().bindStudentCard(vParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<String>() {
                    @Override
                    public void onSuccess(String response) {
                        closeProgressDialog();
                        showToast(getString(R.string.device_add_success));
                        if (mGoMain) {
                            startActivity(new Intent(DeviceAddActivity.this, DingDingMainActivity.class));
                        }
                        finish();
                    }

                    @Override
                    public void onFail(String message) {
                        closeProgressDialog();
                        showToast(ServerResponseException.getMsg(message));
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        closeProgressDialog();
                    }
                });
    }
}
