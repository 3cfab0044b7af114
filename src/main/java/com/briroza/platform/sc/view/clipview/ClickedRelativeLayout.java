package com.briroza.platform.sc.view.clipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The row of one comment: a tap on it, outside the names, answers the comment.
 */
public class ClickedRelativeLayout extends RelativeLayout {
    public ClickedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
