/*
 * Stand-in for QMUI's tab segment (served, but its POM can't resolve here): a row of tabs bound to
 * a ViewPager; a tap shows that page and the shown page's tab takes its selected colour and the
 * indicator line.
 */
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class QMUITabSegment extends LinearLayout {
    public static final int MODE_SCROLLABLE = 0;
    public static final int MODE_FIXED = 1;

    private final List<QMUITab> tabs = new ArrayList<>();
    private QMUITabIndicator indicator;
    private ViewPager viewPager;
    private int selected;

    public QMUITabSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public QMUITabBuilder tabBuilder() {
        return new QMUITabBuilder();
    }

    public QMUITabSegment addTab(QMUITab tab) {
        final int index = tabs.size();
        tabs.add(tab);
        TextView view = new TextView(getContext());
        view.setText(tab.text);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) viewPager.setCurrentItem(index);
                select(index);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        select(selected);
        return this;
    }

    public void setIndicator(QMUITabIndicator indicator) {
        this.indicator = indicator;
    }

    /**
     * Ignored here, unlike QMUI, where the mode picks scrollable or fixed tabs.
     */
    public void setMode(int mode) {
    }

    /**
     * useAdapterTitle is ignored here; in QMUI, true makes tabs from the adapter's page titles.
     */
    public void setupWithViewPager(ViewPager pager, boolean useAdapterTitle) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(pager.getCurrentItem());
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView view = (TextView) getChildAt(i);
            QMUITab tab = tabs.get(i);
            boolean on = i == index;
            view.setTextColor(on ? tab.selectedColor : tab.normalColor);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, on ? tab.selectedTextSize : tab.normalTextSize);
            view.setSelected(on);
            // Unlike QMUI, no indicator line is drawn; the selected tab only gets bottom padding.
            if (indicator != null) {
                view.setPadding(0, 0, 0, on && !indicator.top ? indicator.height : 0);
            }
        }
    }
}
