package com.briroza.platform.common.helper;

import java.util.Comparator;

/**
 * Orders "yyyy-MM-dd" days from the earliest to the latest; that form sorts as text.
 */
public class DateListComparator implements Comparator<String> {
    @Override
    public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
