/*
 * List with a non-selectable header row and footer row around the caller's rows. A touch that
 * starts while the first position is visible and ends more than 100 px lower starts a refresh, and
 * a tap on the footer starts a load. Each calls the listener once, then blocks repeats until the
 * caller calls stopRefresh or stopLoadMore, which also restore the header and footer texts.
 */
package com.briroza.platform.framework.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jiuzhou.EOP.R;

/**
 * A list with one header row, which a pull down past it turns into a refresh, and a footer that
 * loads the next page when tapped. Rows are counted from the header, so item i is at position i + 1.
 */
public class XListView extends ListView {
    /** How far a pull must go, in pixels, to refresh. */
    private static final int PULL_DISTANCE = 100;
    private final TextView header;
    private final TextView footer;
    private IXListViewListener listener;
    private boolean pullRefresh = true, pullLoad = true, refreshing, loading;
    private String refreshTime;
    private float downY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setPadding(0, 8, 0, 8);
        header.setGravity(android.view.Gravity.CENTER);
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setPadding(0, 24, 0, 24);
        footer.setGravity(android.view.Gravity.CENTER);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pullLoad && !loading && listener != null) {
                    loading = true;
                    footer.setText(R.string.xlistview_loading);
                    listener.onLoadMore();
                }
            }
        });
        addFooterView(footer, null, false);
        // Sets the starting texts: the header stays hidden until a refresh time is given, and the
        // footer offers to load more.
        stopRefresh();
        stopLoadMore();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
        stopRefresh();
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText(refreshTime == null ? "" : getContext().getString(R.string.xlistview_refresh_time, refreshTime));
        // The header shows only when pull refresh is on and a refresh time is known.
        header.setVisibility(pullRefresh && refreshTime != null ? VISIBLE : GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.xlistview_load_more);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        stopRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // downY of -1 marks a gesture that began with the list scrolled away from the top, so
            // that gesture can't refresh.
            downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        } else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
            // Down at y 40 and up at y 160 is a 120 px pull and refreshes; up at y 130 is only 90
            // px and does not.
            if (pullRefresh && !refreshing && ev.getY() - downY > PULL_DISTANCE && listener != null) {
                refreshing = true;
                header.setVisibility(VISIBLE);
                header.setText(R.string.xlistview_refreshing);
                listener.onRefresh();
            }
            downY = -1;
        }
        // Always passed on, so the list scrolls normally whatever the pull did.
        return super.onTouchEvent(ev);
    }
}
