package com.briroza.platform.common.helper;

import java.util.Comparator;

/** Orders "yyyy-MM-dd" days from the earliest. */
public class DateListComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        return a.compareTo(b);
    }
}
