package com.ixvenor.EOP.utils;

import com.alibaba.fastjson.JSON;
import com.ixvenor.EOP.module.workbench.model.WorkTableCategory;

import java.util.List;

public class Json2ObjUtils {
    /** The app groups in the "data" of a module list answer. */
    public static List<WorkTableCategory> getAllmodules(String json) {
        return JSON.parseArray(JSON.parseObject(json).getString("data"), WorkTableCategory.class);
    }
}
