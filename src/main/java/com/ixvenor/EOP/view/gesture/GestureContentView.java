package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Holds the gesture grid. In verify mode a drawing is checked against passWord; otherwise it is
 * handed to the callback as entered.
 */
public class GestureContentView extends ViewGroup {
    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean isVerify, String passWord,
                              GestureDrawline.GestureCallBack callBack) {
        super(context);
        drawline = new GestureDrawline(context, isVerify, passWord, callBack);
        addView(drawline);
    }

    /** Shows the grid inside parent. */
    public void setParentView(ViewGroup parent) {
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Clears the drawing after delayMillis; until then it stays, an error in red. */
    public void clearDrawlineState(long delayMillis) {
        if (delayMillis <= 0) {
            drawline.clear();
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawline.clear();
                }
            }, delayMillis);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = Math.min(r - l, b - t);
        drawline.layout(0, 0, size, size);
    }
}
