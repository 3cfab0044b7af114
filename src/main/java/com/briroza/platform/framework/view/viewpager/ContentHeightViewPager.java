/*
 * Callers register each page's view by position, then call resetHeight to size the pager to that
 * view.
 */
package com.briroza.platform.framework.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/** A ScrollViewPager as tall as the page that it shows. */
public class ContentHeightViewPager extends ScrollViewPager {
    private final Map<Integer, View> views = new HashMap<>();

    public ContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewForPosition(View view, int position) {
        views.put(position, view);
    }

    public void resetHeight(int position) {
        View view = views.get(position);
        if (view == null) return;
        // Measured at the pager's width, at least 1, with unbounded height to get the view's
        // natural height; an unregistered position or missing layout params change nothing.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth(), 1), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = view.getMeasuredHeight();
            setLayoutParams(params);
        }
    }
}
