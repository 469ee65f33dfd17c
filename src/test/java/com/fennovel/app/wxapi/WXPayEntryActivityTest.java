package com.fennovel.app.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fennovel.app.R;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.testsupport.StandIn;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat hands its pay answer to WXPayEntryActivity; the ad page waiting on the pay flag shows its
 * result page. WeChat is not here, so the answer is unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void anUnpaidAnswerShowsTheAdPagesFailPage() {
        StandIn.start();
        AdWebViewActivity vAd = Robolectric.buildActivity(AdWebViewActivity.class,
                new Intent().putExtra("mUrl", "http://app.tracker-cloud.example/ad/page")).setup().get();
        vAd.new JsBind().resultUrl("{\"sucessurl\":\"http://app.tracker-cloud.example/paid\","
                + "\"failurl\":\"http://app.tracker-cloud.example/unpaid\"}");
        WXPayEntryActivity vEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();

        PayResp vAnswer = new PayResp();
        vAnswer.errCode = PayResp.ErrCode.ERR_COMM;
        vEntry.onResp(vAnswer);

        WebView vWebView = (WebView) vAd.findViewById(R.id.mall_fragment_webview);
        assertEquals("http://app.tracker-cloud.example/unpaid", shadowOf(vWebView).getLastLoadedUrl());
        assertTrue(vEntry.isFinishing());
    }
}
