package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserFileEntity;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.NavigationView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Pages through a day's media files ("userFileDatas"), from the one tapped ("position"), a
 * MediaPhotoDetailFragment each. The delete button deletes the page shown; a file deleted
 * ("entity" event with its key) leaves the pages, and the screen closes when none is left.
 */
@ContentView(R.layout.media_video_details_activity)
public class MediaVideoDetailsActivity extends BaseActivity {
    @ViewInject(R.id.media_details_pager)
    ViewPager mPager;

    public NavigationView mNv;
    /** Set while a delete asked from this screen waits for its answer. */
    public boolean isClickToCel;

    private ArrayList<UserFileEntity> mFiles;
    private String mAction;
    private FragmentStatePagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mFiles = getIntent().getParcelableArrayListExtra("userFileDatas");
        if (mFiles == null) {
            mFiles = new ArrayList<>();
        }
        mAction = getIntent().getStringExtra("action");
        mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return MediaPhotoDetailFragment.newInstance(position, mAction, mFiles.get(position));
            }

            @Override
            public int getCount() {
                return mFiles.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }
        };
        mPager.setAdapter(mAdapter);
        mPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void initNavigationBar() {
        mNv = getNavigation();
        mNv.setShowRightButton(true);
        mNv.getRightButton().setText("删除");
        mNv.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object vPage = mAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                if (vPage instanceof MediaBaseFragment) {
                    isClickToCel = true;
                    ((MediaBaseFragment) vPage).delete();
                }
            }
        });
    }

    public void onEventMainThread(EventBusModel pEventBusModel) {
        if ("entity".equals(pEventBusModel.tag)) {
            for (int i = 0; i < mFiles.size(); i++) {
                if (mFiles.get(i).getKey().equals(pEventBusModel.event)) {
                    mFiles.remove(i);
                    break;
                }
            }
            if (mFiles.isEmpty()) {
                finish();
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
