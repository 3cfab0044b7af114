/*
 * Turns a string map into JSON object text, e.g. {"a":"1"}.
 */
package com.briroza.platform.framework.utils;

import org.json.JSONObject;

import java.util.Map;

public class Obj2JsonUtils {
    public static String map2json(Map<String, String> map) {
        return new JSONObject(map).toString();
    }
}
