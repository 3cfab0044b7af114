/*
 * Lets the user pick the clock-in and clock-out reminder times in a 24-hour TimePickerDialog. Each
 * picked time is stored in MFSPHelper under its key and a one-shot RTC_WAKEUP alarm is armed for
 * it at once. setAlarm is static and takes a Context, so it can be called without this screen.
 */
package com.briroza.platform.innerea.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.innerea.R;
import com.briroza.platform.innerea.broadcast.AlarmReceiver;

import java.util.Calendar;

/**
 * 打卡提醒设置：上班(911)和下班(912)的提醒时间，保存为 "HH:mm" 并按天设置闹钟
 */
public class AlarmSettingActivity extends Activity {

    private TextView upTime;
    private TextView downTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_setting);
        ((TextView) findViewById(R.id.common_top_title)).setText(R.string.alarm_setting);
        findViewById(R.id.common_top_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        upTime = (TextView) findViewById(R.id.tv_alarm_up_time);
        downTime = (TextView) findViewById(R.id.tv_alarm_down_time);
        upTime.setText(MFSPHelper.getString("alarmUpTime"));
        downTime.setText(MFSPHelper.getString("alarmDownTime"));
        findViewById(R.id.ll_alarm_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(upTime, "alarmUpTime", 911);
            }
        });
        findViewById(R.id.ll_alarm_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(downTime, "alarmDownTime", 912);
            }
        });
    }

    private void pickTime(final TextView view, final String key, final int id) {
        // The picker opens at the saved time, or at the current time when none is saved.
        Calendar c = StringUtils.empty(MFSPHelper.getString(key)) ? Calendar.getInstance() : at(MFSPHelper.getString(key));
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                // Zero-padded so the stored string is always five characters: 7 and 5 become
                // 07:05, which at() reads back from positions 0-2 and 3-5.
                String time = String.format("%02d:%02d", hour, minute);
                MFSPHelper.setString(key, time);
                view.setText(time);
                setAlarm(AlarmSettingActivity.this, time, id);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
    }

    /** Today at the given "HH:mm". */
    private static Calendar at(String time) {
        Calendar c = Calendar.getInstance();
        // Expects exactly HH:mm; seconds and milliseconds are zeroed below so the alarm fires on
        // the minute.
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(time.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * Arms alarm id for the next time of day "HH:mm" that is still ahead, so a re-arm from the
     * receiver lands on the next day. No time set means no alarm.
     */
    public static void setAlarm(Context context, String time, int id) {
        if (StringUtils.empty(time)) {
            return;
        }
        Calendar c = at(time);
        // A time already past today, or due right now, moves to tomorrow: at 09:00 the time 08:30
        // is armed for 08:30 tomorrow, while 18:00 stays today.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_YEAR, 1);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", id);
        // The id doubles as the request code, so the two reminders are separate PendingIntents.
        // Setting the same id again yields a matching intent, which FLAG_UPDATE_CURRENT refreshes
        // and AlarmManager treats as replacing the earlier alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set fires only once; nothing here repeats it.
        am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
    }
}
