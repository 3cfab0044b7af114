/*
 * Wraps one AlertDialog that is built at construction; its OK and Cancel buttons get their real
 * click handlers each time it is shown. Callers set the message and listeners, then call a show
 * method; each button press runs its listener, if any, and then dismisses the dialog. The
 * activity-cancel variant puts a text field in place of the message and routes the field's trimmed
 * text to a separate listener.
 */
package com.briroza.platform.framework.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jiuzhou.EOP.R;

/**
 * A message with a confirm button, and with a cancel button too as the version dialog or once a
 * cancel action is set; the message and the buttons' actions may be set after it shows.
 */
public class CusDialog {
    private final AlertDialog dialog;
    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    private ActivityCancelListener activityCancelListener;

    public CusDialog(Context context) {
        // A non-empty placeholder message makes the dialog lay out its message area, so later
        // setMessage calls have somewhere to show; setCancelable(false) keeps back presses and
        // outside taps from closing it.
        dialog = new AlertDialog.Builder(context).setMessage(" ").setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create();
    }

    public void showCustomDialog() {
        dialog.show();
        // getButton returns the buttons only after show, so handlers are attached here; a handler
        // set this way replaces the builder's auto-dismiss, hence the explicit dismiss.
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
        final Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Cancel stays hidden unless a cancel listener was set before showing.
        cancel.setVisibility(cancelListener != null ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }

    public void showCustomVersionDialog() {
        showCustomDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
    }

    public void setWebDialog(String message) {
        dialog.setMessage(message);
    }

    public void setCancleClickListener(View.OnClickListener listener) {
        cancelListener = listener;
        // show does not recompute visibility once the dialog is up, so it is set here.
        if (dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        }
    }

    public void setSimpleDialog(String message) {
        dialog.setMessage(message);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }

    /** Asks for the reason of cancelling an activity, and hands it to the listener. */
    public void initActivityCancelDialog() {
        final EditText reason = new EditText(dialog.getContext());
        reason.setHint(R.string.my_activities_cancel_reason);
        dialog.setView(reason);
        dialog.setMessage(null);
        // Replaces any confirm listener that was set before.
        setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityCancelListener != null) {
                    activityCancelListener.onReason(reason.getText().toString().trim());
                }
            }
        });
        showCustomDialog();
    }

    public void setActivityCancelListener(ActivityCancelListener listener) {
        activityCancelListener = listener;
    }

    public interface ActivityCancelListener {
        void onReason(String reason);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
