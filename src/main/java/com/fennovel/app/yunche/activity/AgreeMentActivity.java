/*
 * Displays the registration agreement held in its layout. The only code sets the navigation title
 * and turns the grey right-hand navigation button into a close control.
 */
package com.fennovel.app.yunche.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_agree_ment)
public class AgreeMentActivity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("注册协议");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#868686"));
        // Tapping the right-hand button simply finishes this screen.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
