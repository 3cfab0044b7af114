/*
 * Serializable holder for one app's alert settings, built from JSON by fastjson through the two
 * static helpers, one for a single object and one for an array; being Serializable lets a list row
 * pass it to the settings screen as an intent extra.
 */
package com.ixvenor.EOP.module.mine.mo;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * One app's alert settings for the signed-in user.
 */
public class PushSettingMo implements Serializable {
    private String appId, appKey, appName;
    /**
     * The four switches are false when their keys are absent from the JSON.
     */
    private boolean enableAlert, doNotice, doTone, doVibration;

    public static PushSettingMo objectFromData(String json) {
        // fastjson fills these properties by matching JSON keys to the setters.
        return JSON.parseObject(json, PushSettingMo.class);
    }

    public static List<PushSettingMo> arrayPushSettingMoFromData(String json) {
        // Returns one object per array element, in the array's order.
        return JSON.parseArray(json, PushSettingMo.class);
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean isEnableAlert() {
        return enableAlert;
    }

    public void setEnableAlert(boolean enableAlert) {
        this.enableAlert = enableAlert;
    }

    public boolean isDoNotice() {
        return doNotice;
    }

    public void setDoNotice(boolean doNotice) {
        this.doNotice = doNotice;
    }

    public boolean isDoTone() {
        return doTone;
    }

    public void setDoTone(boolean doTone) {
        this.doTone = doTone;
    }

    public boolean isDoVibration() {
        return doVibration;
    }

    public void setDoVibration(boolean doVibration) {
        this.doVibration = doVibration;
    }
}
