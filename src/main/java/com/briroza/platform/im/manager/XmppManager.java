/*
 * Process-wide holder for the chat connection. All its methods lock the same object, so the
 * sign-in thread's setConnection can't interleave with a check or a disconnect from another
 * thread. isConnected counts a connection only once it is signed in, not merely opened.
 */
package com.briroza.platform.im.manager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * Holds the chat (XMPP) connection that XmppHelper signs in.
 */
public class XmppManager {
    private static XmppManager instance;
    private XMPPTCPConnection connection;

    public static synchronized XmppManager getInstance() {
        if (instance == null) {
            instance = new XmppManager();
        }
        return instance;
    }

    public synchronized boolean isConnected() {
        return connection != null && connection.isAuthenticated();
    }

    public synchronized void setConnection(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    public synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
