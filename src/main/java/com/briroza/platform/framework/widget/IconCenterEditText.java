/*
 * Single-line search box that hands the keyboard's search action, or a hardware Enter key event,
 * to the listener set through setOnSearchClickListener, passing the box itself as the view. Until
 * a listener is set, the key goes on to the default editor handling.
 */
package com.briroza.platform.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search box: the keyboard's search or Enter key runs the search that the listener names.
 */
public class IconCenterEditText extends EditText {
    private OnSearchClickListener listener;

    public interface OnSearchClickListener {
        void onSearchClick(View view);
    }

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // Makes the soft keyboard show a search key, which arrives below as IME_ACTION_SEARCH.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for keyboard actions that come without a key event, so it is
                // checked before the key code is read.
                boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && listener != null) {
                    listener.onSearchClick(IconCenterEditText.this);
                    return true;
                }
                // Returning false lets the widget handle the key as usual.
                return false;
            }
        });
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /** Empties the box and lets go of the focus. */
    public void reset() {
        setText("");
        clearFocus();
    }
}
