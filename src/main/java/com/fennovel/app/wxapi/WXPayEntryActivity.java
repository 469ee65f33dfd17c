/*
 * Receives WeChat payment results and rebroadcasts them to the rest of the app. onCreate and
 * onNewIntent pass the incoming intent to the WeChat SDK, which calls back onReq or onResp on this
 * handler. onResp turns a payment response's errCode into a two-element status array, posts it on
 * the default EventBus under the "envent_bus_flag_wei_chart_pay" flag, and then closes the screen.
 */
package com.fennovel.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 微信支付结果回调界面
 *
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    // ========================================
    //
    //  静态变量
    //
    // ========================================
    private static final String TAG = "lun-WXPayEntryActivity";


    // ========================================
    //
    //  成员变量
    //
    // ========================================
    /**
     * 微信接口
     */
    private IWXAPI api;


    // ========================================
    //
    //  生命周期函数
    //
    // ========================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The API object has to exist before handleIntent, because onNewIntent reuses it for later
        // intents delivered to this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // first created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    // ========================================
    //
    //  微信支付回调
    //
    // ========================================

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

        //只处理支付类型的回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBusModel busModel = new EventBusModel(5);
            busModel.flag = "envent_bus_flag_wei_chart_pay";
            // errCode 0 gives status "0", -2 gives "1", and every other code gives "2", so errCode
            // -1 posts {"weixinpay", "2"}. The first element is always "weixinpay".
            if (baseResp.errCode == 0) {
                showToast("微信支付成功");
                //支付成功
                String[] status = {"weixinpay", "0"};
                busModel.data = status;
            } else if (baseResp.errCode == -2) {
                //支付取消
                LogUtil.e("取消支付");
                String[] status = {"weixinpay", "1"};
                busModel.data = status;
            } else {
                //支付失败
                showToast("支付失败", 0);
                LogUtil.e("支付失败");
                String[] status = {"weixinpay", "2"};
                busModel.data = status;
            }
            // Only payment-type responses are posted, and each one is posted exactly once.
            EventBus.getDefault().post(busModel);
        }
        // finish sits outside the type check, so the screen closes after every response, including
        // ones that are not payments.
        finish();
    }

    @Override
    public void initNavigationBar() {

    }
}
