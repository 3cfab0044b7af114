package com.briroza.platform.framework.utils;

public class StringUtils {
    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(CharSequence s) {
        return !empty(s);
    }

    /** A collection or JSON array with elements, or any other value whose text isn't empty. */
    public static boolean notEmpty(Object o) {
        if (o instanceof java.util.Collection) return !((java.util.Collection<?>) o).isEmpty();
        if (o instanceof org.json.JSONArray) return ((org.json.JSONArray) o).length() > 0;
        return o != null && notEmpty(o.toString());
    }
}
