/*
 * Holds one message as fastjson parses it from the server's JSON. arrayMessageMoFromData turns a
 * JSON array into the list that the message adapter shows, filling fields through the setters by
 * key name. Every field is a string, the date and the read flag included, so checks on them
 * compare text.
 */
package com.ixvenor.EOP.module.workbench.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

/** One message of the message center: isRead "0" unread, "1" read; url opens it, if any. */
public class MessageMo {
    private String id;
    private String title;
    private String content;
    private String isRead;
    private String url;
    private String createDate;

    /**
     * Keys that an item lacks leave the matching fields null.
     */
    public static List<MessageMo> arrayMessageMoFromData(String json) {
        return JSON.parseArray(json, MessageMo.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
