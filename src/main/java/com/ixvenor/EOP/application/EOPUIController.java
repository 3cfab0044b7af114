/*
 * Gives the UI callbacks their screens by setting the target on the intent the caller passes in,
 * so the caller's extras go along. The organization, user detail and web view screens are linked
 * by class. The mail sign-in and zone messages screens are named by string and go through start,
 * which launches them only when the package manager resolves the intent.
 */
package com.ixvenor.EOP.application;

import android.app.Activity;
import android.content.Intent;

import com.briroza.platform.common.application.UIController;
import com.briroza.platform.common.module.organization.activity.OrgActivity;
import com.briroza.platform.common.module.user.activity.UserDetailActivity;
import com.ixvenor.EOP.module.workbench.activity.WebViewActivity;

/**
 * The screens behind UIController. The mail sign-in and the zone's messages come with their own
 * modules, so they are opened by class name, and only when the app holds them.
 */
public class EOPUIController implements UIController {
    public static final String MAIL_LOGIN_ACTIVITY = "com.briroza.platform.mail.activity.MailLoginActivity";
    public static final String ZONE_MSG_ACTIVITY = "com.briroza.platform.sc.module.zone.activity.ZoneMsgActivity";

    @Override
    public void onIMOrgClickListener(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, OrgActivity.class), requestCode);
    }

    @Override
    public void onOwnHeadClickListener(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent.setClass(activity, UserDetailActivity.class), requestCode);
    }

    @Override
    public void onloginEmailClickListener(Activity activity, Intent intent) {
        // A request code of -1 asks for no result, so this behaves like startActivity.
        start(activity, intent.setClassName(activity, MAIL_LOGIN_ACTIVITY), -1);
    }

    @Override
    public void onZoneMsgClickListener(Activity activity, Intent intent, int requestCode) {
        // The caller's request code is passed through, so the zone messages screen can return a
        // result.
        start(activity, intent.setClassName(activity, ZONE_MSG_ACTIVITY), requestCode);
    }

    @Override
    public void startWebViewActivity(Activity activity, Intent intent) {
        activity.startActivity(intent.setClass(activity, WebViewActivity.class));
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        // An intent that resolves to no screen is dropped without a word, instead of failing with
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
