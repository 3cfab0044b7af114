/*
 * Loads every kept message of the found message's chat from IMDBFactory and shows each as sender,
 * time and content in a plain list, then scrolls to the row whose id matches the found message.
 */
package com.briroza.platform.im.module.record.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.im.R;
import com.briroza.platform.im.db.IMDBFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * A found message ("message") among the kept messages of its chat, titled "title"; the list
 * opens at that message.
 */
public class NetChatSearchResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_net_chat_search_result);
        ((TextView) findViewById(R.id.common_top_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.common_top_img_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MessageBean message = (MessageBean) getIntent().getSerializableExtra("message");
        // getRecords chooses the group or the one-to-one query from the message's room name, so
        // the extra must carry the room name or the sender and receiver.
        List<MessageBean> records = IMDBFactory.getInstance(this).getRecordsManager().getRecords(message);
        List<String> rows = new ArrayList<>();
        int selected = 0;
        for (MessageBean msg : records) {
            // rows.size() before the add is the index this message's row will get; when nothing
            // matches, the list opens at the top.
            if (msg.getId().equals(message.getId())) {
                selected = rows.size();
            }
            rows.add(msg.getSenderName() + "  " + msg.getTime() + "\n" + msg.getContent());
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setSelection(selected);
    }
}
