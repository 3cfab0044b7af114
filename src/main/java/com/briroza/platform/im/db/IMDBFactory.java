/*
 * SQLite store for chat messages in one im_records table. A single helper per process, built on
 * the application context, hands out a RecordsManager. RecordsManager writes fetched messages
 * keyed by id and reads back one chat's messages: group chats by room name, one-to-one chats by
 * the pair of people. With version 1 and an empty onUpgrade, the table is made only when the file
 * is first created.
 */
package com.briroza.platform.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.briroza.platform.common.entities.MessageBean;

import java.util.ArrayList;
import java.util.List;

/** The local chat store (im.db): the chat messages the app has fetched. */
public class IMDBFactory extends SQLiteOpenHelper {
    private static IMDBFactory instance;
    private final RecordsManager recordsManager = new RecordsManager();

    private IMDBFactory(Context context) {
        // The application context keeps the singleton from holding on to whichever activity asked
        // first.
        super(context.getApplicationContext(), "im.db", null, 1);
    }

    public static synchronized IMDBFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IMDBFactory(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE im_records (id TEXT PRIMARY KEY, sender TEXT, receiver TEXT, room_name TEXT,"
                + " content TEXT, time TEXT, sender_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public RecordsManager getRecordsManager() {
        return recordsManager;
    }

    /** The chat messages, one row each by id. */
    public class RecordsManager {

        /** Keeps the messages, in db's transaction when one is given, else in the store's own. */
        public void insertRecords(List<MessageBean> records, SQLiteDatabase db) {
            // When the caller passes a db, the caller owns the transaction, so this method neither
            // begins nor ends one.
            SQLiteDatabase target = db == null ? getWritableDatabase() : db;
            if (db == null) target.beginTransaction();
            try {
                for (MessageBean msg : records) {
                    ContentValues values = new ContentValues();
                    values.put("id", msg.getId());
                    values.put("sender", msg.getSender());
                    values.put("receiver", msg.getReceiver());
                    values.put("room_name", msg.getRoomName());
                    values.put("content", msg.getContent());
                    values.put("time", msg.getTime());
                    values.put("sender_name", msg.getSenderName());
                    // Replace on conflict means a message fetched again with the same id
                    // overwrites its row instead of failing, so repeated fetches leave one row per
                    // id.
                    target.insertWithOnConflict("im_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                if (db == null) target.setTransactionSuccessful();
            } finally {
                // Ends the transaction even when an insert throws; if setTransactionSuccessful has
                // not run, the whole batch is rolled back.
                if (db == null) target.endTransaction();
            }
        }

        /** The kept messages of msg's chat (its group, or its two people), oldest first. */
        public List<MessageBean> getRecords(MessageBean msg) {
            // Rows with no room name are one-to-one, and the query matches both directions: sender
            // a with receiver b finds both the a-to-b and the b-to-a messages. time is TEXT, so
            // rows are ordered as strings, with id breaking ties.
            Cursor c = msg.getRoomName() != null
                    ? getReadableDatabase().rawQuery("select * from im_records where room_name = ? order by time, id",
                    new String[]{msg.getRoomName()})
                    : getReadableDatabase().rawQuery("select * from im_records where room_name is null and"
                    + " ((sender = ? and receiver = ?) or (sender = ? and receiver = ?)) order by time, id",
                    new String[]{msg.getSender(), msg.getReceiver(), msg.getReceiver(), msg.getSender()});
            List<MessageBean> list = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    MessageBean bean = new MessageBean();
                    // The column indexes follow the CREATE TABLE order, which select * returns.
                    bean.setId(c.getString(0));
                    bean.setSender(c.getString(1));
                    bean.setReceiver(c.getString(2));
                    bean.setRoomName(c.getString(3));
                    bean.setContent(c.getString(4));
                    bean.setTime(c.getString(5));
                    bean.setSenderName(c.getString(6));
                    list.add(bean);
                }
            } finally {
                c.close();
            }
            return list;
        }
    }
}
