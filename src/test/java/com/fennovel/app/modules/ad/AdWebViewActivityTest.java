package com.fennovel.app.modules.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdWebViewActivityTest {

    /** An Alipay page the ad opens is paid through the pay stand-in, which answers unpaid. */
    @Test
    public void alipayPageAnswersUnpaidAndShowsTheFailPage() {
        StandIn.start();
        AdWebViewActivity vActivity = Robolectric.buildActivity(AdWebViewActivity.class,
                new Intent().putExtra("mUrl", "http://app.tracker-cloud.example/ad/page")).setup().get();
        WebView vWebView = (WebView) vActivity.findViewById(R.id.mall_fragment_webview);
        vActivity.new JsBind().resultUrl("{\"sucessurl\":\"http://app.tracker-cloud.example/paid\","
                + "\"failurl\":\"http://app.tracker-cloud.example/unpaid\"}");

        shadowOf(vWebView).getWebViewClient().shouldOverrideUrlLoading(vWebView,
                "https://mapi.alipay.com/gateway.do?out_trade_no=1&total_fee=9.9");
        for (int i = 0; i < 20 && ShadowToast.getLatestToast() == null; i++) {
            AppStart.idle();
        }

        assertEquals(LanguageUtil.getInstance().getString("mine_pay_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals("http://app.tracker-cloud.example/unpaid", shadowOf(vWebView).getLastLoadedUrl());
    }
}
