/*
 * Draws and reads a 3×3 unlock pattern. Touches append each newly reached point to code as a
 * digit, a point counting as hit within an eighth of the smaller side of its centre. Lifting the
 * finger ends the drawing: it either hands the code to the callback or compares it with passWord
 * and reports success or failure. onDraw works from the same digits, filling passed points and
 * joining them in order, red after a failed check, with a trailing line to the finger. clear
 * resets code and the error colour, and each new ACTION_DOWN calls it.
 */
package com.ixvenor.EOP.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3×3 points and the line drawn through them. A finished drawing is the ids of the points
 * passed, one character each ("1" top left to "9" bottom right).
 */
public class GestureDrawline extends View {

    public interface GestureCallBack {
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final StringBuilder code = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1, touchY = -1;
    /**
     * Set only by a failed check; it keeps points and line red until clear.
     */
    private boolean error;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        // A null password becomes empty; finishInput ignores an empty code, so in verify mode
        // every drawing then fails.
        this.passWord = passWord == null ? "" : passWord;
        this.callBack = callBack;
    }

    /**
     * Points are numbered 0-8 row by row, with centres at 1/6, 3/6 and 5/6 of the side. For
     * example, point 5 sits in column 2, at 5/6 of the width, and in row 1, at 3/6 of the height.
     */
    private float centerX(int point) {
        return getWidth() * (1 + 2 * (point % 3)) / 6f;
    }

    private float centerY(int point) {
        return getHeight() * (1 + 2 * (point / 3)) / 6f;
    }

    /** The point (0-8) under x, y, or -1. */
    int pointAt(float x, float y) {
        // Twice this hit radius, a quarter of the smaller side, is less than the spacing of a
        // third between centres, so no two hit zones overlap. It is also wider than the drawn
        // radius of a twelfth, so a touch just outside a circle still counts.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        for (int i = 0; i < 9; i++) {
            if (Math.hypot(x - centerX(i), y - centerY(i)) <= radius) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a down event also runs the move branch, so the point under the first
                // touch is taken.
                clear();
            case MotionEvent.ACTION_MOVE:
                int point = pointAt(event.getX(), event.getY());
                // Each point enters the code once and passing it again adds nothing, so a code has
                // at most 9 digits.
                if (point >= 0 && code.indexOf(String.valueOf(point + 1)) < 0) {
                    code.append(point + 1);
                }
                touchX = event.getX();
                touchY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // -1 hides the trailing line to the finger.
                touchX = touchY = -1;
                finishInput();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishInput() {
        // A touch that reached no point reports nothing to the callback.
        if (code.length() == 0) return;
        if (!isVerify) {
            callBack.onGestureCodeInput(code.toString());
        } else if (passWord.equals(code.toString())) {
            callBack.checkedSuccess();
        } else {
            error = true;
            callBack.checkedFail();
        }
    }

    void clear() {
        code.setLength(0);
        error = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        int lineColor = error ? Color.RED : Color.rgb(30, 110, 200);
        paint.setStrokeWidth(radius / 4);
        for (int i = 0; i < 9; i++) {
            boolean on = code.indexOf(String.valueOf(i + 1)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? lineColor : Color.GRAY);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
        paint.setColor(lineColor);
        for (int i = 1; i < code.length(); i++) {
            // Digits map back to point indices by subtracting '1', e.g. '5' gives 4, the centre
            // point.
            int a = code.charAt(i - 1) - '1', b = code.charAt(i) - '1';
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        // Drawn only while the finger is down and at least one point has been reached.
        if (touchX >= 0 && code.length() > 0) {
            int last = code.charAt(code.length() - 1) - '1';
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
