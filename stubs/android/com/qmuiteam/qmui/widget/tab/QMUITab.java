/* Stand-in for QMUI (served, but its POM can't resolve here): one tab's text, size and colours. */
package com.qmuiteam.qmui.widget.tab;

public class QMUITab {
    final CharSequence text;
    final int normalTextSize, selectedTextSize, normalColor, selectedColor;

    QMUITab(CharSequence text, int normalTextSize, int selectedTextSize, int normalColor, int selectedColor) {
        this.text = text;
        this.normalTextSize = normalTextSize;
        this.selectedTextSize = selectedTextSize;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }
}
