/*
 * Stand-in for iosdialog's (FlycoDialog-style, not served) ActionSheetDialog: a plain
 * AlertDialog list of the items.
 */
package com.sinping.iosdialog.dialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.LayoutAnimationController;

import com.sinping.iosdialog.dialog.listener.OnOperItemClickL;

public class ActionSheetDialog {
    private final AlertDialog dialog;
    private OnOperItemClickL listener;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        dialog = new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    // The item view given is always null here, unlike the library, which passes
                    // the clicked row.
                    listener.onOperItemClick(((AlertDialog) d).getListView(), null, which, which);
                }
            }
        }).create();
    }

    public ActionSheetDialog isTitleShow(boolean show) {
        return this;
    }

    public ActionSheetDialog titleTextSize_SP(float size) {
        return this;
    }

    public ActionSheetDialog layoutAnimation(LayoutAnimationController animation) {
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void setOnOperItemClickL(OnOperItemClickL listener) {
        this.listener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
