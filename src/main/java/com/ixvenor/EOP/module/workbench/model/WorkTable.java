package com.ixvenor.EOP.module.workbench.model;

import java.io.Serializable;

/**
 * One app of the home tab. type "internal_app" opens the screen that androidAccessUrl names in
 * this app; "web_app" opens url in WebViewActivity and "cordova_app" in CordovaWebViewActivity.
 * Two apps are the same app when their ids are.
 */
public class WorkTable implements Serializable {
    private String id;
    private String code;
    private String name;
    private String icon;
    private String type;
    private String androidAccessUrl;
    private String url;
    private int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAndroidAccessUrl() {
        return androidAccessUrl;
    }

    public void setAndroidAccessUrl(String androidAccessUrl) {
        this.androidAccessUrl = androidAccessUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WorkTable && id != null && id.equals(((WorkTable) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
