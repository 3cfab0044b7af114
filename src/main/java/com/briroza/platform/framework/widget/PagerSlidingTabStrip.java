/*
 * Row of tab titles that follows a ViewPager. setViewPager builds one centred TextView per adapter
 * page inside a horizontal LinearLayout and wires each tab's tap to its page. It also registers a
 * page listener, so every selection recolours the titles and redraws. onDraw then paints the bar
 * under the current tab in the text colour, plus the divider lines between tabs and a full-width
 * base line in the divider colour. allCaps and shouldExpand are read only while tabs are built, so
 * they must be set before setViewPager.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The titles of a ViewPager's pages in a row: a tap shows that page, and the shown page's title
 * is underlined with a bar and drawn in the text colour, the others in grey.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private boolean allCaps = true;
    private boolean shouldExpand;
    private int underlineHeight = 2;
    private int dividerColor = Color.LTGRAY;
    private int textColor = Color.BLACK;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width when the tabs are narrower, which the
        // weighted tabs of shouldExpand need in order to share the space.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the bars and dividers would never
        // appear.
        setWillNotDraw(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Removes the tabs of an earlier pager, so a second call rebuilds the row rather than
        // appending to it.
        tabs.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Copied into a final local so each click listener keeps its own page index.
            final int page = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(allCaps && title != null ? title.toString().toUpperCase() : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            // With shouldExpand every tab gets zero width and weight 1, so three tabs each take a
            // third of the row; otherwise each tab is as wide as its text plus 24 px of padding on
            // both sides.
            tabs.addView(tab, shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                update();
            }
        });
        update();
    }

    private void update() {
        if (pager == null) return;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(i == pager.getCurrentItem() ? textColor : Color.GRAY);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || tabs.getChildCount() == 0) return;
        View current = tabs.getChildAt(pager.getCurrentItem());
        paint.setColor(textColor);
        // The current tab's bar is 3 dp tall at the bottom (6 px at density 2) and spans exactly
        // that tab's left and right edges.
        canvas.drawRect(current.getLeft(), getHeight() - 3 * getResources().getDisplayMetrics().density,
                current.getRight(), getHeight(), paint);
        paint.setColor(dividerColor);
        // Starts at 1 so a line falls only between tabs, at each tab's left edge, inset 12 px from
        // the top and bottom.
        for (int i = 1; i < tabs.getChildCount(); i++) {
            canvas.drawLine(tabs.getChildAt(i).getLeft(), 12, tabs.getChildAt(i).getLeft(), getHeight() - 12, paint);
        }
        // Base line underlineHeight px tall across the whole tab row; it is drawn last, so it
        // paints over the bottom underlineHeight pixels of the current tab's bar.
        canvas.drawRect(0, getHeight() - underlineHeight, tabs.getWidth(), getHeight(), paint);
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        // Recolours the titles at once, and update also redraws the bar.
        update();
    }
}
