package com.briroza.platform.sc.manager;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.platform.common.api.IZoneManager;
import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.framework.core.okhttp.callback.StringCallback;
import com.briroza.platform.framework.manager.HttpManager;
import com.briroza.platform.framework.utils.StringUtils;
import com.briroza.platform.sc.entities.Zone;

import java.util.List;

import okhttp3.Call;

/**
 * The zone's calls to the server (CommConstants.URL_ZONE), each answered to the caller's handler.
 */
public class ZoneManager implements IZoneManager {
    public static final int MSG_LIST = 20;
    public static final int MSG_ZONE = 21;
    public static final int MSG_DELETED = 22;
    public static final int MSG_DONE = 23;
    public static final int MSG_ERROR = 24;

    private final Context context;

    public ZoneManager(Context context) {
        this.context = context;
    }

    @Override
    public void list(String userId, Handler handler) {
        HttpManager.getJsonWithToken(CommConstants.URL_ZONE + "list" + (StringUtils.notEmpty(userId) ? "?userId=" + userId : ""),
                new Answer(handler, MSG_LIST, 0));
    }

    @Override
    public void nice(String cId, String cUserId, String cancelFlag, int position, Handler handler) {
        post("nice", new JSONObject().fluentPut("cId", cId).fluentPut("cUserId", cUserId).fluentPut("cancel", cancelFlag),
                new Answer(handler, MSG_ZONE, position));
    }

    @Override
    public void share(String cId) {
        post("share", new JSONObject().fluentPut("cId", cId), new Answer(null, MSG_DONE, 0));
    }

    @Override
    public void saydel(String cId, int position, Handler handler) {
        post("delete", new JSONObject().fluentPut("cId", cId), new Answer(handler, MSG_DELETED, position));
    }

    @Override
    public void comment(String cId, String toUserId, String content, int position, Handler handler) {
        post("comment", new JSONObject().fluentPut("cId", cId).fluentPut("touserId", toUserId).fluentPut("content", content),
                new Answer(handler, MSG_ZONE, position));
    }

    @Override
    public void deleteComment(String cId, String commentId, int position, Handler handler) {
        post("comment/delete", new JSONObject().fluentPut("cId", cId).fluentPut("id", commentId),
                new Answer(handler, MSG_ZONE, position));
    }

    @Override
    public void publish(String content, List<String> imageNames, List<String> imageSizes, Handler handler) {
        post("publish", new JSONObject().fluentPut("content", content).fluentPut("imageNames", imageNames)
                .fluentPut("imageSizes", imageSizes), new Answer(handler, MSG_DONE, 0));
    }

    @Override
    public void manageList(int type, Handler handler) {
        HttpManager.getJsonWithToken(CommConstants.URL_ZONE + "manage?type=" + type, new Answer(handler, MSG_LIST, 0));
    }

    @Override
    public void isolate(String cId, String isolationState, Handler handler) {
        post("isolate", new JSONObject().fluentPut("cId", cId).fluentPut("isolationState", isolationState),
                new Answer(handler, MSG_DONE, 0));
    }

    private void post(String path, JSONObject body, Answer answer) {
        HttpManager.postJsonWithToken(CommConstants.URL_ZONE + path, body.toJSONString(), answer);
    }

    /** Hands the server's answer ({ok, data, message}) to the handler as the given message. */
    private static class Answer extends StringCallback {
        private final Handler handler;
        private final int what;
        private final int position;

        Answer(Handler handler, int what, int position) {
            this.handler = handler;
            this.what = what;
            this.position = position;
        }

        @Override
        public void onError(Call call, Exception e) {
            super.onError(call, e);
            if (handler != null) handler.obtainMessage(MSG_ERROR, e.getMessage()).sendToTarget();
        }

        @Override
        public void onResponse(String response) {
            if (handler == null) return;
            JSONObject res = JSON.parseObject(response);
            if (!res.getBooleanValue("ok")) {
                handler.obtainMessage(MSG_ERROR, res.getString("message")).sendToTarget();
            } else if (what == MSG_LIST) {
                JSONObject data = res.getJSONObject("data");
                handler.obtainMessage(MSG_LIST, data.getIntValue("messageCount"), 0,
                        data.getJSONArray("list").toJavaList(Zone.class)).sendToTarget();
            } else if (what == MSG_ZONE) {
                handler.obtainMessage(MSG_ZONE, position, 0, res.getObject("data", Zone.class)).sendToTarget();
            } else {
                handler.obtainMessage(what, position, 0).sendToTarget();
            }
        }
    }
}
