package com.briroza.platform.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.WindowManager;

import java.util.regex.Pattern;

public class ActivityUtils {
    private static final long FAST_CLICK_MILLIS = 500;
    private static long lastClickTime = -FAST_CLICK_MILLIS;

    /** True for a second tap within half a second of the last one. */
    public static boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }

    public static boolean hasNetWorkConection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The MAC (BSSID) of the Wi-Fi access point the device is connected to, "" when none. */
    public static String getWifiMac(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }

    /** Six pairs of hex digits joined by ':' or '-', e.g. 00:1A:2B:3C:4D:5E. */
    public static boolean isValidMacAddress(String mac) {
        return mac != null && mac.matches("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");
    }

    /** True when the text holds a character that no place name has (a search refuses it). */
    public static boolean isValidChar(String text) {
        return text != null && Pattern.compile("[^\\p{L}\\p{N}\\s\\-#()（）、，,.·]").matcher(text).find();
    }

    /** Baidu's BD-09 coordinates to the GCJ-02 ones: {longitude, latitude}. */
    public static double[] bd09togcj02(double lng, double lat) {
        double x = lng - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
        return new double[]{z * Math.cos(theta), z * Math.sin(theta)};
    }

    /** Dims the screen behind a popup: alpha 1 is no dimming. */
    public static void darkenBackground(Activity activity, float alpha) {
        if (activity == null) return;
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
