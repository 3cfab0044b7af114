/*
 * Stand-in for AllAngleExpandableButton's (not served) ButtonEventListener.
 */
package com.fangxu.allangleexpandablebutton;

public interface ButtonEventListener {
    /** index 1..n: the buttons that the main button (0) expands to. */
    void onButtonClicked(int index);

    void onExpand();

    void onCollapse();
}
