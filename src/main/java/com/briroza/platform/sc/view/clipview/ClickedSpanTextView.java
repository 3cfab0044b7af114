/*
 * Only passes its layout attributes on to TextView and adds no behaviour of its own.
 */
package com.briroza.platform.sc.view.clipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text with clickable names (ClickedSpanListener).
 */
public class ClickedSpanTextView extends TextView {
    public ClickedSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
