/*
 * Fetches the newest version's details, compares its dotted name with the running one and, when it
 * is newer, shows a dialog that cannot be cancelled, whose upgrade button hands the download URL
 * to the caller's doUpgrade. When isForced is "1" the dialog has no second button, so upgrading is
 * the only way out. Versions listed in the preference set "version_cancel_upgrade" are skipped
 * only by automatic checks; a manual check with nothing to offer shows a toast saying the app is
 * up to date.
 */
package com.briroza.platform.framework.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.ToastUtils;

import okhttp3.Call;

/**
 * Asks the server for the newest version and offers it. A start-up check (auto) skips the
 * versions that the user has cancelled; a check from the settings offers them again.
 */
public class UpgradeManager {

    /**
     * Hooks that let the caller run its own UI around the check; onAfter ends a check that offers
     * nothing.
     */
    public interface Callback {
        void onError();

        void onAfter();

        void showUpgrade();

        void onCancel(String versionName);

        void doUpgrade(Context context, String downloadUrl, String isForced, Callback callback, String versionName);
    }

    public static void checkAPKVersion(Context context, String versionName, Callback callback) {
        // The short form is the automatic check.
        checkAPKVersion(context, versionName, true, callback);
    }

    public static void checkAPKVersion(final Context context, final String currentVersion, final boolean auto,
                                       final Callback callback) {
        HttpManager.getJsonWithToken(CommConstants.URL_APP_VERSION, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onError();
            }

            @Override
            public void onResponse(String response) {
                JSONObject data;
                try {
                    data = JSON.parseObject(response).getJSONObject("data");
                } catch (Exception e) {
                    callback.onError();
                    return;
                }
                final String versionName = data == null ? null : data.getString("versionName");
                // Ends quietly when there is no version name, when it is not newer (for example
                // 1.2.0 against 1.2.0), or when an automatic check meets a listed version.
                if (versionName == null || compareVersion(versionName, currentVersion) <= 0
                        || (auto && MFSPHelper.getStringSet("version_cancel_upgrade").contains(versionName))) {
                    if (!auto) {
                        ToastUtils.showToast(context, "已是最新版本");
                    }
                    callback.onAfter();
                    return;
                }
                final String downloadUrl = data.getString("downloadUrl");
                final String isForced = data.getString("isForced");
                // showUpgrade runs before the dialog appears; onAfter is not called on this path.
                callback.showUpgrade();
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle("发现新版本 " + versionName)
                        .setMessage(data.getString("description"))
                        .setCancelable(false)
                        .setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The callback itself is passed along so doUpgrade can report back
                                // through the same hooks.
                                callback.doUpgrade(context, downloadUrl, isForced, callback, versionName);
                            }
                        });
                if (!"1".equals(isForced)) {
                    builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onCancel(versionName);
                        }
                    });
                }
                builder.show();
            }
        });
    }

    /** Compares dotted version names part by part: 1.0.10 is newer than 1.0.9. */
    static int compareVersion(String a, String b) {
        // String.valueOf lets a null current version compare as "null", whose single part counts
        // as 0.
        String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Missing or non-numeric parts count as 0: 1.2 against 1.2.0 gives 0, and 1.0.10
            // against 1.0.9 compares 10 with 9 and gives 1.
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? -1 : 1;
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
