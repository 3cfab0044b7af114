package com.ixvenor.EOP.module.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan; each scan starts the five minutes again. */
public class InactivityTimer {
    private static final long INACTIVITY_MILLIS = 5 * 60 * 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        onActivity();
    }

    public void onActivity() {
        handler.removeCallbacks(finish);
        handler.postDelayed(finish, INACTIVITY_MILLIS);
    }

    public void shutdown() {
        handler.removeCallbacks(finish);
    }
}
