package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.adapter.DeviceMaifunctionAdapter;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * A vehicle's faults, opened from the vehicle condition page with the device ("imei",
 * "devicename") and its count of faults ("failureNum"): the count and the list of fault records.
 */
@ContentView(R.layout.device_malfunction_activity)
public class DeviceMalfunctionActivity extends BaseActivity {

    @ViewInject(R.id.device_malfunction_num)
    TextView mNum;
    @ViewInject(R.id.device_malfunction_list)
    ListView mListView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int vFailureNum = getIntent().getIntExtra("failureNum", 0);
        mNum.setText(mLanguageUtil.getString("device_condition_number_failures") + " " + vFailureNum);
        mListView.setAdapter(new DeviceMaifunctionAdapter(this, mImageHelper));
        if (vFailureNum == 0) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNoResultData();
        } else {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getIntent().getStringExtra("devicename"));
    }
}
