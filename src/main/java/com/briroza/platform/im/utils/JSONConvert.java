package com.briroza.platform.im.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.briroza.platform.common.entities.MessageBean;
import com.briroza.platform.common.module.user.db.UserDao;
import com.briroza.platform.common.module.user.entities.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Turns the chat server's JSON into the app's objects. */
public class JSONConvert {

    /**
     * A JSON array of chat messages, under "messageBean" as an ArrayList, each with its sender's
     * name from the org database (the login name when the sender isn't there).
     */
    public static Map<String, Object> json2MessageBean(String json, Context ctx) {
        ArrayList<MessageBean> list = new ArrayList<>(JSON.parseArray(json, MessageBean.class));
        UserDao dao = UserDao.getInstance(ctx);
        for (MessageBean msg : list) {
            UserInfo user = dao.getUserInfoByADName(msg.getSender());
            msg.setSenderName(user == null ? msg.getSender() : user.getEmpCname());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("messageBean", list);
        return map;
    }
}
