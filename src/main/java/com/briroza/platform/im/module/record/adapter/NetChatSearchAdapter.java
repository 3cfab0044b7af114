/*
 * Binds search results to rows. setItems swaps the contents of the list the adapter was given and
 * sets the key to mark. getView fills in sender, time and content, colours each match of the key,
 * and routes a tap on the row to the item listener with that row's message.
 */
package com.briroza.platform.im.module.record.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.im.R;

import java.util.List;

/** The chat messages that a search found: sender, time, and the content with the key in colour. */
public class NetChatSearchAdapter extends BaseAdapter {
    private final Context context;
    private final List<MessageBean> items;
    private final int groupType;
    private String key = "";
    private OnItemClickListener onItemClickListener;

    public NetChatSearchAdapter(Context context, List<MessageBean> items, int groupType) {
        this.context = context;
        this.items = items;
        this.groupType = groupType;
    }

    public interface OnItemClickListener {
        void onItemClick(MessageBean msg);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** Shows these messages in place of the earlier ones, key highlighted. */
    public void setItems(String key, List<MessageBean> items) {
        this.key = key;
        // Edits the list passed to the constructor in place, so the caller's list changes with it.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused and only a missing one is inflated; every field and the click listener
        // are set again below, so a reused row shows and reports its new message.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_item_net_chat_search, parent, false);
        }
        final MessageBean msg = items.get(position);
        ((TextView) convertView.findViewById(R.id.chat_sender)).setText(msg.getSenderName());
        ((TextView) convertView.findViewById(R.id.chat_time)).setText(msg.getTime());
        // A message with null content shows as empty text.
        String content = msg.getContent() == null ? "" : msg.getContent();
        SpannableString text = new SpannableString(content);
        // Finds matches left to right, case-sensitively, resuming after each match so matches
        // don't overlap: key aa in aaaa marks 0-2 and 2-4. An empty key is skipped, because
        // indexOf of an empty string would keep matching at the same place.
        for (int i = key.isEmpty() ? -1 : content.indexOf(key); i >= 0; i = content.indexOf(key, i + key.length())) {
            text.setSpan(new ForegroundColorSpan(Color.rgb(0x0D, 0x74, 0xD8)), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) convertView.findViewById(R.id.chat_content)).setText(text);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(msg);
                }
            }
        });
        return convertView;
    }
}
