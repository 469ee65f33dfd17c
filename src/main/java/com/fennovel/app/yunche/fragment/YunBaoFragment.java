package com.fennovel.app.yunche.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseFragment;

/**
 * The main screen's third tab, 云宝: a titled page with nothing to load.
 */
public class YunBaoFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_yun_bao, null);
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle("云宝");
        mNavigation.hiddenLeftView(true);
    }
}
