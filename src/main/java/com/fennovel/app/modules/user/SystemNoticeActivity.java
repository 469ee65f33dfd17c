/*
 * Shows a system maintenance notice. The title comes from LanguageUtil, the body from the
 * "top_title" Intent extra, and the close image finishes the screen. ViewUtils.inject binds the
 * views in onCreate and must run before initView. getIntentData must also run before initView so
 * that mContent holds the extra.
 */
package com.fennovel.app.modules.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 系统公告
 */

@ContentView(R.layout.user_system_notice)
public class SystemNoticeActivity extends Activity {

    @ViewInject(R.id.system_title)
    //标题
    private TextView mTitleView;

    @ViewInject(R.id.system_content)
    //内容
    private TextView mContentView;

    @ViewInject(R.id.system_close)
    //关闭按钮
    private ImageView mCloseView;

    /**
     * Starts empty, but getIntentData overwrites it, and it becomes null when the extra is
     * missing.
     */
    String mContent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        getIntentData();
        initView();
    }

    private void initView() {
        mTitleView.setText(LanguageUtil.getInstance().getString("system_maintenance_notice"));
        mContentView.setText(mContent);
        mCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getIntentData(){
        mContent = getIntent().getStringExtra("top_title");
    }
}
