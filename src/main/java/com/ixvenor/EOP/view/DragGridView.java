/*
 * A grid with drag to reorder. A long press records the tile's position and dims it, and from then
 * on this view takes every touch event itself until the finger lifts or the gesture is cancelled.
 * On a lift over a different tile, an adapter that is a DragAdapter reorders its list; otherwise
 * the grid rebinds its views to undo the dimming.
 */
package com.ixvenor.EOP.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.briroza.platform.framework.widget.CusGridView;

/**
 * A grid whose tiles a long press picks up; letting go over another tile moves the picked tile
 * there, in the adapter's own list.
 */
public class DragGridView extends CusGridView {
    public interface DragAdapter {
        void reorder(int from, int to);
    }

    /**
     * INVALID_POSITION means no drag is under way; any other value is the position of the picked
     * tile.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition != INVALID_POSITION) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                int from = dragPosition;
                // Reset before calling the adapter, so the next touch is handled as usual even if
                // reorder throws.
                dragPosition = INVALID_POSITION;
                if (action == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != from
                        && getAdapter() instanceof DragAdapter) {
                    ((DragAdapter) getAdapter()).reorder(from, target);
                } else {
                    // Rebinding all views restores the alpha of the dimmed tile when nothing
                    // moves.
                    invalidateViews();
                }
            }
            // While a drag is under way, moves are consumed, so the grid neither scrolls nor
            // clicks.
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
