package com.briroza.platform.im.helper;

import com.briroza.platform.im.manager.XmppManager;

/**
 * The chat service's controls.
 */
public class ServiceHelper {
    /** Ends the chat connection. */
    public void stopService() {
        XmppManager.getInstance().disconnect();
    }
}
