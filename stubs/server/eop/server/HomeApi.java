/*
 * The home tab's endpoints of the stand-in EOP server: apps and common apps, banners, the H5
 * popup, unread counts, weather and its icons, punch places, notices and punches, news, and the
 * app's download page. Its data comes
 * from stubs/server/seed-home.json into the server's data, where tests may change it.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeApi {
    private final EopServer server;
    private final JSONObject data;

    public HomeApi(EopServer server) throws IOException {
        this.server = server;
        this.data = server.data;
        data.putAll(JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-home.json").toPath()),
                StandardCharsets.UTF_8)));
        for (Object o : data.getJSONArray("banners")) {
            server.writeFile(((JSONObject) o).getString("name"), Png.solid(200, 120, 40, 64, 32));
        }
        server.route("/p/api/app/modules", (ex, path, body) -> send(ex, EopServer.ok(modules())));
        server.route("/p/api/app/common", (ex, path, body) -> send(ex, EopServer.ok(commonApps(ex))));
        server.route("/p/api/app/common/save", (ex, path, body) -> saveCommonApps(ex, JSON.parseObject(body)));
        server.route("/service/picture/getBanners/app", (ex, path, body) -> send(ex, EopServer.ok(banners())));
        server.route("/r/sys/app/picture/bannerSSOLogin", (ex, path, body) -> bannerSSO(ex));
        server.route("/p/api/popup/msg", (ex, path, body) -> popup(ex));
        server.route("/p/api/app/unread", (ex, path, body) -> unread(ex));
        server.route("/p/api/weather", (ex, path, body) -> weather(ex));
        server.route("/weather-icon/", (ex, path, body) -> weatherIcon(ex, path));
        server.route("/app-download/", (ex, path, body) -> appDownload(ex));
        server.route("/p/api/attendance/points", (ex, path, body) -> points(ex));
        server.route("/p/api/attendance/notice", (ex, path, body) -> notice(ex));
        server.route("/p/api/attendance/punch", (ex, path, body) -> punch(ex, JSON.parseObject(body)));
        server.route("/p/api/attendance/noNoticeToday/", (ex, path, body) -> {
            data.getJSONArray("noNoticeToday").add(path.substring(path.lastIndexOf('/') + 1));
            send(ex, EopServer.ok(null));
        });
        server.route("/p/api/news/list", (ex, path, body) -> news(ex));
        server.route("/p/api/weaver/token", (ex, path, body) -> weaverToken(ex));
    }

    private void send(HttpExchange ex, String json) throws Exception {
        EopServer.send(ex, 200, json);
    }

    static String query(HttpExchange ex, String name) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) return java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
        }
        return null;
    }

    /** A copy of the app with its page's address made whole. */
    private JSONObject app(JSONObject app) {
        JSONObject copy = new JSONObject(new java.util.LinkedHashMap<>(app));
        if (app.getString("url") != null) copy.put("url", server.url(app.getString("url")));
        return copy;
    }

    private JSONArray modules() {
        JSONArray result = new JSONArray();
        for (Object o : data.getJSONArray("modules")) {
            JSONObject category = new JSONObject(new java.util.LinkedHashMap<>((JSONObject) o));
            JSONArray apps = new JSONArray();
            for (Object a : category.getJSONArray("apps")) apps.add(app((JSONObject) a));
            category.put("apps", apps);
            result.add(category);
        }
        return result;
    }

    private JSONObject appById(String id) {
        for (Object o : data.getJSONArray("modules")) {
            for (Object a : ((JSONObject) o).getJSONArray("apps")) {
                if (((JSONObject) a).getString("id").equals(id)) return app((JSONObject) a);
            }
        }
        return null;
    }

    private JSONArray commonApps(HttpExchange ex) {
        JSONArray result = new JSONArray();
        JSONArray ids = data.getJSONObject("commonApps").getJSONArray(server.user(ex).getString("empAdname"));
        if (ids != null) {
            for (Object id : ids) result.add(appById((String) id));
        }
        return result;
    }

    private void saveCommonApps(HttpExchange ex, JSONObject req) throws Exception {
        JSONArray list = req.getJSONArray("commonAppList");
        list.sort((a, b) -> ((JSONObject) a).getIntValue("sort") - ((JSONObject) b).getIntValue("sort"));
        JSONArray ids = new JSONArray();
        for (Object o : list) {
            String id = ((JSONObject) o).getString("appId");
            if (appById(id) == null) {
                send(ex, "{\"code\":1,\"message\":\"no such app " + id + "\"}");
                return;
            }
            ids.add(id);
        }
        data.getJSONObject("commonApps").put(server.user(ex).getString("empAdname"), ids);
        send(ex, EopServer.ok(null));
    }

    private JSONArray banners() {
        JSONArray result = new JSONArray();
        for (Object o : data.getJSONArray("banners")) {
            JSONObject banner = new JSONObject(new java.util.LinkedHashMap<>((JSONObject) o));
            banner.put("link", server.url(banner.getString("link")));
            result.add(banner);
        }
        return result;
    }

    /** The SSO banner's link, signed for the user who asks. */
    private void bannerSSO(HttpExchange ex) throws Exception {
        for (Object o : banners()) {
            JSONObject banner = (JSONObject) o;
            if (banner.getString("id").equals(query(ex, "id")) && banner.getBooleanValue("ssoLogin")) {
                send(ex, new JSONObject().fluentPut("ok", true).fluentPut("objValue", banner.getString("link")
                        + "?ssoToken=" + ex.getRequestHeaders().getFirst("token")).toJSONString());
                return;
            }
        }
        send(ex, "{\"ok\":false,\"message\":\"no such banner\"}");
    }

    /** The next popup page that the user hasn't been shown. */
    private void popup(HttpExchange ex) throws Exception {
        String user = server.user(ex).getString("empAdname");
        for (Object o : data.getJSONArray("popups")) {
            JSONObject popup = (JSONObject) o;
            JSONArray shown = popup.getJSONArray("shownTo");
            if (shown == null) popup.put("shownTo", shown = new JSONArray());
            if (!shown.contains(user)) {
                shown.add(user);
                send(ex, EopServer.ok(new JSONObject().fluentPut("h5Url", server.url(popup.getString("h5Url")))
                        .fluentPut("showFlag", true)));
                return;
            }
        }
        send(ex, EopServer.ok(new JSONObject().fluentPut("showFlag", false)));
    }

    private void unread(HttpExchange ex) throws Exception {
        JSONArray apps = data.getJSONObject("unread").getJSONArray(server.user(ex).getString("empAdname"));
        int workbench = 0, desktop = 0;
        for (Object o : apps == null ? new JSONArray() : apps) {
            JSONObject app = (JSONObject) o;
            workbench += app.getIntValue("unReadNum");
            if (app.getBooleanValue("countWorkbench")) desktop += app.getIntValue("unReadNum");
        }
        send(ex, EopServer.ok(new JSONObject().fluentPut("workbenchUnread", workbench)
                .fluentPut("desktopUnread", desktop).fluentPut("unreadApps", apps)));
    }

    private void weather(HttpExchange ex) throws Exception {
        JSONObject weather = data.getJSONObject("weather").getJSONObject(query(ex, "city"));
        send(ex, weather == null ? "{\"code\":1,\"message\":\"no weather for this city\"}" : EopServer.ok(weather));
    }

    /** A placeholder icon for the temperature asked for: the warmer, the redder; the colder, the bluer. */
    private void weatherIcon(HttpExchange ex, String path) throws Exception {
        int temp = Integer.parseInt(path.substring("/weather-icon/".length()).replace(".png", ""));
        int warmth = Math.max(0, Math.min(255, (temp + 10) * 5));
        ex.getResponseHeaders().set("Content-Type", "image/png");
        EopServer.send(ex, 200, Png.solid(warmth, 96, 255 - warmth, 48, 48));
    }

    /** The page of 下载App: a link to the APK that the version check names. */
    private void appDownload(HttpExchange ex) throws Exception {
        JSONObject version = data.getJSONObject("version");
        String page = "<html><body><a href=\"" + server.url("/download/" + version.getString("downloadUrl"))
                + "\">EOP " + version.getString("versionName") + "</a></body></html>";
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        EopServer.send(ex, 200, page.getBytes(StandardCharsets.UTF_8));
    }

    /** The punch places near the position: those whose geohash shares its first five characters. */
    private void points(HttpExchange ex) throws Exception {
        String near = query(ex, "geoHash").substring(0, 5);
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("punchPoints")) {
            JSONObject p = (JSONObject) o;
            String hash = new com.briroza.platform.common.utils.GeoHash().encode(p.getDoubleValue("latitude"), p.getDoubleValue("longitude"));
            if (hash.startsWith(near)) list.add(p);
        }
        send(ex, EopServer.ok(new JSONObject().fluentPut("List", list).fluentPut("F3", data.getString("punchRadius"))));
    }

    private void notice(HttpExchange ex) throws Exception {
        String userId = query(ex, "userId");
        JSONObject notice = data.getJSONObject("punchNotice").getJSONObject(userId);
        if (notice == null) {
            send(ex, "{\"code\":1,\"message\":\"no notice\"}");
            return;
        }
        notice = new JSONObject(new java.util.LinkedHashMap<>(notice));
        if (data.getJSONArray("noNoticeToday").contains(userId)) notice.put("workRemind", false);
        send(ex, EopServer.ok(notice));
    }

    /** A punch is kept when it names a known place; the answer gives its time. */
    private void punch(HttpExchange ex, JSONObject req) throws Exception {
        boolean known = false;
        for (Object o : data.getJSONArray("punchPoints")) {
            known |= ((JSONObject) o).getString("id").equals(req.getString("PlaceId"));
        }
        if (!known) {
            send(ex, "{\"Message\":\"不在打卡地点\"}");
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        data.getJSONArray("punches").add(new JSONObject(new java.util.LinkedHashMap<>(req)).fluentPut("time", time));
        send(ex, new JSONObject().fluentPut("ResponseMessage", time).toJSONString());
    }

    private void news(HttpExchange ex) throws Exception {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("news")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("plate").equals(query(ex, "plateCode"))) {
                list.add(new JSONObject(new java.util.LinkedHashMap<>(n)).fluentPut("url", server.url(n.getString("url"))));
            }
        }
        send(ex, EopServer.ok(new JSONObject().fluentPut("list", list)));
    }

    private void weaverToken(HttpExchange ex) throws Exception {
        send(ex, EopServer.ok("weaver-" + server.user(ex).getString("empAdname")));
    }
}
