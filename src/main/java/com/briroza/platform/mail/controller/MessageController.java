package com.briroza.platform.mail.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briroza.platform.mail.bean.Account;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail over SMTP. Messages waiting to be sent lie in the outbox, files/outbox/*.eml; each
 * leaves it once the server has taken it.
 */
public class MessageController {
    private static final String TAG = "MessageController";
    private static MessageController instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MessageController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MessageController getInstance(Context context) {
        if (instance == null) {
            instance = new MessageController(context);
        }
        return instance;
    }

    /**
     * Sends the outbox in the background. With notify, the outcome is broadcast as
     * "action.send.mail.success" or "action.send.mail.failed"; the listener, if any, runs when
     * the outbox has been gone through. No account means nothing to send.
     */
    public void sendPendingMessages(final Account account, final boolean notify, final Runnable listener) {
        if (account == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File[] pending = new File(context.getFilesDir(), "outbox").listFiles();
                boolean failed = false;
                if (pending != null) {
                    Session session = Session.getInstance(account.getProperties());
                    for (File file : pending) {
                        try (InputStream in = new FileInputStream(file)) {
                            MimeMessage message = new MimeMessage(session, in);
                            Transport.send(message, account.getEmail(), account.getPassword());
                        } catch (Exception e) {
                            Log.e(TAG, "send " + file.getName(), e);
                            failed = true;
                            continue;
                        }
                        file.delete();
                    }
                }
                if (notify && pending != null && pending.length > 0) {
                    context.sendBroadcast(new Intent(failed ? "action.send.mail.failed" : "action.send.mail.success"));
                }
                if (listener != null) {
                    listener.run();
                }
            }
        });
    }
}
