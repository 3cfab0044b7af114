/*
 * The stand-in server's message and chat endpoints: the message center (paged list, read, read
 * all, delete), chat requests (list, agree, remove), chat record search and who may start a chat.
 * Data starts from stubs/server/seed-im.json.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ImApi {
    private final EopServer server;

    public ImApi(EopServer server) throws IOException {
        this.server = server;
        server.data.putAll(JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-im.json").toPath()),
                StandardCharsets.UTF_8)));
        server.route("/p/api/message/messageList", (ex, path, body) -> withUser(ex, u -> messageList(u, JSON.parseObject(body))));
        server.route("/p/api/message/read", (ex, path, body) -> withUser(ex, u -> {
            List<String> ids = Arrays.asList(HomeApi.query(ex, "ids").split(","));
            for (JSONObject m : messages(u)) {
                if (ids.contains(m.getString("id"))) m.put("isRead", "1");
            }
            return EopServer.ok(null);
        }));
        server.route("/p/api/message/readAll", (ex, path, body) -> withUser(ex, u -> {
            for (JSONObject m : messages(u)) m.put("isRead", "1");
            return EopServer.ok(null);
        }));
        server.route("/p/api/message/delete", (ex, path, body) -> withUser(ex, u -> {
            List<String> ids = Arrays.asList(HomeApi.query(ex, "ids").split(","));
            server.data.getJSONArray("messages").removeIf(m -> ((JSONObject) m).getString("loginName").equals(u.getString("empAdname"))
                    && ids.contains(((JSONObject) m).getString("id")));
            return EopServer.ok(null);
        }));
        server.route("/r/chat/permissionRecord/list", (ex, path, body) ->
                withUser(ex, u -> records(u, HomeApi.query(ex, "keywords"))));
        server.route("/r/chat/permissionRecord/change", (ex, path, body) -> withUser(ex, u -> change(u, JSON.parseObject(body))));
        server.route("/r/chat/getPermission", (ex, path, body) -> withUser(ex, u -> {
            JSONObject p = permission(u.getString("empAdname"));
            return ok(new JSONObject().fluentPut("type", p.getString("type") == null ? "0" : p.getString("type")));
        }));
        server.route("/r/chat/changePermission", (ex, path, body) -> withUser(ex, u -> {
            permission(u.getString("empAdname")).fluentPut("type", JSON.parseObject(body).getString("type"))
                    .put("modified", System.currentTimeMillis());
            return ok(null);
        }));
        server.route("/r/chat/record/search", (ex, path, body) -> withUser(ex, u -> chatSearch(ex, false)));
        server.route("/r/chat/record/groupSearch", (ex, path, body) -> withUser(ex, u -> chatSearch(ex, true)));
    }

    /** The user's messages, newest first. */
    private List<JSONObject> messages(JSONObject u) {
        List<JSONObject> list = server.data.getJSONArray("messages").toJavaList(JSONObject.class);
        list.removeIf(m -> !m.getString("loginName").equals(u.getString("empAdname")));
        list.sort(Comparator.comparingInt((JSONObject m) -> m.getIntValue("id")).reversed());
        return list;
    }

    /** One page after lastId, read state and keyword filtered. */
    private String messageList(JSONObject u, JSONObject req) {
        String key = req.getString("keyWords"), filter = req.getString("readFilter"), lastId = req.getString("lastId");
        JSONArray page = new JSONArray();
        for (JSONObject m : messages(u)) {
            if ((lastId.isEmpty() || m.getIntValue("id") < Integer.parseInt(lastId))
                    && (filter.isEmpty() || filter.equals(m.getString("isRead")))
                    && (m.getString("title").contains(key) || m.getString("content").contains(key))
                    && page.size() < req.getIntValue("pageSize")) {
                JSONObject copy = new JSONObject(new java.util.HashMap<>(m));
                if (!m.getString("url").isEmpty()) copy.put("url", server.url(m.getString("url")));
                page.add(copy);
            }
        }
        return ok(page.toJSONString());
    }

    /** The requests to the user not removed, pending first, each group newest first. */
    private String records(JSONObject u, String keywords) {
        List<JSONObject> list = server.data.getJSONArray("permissionRecords").toJavaList(JSONObject.class);
        list.removeIf(r -> !r.getString("recordLoginName").equals(u.getString("empAdname")) || "3".equals(r.getString("status"))
                || keywords != null && !r.getString("loginName").contains(keywords)
                && !server.userByName(r.getString("loginName")).getString("empCname").contains(keywords));
        list.sort(Comparator.comparing((JSONObject r) -> "1".equals(r.getString("status")))
                .thenComparing(Comparator.comparing((JSONObject r) -> r.getString("commitDate")).reversed()));
        return ok(JSON.toJSONString(list));
    }

    /** Agrees to (status 1) or removes (status 3) a request; the user's approved names follow. */
    private String change(JSONObject u, JSONObject req) {
        for (Object o : server.data.getJSONArray("permissionRecords")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("loginName").equals(req.getString("loginName")) && r.getString("recordLoginName").equals(u.getString("empAdname"))) {
                r.put("status", req.getString("status"));
                JSONObject p = permission(u.getString("empAdname"));
                Set<String> names = new LinkedHashSet<>(Arrays.asList(p.getString("approvedLoginNames").split(",")));
                names.remove("");
                if ("1".equals(req.getString("status"))) names.add(r.getString("loginName")); else names.remove(r.getString("loginName"));
                p.fluentPut("approvedLoginNames", String.join(",", names)).put("modified", System.currentTimeMillis());
                return records(u, null);
            }
        }
        return "{\"ok\":false,\"message\":\"no such request\"}";
    }

    /** The user's chat permission row, made when missing. */
    private JSONObject permission(String loginName) {
        for (Object o : server.data.getJSONArray("chatPermissions")) {
            if (((JSONObject) o).getString("loginName").equals(loginName)) return (JSONObject) o;
        }
        JSONObject p = new JSONObject().fluentPut("loginName", loginName).fluentPut("approvedLoginNames", "");
        server.data.getJSONArray("chatPermissions").add(p);
        return p;
    }

    /** The messages of one chat (either way) or of one group that hold the text, under "data". */
    private String chatSearch(HttpExchange ex, boolean group) throws Exception {
        String text = HomeApi.query(ex, "context"), sender = HomeApi.query(ex, "sender"), receiver = HomeApi.query(ex, "receiver");
        JSONArray hits = new JSONArray();
        for (Object o : server.data.getJSONArray("chatRecords")) {
            JSONObject m = (JSONObject) o;
            boolean inChat = group ? m.getString("roomName") != null && m.getString("roomName").equals(HomeApi.query(ex, "roomName"))
                    : m.getString("roomName") == null && (m.getString("sender").equals(sender) && m.getString("receiver").equals(receiver)
                    || m.getString("sender").equals(receiver) && m.getString("receiver").equals(sender));
            if (inChat && m.getString("content").contains(text)) hits.add(m);
        }
        return new JSONObject().fluentPut("data", hits.toJSONString()).toJSONString();
    }

    private static String ok(Object objValue) {
        return new JSONObject().fluentPut("ok", true).fluentPut("objValue", objValue).toJSONString();
    }

    private interface UserAnswer {
        String answer(JSONObject user) throws Exception;
    }

    private void withUser(HttpExchange ex, UserAnswer answer) throws Exception {
        JSONObject user = server.user(ex);
        if (user == null) {
            EopServer.send(ex, 401, "{\"code\":401,\"ok\":false,\"message\":\"not signed in\"}");
        } else {
            EopServer.send(ex, 200, answer.answer(user));
        }
    }
}
