package com.briroza.platform.common.application;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the app's shared screens for the modules; each call takes the caller's intent with its extras.
 */
public interface UIController {
    /** The org tree and member picker ("TITLE", "ACTION", "IS_FROM_ORG", "pId", "nodeId"). */
    void onIMOrgClickListener(Activity activity, Intent intent, int requestCode);

    /** A user's detail ("userId", "pId"). */
    void onOwnHeadClickListener(Activity activity, Intent intent, int requestCode);

    /** The sign-in to the user's mailbox. */
    void onloginEmailClickListener(Activity activity, Intent intent);

    /** The zone's new messages. */
    void onZoneMsgClickListener(Activity activity, Intent intent, int requestCode);

    /** A web page ("URL", "TITLE"). */
    void startWebViewActivity(Activity activity, Intent intent);
}
