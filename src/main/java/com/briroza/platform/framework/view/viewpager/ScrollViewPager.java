/*
 * Gates both touch paths of ViewPager on one flag that callers toggle.
 */
package com.briroza.platform.framework.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off; its pages then change only by code. */
public class ScrollViewPager extends ViewPager {
    private boolean touchIntercept = true;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchIntercept(boolean touchIntercept) {
        this.touchIntercept = touchIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, the pager neither takes touches from its children nor scrolls on
        // them, while setCurrentItem still changes pages.
        return touchIntercept && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return touchIntercept && super.onTouchEvent(ev);
    }
}
