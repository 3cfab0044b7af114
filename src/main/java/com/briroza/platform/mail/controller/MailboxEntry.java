package com.briroza.platform.mail.controller;

import android.content.Intent;
import android.util.Log;

import com.briroza.platform.common.application.BaseApplication;
import com.briroza.platform.mail.bean.Account;
import com.briroza.platform.mail.preferences.Preferences;

import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;

/**
 * The inbox's unread count, read over IMAP in the background and broadcast as
 * "com.briroza.platform.unread_email" with the int extra "unread" (the home tab's mail badge).
 */
public class MailboxEntry {

    public static void getUnread() {
        final Account account = Preferences.getCurrentAccount();
        if (account == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Store store = Session.getInstance(account.getProperties()).getStore("imap");
                    store.connect(account.getEmail(), account.getPassword());
                    try {
                        Folder inbox = store.getFolder("INBOX");
                        Intent intent = new Intent("com.briroza.platform.unread_email");
                        intent.putExtra("unread", inbox.getUnreadMessageCount());
                        BaseApplication.getInstance().sendBroadcast(intent);
                    } finally {
                        store.close();
                    }
                } catch (Exception e) {
                    Log.e("MailboxEntry", "unread", e);
                }
            }
        }).start();
    }
}
