/*
 * Draws one line per banner under a pager and lights the line of the current page. setViewPager
 * adds a page change listener that only redraws. getCount asks the banner adapter for its image
 * count, because that pager reports far more pages than there are banners, and onDraw maps the
 * current page onto a line with a modulo.
 */
package com.ixvenor.EOP.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.ixvenor.EOP.module.home.fragment.Home2Fragment;

/**
 * A row of short lines under the banner pager, the current one white. The banner pager counts
 * its pages without end, so the lines are its banners.
 */
public class LinePageIndicator extends View {
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != pager) {
            // A listener is added only when the pager changes, so calling again with the same
            // pager adds no duplicate; a pager that is replaced keeps its old listener.
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    invalidate();
                }
            });
        }
        viewPager = pager;
        invalidate();
    }

    /** How many lines: the banners behind the pager. */
    public int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) return 0;
        if (viewPager.getAdapter() instanceof Home2Fragment.ImageViewPageAdapter) {
            return ((Home2Fragment.ImageViewPageAdapter) viewPager.getAdapter()).imageList.size();
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) return;
        // Sizes come from the view height: with a height of 4, lines are 16 long with gaps of 8.
        float line = getHeight() * 4f, gap = getHeight() * 2f;
        // Centres the row: with width 200, height 4 and 3 lines, 200 − 48 − 16 = 136, so start is
        // 68.
        float start = (getWidth() - count * line - (count - 1) * gap) / 2;
        paint.setStrokeWidth(getHeight());
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() % count ? Color.WHITE : Color.GRAY);
            float x = start + i * (line + gap);
            canvas.drawLine(x, getHeight() / 2f, x + line, getHeight() / 2f, paint);
        }
    }
}
