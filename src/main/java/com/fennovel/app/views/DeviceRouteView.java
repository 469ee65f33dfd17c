/*
 * Scrolling day picker for a device route screen. On construction it inflates its layout and fills
 * a list of "year-month-day" strings, newest first, running back from today through the five
 * months before the current one. After inflation it waits for the pager to be measured, then
 * builds three radio-button pages with evenly spaced buttons and hands them, with the date list,
 * to a ScrollerCalendarAdapter. Once layout settles it also gives that adapter the buttons' screen
 * x positions. Day picks from the adapter, calendar picks from the hosting DeviceRouteActivity and
 * page swipes each update the month title and, when allowed, report the chosen date and button id
 * to the registered OntimeRefreshCompletedListener; checking the "recently" button clears every
 * day selection and stops swipe-driven reports until it is unchecked.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.CalendarHelper;
import com.fennovel.app.common.Functions;
import com.fennovel.app.entitys.ScrollerCalendarAdapter;
import com.fennovel.app.modules.device.DeviceRouteActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceRouteView extends LinearLayout implements ViewPager.OnPageChangeListener,
        CompoundButton.OnCheckedChangeListener,ScrollerCalendarAdapter.OnTimeSelectedListener{
    private ImageView image_recentlyIcon;
    private FrameLayout calendarIcon;
    private TextView calendarTitle;
    private RadioButton calendarRecently;
    private ViewPager viewPager;
    private List<String> dateList;
    private List<RadioGroup> childViewList;
    private ScrollerCalendarAdapter scrollerCalendarAdapter;
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Month used once the backward walk crosses into the previous year; it starts at December and
     * drops by one after each month added there.
     */
    private int lastMonth = 12;
    private int lastYear;
    private int pagerSize;
    private int currentDay;
    private int currentMonth;
    private int currentYear;
    private int daysOfMonth;
    private int[] checkBoxLocation;
    private ViewTreeObserver viewTreeObserver;
    private int radioChildWidth;
    /**
     * Id of the last day button picked through the adapter, or -1 if none. Every page inflates the
     * same layout, so the same id marks the same slot on each page.
     */
    private int checkedId = -1;
    /**
     * Number of untagged buttons hidden on the last page; reset to 0 whenever another page is
     * selected.
     */
    private int redundantCount = 0;
    private DeviceRouteActivity mActivity;
    private boolean isEngLanguage;
    /**
     * Buttons per page, used by the slot loops in onPageSelected and the layout listener and by
     * getCurrentPosition.
     */
    private int childCount = 5;
    /**
     * Reused buffer for getLocationOnScreen; only its x value is copied into locationList.
     */
    private int[] location = new int[2];
    /**
     * Screen x of each button on the first page. It is filled once, and once it is non-empty the
     * global layout listener removes itself.
     */
    private List<Integer> locationList = new ArrayList<>();
    private LineView lineView;
    private OntimeRefreshCompletedListener listener;
    /**
     * True while the recently button is checked; it blocks the swipe-driven report in
     * onPageSelected.
     */
    private boolean isRecentlyDateRequired = false;
    private String deviceImei;
    public void setDeviceImei(String deviceImei){
        this.deviceImei = deviceImei;
    }
    public DeviceRouteView(Context context) {
        super(context);
        // The view needs a DeviceRouteActivity context; any other context throws
        // ClassCastException here.
        mActivity = (DeviceRouteActivity) context;

        isEngLanguage = Functions.isEngLanguageLocation(context);
        // addChildView must run first, because it creates dateList and finds calendarTitle, both
        // of which initChildDate uses.
        addChildView(context);

        initChildDate();
    }

    public DeviceRouteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = (DeviceRouteActivity) context;
        isEngLanguage = Functions.isEngLanguageLocation(context);
        addChildView(context);
        initChildDate();
    }

    /**
     * Walks six months back from today, adding each month's days in descending order through
     * addDate. currentMonth keeps falling below 1; from 0 onward the year is last year and the
     * month comes from lastMonth. currentMonth no longer holds today's month afterwards.
     */
    private void initChildDate() {
        currentDay = CalendarHelper.getCurrentDay();
        currentMonth = CalendarHelper.getCurrentMonth();
        currentYear = CalendarHelper.getCurrentYear();
        if(isEngLanguage){
            calendarTitle.setText(""+currentMonth);
        }else{
            calendarTitle.setText(""+currentMonth);
        }
        // On day 10 of month 2 this adds days 10 down to 1 of month 2, then all of month 1, then
        // months 12, 11, 10 and 9 of the previous year.
        for(int i=0;i<6;i++){
            if(i==0){
                addDate(currentYear,currentMonth,currentDay);
            }else{
                if(currentMonth >0){
                    daysOfMonth = CalendarHelper.getDaysofMonth(currentYear, currentMonth); //Get the number of days of the month
                    addDate(currentYear,currentMonth,daysOfMonth);
                }else if(currentMonth == 0){
                    // Set only at the first month of the previous year; later iterations, where
                    // currentMonth is below 0, reuse it.
                    lastYear = currentYear - 1;
                    daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                    addDate(lastYear,lastMonth,daysOfMonth);
                    lastMonth--;
                }else if(currentMonth <0){
                    daysOfMonth = CalendarHelper.getDaysofMonth(lastYear, lastMonth);
                    addDate(lastYear,lastMonth,daysOfMonth);
                    lastMonth--;
                }
            }
            currentMonth--;
        }
    }


    /**
     * Appends strings without zero padding, from day `days` down to 1, so the list stays newest
     * first.
     */
    private void addDate(int year, int month, int days) {
        for (int i = days;i>0;i--){
            dateList.add(year+"-"+month+"-"+i);
        }
    }

    private void initChildView(final Context context) {
        // Posted so it runs after the pager has been measured, since the margins depend on its
        // width.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int measuredWidth = viewPager.getMeasuredWidth();

                // One LayoutParams instance is shared by every button on all three pages.
                layoutParams = new LinearLayout.LayoutParams(dip2px(context,30),dip2px(context,30));
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // Each 30dp button gets equal left and right margins so five of them fill the
                // width. With width 1080px at density 3, buttons are 90px, each side gets (1080 -
                // 450) / 10 = 63px, and 5 × (90 + 126) = 1080.
                layoutParams.rightMargin = (measuredWidth - dip2px(context,30) * 5)/10; //Share right and left gaps evenly
                layoutParams.leftMargin = (measuredWidth - dip2px(context,30) * 5)/10;
                int count = 3;
                for (int i = 0; i < count; i++) {
                    RadioGroup radioGroup = (RadioGroup) LayoutInflater.from(context).inflate(R.layout.date_select_item, null);
                    for (int j = 0; j < radioGroup.getChildCount(); j++) {
                        RadioButton childButton = (RadioButton) radioGroup.getChildAt(j);
                        childButton.setLayoutParams(layoutParams);
                    }
                    childViewList.add(radioGroup);
                }

                checkBoxLocation = new int[2];
                calendarRecently.getLocationOnScreen(checkBoxLocation);
                // Draws the line under the recently button, starting one third of its width past
                // its left edge and one third of its width long.
                lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth()/3,calendarRecently.getMeasuredWidth()/3);

                calendarRecently.setOnCheckedChangeListener(DeviceRouteView.this);

                scrollerCalendarAdapter = new ScrollerCalendarAdapter(context, dateList, childViewList);
                scrollerCalendarAdapter.setLineView(lineView);

                // Index of the last page, which onPageSelected treats specially because it can
                // have blank slots.
                pagerSize = scrollerCalendarAdapter.getPagerSize() - 1;
                scrollerCalendarAdapter.setRecentlyCheckBox(calendarRecently);
                scrollerCalendarAdapter.setOnTimeSelectedListener(DeviceRouteView.this);

                viewPager.setAdapter(scrollerCalendarAdapter);
                viewPager.addOnPageChangeListener(DeviceRouteView.this);

            }
        });

        viewTreeObserver = viewPager.getViewTreeObserver();
        // Runs on every global layout until the first page's button positions are captured;
        // removal happens on the first layout pass after locationList is filled.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(locationList.size() !=0){
                    viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else{
                    // Child 0 of the pager is cast to RadioGroup. While it is null nothing is
                    // recorded and the listener keeps waiting.
                    RadioGroup viewPagerChild = (RadioGroup) viewPager.getChildAt(0);
                    if(viewPagerChild!=null){
                        for(int i=0;i<childCount;i++){
                            RadioButton radioButton = (RadioButton) viewPagerChild.getChildAt(i);
                            if(radioChildWidth==0){
                                // The first button's width stands for all of them, since they
                                // share one LayoutParams.
                                radioChildWidth = radioButton.getMeasuredWidth();
                            }
                            radioButton.getLocationOnScreen(location);
                            locationList.add(location[0]);

                        }
                        scrollerCalendarAdapter.distance = radioChildWidth;
                        scrollerCalendarAdapter.setLocationList(locationList);
                    }
                }
            }
        });



    }

    private void addChildView(Context context) {
        dateList = new ArrayList<String>(); //Get the data of scrolling through the Calendar
        childViewList = new ArrayList<RadioGroup>();
        LinearLayout childLinearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.device_route_view_layout, this, true);

        calendarIcon = (FrameLayout) childLinearLayout.findViewById(R.id.calendar_icon);
        calendarTitle = (TextView) childLinearLayout.findViewById(R.id.calendar_title);
        calendarRecently = (RadioButton) childLinearLayout.findViewById(R.id.calendar_recently);
        viewPager = (ViewPager) childLinearLayout.findViewById(R.id.view_pager);
        lineView = (LineView) childLinearLayout.findViewById(R.id.line_view);
        TextView textYear = (TextView) childLinearLayout.findViewById(R.id.calendar_year);
        textYear.setText(""+ CalendarHelper.getCurrentYear());
        image_recentlyIcon = (ImageView) childLinearLayout.findViewById(R.id.recently_icon);
        // Calendar picks from the activity jump straight to the page and check that day's button.
        mActivity.setonCalendarTimeSelectedListener(new DeviceRouteActivity.OnCalendarTimeSelectedListener() {
            @Override
            public void onCalendarTimeSelected(String time,int position) {
                // Set before jumping so the onPageSelected that follows skips its refresh report;
                // onPageScrollStateChanged clears it.
                scrollerCalendarAdapter.isCalendarSelected = true;

                viewPager.setCurrentItem(position,false);

                // Looks up the page whose view id equals the position; if that page is not
                // attached, nothing is checked.
                RadioGroup radioGroup = (RadioGroup) viewPager.findViewById(position);
                if(radioGroup!=null){

                    // Every page is cleared first so only one button across all pages stays
                    // checked.
                    for (RadioGroup vRG : scrollerCalendarAdapter.getViewList()){
                        vRG.clearCheck();
                    }

                    // Buttons are tagged with their date string, so the tag finds the button for
                    // that day.
                    RadioButton radioButton = (RadioButton) radioGroup.findViewWithTag(time);
                    radioButton.setChecked(true);
                }

            }
        });

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initChildView(getContext());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        RadioGroup radioGroup = (RadioGroup) viewPager.findViewById(position);
        if(radioGroup!=null){
            RadioButton firstChild = (RadioButton) radioGroup.getChildAt(0);
            RadioButton lastChild = (RadioButton) radioGroup.getChildAt(childCount - 1);

            String tag1 = (String) firstChild.getTag();
            String tag2 = (String) lastChild.getTag();

            // The title uses the last button's month if the first and last tags match, otherwise
            // the first button's month.
            if(tag1.equals(tag2)){
                String month2 = tag2.split("-")[1];
                setCalendarTitle(isEngLanguage, month2);
            }else{
                String month1 = tag1.split("-")[1];
                setCalendarTitle(isEngLanguage, month1);
            }


            // Because pages share button ids, this is the button in the same slot as the last
            // pick, or null if nothing was picked.
            RadioButton checkedButton = (RadioButton) radioGroup.findViewById(checkedId);
            // On any page but the last, buttons hidden earlier are shown again. Unless recently
            // mode is on or the page change came from a calendar pick, this page's date in the
            // previously picked slot is reported.
            if(position!=pagerSize){
                redundantCount = 0;
                for(int i=0;i<childCount;i++){
                    View radioGroupChildAt = radioGroup.getChildAt(i);
                    if(radioGroupChildAt.getVisibility() == View.INVISIBLE ){
                        radioGroupChildAt.setVisibility(View.VISIBLE);
                    }
                }

                if(listener!=null &&
                        isRecentlyDateRequired == false &&
                        checkedButton!=null &&
                        scrollerCalendarAdapter.isCalendarSelected== false){
                    String newTime = (String) checkedButton.getTag();
                    listener.ontimeRefreshCompleted(newTime,checkedId);
                }

            }else {
                // On the last page, buttons without a date tag are hidden and counted.
                for(int i=0;i<childCount;i++){
                    RadioButton radioChildAt = (RadioButton) radioGroup.getChildAt(i);
                    if(radioChildAt.getTag()==null){
                        radioChildAt.setVisibility(View.INVISIBLE);
                        redundantCount++;
                    }
                }

                // If the picked slot is now hidden, the check moves to the last visible button.
                // With 2 blank slots out of 5, that is index 5 - 2 - 1 = 2.
                if(checkedId!=-1 && redundantCount!=0){
                    if(checkedButton.getVisibility()!= View.VISIBLE){
                        RadioButton defineCheckedButton = (RadioButton) radioGroup.getChildAt(childCount - redundantCount - 1);

                        defineCheckedButton.setChecked(true);

                        String tag = (String) defineCheckedButton.getTag();
                        calendarTitle.setText(tag.split("-")[1]);

                        redundantCount = 0;
                    }
                }


            }

        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Any scroll-state change ends the suppression that a calendar pick set.
        scrollerCalendarAdapter.isCalendarSelected = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            image_recentlyIcon.setImageResource(R.drawable.recently_unselected);

            isRecentlyDateRequired = true;

            lineView.upLines(checkBoxLocation[0] + calendarRecently.getMeasuredWidth()/3,calendarRecently.getMeasuredWidth()/3);

            for (RadioGroup vRG : scrollerCalendarAdapter.getViewList()){
                vRG.clearCheck();
            }

            if(listener!=null){
                listener.onRecentlyDateRequired(false);
            }

        }else{
            image_recentlyIcon.setImageResource(R.drawable.recently_selected);
            isRecentlyDateRequired = false;
        }
    }

    @Override
    public void onTimeSelected(String time, RadioGroup group, int checkedId) {

        this.checkedId = checkedId;

        String month = time.split("-")[1];

        setCalendarTitle(isEngLanguage, month);

        if(listener!=null){
            RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
            String tagTime = (String) radioButton.getTag();
            listener.ontimeRefreshCompleted(tagTime,checkedId);
        }
    }

    public interface OntimeRefreshCompletedListener {
        void ontimeRefreshCompleted(String time, int checkedId);

        void onRecentlyDateRequired(boolean isChecked);
    }

    public void setOntimeRefreshCompleted(OntimeRefreshCompletedListener timeRefreshCompletedListener) {
        this.listener = timeRefreshCompletedListener;
    }

    /**
     * Converts dp to px, rounded to nearest: 30dp at density 2.75 gives 82.5 + 0.5, truncated to
     * 83.
     */
    public static int dip2px(Context context, float dipValue)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5F);

    }


    /**
     * Linear search for an exact date string; the index divided by childCount gives the page, so
     * index 12 gives page 2. A date not in the list returns page 0.
     */
    public int getCurrentPosition(String currentTime) {
        int position = 0;
        for(int i=0;i<dateList.size();i++){
            if(currentTime.equals(dateList.get(i))){
                position= i/childCount;
                break;
            }
        }
        return position;
    }

    /**
     * Either value of isEngLanguage shows the bare month number.
     */
    private void setCalendarTitle(boolean isEngLanguage, String month) {
        if(isEngLanguage){
            calendarTitle.setText(month);
        }else{
            calendarTitle.setText(month);
        }

    }


}
