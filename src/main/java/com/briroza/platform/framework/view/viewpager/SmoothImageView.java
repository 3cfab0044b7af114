/*
 * A plain ImageView plus a static lookup of the system status bar height.
 */
package com.briroza.platform.framework.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmoothImageView extends ImageView {

    public SmoothImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Pixels, or 0 when the system dimension is not found.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
