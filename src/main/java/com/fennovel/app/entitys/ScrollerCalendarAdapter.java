/*
 * A ViewPager adapter that shows a list of date strings five per page, reusing three RadioGroups
 * in rotation. instantiateItem picks the group for a page, fills its buttons through bindDate and
 * attaches a listener. When a button is checked, that listener moves the LineView, unchecks the
 * "recently" button, mirrors the checked id into the other groups and reports the button's date
 * tag to the OnTimeSelectedListener. instantiateItem and destroyItem share the isremove flag, and
 * isCalendarSelected stops destroyItem from removing pages. The line view, location list and
 * recently button must be set before the user checks a button, because the listener uses them
 * without null checks.
 */
package com.fennovel.app.entitys;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.views.LineView;

import java.util.ArrayList;
import java.util.List;

public class ScrollerCalendarAdapter extends PagerAdapter {

    /*
         *包含5个RadioButton的RadioGourp的集合
        * */
    private List<RadioGroup> viewList = new ArrayList<>();
    private final Context context;
    private List<String> dateList;
    /**
     * Set when instantiateItem had to pull a reused group out of the container; the next
     * destroyItem sees it, skips its own removal and clears it.
     */
    boolean isremove = false;
    /**
     * While true, destroyItem only logs and leaves every page attached to the container.
     */
    public boolean isCalendarSelected = false;
    /**
     * The listener adds distance/4 to the button's location and passes distance/2 to upLines; for
     * example, a distance of 40 gives an offset of 10 and a second argument of 20.
     */
    public int distance = 0;
    private OnTimeSelectedListener timeSelectedListener;
    private RadioButton calendarRecently;
    private LineView lineView;
    /**
     * Indexed by a button's child position within its group, so it needs one entry per button.
     */
    private List<Integer> locationList;

    public ScrollerCalendarAdapter(Context context, List<String> DateList, List<RadioGroup> childViewList) {
        this.context = context;
        this.dateList = DateList;
        this.viewList = childViewList;
    }


    public List<RadioGroup> getViewList() {
        return viewList;
    }

    public void setRecentlyCheckBox(RadioButton radioButton) {
        this.calendarRecently = radioButton;
    }

    public void setLineView(LineView lineView) {
        this.lineView = lineView;
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onTimeSelectedListener) {
        this.timeSelectedListener = onTimeSelectedListener;
    }

    @Override
    public int getCount() {
        // The page count is the number of dates divided by five, rounded up.
        return getViewPagerSize(dateList.size());
    }

    public int getPagerSize() {
        return getViewPagerSize(dateList.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;//这个方法用来判断显示目标和动画对象是否是同一个
    }


    /**
     * 此方法用来显示view，position 就是当前页面
     */
    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        // Pages 0, 3, 6 and so on share group 0, so the group may still be attached for an older
        // page; if it is, it is removed first and isremove records this for the matching
        // destroyItem.
        RadioGroup radioGroup = viewList.get(position % 3);
        if (container.findViewById(radioGroup.getId()) != null) {
            container.removeView(radioGroup);
            isremove = true;
        }
        bindDate(radioGroup, position);
        // The id is set to the page position after binding, so later findViewById checks in this
        // method and in destroyItem find the group by the page it was last bound to.
        radioGroup.setId(position);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                if (btn != null && checkedId != -1 && btn.isChecked()) {
                    // Finds the checked button's child index, which selects its x location in
                    // locationList.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).getId() == checkedId) {
                            lineView.upLines(locationList.get(i) + distance/4, distance/2);
                            break;
                        }
                    }
                    calendarRecently.setChecked(false);
                    // Checks the same id in every other group, so the same slot shows as selected
                    // on each page; this only lines up when corresponding buttons in each group
                    // share ids.
                    for (RadioGroup vRg : viewList) {
                        if (vRg.getId() != group.getId()) {
                            // The listener is detached during check() so the mirrored check does
                            // not re-enter this method and report the selection again.
                            vRg.setOnCheckedChangeListener(null);
                            vRg.check(checkedId);
                            // Reattaches this same listener instance, so after the first selection
                            // every group shares it.
                            vRg.setOnCheckedChangeListener(this);
                        }
                    }
                    // The tag is the full date string set by bindDate; padding buttons on the last
                    // page carry a null tag.
                    String time = (String) btn.getTag();
                    if (timeSelectedListener != null)
                        timeSelectedListener.onTimeSelected(time, group, checkedId);
                }
            }
        });
        container.addView(radioGroup);
        return radioGroup;
    }

    private void bindDate(RadioGroup radioGroup, int position) {
        // Page p starts at date index p * 5; for example, page 2 shows entries 10 to 14.
        int index = position * 5;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioChild = (RadioButton) radioGroup.getChildAt(i);
            if (index < dateList.size()) {
                String text = dateList.get(index);
                radioChild.setTag(text);
                // Shows only the third '-'-separated field of the date string, so each entry needs
                // at least two dashes or split() leaves too few parts.
                radioChild.setText(text.split("-")[2]);
            } else {
                // Slots past the end of the list are blanked and untagged rather than hidden.
                radioChild.setText("");
                radioChild.setTag(null);
            }
            index++;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        RadioGroup view = (RadioGroup) object;
        // There are three outcomes: while a calendar selection is active nothing is removed; a
        // still-attached group is unhooked and removed; and if instantiateItem already removed it,
        // the flag is reset instead.
        if (isCalendarSelected) {
            Log.e("lzx", "isCalendarSelected = " + isCalendarSelected);
        } else {
            if (container.findViewById(view.getId()) != null && !isremove) {
                view.setOnCheckedChangeListener(null);
                container.removeView(view);
            } else {
                isremove = false;
            }
        }
    }

    public void setLocationList(List<Integer> locationList) {
        this.locationList = locationList;
    }

    public int getViewPagerSize(int count) {
        // This is ceiling division: 12 dates give 2 + 1 = 3 pages, 10 give 2 and 0 give 0.
        return count % 5 == 0 ? count / 5 : count / 5 + 1;
    }

    public interface OnTimeSelectedListener {
        /**
         * Receives the checked button's date tag, the group the user touched and the checked
         * button id.
         */
        void onTimeSelected(String time, RadioGroup radioGroup, int checkedId);
    }
}
