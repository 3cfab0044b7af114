package com.briroza.platform.framework.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * A message with a confirm button, and with a cancel button too as the version dialog; the message
 * and the buttons' actions may be set after it shows.
 */
public class CusDialog {
    private final AlertDialog dialog;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;

    public CusDialog(Context context) {
        dialog = new AlertDialog.Builder(context).setMessage(" ").setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).create();
    }

    public void showCustomDialog() {
        dialog.show();
        final Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void showCustomVersionDialog() {
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, dialog.getContext().getString(android.R.string.cancel),
                (android.content.DialogInterface.OnClickListener) null);
        showCustomDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void setWebDialog(String message) {
        dialog.setMessage(message);
    }

    public void setCancleClickListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setSimpleDialog(String message) {
        dialog.setMessage(message);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
