/*
 * Stand-in for iosdialog's (FlycoDialog-style, not served) button listener.
 */
package com.sinping.iosdialog.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
