package com.fennovel.app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Converts between millisecond times and date text. A null or empty format means
 * "yyyy-MM-dd HH:mm:ss", the form the server's times and the request timestamps use.
 */
public class DateToStringUtils {
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String timeStamp2Date(long millis, String format) {
        return longToDateFormat(millis, format);
    }

    public static String longToDateFormat(long millis, String format) {
        if (format == null || format.isEmpty()) {
            format = DEFAULT_FORMAT;
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(millis);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" text; text that does not parse gives 0.
     */
    public static long dateStr2Long(String date) {
        try {
            return new SimpleDateFormat(DEFAULT_FORMAT, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
