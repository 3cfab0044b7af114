package com.briroza.platform.sc.view.clipview;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable name in the zone's texts, drawn in the names' colour without an underline.
 */
public abstract class ClickedSpanListener extends ClickableSpan {
    protected final String name;
    protected final Context context;

    public ClickedSpanListener(String name, Context context) {
        this.name = name;
        this.context = context;
    }

    public void onLongClick(View view) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(0xff576b95);
        ds.setUnderlineText(false);
    }
}
