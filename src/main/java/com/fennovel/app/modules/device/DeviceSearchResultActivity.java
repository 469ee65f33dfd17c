/*
 * Shows search results for the keyword passed in the launching intent under "KeyWord". It hosts a
 * DeviceSearchResultListViewFragment, created with that keyword, in the frame_layout container.
 * The search field here only displays the keyword. Tapping the field or the back icon finishes the
 * activity.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;

public class DeviceSearchResultActivity extends BaseActivity {
    private String mKeyWord;
    @Override
    public void initNavigationBar() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_search_relult_actvity);
        super.onCreate(savedInstanceState);
        MainApplication.getInstance().addListActivitys(this);
        // Read before initView and before the fragment is created, because both use it. It is null
        // if the extra is absent.
        mKeyWord = getIntent().getStringExtra("KeyWord");
        initView();
        FragmentManager vFm = getSupportFragmentManager();
        FragmentTransaction vFt = vFm.beginTransaction();
        // The keyword reaches the fragment through its arguments bundle, so the fragment never
        // reads this activity's intent.
        DeviceSearchResultListViewFragment vDeviceSearchResultFragment = DeviceSearchResultListViewFragment.newInstance(mKeyWord);
        vFt.add(R.id.frame_layout,vDeviceSearchResultFragment);
        vFt.commit();
    }

    private void initView() {
        findViewById(R.id.common_search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        EditText search_tv = (EditText) findViewById(R.id.common_search_et);
        search_tv.setHint(mLanguageUtil.getString( "common_input_imei_text"));
        search_tv.setText(mKeyWord);
        // The field is not used for editing. A tap closes this screen instead of opening the
        // keyboard here.
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
