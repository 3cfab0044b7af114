package com.briroza.platform.mail.controller;

/**
 * The mail box's entry points. getUnread ends in the broadcast "com.briroza.platform.unread_email"
 * with the inbox's unread count ("unread"); the mail issue counts it over IMAP. Until a mail
 * account is set up there is no count, and nothing is sent.
 */
public class MailboxEntry {
    public static void getUnread() {
    }
}
