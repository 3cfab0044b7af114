/*
 * Lets ImageView measure as usual, then, once setScale has given a positive scale, replaces the
 * height with width times scale, rounded: 300 px wide at 0.75 gives 225 px. A scale of 0, the
 * default, keeps ImageView's own height.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image whose height is its width times the scale (height / width).
 */
public class ScaleImageView extends ImageView {
    private float scale;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scale > 0) {
            setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredWidth() * scale));
        }
    }
}
