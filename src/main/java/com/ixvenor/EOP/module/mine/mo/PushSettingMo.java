package com.ixvenor.EOP.module.mine.mo;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**
 * 一个应用的推送设置（notice-config 接口的 objValue）
 */
public class PushSettingMo implements Serializable {
    private String appKey;
    private boolean enableAlert;

    public static PushSettingMo objectFromData(String str) {
        return JSON.parseObject(str, PushSettingMo.class);
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isEnableAlert() {
        return enableAlert;
    }

    public void setEnableAlert(boolean enableAlert) {
        this.enableAlert = enableAlert;
    }
}
