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

    /**
     * The text as spannable text of the same length, for the spans that the callers lay over
     * its characters; emoji codes such as [微笑] stay as they are written.
     */
    public static CharSequence convertNormalStringToSpannableString(android.content.Context context, String text,
                                                                    boolean small, int size) {
        return new android.text.SpannableString(text);
    }
}
