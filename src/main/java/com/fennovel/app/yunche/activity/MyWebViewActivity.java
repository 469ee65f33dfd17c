package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * Shows the web page of the "url" extra under the "title" extra; links open in the same view.
 */
@ContentView(R.layout.activity_my_web_view)
public class MyWebViewActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getIntent().getStringExtra("title"));
    }
}
