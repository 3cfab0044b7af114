package com.briroza.platform.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A picked user's chip (avatar and name) in the member picker's strip; it knows whose it is.
 */
public class UserLayout extends LinearLayout {
    private final String userId;

    public UserLayout(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
