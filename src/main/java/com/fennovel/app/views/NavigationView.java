package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * The title bar of a screen (id nav_bar in its layout): back button and left text, title, and on
 * the right a text button, an image, a menu image and a slot for extra views.
 */
public class NavigationView extends RelativeLayout {
    private final View mBackBtn;
    private final TextView mLeftView;
    private final TextView mTitle;
    private final Button mRightButton;
    private final ImageView mRightIv;
    private final ImageView mMenuBtn;
    private final LinearLayout mRightBar;
    private View.OnClickListener mBackListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.views_navigation, this, true);
        mBackBtn = findViewById(R.id.views_nav_back_btn);
        mLeftView = (TextView) findViewById(R.id.views_nav_left_tv);
        mTitle = (TextView) findViewById(R.id.views_nav_title);
        mRightButton = (Button) findViewById(R.id.views_nav_right_btn);
        mRightIv = (ImageView) findViewById(R.id.views_nav_right_iv);
        mMenuBtn = (ImageView) findViewById(R.id.views_nav_menu_btn);
        mRightBar = (LinearLayout) findViewById(R.id.views_nav_right_extra);
    }

    public void setNavTitle(String pTitle) {
        mTitle.setText(pTitle);
    }

    public TextView getNavTitleView() {
        return mTitle;
    }

    public void setNavBackgroundImageRes(int pResId) {
        setBackgroundResource(pResId);
    }

    public void setShowBackButton(boolean pShow) {
        mBackBtn.setVisibility(pShow ? VISIBLE : GONE);
    }

    public void setHiddenSysLeftButton() {
        mBackBtn.setVisibility(GONE);
    }

    public void setOnBackClickListener(View.OnClickListener pListener) {
        mBackListener = pListener;
        mBackBtn.setOnClickListener(pListener);
    }

    public boolean checkBackClickListenerIsNull() {
        return mBackListener == null;
    }

    public TextView getLeftView() {
        return mLeftView;
    }

    public void hiddenLeftView(boolean pHidden) {
        mLeftView.setVisibility(pHidden ? GONE : VISIBLE);
    }

    public Button getRightButton() {
        return mRightButton;
    }

    public void setShowRightButton(boolean pShow) {
        mRightButton.setVisibility(pShow ? VISIBLE : GONE);
    }

    public ImageView getRightIv() {
        return mRightIv;
    }

    public void setShowRightImage(boolean pShow) {
        mRightIv.setVisibility(pShow ? VISIBLE : GONE);
    }

    public ImageView getMenuBtn() {
        return mMenuBtn;
    }

    public void setOnMenuClickListener(View.OnClickListener pListener) {
        mMenuBtn.setVisibility(VISIBLE);
        mMenuBtn.setOnClickListener(pListener);
    }

    public void addRightBar(View pView) {
        mRightBar.addView(pView);
    }

    public void clearRightBar() {
        mRightBar.removeAllViews();
    }
}
