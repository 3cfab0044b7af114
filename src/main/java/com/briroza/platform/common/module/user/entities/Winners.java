/*
 * Maps a JSON array of activity participants to objects, with fastjson matching each key to the
 * setter of the same name.
 */
package com.briroza.platform.common.module.user.entities;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A user who joined an activity: name, office and the state of the joining.
 */
public class Winners {
    private String userName;
    private String officeName;
    private String userStatusDesc;

    /**
     * Returns one object for each element of the array.
     */
    public static List<Winners> arrayWinnersFromData(String json) {
        return JSON.parseArray(json, Winners.class);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getUserStatusDesc() {
        return userStatusDesc;
    }

    public void setUserStatusDesc(String userStatusDesc) {
        this.userStatusDesc = userStatusDesc;
    }
}
