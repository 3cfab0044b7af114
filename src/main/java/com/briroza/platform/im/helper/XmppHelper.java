/*
 * Reads the stored login name and token and, when both are present, starts a thread that builds an
 * XMPP configuration, connects, logs in and hands the live connection to XmppManager. Failure is
 * only logged. Each call opens a new connection of its own.
 */
package com.briroza.platform.im.helper;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.im.manager.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * Signs the user in to the chat (XMPP) server at the server code's host, with the login name and
 * the token that sign-in returned, in the background. A refused or absent server leaves the
 * connection closed; the next screen's resume tries again.
 */
public class XmppHelper {
    public static final int DEFAULT_XMPP_PORT = 5222;
    private final Context context;

    public XmppHelper(Context context) {
        this.context = context;
    }

    public void loginXMPP() {
        final String user = MFSPHelper.getString("empAdname");
        final String token = MFSPHelper.getString("openFireToken");
        // Without either value there is nothing to sign in with, so no thread starts.
        if (StringUtils.empty(user) || StringUtils.empty(token)) {
            return;
        }
        // Connecting and logging in are network calls, which Android forbids on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XMPPTCPConnection connection = null;
                try {
                    // The chat server is the API URL's host, used both as the XMPP domain and as
                    // the address to connect to.
                    String host = Uri.parse(CommConstants.HTTP_API_URL).getHost();
                    int port = MFSPHelper.getInteger("xmppPort");
                    // A stored port of 0 or less falls back to DEFAULT_XMPP_PORT, 5222.
                    XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(host)
                            .setHost(host)
                            .setPort(port > 0 ? port : DEFAULT_XMPP_PORT)
                            .setUsernameAndPassword(user, token)
                            .setResource("android")
                            .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                            .build();
                    connection = new XMPPTCPConnection(config);
                    connection.connect().login();
                    XmppManager.getInstance().setConnection(connection);
                } catch (Exception e) {
                    Log.e("XmppHelper", "chat sign-in failed: " + e);
                    // Closes a connection that got as far as connecting before login failed;
                    // XmppManager is left as it was.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
