/*
 * Shows after-sales contact details loaded from the server and lets the user dial either listed
 * phone number. onCreate registers with EventBus and then calls getStatus, which shows a progress
 * dialog and sends "QuerySaleAfterInfo" through mSProxy. The reply comes back as an EventBusModel
 * in onEventMainThread. A success fills the text views through setText, and a failure shows an
 * error toast. The phone icons read the numbers back out of those text views and open the dialer.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_after_sale)

public class AfterSaleActivity extends BaseActivity implements  View.OnClickListener{


    @ViewInject(R.id.ivCallPhone1) ImageView ivCallPhone1;
    @ViewInject(R.id.ivCallPhone2) ImageView ivCallPhone2;
    @ViewInject(R.id.tvPhoneNumber1) TextView tvPhoneNumber1;
    @ViewInject(R.id.tvPhoneNumber2) TextView tvPhoneNumber2;
    @ViewInject(R.id.tvConnectionPeople) TextView tvConnectionPeople;
    @ViewInject(R.id.tvEmail) TextView tvEmail;
    @ViewInject(R.id.tvAddress) TextView tvAddress;

    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before getStatus so this activity is already subscribed when the
        // query's reply event is posted.
        EventBus.getDefault().register(this);
        initView();
        getStatus();
    }

    private void initView() {
        getNavigation().setNavTitle(" 售后信息");
    }

    @Override
    @OnClick({R.id.ivCallPhone1, R.id.ivCallPhone2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCallPhone1:
                // An empty number field skips dialing, so tapping an icon does nothing until a
                // number has been shown.
                if (!tvPhoneNumber1.getText().toString().equals(""))
                    doCall(tvPhoneNumber1.getText().toString());
                break;
            case R.id.ivCallPhone2:
                if (!tvPhoneNumber2.getText().toString().equals(""))
                    doCall(tvPhoneNumber2.getText().toString());
                break;
            default:
                break;
        }
    }

    public void doCall(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
        // example, "12345" becomes the URI "tel:12345".
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        mIntent.setData(data);
        startActivity(mIntent);
    }

    public void onEventMainThread(EventBusModel msg) {
        // Both flags are built from the same method name that getStatus sends. On the success
        // flag, code 0 fills the views and any other code shows the server's message. Both
        // branches close the dialog opened in getStatus.
        if (msg.flag.equals(C.message.getSuccessFlag("QuerySaleAfterInfo"))) {
            closeProgressDialog();
            // This is an unchecked cast: the success payload for this method is taken to be a
            // PackageModel wrapping an AfterSaleInfo.
            PackageModel<AfterSaleInfo> getStaus = (PackageModel<AfterSaleInfo>) msg.getData();
            if (msg.getCode() == 0) {
                setText(getStaus.getData());
            } else {
                showToast(msg.getData().msg);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("QuerySaleAfterInfo"))) {
            closeProgressDialog();
            // On the failure flag, RetCode converts the numeric code into a message for the toast.
            showToast(RetCode.getCodeMsg(this, msg.getCode()));
        }

    }

    private void setText(AfterSaleInfo data) {
        tvConnectionPeople.setText("联系人:" + data.getContactName());
        tvEmail.setText("邮箱:" + data.getEmail());
        tvAddress.setText("地址:" + data.getAdree());
        // The "" prefix turns the value into a String, so a null phone value is displayed as the
        // text "null".
        tvPhoneNumber1.setText("" + data.getPhone1());
        tvPhoneNumber2.setText("" + data.getPhone2());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    public void getStatus() {
        showProgressDialog("请稍后");
        mSProxy.Method("QuerySaleAfterInfo");
    }
}
