/*
 * Stand-in for the TalkingData analytics SDK (not served here): page timings and events are only logged.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
    public static void onPageStart(Context context, String page) {
        Log.d("TCAgent", "page start " + page);
    }

    public static void onPageEnd(Context context, String page) {
        Log.d("TCAgent", "page end " + page);
    }

    public static void onEvent(Context context, String event) {
        Log.d("TCAgent", "event " + event);
    }
}
