/* Stand-in for QMUI (served, but its POM can't resolve here): the line under the selected tab. */
package com.qmuiteam.qmui.widget.tab;

public class QMUITabIndicator {
    final int height;
    final boolean top;

    public QMUITabIndicator(int height, boolean top, boolean useTabTextWidth) {
        this.height = height;
        this.top = top;
    }
}
