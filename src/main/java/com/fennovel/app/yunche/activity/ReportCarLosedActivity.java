/*
 * Entry menu for reporting a vehicle lost: one option starts the report flow and the other opens
 * the list of past loss reports.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 车辆挂失：进入挂失流程或查看挂失记录
 */
@ContentView(R.layout.activity_report_car_lose)
public class ReportCarLosedActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆挂失");
    }

    /**
     * Both ids are bound through the OnClick annotation rather than setOnClickListener, so the
     * layout has to contain view1 and view2; any other id falls through the switch and does
     * nothing.
     */
    @Override
    @OnClick({R.id.view1, R.id.view2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view1:
                startActivity(ReportCarLosedStep1Activity.class);
                break;
            case R.id.view2:
                startActivity(LostCarHistory1Activity.class);
                break;
        }
    }
}
