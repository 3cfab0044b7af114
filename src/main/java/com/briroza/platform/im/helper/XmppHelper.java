package com.briroza.platform.im.helper;

import android.content.Context;

/**
 * Signs the user in to the chat (XMPP) server.
 */
public class XmppHelper {
    private final Context context;

    public XmppHelper(Context context) {
        this.context = context;
    }

    public void loginXMPP() {
    }
}
