package com.ixvenor.EOP.module.applyIm.mo;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A chat request that loginName sent to recordLoginName: status "1" approved, "3" removed, any
 * other pending. A header row has only its remarks.
 */
public class IMPermissionMo {
    private String loginName;
    private String recordLoginName;
    private String status;
    private String remarks;
    private String commitDate;

    public IMPermissionMo() {
    }

    public IMPermissionMo(String remarks) {
        this.remarks = remarks;
    }

    public static List<IMPermissionMo> arrayIMPermissionMoFromData(String json) {
        return JSON.parseArray(json, IMPermissionMo.class);
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getRecordLoginName() {
        return recordLoginName;
    }

    public void setRecordLoginName(String recordLoginName) {
        this.recordLoginName = recordLoginName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getCommitDate() {
        return commitDate;
    }

    public void setCommitDate(String commitDate) {
        this.commitDate = commitDate;
    }
}
