/* Stand-in for QMUI (served, but its POM can't resolve here): builds tabs. */
package com.qmuiteam.qmui.widget.tab;

import android.content.Context;

public class QMUITabBuilder {
    private CharSequence text;
    private int normalTextSize, selectedTextSize, normalColor, selectedColor;

    public QMUITabBuilder setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public QMUITabBuilder setTextSize(int normal, int selected) {
        normalTextSize = normal;
        selectedTextSize = selected;
        return this;
    }

    public QMUITabBuilder setColor(int normal, int selected) {
        normalColor = normal;
        selectedColor = selected;
        return this;
    }

    /**
     * The context goes unused in this stub, whereas QMUI's builder uses it when building the tab.
     */
    public QMUITab build(Context context) {
        return new QMUITab(text, normalTextSize, selectedTextSize, normalColor, selectedColor);
    }
}
