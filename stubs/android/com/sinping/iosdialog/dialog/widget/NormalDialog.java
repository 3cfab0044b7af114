/*
 * Stand-in for iosdialog's (FlycoDialog-style, not served) NormalDialog: a plain AlertDialog
 * with the message and one or two buttons, left first.
 */
package com.sinping.iosdialog.dialog.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sinping.iosdialog.dialog.listener.OnBtnClickL;

public class NormalDialog {
    private final AlertDialog dialog;
    private int btnNum = 2;
    private String[] btnTexts = {"确定", "取消"};
    private OnBtnClickL[] listeners = {};

    public NormalDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    /**
     * These four setters style the library's dialog but change nothing here.
     */
    public NormalDialog isTitleShow(boolean show) {
        return this;
    }

    public NormalDialog contentGravity(int gravity) {
        return this;
    }

    public NormalDialog btnTextColor(int... colors) {
        return this;
    }

    public NormalDialog widthScale(float scale) {
        return this;
    }

    public NormalDialog content(String content) {
        dialog.setMessage(content);
        return this;
    }

    public NormalDialog btnNum(int btnNum) {
        this.btnNum = btnNum;
        return this;
    }

    public NormalDialog btnText(String... texts) {
        btnTexts = texts;
        return this;
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        this.listeners = listeners;
    }

    public void show() {
        int[] which = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int i = 0; i < btnNum && i < btnTexts.length; i++) {
            final int index = i;
            // AlertDialog buttons always close the dialog on click; the library closes it only for
            // a button without a listener.
            dialog.setButton(which[i], btnTexts[i], new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int w) {
                    if (index < listeners.length && listeners[index] != null) {
                        listeners[index].onBtnClick();
                    }
                }
            });
        }
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
