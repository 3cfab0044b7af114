package com.briroza.platform.common.helper;

import android.content.Context;

public class ViewHelper {
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
