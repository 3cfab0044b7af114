/*
 * Stand-in server's push settings (part of the company's EOP server): notice-config/save keeps the
 * signed-in user's alert switch per app key and answers with the stored setting.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class NoticeConfigApi {

    public NoticeConfigApi(final EopServer server) {
        server.route("/p/api/message/notice-config/save", (ex, path, body) -> {
            JSONObject user = server.user(ex);
            if (user == null) {
                EopServer.send(ex, 401, "{\"message\":\"用户凭证已过期\"}");
                return;
            }
            JSONObject in = JSON.parseObject(body);
            JSONObject mo = new JSONObject()
                    .fluentPut("appKey", in.getString("appKey"))
                    .fluentPut("loginName", user.getString("empAdname"))
                    .fluentPut("enableAlert", in.getBooleanValue("enableAlert"));
            JSONObject configs = server.data.getJSONObject("noticeConfigs");
            if (configs == null) {
                server.data.put("noticeConfigs", configs = new JSONObject());
            }
            configs.put(mo.getString("loginName") + "/" + mo.getString("appKey"), mo);
            EopServer.send(ex, 200, new JSONObject().fluentPut("ok", true).fluentPut("objValue", mo).toJSONString());
        });
    }
}
