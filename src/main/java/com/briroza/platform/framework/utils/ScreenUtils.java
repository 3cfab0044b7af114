/*
 * Reads density and pixel size from the context's display metrics.
 */
package com.briroza.platform.framework.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * Dots per inch, not a scale factor: 480 divided by 160 gives 3.
     */
    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
