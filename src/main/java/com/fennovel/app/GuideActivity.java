/*
 * Shows a four-page swipe introduction with a row of dot indicators under it, and the last page
 * carries the button that leaves the guide. onCreate inflates the pages into the views list and
 * builds one ImageView dot per page inside lin_viewgroup. It then gives one GuidePagerAdatper
 * instance to the ViewPager as both adapter and page-change listener. The adapter serves pages
 * from that shared list by position, and the listener restyles dots by the same index, so the dot
 * order must match the list order. Pressing the button clears the just-installed flag and replaces
 * this screen with RegistActivity.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.regist.RegistActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手导航页
 */
public class GuideActivity extends Activity {
    private ViewPager guideViewPager;
    /**
     * Pages in display order; the adapter, the dot row and the button lookup at index 3 all depend
     * on this order.
     */
    private List<View> views;
    /**
     * Holds only the last dot created in the loop; dots are reached afterwards through
     * viewGroup.getChildAt.
     */
    private ImageView imageView;
    /**
     * Dot row, where child i is the dot for page i.
     */
    private ViewGroup viewGroup;
    private SharedPre mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mSp = SharedPre.getInstance(this);
        guideViewPager = (ViewPager) findViewById(R.id.viewpager_guide);
        LayoutInflater inflater = getLayoutInflater();
        views = new ArrayList<View>();
        View guide_one = inflater.inflate(R.layout.guide_item01, null);
        View guide_two = inflater.inflate(R.layout.guide_item02, null);
        View guide_three = inflater.inflate(R.layout.guide_item03, null);
        View guide_four = inflater.inflate(R.layout.guide_item04, null);
        Button btStart = (Button) guide_four.findViewById(R.id.into_main_activity);
        // The button text comes from LanguageUtil at runtime, not from the layout.
        btStart.setText(LanguageUtil.getInstance().getString("use_right_now"));

        views.add(guide_one);
        views.add(guide_two);
        views.add(guide_three);
        views.add(guide_four);

        viewGroup = (ViewGroup) findViewById(R.id.lin_viewgroup);
        // Adds one dot per page in page order so getChildAt(i) matches views.get(i); the first dot
        // starts focused because the pager opens on page 0.
        for (int i = 0; i < views.size(); i++) {
            imageView = new ImageView(GuideActivity.this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(10, 0, 10, 0);

            if (i == 0) {
                imageView.setImageResource(R.drawable.page_indicator_focused);
            } else {
                imageView.setImageResource(R.drawable.page_indicator);
            }

            viewGroup.addView(imageView);
        }

        GuidePagerAdatper gPagerAdatper = new GuidePagerAdatper();
        guideViewPager.setAdapter(gPagerAdatper);
        // Registering the adapter as the listener lets it refresh the dots on every page change.
        guideViewPager.setOnPageChangeListener(gPagerAdatper);

        // Index 3 is guide_four, so this is the same button as btStart, looked up again to attach
        // the click handler.
        Button intoMain = (Button) views.get(3).findViewById(R.id.into_main_activity);
        intoMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears the just-installed flag before moving on; finish removes the guide so
                // Back from registration does not return here.
                mSp.saveJustInstall(false);
                Intent intent = new Intent(GuideActivity.this, RegistActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Serves the fixed page list to the ViewPager and, as its page listener, keeps the dots in
     * step with the page shown.
     */
    class GuidePagerAdatper extends PagerAdapter implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // The whole dot row is hidden on the last page (position 3 of 4) and shown again when
            // the user swipes back.
            if (position == views.size() - 1) {
                viewGroup.setVisibility(View.INVISIBLE);
            } else {
                viewGroup.setVisibility(View.VISIBLE);
            }

            // Resets every dot on each change so only the one at position is focused; for example,
            // position 2 focuses dot 2 and clears dots 0, 1 and 3.
            for (int i = 0; i < views.size(); i++) {
                if (i == position) {
                    ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.page_indicator_focused);
                } else {
                    ((ImageView) viewGroup.getChildAt(i)).setImageResource(R.drawable.page_indicator);
                }

            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in the list after removal, so instantiateItem can attach the same View
            // instance again later.
            container.removeView(views.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are never inflated again; the same View from the list is attached and returned
            // as its own key.
            container.addView(views.get(position));
            return views.get(position);
        }

    }

}
