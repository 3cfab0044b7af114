package com.briroza.platform.sc.entities;

/**
 * A comment on a zone post; touserId names the commenter that it replies to ("0" or empty: none).
 */
public class Comment {
    private String id;
    private String userId;
    private String touserId;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTouserId() {
        return touserId;
    }

    public void setTouserId(String touserId) {
        this.touserId = touserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
