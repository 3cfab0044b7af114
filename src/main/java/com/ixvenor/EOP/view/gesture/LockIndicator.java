/*
 * Shows a gesture code as a small 3×3 grid, filling each dot whose digit 1-9 appears in the code
 * and outlining the rest; only which points are in the code is shown, not their order. setPath
 * redraws, and a null code shows every dot empty.
 */
package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3×3 preview of a gesture: the dots that the code names are filled.
 */
public class LockIndicator extends View {
    private String path = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(String code) {
        path = code == null ? "" : code;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 10f;
        for (int i = 0; i < 9; i++) {
            // Dot i is filled when digit i+1 is in the path, e.g. "159" fills the top-left, centre
            // and bottom-right dots.
            boolean on = path.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? Color.rgb(30, 110, 200) : Color.GRAY);
            canvas.drawCircle(getWidth() * (1 + 2 * (i % 3)) / 6f, getHeight() * (1 + 2 * (i / 3)) / 6f, radius, paint);
        }
    }
}
