/*
 * Turns a millisecond duration into one whole-number amount plus a localized unit, choosing the
 * largest of year, month, day, hour or minute that fits. getTime parses a decimal string and hands
 * the number to getLong2Time. Years count as 360 days and months as 30 days.
 */
package com.fennovel.app.common;

public class TimeUtil {

    public static String getTime(String pStr) {
        // A string that is not a decimal long, or null, makes Long.valueOf throw
        // NumberFormatException, and nothing here catches it.
        long vTime = Long.valueOf(pStr);
        return TimeUtil.getLong2Time(vTime);
    }

    public static String getLong2Time(long plong) {
        int vTime;
        String vUnit;
        if (plong >= 12 * 30 * 24 * 60 * 60 * 1000L) {//一年  12*30*24*60*60*1000
            vTime = (int) (plong / (12 * 30 * 24 * 60 * 60 * 1000L));
            vUnit = LanguageUtil.getInstance().getString("command_year");
        } else if (plong >= 30 * 24 * 60 * 60 * 1000L) {//一个月   30*24*60*60*1000
            vTime = (int) (plong / (30 * 24 * 60 * 60 * 1000L));
            vUnit = LanguageUtil.getInstance().getString("command_month");
        } else if (plong >= 24 * 60 * 60 * 1000L) {//一天   24*60*60*1000
            // Division truncates, so 90,000,000 ms (25 hours) lands in this branch and gives 1
            // plus the day unit.
            vTime = (int) (plong / (24 * 60 * 60 * 1000L));
            vUnit = LanguageUtil.getInstance().getString("command_day");
        } else if (plong >= 60 * 60 * 1000L) {//一小时  60*60*1000
            vTime = (int) (plong / (60 * 60 * 1000L));
            vUnit = LanguageUtil.getInstance().getString("command_hour");
        } else if (plong >= 60 * 1000L) {//一分钟  60*1000
            vTime = (int) (plong / (60 * 1000L));
            vUnit = LanguageUtil.getInstance().getString("command_minute");
        } else {
            // Anything under one minute, including zero and negative input, yields an empty
            // string.
            return "";
        }
        return vTime + vUnit;
    }
}
