package com.fennovel.app.common;

import android.content.Context;

import com.fennovel.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the time-range presets: getYesDate(n) is the day n days ago ("yyyy-MM-dd"),
 * getTodayData() now ("yyyy-MM-dd HH:mm"); the week methods give how many days ago last week's
 * Monday and Sunday and this week's Monday were (weeks start on Monday).
 */
public class DataString {
    private final Context mContext;

    public DataString(Context pContext) {
        mContext = pContext;
    }

    public String getYesDate(int pDaysAgo) {
        Calendar vCalendar = Calendar.getInstance();
        vCalendar.add(Calendar.DAY_OF_MONTH, -pDaysAgo);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(vCalendar.getTime());
    }

    public String getTodayData() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Calendar.getInstance().getTime());
    }

    /** Days since this week's Monday: 0 on a Monday, 6 on a Sunday. */
    public int getThisWeek1() {
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    public int getLastWeek1() {
        return getThisWeek1() + 7;
    }

    public int getLastWeek7() {
        return getThisWeek1() + 1;
    }

    /**
     * The range of a preset in device_trace_foot_layout's radio group, {start, end} as
     * "yyyy-MM-dd HH:mm"; null for no preset (a cleared group).
     */
    public String[] getPresetRange(int pCheckedId) {
        switch (pCheckedId) {
            // 上周
            case R.id.common_layout_radi1:
                return new String[]{getYesDate(getLastWeek1()) + " 00:00", getYesDate(getLastWeek7()) + " 23:59"};
            // 本周
            case R.id.common_layout_radi2:
                return new String[]{getYesDate(getThisWeek1()) + " 00:00", getTodayData()};
            // 昨天
            case R.id.common_layout_radi4:
                return new String[]{getYesDate(1) + " 00:00", getYesDate(1) + " 23:59"};
            // 今天
            case R.id.common_layout_radi5:
                return new String[]{getYesDate(0) + " 00:00", getTodayData()};
            default:
                return null;
        }
    }
}
