package com.briroza.platform.mail.preferences;

import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.mail.bean.Account;

/**
 * The signed-in user's mail account: the address the sign-in keeps ("email_address") with the
 * user's password, on the mail server "mail_host" (by default the EOP server's host), SMTP port
 * "mail_smtp_port" (25) and IMAP port "mail_imap_port" (143).
 */
public class Preferences {

    /** Null while the user has no mail address. */
    public static Account getCurrentAccount() {
        String email = MFSPHelper.getString("email_address");
        if (StringUtils.empty(email)) {
            return null;
        }
        String host = MFSPHelper.getString("mail_host");
        if (StringUtils.empty(host)) {
            host = MFSPHelper.getString("ip").split(":")[0];
        }
        int smtpPort = MFSPHelper.getInteger("mail_smtp_port");
        int imapPort = MFSPHelper.getInteger("mail_imap_port");
        return new Account(email, MFSPHelper.getString("password"), host,
                smtpPort > 0 ? smtpPort : 25, imapPort > 0 ? imapPort : 143);
    }
}
