/*
 * Stand-in for iosdialog's (FlycoDialog-style, not served) action sheet item listener.
 */
package com.sinping.iosdialog.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
