/*
 * Vertical letter index. setArray gathers the nodes' upper-cased first characters into a sorted,
 * duplicate-free list, onDraw spreads them evenly down the view, and onTouchEvent maps a touch's
 * height to the letter in that slot.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.framework.view.tree.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The letter index beside the contacts: the upper-cased first letters of the listed users' login
 * names, top to bottom; touching a letter hands it to the listener.
 */
public class SideBar extends View {
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public void setArray(List<Node> nodes) {
        // A TreeSet drops repeats and sorts in String order, so names bob, alice and Bea give A,
        // B.
        TreeSet<String> set = new TreeSet<>();
        for (Node node : nodes) {
            if (StringUtils.notEmpty(node.getEmpAdname())) {
                set.add(node.getEmpAdname().substring(0, 1).toUpperCase());
            }
        }
        letters.clear();
        letters.addAll(set);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) return;
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            // Each letter sits in its own cell of height / count; the baseline is the cell's
            // middle plus a third of the text size, which roughly centres the glyph.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty() || getHeight() == 0) return false;
        // Touch height as a share of the view, times the letter count: y 130 of 260 with 26
        // letters gives slot 13.
        int index = (int) (event.getY() / getHeight() * letters.size());
        // Slots outside the list are ignored and lifting the finger reports nothing; every move
        // within one cell reports the same letter again.
        if (index >= 0 && index < letters.size() && listener != null && event.getAction() != MotionEvent.ACTION_UP) {
            listener.onTouchingLetterChanged(letters.get(index));
        }
        return true;
    }
}
