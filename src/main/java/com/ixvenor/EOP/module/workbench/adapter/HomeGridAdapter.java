/*
 * Builds the tiles of one page of apps on top of ViewPageAdapter's icon, name and badge. It then
 * swaps in local text and icon for the "setting" tile and wires each tile's tap to the one
 * listener. The listener is read at tap time, not at bind time, so one set after the grid is shown
 * still gets taps; with none set, taps do nothing.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.jiuzhou.EOP.R;

import java.util.List;

/** A page of app tiles; the tile with id "setting" edits the common apps. Each tap goes to the listener. */
public class HomeGridAdapter extends ViewPageAdapter {
    private OnAddListener onAddListener;

    public HomeGridAdapter(Context context, List<WorkTable> workTables) {
        super(context, workTables);
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Final so that the click listener below captures the app bound at this position.
        final WorkTable workTable = workTables.get(position);
        // Only the "setting" tile loses the server's name and icon; every other tile keeps what
        // the base class bound.
        if ("setting".equals(workTable.getId())) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(R.string.everyday_work_setting);
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(R.drawable.icon_app_setting);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onAddListener != null) onAddListener.onAddListener(workTable);
            }
        });
        return view;
    }

    public interface OnAddListener {
        void onAddListener(WorkTable workTable);
    }
}
