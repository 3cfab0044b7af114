package com.ixvenor.EOP.module.home;

import com.alibaba.fastjson.JSON;

import java.util.List;

/** One banner: its image (name, under URL_DOWN) and the link it opens, or an SSO link by id. */
public class BannerMo {
    private String id;
    private String name;
    private String link;
    private boolean ssoLogin;

    public static List<BannerMo> arrayBannerMoFromData(String json) {
        return JSON.parseArray(json, BannerMo.class);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isSsoLogin() {
        return ssoLogin;
    }

    public void setSsoLogin(boolean ssoLogin) {
        this.ssoLogin = ssoLogin;
    }
}
