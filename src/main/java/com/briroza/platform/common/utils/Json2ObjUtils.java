/*
 * Turns the text of a JSON object into a UserInfo with fastjson, which matches keys to the bean's
 * setters.
 */
package com.briroza.platform.common.utils;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.module.user.entities.UserInfo;

public class Json2ObjUtils {
    public static UserInfo getUserInfoFromJson(String json) {
        return JSON.parseObject(json, UserInfo.class);
    }
}
