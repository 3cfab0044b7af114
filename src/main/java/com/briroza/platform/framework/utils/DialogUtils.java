/*
 * Keeps at most one loading dialog in a lazily created instance: showing a new one dismisses the
 * previous one first, and dismiss drops the reference so the old dialog and its Context are no
 * longer held.
 */
package com.briroza.platform.framework.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time for the whole app.
 */
public class DialogUtils {
    private static DialogUtils instance;
    private Dialog loadingDialog;

    public static DialogUtils getInstants() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public void showLoadingDialog(Context context, String msg, boolean cancelable) {
        dismiss();
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        loadingDialog = dialog;
        dialog.show();
    }

    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    public void dismiss() {
        if (loadingDialog != null) {
            try {
                // Dismiss can throw once the dialog's window is gone; the error is printed and the
                // reference is still cleared.
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }
}
