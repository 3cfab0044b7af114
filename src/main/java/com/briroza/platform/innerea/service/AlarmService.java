package com.briroza.platform.innerea.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briroza.platform.innerea.R;
import com.briroza.platform.innerea.activity.AlarmDialogActivity;

/**
 * 打卡提醒：按闹钟 id 显示上班(911)或下班(912)打卡的提示框
 */
public class AlarmService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent == null ? 0 : intent.getIntExtra("id", 0);
        Intent dialog = new Intent(this, AlarmDialogActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.putExtra("content", getString(id == 912 ? R.string.alarm_down_content : R.string.alarm_up_content));
        startActivity(dialog);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
