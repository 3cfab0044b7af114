package com.briroza.platform.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {

    /** The calendar of a date or time in the given pattern; null when it doesn't parse. */
    public static Calendar str2Calendar(String value, String pattern) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat(pattern, Locale.US).parse(value));
            return c;
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2Str(Calendar cal, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }
}
