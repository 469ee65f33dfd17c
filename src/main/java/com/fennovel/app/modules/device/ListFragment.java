/*
 * Builds the device list screen as four pages in a ViewPager, kept in step with a custom tab strip
 * whose tabs 0 to 3 are titled from the all, on, off and active strings. The navigation bar is
 * rebuilt each time the fragment is shown again and after any result for REQUESTCODE, and its
 * right icon depends on the user type and parent flag stored in SharedPre. A sort checkbox sets
 * the static isSortBy中文 flag and broadcasts the choice on EventBus. getADdata rotates to the next
 * list ad, checks the ad's time window and the saved close time, and puts its cached image into
 * the top banner.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.ADListBean;
import com.fennovel.app.entitys.ADbean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.adapter.HomeListAdapter;
import com.fennovel.app.utils.FileSaveUtil;
import com.fennovel.app.views.CustomTabLayout;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * 刷新设备
     */
    public final static String FLAG_REFRESH_DATE = "REFRESH_DATE";

    /**
     * 页面跳转标识
     */
    public static final int REQUESTCODE = 75;
    /**
     * 设备总数
     */
    public static int mDevTotal = 0;

    /**
     * 根据中文/字母 排序标识
     */
    public static boolean isSortBy中文 = false;

    /**
     * Static, so it is replaced each time a view is created and can be reached without a reference
     * to this fragment.
     */
    public static CustomTabLayout mTab;

    private FrameLayout topAd;
    private Button closeAd;
    private ImageView topAdImg;
    private RelativeLayout mListLayout;
    private ViewPager mViewPager;

    private HomeListAdapter mHomeListAdapter;

    private ArrayList<Fragment> mFragmentList;
    private CheckBox mSortBox;

    private SharedPre sharedPre;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.device_list_exclusive_page, container, false);
        mTab = (CustomTabLayout) mView.findViewById(R.id.ct_tab);
        // Each tab starts with its localized title formatted with a count of 0.
        mTab.setTabText(0, String.format(mLanguageUtil.getString("main_list_title_all"), 0));
        mTab.setTabText(1, String.format(mLanguageUtil.getString("main_list_title_on"), 0));
        mTab.setTabText(2, String.format(mLanguageUtil.getString("main_list_title_off"), 0));
        mTab.setTabText(3, String.format(mLanguageUtil.getString("main_list_title_active"), 0));

        topAd = (FrameLayout) mView.findViewById(R.id.list_frame_top_ad);
        closeAd = (Button) mView.findViewById(R.id.list_frame_close_top_ad);
        topAdImg = (ImageView) mView.findViewById(R.id.list_top_ad);
        mListLayout = (RelativeLayout) mView.findViewById(R.id.list_frame_all_layout);
        mViewPager = (ViewPager) mView.findViewById(R.id.viewpager);
        mSortBox = (CheckBox) mView.findViewById(R.id.id_change);
        // Page changes reach onPageSelected, which moves the tab selection to match a swipe.
        mViewPager.setOnPageChangeListener(this);
        mSortBox.setOnCheckedChangeListener(this);
        // With four pages, a limit of 3 keeps every other page alive on either side of the current
        // one, so switching tabs does not destroy and rebuild a page.
        mViewPager.setOffscreenPageLimit(3);
        sharedPre = SharedPre.getInstance(getActivity());
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pages are built here rather than in onCreateView because initView needs
        // getActivity() for the fragment manager and the adapter.
        initView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The navigation bar is shared, so it is set up again each time this fragment becomes
        // visible.
        if (!hidden) {
            initNavigationBar();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Caps the title at 180 dp in pixels. At density 2.0 this is 360 px, and together with a
        // single line it keeps a long user name from pushing out the icons.
        int width = (int) (180 * dm.density);
        getNavigation().getNavTitleView().setMaxWidth(width);
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setNavTitle(GlobalData.getUser().name);
        getNavigation().setShowRightImage(true);

        // User type "3" shows the add-device icon, a parent flag of "1" shows the account-switch
        // icon, and any other case hides the right icon. Type "3" is checked first, so it wins
        // even when the flag is also "1".
        if (sharedPre.getUserType() != null && sharedPre.getUserType().equalsIgnoreCase("3")) { // 用户身份
            getNavigation().getRightIv().setImageResource(R.drawable.main_adddevice);
        } else if (sharedPre.getUserType() != null && sharedPre.getUserParentFlag() != null && sharedPre.getUserParentFlag().equalsIgnoreCase("1")) { // 是否是子账号
            getNavigation().getRightIv().setImageResource(R.drawable.devicelist_account_swich);
        } else {
            getNavigation().setShowRightImage(false);
        }

        // 搜索
        getNavigation().getMenuBtn().setImageResource(R.drawable.common_search_icon);
        getNavigation().getMenuBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DeviceSearchActivity.class);
            }
        });

        // Closing the banner stores the current time, and getADdata compares against this time to
        // keep the banner hidden.
        closeAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                topAd.setVisibility(View.GONE);
                if (sharedPre != null) {
                    sharedPre.saveListAdShowtime(String.valueOf(System.currentTimeMillis()));
                }
            }
        });

        topAd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ad page opens only when a cached ad list exists and getADdata has saved a
                // non-empty click URL.
                if (FileSaveUtil.getObject(getMainActivity()) != null && sharedPre.getListAdUrl() != null && !sharedPre.getListAdUrl().equals("")) {
                    Intent intent = new Intent(getActivity(), AdWebViewActivity.class);
                    intent.putExtra("mUrl", sharedPre.getListAdUrl());
                    intent.putExtra("clear", true);
                    startActivity(intent);
                }
            }
        });

        // 点击添加设备界面
        getNavigation().getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same order as the icon choice: type "3" opens device adding and
                // parent flag "1" opens account switching, both with REQUESTCODE. A test account
                // gets a toast instead.
                if (sharedPre.getUserType().equalsIgnoreCase("3")) {
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(DeviceAddActivity.class, REQUESTCODE);
                    }
                } else if (sharedPre.getUserParentFlag().equalsIgnoreCase("1")) { // 是否是子账号
                    if (Functions.isTasteAccount(getActivity())) {
                        showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                    } else {
                        startActivity(SwitchUserActivity.class, REQUESTCODE);
                    }
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The order of the pages fixes their tab indices 0 to 3, which must match the tab titles
        // set in onCreateView.
        mFragmentList = new ArrayList<>();
        ListItemFragmentAll fragmentAll = new ListItemFragmentAll();
        ListItemFragmentOnline fragmentOnline = new ListItemFragmentOnline();
        ListItemFragmentOffline fragmentoffline = new ListItemFragmentOffline();
        ListItemFragmentActive fragmentActive = new ListItemFragmentActive();

        mFragmentList.add(fragmentAll);
        mFragmentList.add(fragmentOnline);
        mFragmentList.add(fragmentoffline);
        mFragmentList.add(fragmentActive);

        mHomeListAdapter = new HomeListAdapter(getActivity().getSupportFragmentManager(), mFragmentList, getActivity());
        mViewPager.setAdapter(mHomeListAdapter);
        // Binding the tab strip to the pager and then selecting tab 0 starts the screen on the
        // first page.
        mTab.setViewPager(mViewPager);
        mTab.selectTab(0);
    }

    /**
     * Empty handler. greenrobot EventBus 2 requires a subscriber to declare an onEvent method,
     * which lets the register call in onCreate succeed.
     */
    public void onEvent(EventBusModel eventBusModel) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result for REQUESTCODE reapplies the navigation bar from the stored user data.
            // Result code 55 also posts an "isAlpha" event to other subscribers.
            case REQUESTCODE:
                initNavigationBar();
                switch (resultCode) {
                    case 55:
                        EventBus bus = EventBus.getDefault();
                        bus.post(new EventBusModel<Object>("isAlpha"));
                        break;
                }
                break;
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTab.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 解码广告图片
     */
    public Bitmap getADBitmap(String picName) {
        // Reads the file SplashActivity.adPath plus picName and returns null if the file is
        // missing. The stream is closed in finally whether decoding succeeds or not, and
        // decodeStream itself returns null for data it cannot decode.
        FileInputStream fis = null;
        try {
            String path = SplashActivity.adPath + picName;
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        try {
            return BitmapFactory.decodeStream(fis);
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // List页面广告图
    public void getADdata() {
        // Gets SharedPre here in case this runs before onCreateView has set it.
        if (sharedPre == null)
            sharedPre = SharedPre.getInstance(getActivity());
        ADListBean adListBean = FileSaveUtil.getObject(getActivity());
        if (adListBean != null) {
            long adVersion = adListBean.getVersion();
            // Slot 3 is used for the bean list and also for the stored last index and version.
            ArrayList<ADbean> beans = adListBean.getBeans(3);
            int index = sharedPre.getLastAdIndex(3);
            if (beans == null || beans.size() == 0) {
                return;
            }
            ADbean adBean = null;
            // Rotates to the next ad. With 3 beans, a stored index of 0 becomes 1, 1 becomes 2,
            // and 2 (the last) wraps to 0; an index past the end also wraps to 0.
            if (beans != null && beans.size() > 0 && index < beans.size() - 1) {
                index++;
            } else {
                index = 0;
            }
            adBean = beans.get(index);
            if (adBean == null) {
                return;
            } else {
                // The new index is saved before any of the display checks, so the rotation
                // advances even when this ad ends up not shown.
                sharedPre.saveCurrentAdIndex(3, index);
            }
            // 现在时间
            long currTime = System.currentTimeMillis();
            long lastTime = 0;
            // If no close time is stored, lastTime stays 0, the margin becomes the whole current
            // epoch time, and the 360-day check passes.
            if (!sharedPre.getListAdShowtime().equals("")) {
                lastTime = Long.parseLong(sharedPre.getListAdShowtime());
            }
            // The click URL is saved before the checks below, so the banner click uses the latest
            // ad even when the image is not refreshed.
            sharedPre.saveListAdUrl(adBean.getClickUrl());
            // 360 × 24 × 3600 fits in an int (31,104,000), and the final multiplication by 1000L
            // runs in long, giving 31,104,000,000 ms.
            long conditionStick = 360 * 24 * 3600 * 1000L; // 360天
            long margin = currTime - lastTime;
            // Once the user closes the banner, it stays hidden until 360 days have passed since
            // that close time.
            if (margin < conditionStick) {
                return;
            }
            sharedPre.saveCurrentAdVersion(3, adVersion);
            // Shows the ad only strictly inside its window, so it is skipped at exactly its start
            // or end time.
            if (currTime <= adBean.getStartTime() || currTime >= adBean.getEndTime()) {
                return;
            }
            if (adBean.getPics() == null || adBean.getPics().equals("")) {
                return;
            }

            // Only the last path segment is used as the cached file name; for example "a/b/c.png"
            // gives "c.png".
            String[] adBeanPic = adBean.getPics().split("/");
            String picName = adBeanPic[adBeanPic.length - 1];
            Bitmap bitmap = getADBitmap(picName);
            if (bitmap == null) {
                return;
            }
            // Nothing in this method hides the banner; only closing it does that.
            topAd.setVisibility(View.VISIBLE);
            topAdImg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Event code 6 with flag "devicename" carries the sort choice, with caller "1" when
        // checked and "0" when not.
        EventBusModel em = new EventBusModel<Object>(6);
        em.flag = "devicename";
        if (isChecked) {
            isSortBy中文 = true;
            em.caller = "1";
        } else {
            isSortBy中文 = false;
            em.caller = "0";
        }
        EventBus.getDefault().post(em);
    }

    @Override
    public void onDestroyView() {
        // Unregisters here, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
