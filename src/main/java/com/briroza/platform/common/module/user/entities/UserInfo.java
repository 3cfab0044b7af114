/*
 * Holds one user's data as a bean. UserDao fills it from sys_user rows, and Json2ObjUtils fills it
 * from the sign-in answer through its setters. LoginTask reads the OpenFire token from it. Of the
 * database readers, only getUserInfoById fills the backup numbers and the remark.
 */
package com.briroza.platform.common.module.user.entities;

import java.io.Serializable;

public class UserInfo implements Serializable {
    /**
     * deltaFlag drives UserDao: "D" deletes the row and any other value replaces it. openFireToken
     * is copied into BaseApplication.Token at sign-in. backupMobile, backupTel and selfRemark live
     * in columns that addOwnColumns adds.
     */
    private String id, orgId, empAdname, empCname, empId, mail, phone, mphone, avatar, gender, positionName, otherOfficeIds, otherPositionNames, options, deltaFlag, openFireToken, backupMobile, backupTel, selfRemark;
    /**
     * sort is numeric here; UserDao reads it with getInt and orders an org's users by it.
     */
    private int sort, callCount;
    private boolean superAccountLogin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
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

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMphone() {
        return mphone;
    }

    public void setMphone(String mphone) {
        this.mphone = mphone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public String getOtherOfficeIds() {
        return otherOfficeIds;
    }

    public void setOtherOfficeIds(String otherOfficeIds) {
        this.otherOfficeIds = otherOfficeIds;
    }

    public String getOtherPositionNames() {
        return otherPositionNames;
    }

    public void setOtherPositionNames(String otherPositionNames) {
        this.otherPositionNames = otherPositionNames;
    }

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public String getDeltaFlag() {
        return deltaFlag;
    }

    public void setDeltaFlag(String deltaFlag) {
        this.deltaFlag = deltaFlag;
    }

    public String getOpenFireToken() {
        return openFireToken;
    }

    public void setOpenFireToken(String openFireToken) {
        this.openFireToken = openFireToken;
    }

    public String getBackupMobile() {
        return backupMobile;
    }

    public void setBackupMobile(String backupMobile) {
        this.backupMobile = backupMobile;
    }

    public String getBackupTel() {
        return backupTel;
    }

    public void setBackupTel(String backupTel) {
        this.backupTel = backupTel;
    }

    public String getSelfRemark() {
        return selfRemark;
    }

    public void setSelfRemark(String selfRemark) {
        this.selfRemark = selfRemark;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getCallCount() {
        return callCount;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public boolean isSuperAccountLogin() {
        return superAccountLogin;
    }

    public void setSuperAccountLogin(boolean superAccountLogin) {
        this.superAccountLogin = superAccountLogin;
    }

    /** The name's spelling, which the login name is. */
    public String getFirstNameSpell() {
        // Returns the login name's value itself, so setting empAdname changes this result too.
        return empAdname;
    }
}
