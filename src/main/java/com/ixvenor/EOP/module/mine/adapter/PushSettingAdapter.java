/*
 * Backs a list view with one text row per app setting, showing the app's name; tapping a row
 * starts PushSettingActivity with that whole PushSettingMo as the "PushSettingMo" extra, which
 * works because the model is Serializable.
 */
package com.ixvenor.EOP.module.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.EOP.module.mine.activity.PushSettingActivity;
import com.ixvenor.EOP.module.mine.mo.PushSettingMo;
import com.jiuzhou.EOP.R;

import java.util.List;

/**
 * One row an app, on the list that the screen fills; a row opens that app's settings.
 */
public class PushSettingAdapter extends BaseAdapter {
    private final Context context;
    private final List<PushSettingMo> mos;

    public PushSettingAdapter(Context context, List<PushSettingMo> mos) {
        this.context = context;
        this.mos = mos;
    }

    @Override
    public int getCount() {
        return mos.size();
    }

    @Override
    public PushSettingMo getItem(int position) {
        return mos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; the layout's root must be a TextView or
        // this cast fails.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_push_setting, parent, false));
        final PushSettingMo mo = mos.get(position);
        view.setText(mo.getAppName());
        // Set again on every bind, so a recycled row opens the item it shows now, not the one it
        // showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PushSettingActivity.class).putExtra("PushSettingMo", mo));
            }
        });
        return view;
    }
}
