/*
 * Compound view with four check-box tabs (all, online, offline, activation) that act as a
 * single-choice tab strip linked to a ViewPager by page index 0 to 3. Construction inflates the
 * layout into this view and injects the check-box fields and click handler. setViewPager must be
 * called before any tab is tapped or toFirstTab runs, because both use the pager. A tap checks one
 * box, unchecks the rest, moves the pager and draws an underline under the chosen tab only;
 * selectTab applies the same visual state without moving the pager.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class CustomTabLayout extends LinearLayout implements View.OnClickListener {


    /**
     * Filled by ViewUtils.inject from the inflated layout; stays null until initViews has run.
     */
    @ViewInject(R.id.cb_tb_all)
    private CheckBox mAll;

    @ViewInject(R.id.cb_tb_online)
    private CheckBox mOnline;

    @ViewInject(R.id.cb_tb_offline)
    private CheckBox mOffline;

    @ViewInject(R.id.cb_tb_activation)
    private CheckBox mActivation;

    private Context mContext;
    /**
     * Pager whose page index tracks the selected tab; assigned only by setViewPager.
     */
    private ViewPager mViewPager;

    public CustomTabLayout(Context context) {
        super(context);
        mContext = context;
        initViews(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews(context);
    }

    /**
     * Inflates the layout with this view as root, so the four check boxes become its children.
     * inject must come after the inflate because it looks up the annotated ids among those
     * children, binding the fields and wiring onClick through the OnClick annotation. The tab
     * labels then come from LanguageUtil keys.
     */
    private void initViews(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.common_custom_tablayout, this);
        ViewUtils.inject(this);
        mAll.setText(LanguageUtil.getInstance().getString("main_list_title_all"));
        mOnline.setText(LanguageUtil.getInstance().getString("main_list_title_on"));
        mOffline.setText(LanguageUtil.getInstance().getString("main_list_title_off"));
        mActivation.setText(LanguageUtil.getInstance().getString("main_list_title_active"));

    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }


    /**
     * The flag uses the same indices as the pager: 0 all, 1 online, 2 offline, 3 activation; any
     * other value is ignored.
     */
    public void setTabText(int flag, String text) {

        switch (flag) {
            case 0:
                mAll.setText(text);
                break;
            case 1:
                mOnline.setText(text);
                break;
            case 2:
                mOffline.setText(text);
                break;
            case 3:
                mActivation.setText(text);
                break;

        }
    }


    /**
     * Updates the check state and underline for the given index without touching the ViewPager, so
     * it works before setViewPager is called; indices outside 0 to 3 change nothing.
     */
    public void selectTab(int flag) {
        switch (flag) {
            case 0:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);

                setdrawableBottom(mAll, true);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case 1:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);

                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, true);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case 2:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);

                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, true);
                setdrawableBottom(mActivation, false);
                break;
            case 3:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);

                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, true);
                break;

        }
    }

    @OnClick({R.id.cb_tb_activation,
            R.id.cb_tb_all,
            R.id.cb_tb_offline,
            R.id.cb_tb_online
    })
    @Override
    public void onClick(View v) {
        // A CheckBox toggles itself before its click listener runs, so tapping an already checked
        // tab first unchecks it; setting it back to true here keeps exactly one tab checked. The
        // pager moves only when it is not already on the target page, so tapping online while page
        // 1 is showing leaves the pager untouched.
        switch (v.getId()) {
            case R.id.cb_tb_activation:
                mActivation.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                if (mViewPager.getCurrentItem() != 3) {
                    mViewPager.setCurrentItem(3);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, true);
                break;
            case R.id.cb_tb_all:
                mAll.setChecked(true);
                mOnline.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(0);
                }
                setdrawableBottom(mAll, true);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
            case R.id.cb_tb_offline:
                mOffline.setChecked(true);
                mAll.setChecked(false);
                mOnline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 2) {
                    mViewPager.setCurrentItem(2);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, false);
                setdrawableBottom(mOffline, true);
                setdrawableBottom(mActivation, false);
                break;
            case R.id.cb_tb_online:
                mOnline.setChecked(true);
                mAll.setChecked(false);
                mOffline.setChecked(false);
                mActivation.setChecked(false);
                if (mViewPager.getCurrentItem() != 1) {
                    mViewPager.setCurrentItem(1);
                }
                setdrawableBottom(mAll, false);
                setdrawableBottom(mOnline, true);
                setdrawableBottom(mOffline, false);
                setdrawableBottom(mActivation, false);
                break;
        }
    }

    /**
     * Moves only the pager to page 0; it does not change the check boxes or underlines.
     */
    public void toFirstTab() {
        if (mViewPager.getCurrentItem() != 0) {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Loads a fresh drawable on each call and sets its bounds to its minimum size, because
     * setCompoundDrawables draws with the drawable's existing bounds, unlike the
     * WithIntrinsicBounds variant. Passing null for the bottom slot removes the underline.
     */
    private void setdrawableBottom(CheckBox cb, boolean show) {
        Drawable drawable = getResources().getDrawable(R.drawable.common_seekbar_bg_blue2);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (show) {
            cb.setCompoundDrawables(null, null, null, drawable);
        } else {
            cb.setCompoundDrawables(null, null, null, null);
        }
    }
}
