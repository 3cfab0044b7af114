package com.briroza.platform.framework.utils;

public class StringUtils {
    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(CharSequence s) {
        return !empty(s);
    }
}
