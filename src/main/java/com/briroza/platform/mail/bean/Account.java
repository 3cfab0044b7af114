package com.briroza.platform.mail.bean;

import java.util.Properties;

/**
 * 邮箱账号：地址、密码和邮件服务器（SMTP 发信，IMAP 收信）
 */
public class Account {
    private final String email;
    private final String password;
    private final String host;
    private final int smtpPort;
    private final int imapPort;

    public Account(String email, String password, String host, int smtpPort, int imapPort) {
        this.email = email;
        this.password = password;
        this.host = host;
        this.smtpPort = smtpPort;
        this.imapPort = imapPort;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    /** The JavaMail settings of this account's servers. */
    public Properties getProperties() {
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", String.valueOf(smtpPort));
        props.put("mail.smtp.auth", "true");
        props.put("mail.imap.host", host);
        props.put("mail.imap.port", String.valueOf(imapPort));
        return props;
    }
}
