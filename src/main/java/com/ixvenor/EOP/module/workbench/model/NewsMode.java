/*
 * Holds one news item as a plain bean of strings. The news adapter shows only title and date, but
 * its tap listener receives the whole item, so id and url travel with it.
 */
package com.ixvenor.EOP.module.workbench.model;

/** One news item of a plate. */
public class NewsMode {
    private String id;
    private String title;
    private String date;
    private String url;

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
