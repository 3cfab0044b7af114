/*
 * Stand-in for Android-PickerView (com.contrarywind, not served here): the platform's date dialog,
 * then its time dialog when hours or minutes are picked; the time picked goes to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar start, end;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.start = start;
        this.end = end;
    }

    public void show() {
        final Calendar picked = Calendar.getInstance();
        // Seconds always stay zero here, even when the type asks for them; the library's picker
        // offers a seconds wheel.
        picked.set(Calendar.SECOND, 0);
        picked.set(Calendar.MILLISECOND, 0);
        DatePickerDialog date = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                picked.set(year, month, day);
                if (type[3] || type[4]) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            picked.set(Calendar.HOUR_OF_DAY, hour);
                            picked.set(Calendar.MINUTE, minute);
                            listener.onTimeSelect(picked.getTime(), null);
                        }
                    }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true).show();
                } else {
                    listener.onTimeSelect(picked.getTime(), null);
                }
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        if (start != null) date.getDatePicker().setMinDate(start.getTimeInMillis());
        if (end != null) date.getDatePicker().setMaxDate(end.getTimeInMillis());
        date.show();
    }
}
