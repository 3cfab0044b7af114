/*
 * Base of the app-tile grids. It binds each WorkTable to a freshly inflated tile with its name, an
 * icon loaded from the download URL, and a badge read from the unread map by app id; subclasses
 * call super.getView and then change the returned tile. workTables is the caller's own list,
 * stored by reference, so a change to it shows on the next notifyDataSetChanged.
 */
package com.ixvenor.EOP.module.workbench.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFImageHelper;
import com.ixvenor.EOP.module.workbench.model.WorkTable;
import com.jiuzhou.EOP.R;

import java.util.List;
import java.util.Map;

/** The app tiles of a grid, each with its icon, name and unread badge (by app id). */
public class ViewPageAdapter extends BaseAdapter {
    protected final Context context;
    protected final List<WorkTable> workTables;
    /**
     * Keyed by WorkTable id. Setting it does not redraw, so the caller must notify for new counts
     * to show.
     */
    private Map<String, Integer> unreadNums;

    public ViewPageAdapter(Context context, List<WorkTable> workTables) {
        this.context = context;
        this.workTables = workTables;
    }

    public void setUnreadNums(Map<String, Integer> unreadNums) {
        this.unreadNums = unreadNums;
    }

    @Override
    public int getCount() {
        return workTables == null ? 0 : workTables.size();
    }

    @Override
    public Object getItem(int position) {
        // A negative position yields null instead of throwing; a position past the end still
        // throws.
        return position < 0 ? null : workTables.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.work_table_gridview_item2, parent, false);
        WorkTable workTable = workTables.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView unread = (TextView) view.findViewById(R.id.tv_unread);
        name.setText(workTable.getName());
        // A null icon passes null instead of appending "null" to the base URL; icon_app_default is
        // given as the placeholder.
        MFImageHelper.loadImage(workTable.getIcon() == null ? null : CommConstants.URL_DOWN + workTable.getIcon(),
                icon, R.drawable.icon_app_default);
        Integer count = unreadNums == null ? null : unreadNums.get(workTable.getId());
        unread.setVisibility(count != null && count > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 read "99+", e.g. 150 gives "99+" and 7 gives "7". A zero or negative
        // count hides the badge on the line above, though its text is still set.
        unread.setText(count == null ? "" : count > 99 ? "99+" : String.valueOf(count));
        return view;
    }
}
