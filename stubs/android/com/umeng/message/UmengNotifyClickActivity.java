/*
 * Stand-in for the Umeng push SDK's UmengNotifyClickActivity (not served here): the activity
 * that a vendor-channel notification click opens hands its intent to onMessage.
 */
package com.umeng.message;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
    }
}
