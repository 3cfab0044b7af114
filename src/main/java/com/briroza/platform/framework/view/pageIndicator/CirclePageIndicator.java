package com.briroza.platform.framework.view.pageIndicator;

import android.content.Context;
import android.util.AttributeSet;

/** The dots under a ViewPager, in a colour the skin may set. */
public class CirclePageIndicator extends MyPageIndicator {
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
