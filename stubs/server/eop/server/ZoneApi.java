/*
 * Part of the stand-in EOP server: the zone's posts, likes, comments, shares, isolation and
 * the users' unread zone messages, seeded from stubs/server/seed-zone.json into the server's data.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ZoneApi {
    private final EopServer server;
    /** the posts, newest first */
    private final JSONArray zones;
    /** user id → likes and comments of others on that user's posts, not yet read */
    private final JSONObject unread = new JSONObject();
    private int next = 100;

    interface Answer {
        String answer(JSONObject user, JSONObject req) throws Exception;
    }

    public ZoneApi(EopServer server) throws IOException {
        this.server = server;
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-zone.json").toPath()),
                StandardCharsets.UTF_8));
        zones = seed.getJSONArray("zones");
        server.data.put("zones", zones);
        server.data.put("zoneUnread", unread);
        for (Object admin : seed.getJSONArray("admins")) {
            server.userByName((String) admin).put("isPermission", true);
        }
        for (Object name : seed.getJSONArray("pictures")) {
            server.writeFile((String) name, Png.solid(120, 160, 200, 40, 30));
        }
        for (Object name : seed.getJSONArray("videos")) {
            server.writeFile((String) name, "video".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject backgrounds = seed.getJSONObject("backgrounds");
        server.route("/p/api/zone/background/", (ex, path, body) -> {
            String name = backgrounds.getString(path.substring(path.lastIndexOf('/') + 1));
            EopServer.send(ex, 200, name == null ? "{\"ok\":false}" : new JSONObject().fluentPut("ok", true)
                    .fluentPut("objValue", new JSONObject().fluentPut("backgroundImage", name)).toJSONString());
        });
        route("list", (u, req) -> list(u, query(req, "userId")));
        route("nice", (u, req) -> {
            JSONObject zone = zone(req);
            JSONArray likers = zone.getJSONArray("likers");
            likers.remove(u.getString("id"));
            if (!"1".equals(req.getString("cancel"))) {
                likers.add(u.getString("id"));
                notify(zone, u);
            }
            return EopServer.ok(out(zone));
        });
        route("comment", (u, req) -> {
            JSONObject zone = zone(req);
            zone.getJSONArray("comments").add(new JSONObject().fluentPut("id", "c" + next++).fluentPut("userId", u.getString("id"))
                    .fluentPut("touserId", req.getString("touserId")).fluentPut("content", req.getString("content")));
            notify(zone, u);
            return EopServer.ok(out(zone));
        });
        route("comment/delete", (u, req) -> {
            JSONObject zone = zone(req);
            for (Object o : zone.getJSONArray("comments")) {
                JSONObject c = (JSONObject) o;
                if (c.getString("id").equals(req.getString("id")) && c.getString("userId").equals(u.getString("id"))) {
                    zone.getJSONArray("comments").remove(c);
                    return EopServer.ok(out(zone));
                }
            }
            return "{\"ok\":false,\"message\":\"只能删除自己的评论\"}";
        });
        route("delete", (u, req) -> {
            JSONObject zone = zone(req);
            if (!zone.getString("cUserId").equals(u.getString("id"))) return "{\"ok\":false,\"message\":\"只能删除自己的说说\"}";
            zones.remove(zone);
            return EopServer.ok(null);
        });
        route("share", (u, req) -> {
            JSONObject zone = zone(req);
            zone.put("share", true);
            zone.put("shares", zone.getIntValue("shares") + 1);
            return EopServer.ok(null);
        });
        route("publish", (u, req) -> {
            JSONArray images = req.getJSONArray("imageNames");
            if (req.getString("content").trim().isEmpty() && (images == null || images.isEmpty())) {
                return "{\"ok\":false,\"message\":\"内容不能为空\"}";
            }
            zones.add(0, new JSONObject().fluentPut("cId", "z" + next++).fluentPut("cUserId", u.getString("id"))
                    .fluentPut("content", req.getString("content")).fluentPut("imageNames", images)
                    .fluentPut("imageSizes", req.getJSONArray("imageSizes")).fluentPut("likers", new JSONArray())
                    .fluentPut("comments", new JSONArray())
                    .fluentPut("dCreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return EopServer.ok(null);
        });
        route("manage", (u, req) -> {
            if (!u.getBooleanValue("isPermission")) return "{\"ok\":false,\"message\":\"没有权限\"}";
            String type = query(req, "type");
            JSONArray list = new JSONArray();
            for (Object o : zones) {
                JSONObject z = (JSONObject) o;
                String kind = "1".equals(z.getString("isolationState")) ? "3" : z.getBooleanValue("abnormal") ? "2" : "1";
                if (kind.equals(type)) list.add(out(z));
            }
            return EopServer.ok(new JSONObject().fluentPut("list", list));
        });
        route("isolate", (u, req) -> {
            if (!u.getBooleanValue("isPermission")) return "{\"ok\":false,\"message\":\"没有权限\"}";
            zone(req).put("isolationState", req.getString("isolationState"));
            return EopServer.ok(null);
        });
        // the page behind a single-sign-on link, opened with the user's own ticket
        route("sso", (u, req) -> new JSONObject().fluentPut("ok", true)
                .fluentPut("objValue", server.url(query(req, "page")) + "?ssoToken=" + req.getString("token")).toJSONString());
    }

    /** The feed (every post that isn't isolated, the pinned first) or one user's posts. */
    private String list(JSONObject user, String userId) {
        JSONArray list = new JSONArray();
        for (int pinned = 1; pinned >= 0; pinned--) {
            for (Object o : zones) {
                JSONObject z = (JSONObject) o;
                boolean shown = userId == null ? !"1".equals(z.getString("isolationState")) : userId.equals(z.getString("cUserId"));
                if (shown && "1".equals(z.getString("iTop")) == (pinned == 1)) list.add(out(z));
            }
        }
        if (user.getString("id").equals(userId)) unread.remove(userId);
        return EopServer.ok(new JSONObject().fluentPut("list", list).fluentPut("messageCount", unread.getIntValue(user.getString("id"))));
    }

    private void notify(JSONObject zone, JSONObject user) {
        String author = zone.getString("cUserId");
        if (!author.equals(user.getString("id"))) unread.put(author, unread.getIntValue(author) + 1);
    }

    private JSONObject out(JSONObject zone) {
        JSONObject copy = new JSONObject(new java.util.HashMap<>(zone));
        String link = zone.getString("link");
        if (link != null && link.startsWith("/")) copy.put("link", server.url(link));
        return copy;
    }

    private JSONObject zone(JSONObject req) {
        for (Object o : zones) {
            if (((JSONObject) o).getString("cId").equals(req.getString("cId"))) return (JSONObject) o;
        }
        throw new IllegalArgumentException("no such post " + req.getString("cId"));
    }

    private static String query(JSONObject req, String name) throws Exception {
        String query = req.getString("query");
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
        }
        return null;
    }

    /** A zone endpoint for a signed-in user; req is the JSON body with the query and token added. */
    private void route(String name, Answer answer) {
        server.route("/p/api/zone/" + name, (ex, path, body) -> {
            JSONObject user = server.user(ex);
            if (user == null) {
                EopServer.send(ex, 401, "{\"message\":\"not signed in\"}");
                return;
            }
            JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            req.put("query", ex.getRequestURI().getRawQuery());
            req.put("token", ex.getRequestHeaders().getFirst("token"));
            EopServer.send(ex, 200, answer.answer(user, req));
        });
    }
}
