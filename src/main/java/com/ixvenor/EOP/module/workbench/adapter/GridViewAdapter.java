package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.ixvenor.EOP.view.DragGridView;

import java.util.List;

/**
 * The tiles of the common-apps editor; mode "del" marks each tile "－" (tap removes), "add" marks
 * it "＋" (tap adds). A drag reorders the list that it was given.
 */
public class GridViewAdapter extends ViewPageAdapter implements DragGridView.DragAdapter {
    private final String mode;

    public GridViewAdapter(Context context, List<WorkTable> workTables, String mode) {
        super(context, workTables);
        this.mode = mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView mark = (TextView) view.findViewById(com.jiuzhou.EOP.R.id.tv_unread);
        mark.setVisibility(View.VISIBLE);
        mark.setText("del".equals(mode) ? "－" : "＋");
        return view;
    }

    @Override
    public void reorder(int from, int to) {
        workTables.add(to, workTables.remove(from));
        notifyDataSetChanged();
    }
}
