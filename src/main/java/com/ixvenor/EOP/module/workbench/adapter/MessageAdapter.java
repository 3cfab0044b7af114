/*
 * Binds message rows and keeps two pieces of view state that the caller drives: slid, which shows
 * or hides the check box of every row, and checkedIds, which getCheckedPositions hands out by
 * reference for the caller to fill. Each change goes through notifyDataSetChanged, and getView
 * reads both on every bind, so the rows show the current state. A message counts as unread only
 * when isRead is exactly "0".
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixvenor.EOP.module.workbench.model.MessageMo;
import com.jiuzhou.EOP.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The message rows: title, content and date, an unread mark, and in edit mode a check box for
 * each row, checked when its id is in getCheckedPositions.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageMo> mos;
    /**
     * Holds message ids, not positions. The adapter itself only clears it, so ids are added by the
     * caller through the returned list; a duplicate id still checks just its one row.
     */
    private final List<String> checkedIds = new ArrayList<>();
    private boolean slid;

    public MessageAdapter(Context context, List<MessageMo> mos) {
        this.context = context;
        this.mos = mos;
    }

    /** The ids of the checked messages. */
    public List<String> getCheckedPositions() {
        return checkedIds;
    }

    /** Shows the check boxes. */
    public void slideOpen() {
        slid = true;
        notifyDataSetChanged();
    }

    public void slideClose() {
        slid = false;
        notifyDataSetChanged();
    }

    /** Leaving edit mode forgets the checked ids. */
    public void setEditState(boolean edit) {
        // Entering edit mode keeps any ids already checked; either way the rows redraw.
        if (!edit) {
            checkedIds.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mos.size();
    }

    @Override
    public MessageMo getItem(int position) {
        return mos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field below is set on each bind, the check state and unread
        // mark included; leaving one out would show a value from another message.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
        }
        MessageMo mo = mos.get(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.message_check);
        check.setVisibility(slid ? View.VISIBLE : View.GONE);
        check.setChecked(checkedIds.contains(mo.getId()));
        ((TextView) convertView.findViewById(R.id.message_title)).setText(mo.getTitle());
        ((TextView) convertView.findViewById(R.id.message_content)).setText(mo.getContent());
        ((TextView) convertView.findViewById(R.id.message_date)).setText(mo.getCreateDate());
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
        // between read and unread. Any isRead other than "0", null included, hides the mark.
        convertView.findViewById(R.id.message_unread).setVisibility("0".equals(mo.getIsRead()) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
