/*
 * Converts between text, Date and Calendar with SimpleDateFormat in the device's default locale,
 * using a new formatter for each call. Parsing returns null for text that does not match the
 * pattern, and str2Calendar passes that null on.
 */
package com.briroza.platform.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static Date str2Date(String value, String pattern) {
        try {
            // Text that only starts with a match still parses, because parse stops at the first
            // character it cannot use.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Calendar str2Calendar(String value, String pattern) {
        Date date = str2Date(value, pattern);
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String date2Str(Date date) {
        return date2Str(date, "yyyy-MM-dd HH:mm");
    }

    public static String date2Str(Calendar calendar, String pattern) {
        return date2Str(calendar.getTime(), pattern);
    }

    public static String getCurDateStr(String pattern) {
        return date2Str(new Date(), pattern);
    }
}
