package com.briroza.platform.mail.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A view that asks its listener for more when it is pulled past its end, or to reload when it is
 * pulled down at its start, if its Mode allows it. Until onRefreshComplete it is not asked again.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {
    public enum Mode {
        DISABLED, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    protected final T refreshableView;
    private Mode mode = Mode.DISABLED;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    /** Called when the content has been pulled past its end. */
    protected void pulledAtEnd() {
        if (!refreshing && listener != null && mode != Mode.DISABLED) {
            refreshing = true;
            listener.onPullUpToRefresh(this);
        }
    }

    /** Whether the content shows its start, so that a pull down reloads. */
    protected abstract boolean isReadyForPullStart();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > getHeight() / 5f
                && isReadyForPullStart() && !refreshing && listener != null && mode == Mode.BOTH) {
            refreshing = true;
            listener.onPullDownToRefresh(this);
            ev.setAction(MotionEvent.ACTION_CANCEL); // a pull is no tap on a row
        }
        return super.dispatchTouchEvent(ev);
    }
}
