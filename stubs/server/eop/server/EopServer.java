/*
 * Stand-in for the company's EOP server, which can't be had here. It runs on Java's built-in
 * HTTP server, seeds its data from stubs/server/seed.json and computes each answer from the
 * request and that data. Files that it serves under /download/ are ones it wrote itself.
 * Test and start-up code only: it never ships in the app.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EopServer {
    /** The password that the app's ZipUtils opens the full org database with. */
    public static final String ORG_ZIP_PASSWORD = "eoop@org";
    public static final String DEFAULT_TOKEN = "eoop-default-token";

    public final JSONObject data;
    private final HttpServer http;
    private final File files;
    /** token → login name */
    private final Map<String, String> tokens = new HashMap<>();
    private final XmppServer xmpp;

    /** The HTTP port and the chat port; 0 takes a free one. */
    public EopServer(int port, int xmppPort) throws IOException {
        this(port, xmppPort, new File("stubs/server/seed.json"));
    }

    public EopServer(int port) throws IOException {
        this(port, 0);
    }

    public EopServer(int port, int xmppPort, File seed) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        files = Files.createTempDirectory("eop-server").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        writeFiles();
        routes();
        xmpp = new XmppServer("127.0.0.1", xmppPort, (user, token) -> user.equalsIgnoreCase(tokens.get(token)));
    }

    public EopServer start() {
        http.start();
        return this;
    }

    public void stop() throws IOException {
        http.stop(0);
        xmpp.stop();
    }

    /** The chat server's port, the app's "xmppPort" setting. */
    public int xmppPort() {
        return xmpp.port();
    }

    /** The server code a user enters: host and port. */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + address() + path;
    }

    private void writeFiles() throws IOException {
        JSONArray top = data.getJSONObject("skin").getJSONArray("topColor");
        byte[] topBg = Png.solid(top.getIntValue(0), top.getIntValue(1), top.getIntValue(2), 32, 8);
        File skin = file(data.getJSONObject("skin").getString("url"));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(skin.toPath()))) {
            zip.putNextEntry(new ZipEntry("top_bg.png"));
            zip.write(topBg);
        }
        Files.write(file(data.getJSONObject("loading").getString("file")).toPath(), Png.solid(230, 80, 40, 64, 96));
        JSONObject version = data.getJSONObject("version");
        Files.write(file(version.getString("downloadUrl")).toPath(),
                ("EOP " + version.getString("versionName")).getBytes(StandardCharsets.UTF_8));
        Files.write(file("pages/notice.html").toPath(),
                "<html><body><h1>公告</h1></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private File file(String path) {
        File f = new File(files, path);
        f.getParentFile().mkdirs();
        return f;
    }

    /** One endpoint: the request, its path with single slashes, and its body. */
    public interface Route {
        void handle(HttpExchange ex, String path, String body) throws Exception;
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** A path, or with a trailing slash every path under it. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void routes() throws IOException {
        route("/download/", (ex, path, body) -> serveFile(ex, path.substring("/download/".length())));
        route("/pages/", (ex, path, body) -> serveFile(ex, path.substring(1)));
        route("/service/loading/app", (ex, path, body) -> send(ex, 200, loading()));
        route("/p/api/org/delta/", (ex, path, body) -> delta(ex, path.substring("/p/api/org/delta/".length())));
        route("/p/api/org/full", (ex, path, body) -> send(ex, 200, full()));
        route("/auth/login", (ex, path, body) -> send(ex, 200, login(JSON.parseObject(body))));
        route("/auth/token/check", (ex, path, body) ->
                send(ex, 200, new JSONObject().fluentPut("ok", user(ex) != null).toJSONString()));
        route("/p/api/init/config", (ex, path, body) ->
                send(ex, 200, ok(new JSONObject().fluentPut("imGroupUserMax", data.getIntValue("imGroupUserMax"))
                        .fluentPut("isBindDevice", data.getString("isBindDevice")))));
        route("/service/skin/app", (ex, path, body) -> send(ex, 200, ok(data.getJSONObject("skin"))));
        route("/app-version/android", (ex, path, body) -> send(ex, 200, ok(data.getJSONObject("version"))));
        new HomeApi(this);
        new MineApi(this);
        new ContactsApi(this);
        new ZoneApi(this);
        new ActivityApi(this);
        new ImApi(this);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // "//p/api" would read as a host and path: the path is taken from the raw request line
            String path = ex.getRequestURI().getRawSchemeSpecificPart().split("\\?")[0].replaceAll("/+", "/");
            byte[] raw = readBytes(ex.getRequestBody());
            ex.setAttribute("raw", raw); // the body's bytes, for uploads
            String body = new String(raw, StandardCharsets.UTF_8);
            Route route = routes.get(path);
            String prefix = "";
            for (String key : routes.keySet()) {
                if (route == null && key.endsWith("/") && path.startsWith(key) && key.length() > prefix.length()) {
                    prefix = key;
                }
            }
            if (route == null) {
                route = routes.get(prefix);
            }
            if (route == null) {
                send(ex, 404, "{\"message\":\"no such endpoint " + path + "\"}");
            } else {
                route.handle(ex, path, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new JSONObject().fluentPut("message", String.valueOf(e)).toJSONString());
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File f = new File(files, name);
        if (!f.isFile()) {
            send(ex, 404, "{\"message\":\"not found\"}");
        } else {
            send(ex, 200, Files.readAllBytes(f.toPath()));
        }
    }

    /** Keeps bytes that the server serves under /download/name. */
    public void writeFile(String name, byte[] bytes) throws IOException {
        Files.write(file(name).toPath(), bytes);
    }

    /** The signed-in user that the request's token names, or null. */
    public JSONObject user(HttpExchange ex) {
        String name = tokens.get(ex.getRequestHeaders().getFirst("token"));
        return name == null ? null : userByName(name);
    }

    /** Ends the request's token for every endpoint and for the chat sign-in. */
    public void forgetToken(HttpExchange ex) {
        tokens.remove(ex.getRequestHeaders().getFirst("token"));
    }

    public JSONObject userByName(String loginName) {
        for (Object o : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("empAdname").equalsIgnoreCase(loginName)) return u;
        }
        return null;
    }

    private String loading() {
        JSONObject loading = data.getJSONObject("loading");
        if (loading == null) {
            return "{\"result\":\"false\"}";
        }
        JSONObject ad = new JSONObject().fluentPut("name", loading.getString("file"))
                .fluentPut("type", loading.getString("type"))
                .fluentPut("link", loading.getString("link") == null ? "" : url(loading.getString("link")))
                .fluentPut("showTime", loading.getIntValue("showTime"));
        return new JSONObject().fluentPut("result", "true").fluentPut("data", ad).toJSONString();
    }

    private String login(JSONObject req) {
        JSONObject u = userByName(String.valueOf(req.getString("username")));
        if (u == null || !u.getString("password").equals(req.getString("password"))) {
            return "{\"ok\":false,\"message\":\"用户名或密码错误\"}";
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.getString("empAdname"));
        JSONObject info = new JSONObject(new HashMap<>(u));
        info.remove("password");
        info.remove("modified");
        info.put("openFireToken", token);
        u.put("deviceType", req.getString("deviceType"));
        u.put("device", req.getString("device"));
        return new JSONObject().fluentPut("ok", true).fluentPut("value", token).fluentPut("objValue", info).toJSONString();
    }

    /** A zip of updateOrgList.txt: the server time, then each record changed after "since". */
    private void delta(HttpExchange ex, String since) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        long from = format.parse(since).getTime();
        if (from < data.getLongValue("deltaRangeStart")) {
            send(ex, 400, "{\"code\":1,\"message\":\"org.outOfDeltaRange\"}");
            return;
        }
        StringBuilder text = new StringBuilder().append(System.currentTimeMillis());
        for (Object o : data.getJSONArray("offices")) {
            JSONObject r = (JSONObject) o;
            if (r.getLongValue("modified") > from) {
                text.append("\nOFFICE%").append(flag(r)).append('%').append(join(r, "id", "parentId", "name", "sort",
                        "parentIds", "leader", "viewCode"));
            }
        }
        for (Object o : data.getJSONArray("users")) {
            JSONObject r = (JSONObject) o;
            if (r.getLongValue("modified") > from) {
                text.append("\nUSER%").append(flag(r)).append('%').append(join(r, "id", "orgId", "empAdname", "empCname",
                        "mail", "phone", "mphone", "avatar", "gender", "sort", "positionName", "otherOfficeIds",
                        "otherPositionNames", "empId", "options"));
            }
        }
        for (Object o : data.getJSONArray("chatPermissions")) {
            JSONObject r = (JSONObject) o;
            if (r.getLongValue("modified") > from) {
                text.append("\nChatPermission%").append(flag(r)).append('%').append(join(r, "loginName",
                        "approvedLoginNames", "type"));
            }
        }
        for (Object o : data.getJSONArray("gradeLevels")) {
            JSONObject r = (JSONObject) o;
            if (r.getLongValue("modified") > from) {
                text.append("\nGradeLevel%").append(flag(r)).append('%').append(join(r, "grade", "gradeLevel", "module"));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("updateOrgList.txt"));
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, bytes.toByteArray());
    }

    private static String flag(JSONObject r) {
        return r.getBooleanValue("deleted") ? "D" : "U";
    }

    private static String join(JSONObject r, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) {
            if (s.length() > 0) s.append('%');
            s.append(r.get(k) == null ? "" : r.get(k));
        }
        return s.toString();
    }

    /** Writes eoop.db from the current data into a password zip and names its URL. */
    private String full() throws Exception {
        long now = System.currentTimeMillis();
        File dir = Files.createTempDirectory("eop-org").toFile();
        File db = new File(dir, "eoop.db");
        writeOrgDb(db, Long.MAX_VALUE);
        File zip = file("org/eoop.db.zip");
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
        parameters.setPassword(ORG_ZIP_PASSWORD);
        new ZipFile(zip).addFile(db, parameters);
        return ok(new JSONObject().fluentPut("lastSyncTime", now).fluentPut("fullOrgFilePath", url("/download/org/eoop.db.zip")));
    }

    /** The org database as the app's UserDao reads it, with the records changed up to "upTo". */
    public void writeOrgDb(File db, long upTo) throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE sys_office (id TEXT PRIMARY KEY, parent_id TEXT, name TEXT, sort TEXT,"
                        + " parent_ids TEXT, leader TEXT, view_code TEXT)");
                s.execute("CREATE TABLE sys_user (id TEXT PRIMARY KEY, org_id TEXT, emp_adname TEXT, emp_cname TEXT,"
                        + " mail TEXT, phone TEXT, mphone TEXT, avatar TEXT, gender TEXT, sort INTEGER,"
                        + " position_name TEXT, other_office_ids TEXT, other_position_names TEXT, emp_id TEXT,"
                        + " options TEXT, backup_mobile TEXT, backup_tel TEXT, self_remark TEXT)");
                s.execute("CREATE TABLE chat_permission (login_name TEXT PRIMARY KEY, approved_login_names TEXT, type TEXT)");
                s.execute("CREATE TABLE grade_level (grade TEXT, grade_level INTEGER, module TEXT,"
                        + " PRIMARY KEY (grade, module))");
            }
            insert(c, "offices", upTo, "INSERT INTO sys_office VALUES (?,?,?,?,?,?,?)",
                    "id", "parentId", "name", "sort", "parentIds", "leader", "viewCode");
            insert(c, "users", upTo, "INSERT INTO sys_user VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    "id", "orgId", "empAdname", "empCname", "mail", "phone", "mphone", "avatar", "gender", "sort",
                    "positionName", "otherOfficeIds", "otherPositionNames", "empId", "options", "backupMobile",
                    "backupTel", "selfRemark");
            insert(c, "chatPermissions", upTo, "INSERT INTO chat_permission VALUES (?,?,?)",
                    "loginName", "approvedLoginNames", "type");
            insert(c, "gradeLevels", upTo, "INSERT INTO grade_level VALUES (?,?,?)", "grade", "gradeLevel", "module");
        }
    }

    private void insert(Connection c, String list, long upTo, String sql, String... keys) throws Exception {
        try (PreparedStatement p = c.prepareStatement(sql)) {
            for (Object o : data.getJSONArray(list)) {
                JSONObject r = (JSONObject) o;
                if (r.getLongValue("modified") > upTo || r.getBooleanValue("deleted")) continue;
                for (int i = 0; i < keys.length; i++) p.setObject(i + 1, r.get(keys[i]));
                p.executeUpdate();
            }
        }
    }

    public static String ok(Object payload) {
        return new JSONObject().fluentPut("code", 0).fluentPut("ok", true).fluentPut("data", payload).toJSONString();
    }

    public static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int status, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        send(ex, status, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server alone: java eop.server.EopServer [port], chat on 5222. */
    public static void main(String[] args) throws Exception {
        EopServer server = new EopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8028, 5222).start();
        System.out.println("EOP stand-in server on " + server.address() + ", chat on port " + server.xmppPort());
    }
}
