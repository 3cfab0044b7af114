package com.briroza.platform.framework.view.tree;

import com.briroza.platform.common.R;

/**
 * One row of the org tree: a department (objname set, userId null) or a user (userId set, the same
 * as id, objname empty). checked is 0 unticked, 1 ticked, 2 not selectable.
 */
public class Node {
    private String id;
    private String pId;
    private String userId;
    private String objname = "";
    private String gender;
    private String avatar;
    private String empAdname;
    private String empCname;
    private int level;
    private int checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getObjname() {
        return objname;
    }

    public void setObjname(String objname) {
        this.objname = objname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmpAdname() {
        return empAdname;
    }

    public void setEmpAdname(String empAdname) {
        this.empAdname = empAdname;
    }

    public String getEmpCname() {
        return empCname;
    }

    public void setEmpCname(String empCname) {
        this.empCname = empCname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked, String action) {
        this.checked = checked;
    }

    /** The rows are a flat list of one level with no parent row, so there is nothing to pass on. */
    public void setParentChecked(int checked, String action) {
    }

    public void setUnChecked() {
        checked = 0;
    }

    public int getIcon() {
        return R.drawable.icon_org;
    }
}
