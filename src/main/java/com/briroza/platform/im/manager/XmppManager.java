package com.briroza.platform.im.manager;

/**
 * Holds the chat (XMPP) connection.
 */
public class XmppManager {
    private static XmppManager instance;
    private boolean connected;

    public static synchronized XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }
}
